package com.lorlevik.windchill.install.tpatch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stateless singleton with file copy and class loader resource helpers.
 */
public class TpUtil {
	
    private final static TpUtil INSTANCE = new TpUtil();

	/**
	 * Returns the singleton instance.
	 */
	public static TpUtil getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Constructor.
	 */
	private TpUtil(){
		
	}

	/**
	 * Copy the src File to the dest file.
	 * @param srcFile
	 * @param dest
	 * @throws IOException
	 */
            
	public void copyFile(File srcFile, File dest) throws IOException {
		// The stream opened here is closed by the overload it is passed to.
		InputStream srcFileInputStream = new FileInputStream(srcFile);
		copyFile(srcFileInputStream, dest);
	} //copyFile()

	/**
	 * Copy the src File to the dest file.
	 * @param srcFileInputStream
	 * @param dest
	 * @throws IOException
	 */
	public void copyFile(InputStream srcFileInputStream, File dest)
	throws IOException {
		copyFile(srcFileInputStream, dest, false);
	} //copyFile()
	
	/**
	 * Copy the src File to the dest file.
	 * @param srcFileInputStream
	 * @param dest
	 * @param copyDirectly if true, the dest path is printed
	 * @throws IOException
	 */
	public void copyFile(InputStream srcFileInputStream, File dest, boolean copyDirectly)
	throws IOException {
		BufferedInputStream srcBuffer = null;
		BufferedOutputStream destBuffer = null;
		// copyDirectly only controls printing the destination path. The copy itself is the same
		// either way.
		if (copyDirectly)
			System.out.println(dest.toString());
		try {
			//copy  src to dest
			srcBuffer = new BufferedInputStream(srcFileInputStream);
			// FileOutputStream truncates an existing destination, and it fails if the parent
			// directory does not exist.
			destBuffer = new BufferedOutputStream(new FileOutputStream(dest));
			byte data[] = new byte[4096];
			int bread;
			// Copies in 4096-byte chunks. A read may return fewer bytes, so only bread bytes are
			// written each pass.
			while( (bread = srcBuffer.read(data)) != -1 ) {
				destBuffer.write(data, 0, bread);
			} //while()
		} finally {
			if (srcBuffer != null) srcBuffer.close();
			if (destBuffer != null) destBuffer.close();
			// The buffered wrapper above already closed this stream. Closing a closed stream again
			// has no effect.
			if (srcFileInputStream != null) srcFileInputStream.close();
		}
	} //copyFile()
	
	/**
	 * Opens an InputStream for a given resource using the current
	 * classloader.
	 * @param resourcePath path to the resource
	 */
	public InputStream getInputStream(String resourcePath) {
		// Returns null when the resource is absent, so callers must check for it, as
		// TpPropsValidator does.
		return TpUtil.class.getClassLoader().getResourceAsStream(resourcePath);
	} //getInputStream()

}
