/*
 * Keeps the product and target root directories used to relativize xconf file paths. Each thread
 * reads its own values from InheritableThreadLocals, which start from the global defaults and are
 * copied into child threads. init canonicalizes the directory and sets both roots to it, for this
 * thread and, when asked, as the defaults. The getters throw until a root has been set.
 */
package com.lorlevik.windchill.structconf.xconf;

import com.lorlevik.windchill.structconf.util.FileUtil;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class Paths {

	private static final Logger log = Logger.getLogger(Paths.class);
	
	private static File defaultProductRootDirectory__;
	private static File defaultTargetRootdirectory__;

	private static final InheritableThreadLocal productRootDirectory__ =
			new InheritableThreadLocal() {
		// initialValue runs on a thread's first get, and what it returns is stored, so a thread
		// that reads before the defaults are set keeps null until it calls init itself.
		public Object initialValue() {
			return defaultProductRootDirectory__;
		}
	};
	private static final InheritableThreadLocal targetRootdirectory__ =
			new InheritableThreadLocal() {
		public Object initialValue() {
			return defaultTargetRootdirectory__;
		}
	};


	/**
	 * Sets this thread's roots only; the global defaults stay as they are, because it passes
	 * false.
	 */
	public static void initThreadLocal(File xconfProductRoot) {
		init(xconfProductRoot, false);
	}

	public static void init(File xconfProductRoot, boolean set_globally) {
		try {
			// Both roots then hold one resolved absolute form, however the caller spelled the
			// path.
			xconfProductRoot = xconfProductRoot.getCanonicalFile();
		}
		catch (IOException e) {
			log.error(e);
			throw new RuntimeException(
					LocaleUtilities.localize(
							xconfResource.class,
							"48",
							new Object[]{xconfProductRoot}));
		}
		if (set_globally) {
			defaultProductRootDirectory__ = xconfProductRoot;
			defaultTargetRootdirectory__	 = xconfProductRoot;
			if (log.isDebugEnabled()) {
				log.debug(LocaleUtilities.localize(
						xconfResource.class,
						"4",
						new Object[]{xconfProductRoot}));
			}
		}
		// The current thread is updated even when set_globally is true, because a thread that
		// already read a value would not see new defaults.
		productRootDirectory__.set(xconfProductRoot);
		targetRootdirectory__.set(xconfProductRoot);
		if (log.isDebugEnabled()) {
			log.debug(LocaleUtilities.localize(
					xconfResource.class,
					"5",
					new Object[]{xconfProductRoot}));
		}
	}

	private static void throwNotInitialized() {
		RuntimeException e = new RuntimeException(
				"The methods initThreadLocal() or init(...) have not been invoked yet on class "
				+ Paths.class.getName());
		e.printStackTrace();
		throw e;
	}

	public static File getProductRootDirectory() {
		File productRootDirectory =
				(File)productRootDirectory__.get();
		if (productRootDirectory == null) {
			throwNotInitialized();
		}
		return productRootDirectory;
	}

	public static File getTargetRootDirectory() {
		File targetRootDirectory =
				(File)targetRootdirectory__.get();
		if (targetRootDirectory == null) {
			throwNotInitialized();
		}
		return targetRootDirectory;
	}



	public static String relativizePathToTargetRoot(File f) {
		// Backslashes become forward slashes so the relative path has the same form on every
		// platform.
		return FileUtil.relativize(getTargetRootDirectory(), f).replace('\\', '/');
	}
	
	public static String relativizePathToProductRoot(File f) {
		return FileUtil.relativize(getProductRootDirectory(), f).replace('\\', '/');
	}
	
}
