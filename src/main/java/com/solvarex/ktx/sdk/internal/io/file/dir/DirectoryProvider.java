package com.solvarex.ktx.sdk.internal.io.file.dir;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DirectoryProvider {
	// Public external storage needs no context; callers hand theirs in all the same.
	public DirectoryProvider(Context context) {
	}

	// The folder of that name on external storage, made if missing.
	public File resolveDirectory(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
