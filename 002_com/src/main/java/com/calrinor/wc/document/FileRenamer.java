package com.calrinor.wc.document;

import java.io.File;

/**
 * Finds a free name for a file about to be written, so that an existing file is not overwritten.
 */
public class FileRenamer {

	private FileRenamer() {
	}

	/**
	 * Returns the path itself when no file exists there, else the first free path with a counter
	 * before the extension, e.g. "art-Cell1.svg" gives "art-Cell1_1.svg", then "art-Cell1_2.svg".
	 */
	public static String rename(String path) {
		if (!new File(path).exists()) {
			return path;
		}
		int dot = path.lastIndexOf('.');
		int sep = path.lastIndexOf(File.separatorChar);
		String base = dot > sep ? path.substring(0, dot) : path;
		String ext = dot > sep ? path.substring(dot) : "";
		int i = 1;
		String candidate = base + "_" + i + ext;
		while (new File(candidate).exists()) {
			candidate = base + "_" + (++i) + ext;
		}
		return candidate;
	}
}
