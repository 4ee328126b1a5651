package com.solvarex.ktx.sdk.internal.text.codec.decode.impl;

/**
 * The decoder of CacheDirectory's hidden strings. Those strings are not decoded in this project,
 * so this decodes nothing.
 */
public class StringDecoder {
	public static String decode(String encoded, int key) {
		throw new UnsupportedOperationException("hidden strings are not decoded in this project");
	}
}
