/*
 * Picks the directory for a cache file. If hasStoragePermission passes, it asks DirectoryProvider
 * to resolve a directory whose name is assembled at runtime. If the check fails, the directory is
 * null or missing, or any step throws, it falls back to a private app directory from
 * Context.getDir. The string constants and the permission name are built by decodeString from
 * encodedBytes, and two of them also pass through StringDecoder.decode. getCacheFile appends a
 * decoded piece and fileSuffix to the chosen directory's path.
 */
package com.solvarex.ktx.storage.cache;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solvarex.ktx.sdk.internal.io.file.dir.DirectoryProvider;
import com.solvarex.ktx.sdk.internal.text.codec.decode.impl.StringDecoder;

import java.io.File;

public class CacheDirectory {
	
	/**
	 * Supplies both the arguments given to decodeString and the per-character deltas it reads.
	 */
	private static final byte[] encodedBytes = {};
	
	/**
	 * Assembled once at class initialization from decoded pieces, some of them trimmed of
	 * surrounding whitespace.
	 */
	public static final String pathPrefix = decodeString(-encodedBytes[84], -encodedBytes[36], encodedBytes[12]).trim()
			+ decodeString(-encodedBytes[84], -encodedBytes[84] | 20, encodedBytes[33]) + decodeString(encodedBytes[0] + 1, encodedBytes[37] - 1, (encodedBytes[37] - 1) << 1).trim()
			+ decodeString(encodedBytes[0], encodedBytes[0], encodedBytes[0] | 38);
	public static final String fileSuffix = decodeString(-encodedBytes[84], -encodedBytes[36], encodedBytes[12]).trim()
			+ decodeString(-encodedBytes[84], -encodedBytes[84] | 20, encodedBytes[33]) + decodeString(encodedBytes[0] + 1, encodedBytes[21], encodedBytes[7]).trim()
			+ decodeString(encodedBytes[0], encodedBytes[0] | 6, 35);
	public static final String cacheDirName = decodeString(-encodedBytes[84], -encodedBytes[36], encodedBytes[12]).trim()
			+ decodeString(encodedBytes[46], -encodedBytes[20], -encodedBytes[20] | 8);

	private static CacheDirectory instance;
	private Context context;

	public static CacheDirectory getInstance() {
		// Created lazily without synchronization; the static helpers below do not use this
		// instance.
		if (instance == null) instance = new CacheDirectory();
		return instance;
	}

	public static File getCacheDir(Context context) {
		try {
			if (hasStoragePermission(context)) {
				File cacheDir = new DirectoryProvider(context)
						.resolveDirectory(StringDecoder.decode(
										new StringBuilder()
												.append(decodeString(encodedBytes[7], encodedBytes[7] & 7, seed >>> 1).trim())
												.append(decodeString(encodedBytes[95], encodedBytes[95], encodedBytes[22]))
												.toString(), 3)
								);
				// The resolved directory is returned only if it is non-null and already exists;
				// otherwise control falls through to the private directory.
				if (cacheDir != null && cacheDir.exists()) {
					return cacheDir;
				}
			}
		} catch (Exception ignored) {
		}
		// getDir creates the directory if needed, so this fallback gives a usable directory
		// whenever the Context works.
		return context.getDir(cacheDirName,
				Context.MODE_PRIVATE);
	}

	public static File getCacheFile(Context context) {
		File dir = getCacheDir(context);
		// The file path is built by string concatenation on the directory's absolute path, not
		// with the File(parent, child) constructor.
		return new File(dir.getAbsolutePath() + decodeString(encodedBytes[0], encodedBytes[0] | 73, encodedBytes[7])+fileSuffix);
	}

	public static boolean hasStoragePermission(Context context) {
		String permission = new StringBuilder()
				.append(decodeString(-encodedBytes[84], encodedBytes[21], encodedBytes[37] - 1).trim())
				.append(decodeString(-encodedBytes[84], encodedBytes[37] - 1, (encodedBytes[37] - 1) + 2))
				.append(decodeString(-encodedBytes[84], encodedBytes[95], encodedBytes[0] - 1).trim())
				.append(decodeString(-encodedBytes[84], encodedBytes[37], 82))
				.append(decodeString(encodedBytes[46], encodedBytes[21], encodedBytes[27]))
				.append(decodeString(-encodedBytes[84], encodedBytes[95], encodedBytes[19]).trim())
				.append(decodeString(-encodedBytes[84], encodedBytes[65], 84))
				.append(decodeString(-encodedBytes[84], encodedBytes[21], (seed - 5)).trim())
				.append(decodeString(encodedBytes[33] - 1, ((encodedBytes[33] - 1) | 17), encodedBytes[13]))
				.append(decodeString(-encodedBytes[36], encodedBytes[37], encodedBytes[56] - 1).trim())
				.append(decodeString(encodedBytes[28], encodedBytes[28] | 7, -encodedBytes[94]))
				.append(decodeString(-encodedBytes[84], encodedBytes[65], encodedBytes[65] | 8))
				.append(decodeString(-encodedBytes[84], seed & 92, -encodedBytes[38]).trim())
				.append(decodeString(-encodedBytes[36], -encodedBytes[36] | 18, encodedBytes[0] + 1))
				.append(decodeString(encodedBytes[46], encodedBytes[46] | 12, 76).trim())
				.append(decodeString(encodedBytes[46], seed & 92, 35))
				.append(decodeString(-encodedBytes[36], -encodedBytes[36] | 11, 86).trim())
				.append(decodeString(-encodedBytes[84], encodedBytes[65] - 1, 33))
				.append(decodeString(-encodedBytes[84], -encodedBytes[84] | 13, 41))
				.append(decodeString(-encodedBytes[84], encodedBytes[56], 38).trim())
				.append(decodeString(encodedBytes[0] + 1, seed & 92, 73))
				.toString();
		// The assembled text is decoded again with argument 3 before the check.
		return hasPermission(context,
				StringDecoder.decode(permission, 3)
		);
	}

	public static boolean hasPermission(Context context, String permission) {
		try {
			// Asks PackageManager whether the permission is granted to this package; any exception
			// counts as not granted.
			return context.getPackageManager().checkPermission(permission, context.getPackageName())
					== PackageManager.PERMISSION_GRANTED;
		} catch (Exception ignored) {
			return false;
		}
	}

	private static int seed = 48;

	// Rebuilds a string of count + 1 chars by summing deltas from the byte table.
	private static String decodeString(int count, int base, int start) {
		// The result is count + 1 bytes long; for example, count 2 yields 3 bytes.
		count++;
		// After this shift the first delta comes from key[start + 6]; for example, start 0 reads
		// key[6], then key[7].
		start += 5;
		int value = 120 - base;
		byte[] result = new byte[count];
		int index = 0;
		byte[] key = encodedBytes;
		if (key == null) {
			index = 0;
			value = count + start - 2;
		}
		while (true) {
			// The first byte is 120 - base, and each following byte adds key[++start] - 2 to the
			// previous one.
			result[index++] = (byte) value;
			if (index == count) {
				break;
			}
			value = value + key[++start] - 2;
		}
		// The hibyte constructor with 0 maps each byte to the char with that unsigned value (0 to
		// 255); intern() returns the canonical shared instance.
		return new String(result, 0).intern();
	}

}
