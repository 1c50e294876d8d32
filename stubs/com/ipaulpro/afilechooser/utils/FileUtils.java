package com.ipaulpro.afilechooser.utils;

import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the file chooser library's helper (not served by a registry): a file Uri to its
 * File.
 */
public class FileUtils {
	public static File getFile(Uri uri) {
		return new File(uri.getPath());
	}
}
