package com.calrinor.wc.util;

import java.io.File;

/**
 * Deletes working files (generated images, temporary content copies).
 */
public class DeleteFileHelper {

	private DeleteFileHelper() {
	}

	/**
	 * Deletes the file at the given path; returns false when there was none or it could not be
	 * deleted.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		return new File(path).delete();
	}
}
