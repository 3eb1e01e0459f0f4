/*
 * Installs the contents of .jardiff and .ptctardiff entries of an assembly zip into the safe area.
 * Each such entry is copied to the temp patch folder under its own name, then reopened and read as
 * a zip itself, and its entries go under install-root/wtSafeArea/ptcCurrent/codebase for jardiff
 * or /tasks for ptctardiff. The baseDir field carries that choice: the entry-type checks set it as
 * a side effect, and installing and the siteMod lookup read it, so the checks must run on an entry
 * before its nested entries are installed.
 */
package com.lorlevik.windchill.install.safearea;

import com.lorlevik.windchill.install.tpatch.ExtractionUtilities;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SafeAreaHandleJarAndPtcTarFile extends ExtractionUtilities{
	
	   
	/**
	 * Empty until an entry-type check matches; after that it keeps the value of the most recent
	 * match, including while later non-matching entries are checked.
	 */
	private String baseDir="";
	
	public SafeAreaHandleJarAndPtcTarFile(ParseInputArguments parseInputArgumentsObj) {
        super(parseInputArgumentsObj);
    }
	
	/**
     * This is where unzipping is done into temp folder.
     **/


    public List<File> extractUsingZipFileInputStreamToSafeAreaUsingTempDir(InputStream in, File toFile) throws IOException{
        // Entries of neither kind are skipped; a failure for one diff is printed and counted so
        // the others still run, and one localized IOException is thrown after closing if any
        // failed.
        List<File> fileToInstallList = new ArrayList<File>();
        ZipInputStream zin = null;
        int uncompressError = 0;
        try {
            zin = new ZipInputStream(in);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
           	   try {
                    // The ptctardiff test runs first; when it matches, the || skips the jardiff
                    // test, so baseDir is tasks.
                    if(entryIsPtctardiffFile(ze.getName()) || entryIsJardiffFile(ze.getName())) {
                        //Uncompress jardiff and ptctardiff files into temp folder 
                    	File tempDirToExentracted = resolveInsideDir(new File(String.valueOf(TempFolderManager.getTempPatchTempDir())), ze.getName());
                    	tempDirToExentracted.getParentFile().mkdirs();
                    	// Copies the rest of the current entry from zin, so this must happen
                    	// before getNextEntry is called again.
                    	extractToTempDir(zin, ze.getName());
                        File fileFromTempDir = new File(TempFolderManager.getTempPatchTempDir(), ze.getName());
                        // The copied diff is read as a zip and its entries are installed using the
                        // baseDir set above; any nested failures surface here as one IOException
                        // and count as one error.
                        extractUsingZipFileInputStreamToSafeAreaDir(new FileInputStream(fileFromTempDir),toFile);
                    }

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    uncompressError++;
                }
            }
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
            if (uncompressError > 0) {
                throw new IOException(LocaleUtilities.localize(tpatchResource.class, "21", null));
            }
        }
        return fileToInstallList;
    }
    
    
    private String getBaseDir() {
 	  return baseDir;
     }
  
     private void setBaseDir(String baseDir) {
 	  this.baseDir = baseDir;
     }
     
/*
  * This method checks if the zip entry is a ptctardiff file.
  */
     
   protected boolean entryIsPtctardiffFile(String name) {
		// Case-insensitive suffix test, so Patch.PTCTARDIFF also matches; a match sets baseDir to
		// tasks, a miss leaves it unchanged.
		boolean entryIsPtctardiffFile = name.toLowerCase().endsWith(".ptctardiff");
		if(entryIsPtctardiffFile) {
			setBaseDir("tasks");
		}
		return entryIsPtctardiffFile;
  }
    
    
    /*
     * This method checks if the zip entry is a jardiff file.
     */
    
  protected boolean entryIsJardiffFile(String name) {
		// A match sets baseDir to codebase; a miss leaves any earlier value in place.
		boolean entryIsJardiffFile = name.toLowerCase().endsWith(".jardiff");
		if(entryIsJardiffFile) {
			setBaseDir("codebase");
		}
		return entryIsJardiffFile;
 }
  
  
    /**
     * Per-entry loop over a diff's contents; each failure prints the exception and is counted, and
     * one localized IOException follows after the stream is closed.
     */
    public List<File> extractUsingZipFileInputStreamToSafeAreaDir(InputStream in, File toFile) throws IOException {
        List<File> fileToInstallZipEntryList = new ArrayList<File>();
        ZipInputStream zin = null;
        int uncompressError = 0;
        try {
            zin = new ZipInputStream(in);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                try {
                    File fileToInstall = installZipEntryToInstallationDir(zin, ze, toFile);
                    if (fileToInstall != null) {
                        fileToInstallZipEntryList.add(fileToInstall);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                    uncompressError++;
                }
            }
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    //that's ok
                }
            }
            if (uncompressError > 0) {
                throw new IOException(LocaleUtilities.localize(tpatchResource.class, "21", null));
            }
        }
        return fileToInstallZipEntryList;
    }
    
    public File installZipEntryToInstallationDir(ZipInputStream zin, ZipEntry ze,
            File toFile) throws IOException, Exception {
        String zeName = ze.getName();
        // E.g. a jardiff entry wt/Foo.class with install root /i resolves to
        // /i/wtSafeArea/ptcCurrent/codebase/wt/Foo.class and is installed only if
        // /i/wtSafeArea/siteMod/codebase/wt/Foo.class exists.
        File binBase = new File(SafeAreaUtilities.getSafeAreaPtcCurrentDir(toFile).toString(),getBaseDir());
        File fileToInstall = resolveInsideDir(binBase, zeName);
        boolean fileToInstallValidForInstall = isFileToInstallValidForInstall(fileToInstall); 
        boolean fileToInstallInSafeAreaSiteModDir = isFileToInstallInSafeAreSiteModDir(toFile, ze);
        
        if (fileToInstallValidForInstall && fileToInstallInSafeAreaSiteModDir) {
             if (isFileToInstallExisting(fileToInstall)) {
                 if (!isFileToInstallWriteable(fileToInstall)) {
                     throw new Exception(LocaleUtilities.localize(tpatchResource.class, "62",new Object[] {fileToInstall.toString() }));
                 }   
             }
             // Only the message differs by timestamp; the file is overwritten in both cases and
             // then stamped with the entry's time.
             if (fileToInstall.lastModified() > ze.getTime()) {
                 System.out.print("Installing: " + fileToInstall + " having timestamp ");
                 Utilities.displayTimeStamp(fileToInstall);
                 System.out.print("is newer than file to be installed ");
             } else {
                 System.out.print("Installing: " + fileToInstall + " - ");
             }
             // Nested entries may sit in folders not yet present under ptcCurrent/baseDir, so
             // parent folders are created before writing.
             fileToInstall.getParentFile().mkdirs();
             installFile(fileToInstall, isZipEntryADirectory(ze), zin);
             fileToInstall.setLastModified(ze.getTime());
             Utilities.displayTimeStamp(fileToInstall);
             return fileToInstall;
        }
        else {
            return null;
        }
        
    }
    
    /**
     * This method checks if the file to install, under the current base directory, has a counterpart
     * in the safe area siteMod directory.
     **/
    protected boolean isFileToInstallInSafeAreSiteModDir(File installDir, ZipEntry zipFileEntry) {
        // The "/" join is converted by formatName, so on Windows codebase/wt/Foo.class becomes
        // codebase\wt\Foo.class before the existence check.
        return SafeAreaUtilities.isFileInSafeAreaSiteModDir(installDir, this.getBaseDir() + "/"
                + zipFileEntry.getName());
    }

    private static File resolveInsideDir(File baseDir, String entryName) throws IOException {
        File target = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Compares canonical paths, so .. segments that climb out of baseDir throw instead of
        // writing elsewhere; baseDir itself is also accepted.
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return target;
    }
    
    
/**

Extracts a jardiff or ptctardiff file from the zip input stream to the temp folder.

@param in input stream

@throws IOException files can't be written
*/

	public boolean extractToTempDir(InputStream in, String zipEntryName) throws IOException {


		// Returns false without copying when the stream is null; otherwise the file is written at
		// the entry's name inside the temp folder, replacing any earlier file there.
		if (in != null) {
			System.out.println("");
			System.out.println("Copying ptctardiff or jardiff file to temp directory: " + zipEntryName.toString());
			File tempDir = resolveInsideDir(new File(String.valueOf(TempFolderManager.getTempPatchTempDir())), zipEntryName);
			copyFile(in, tempDir, true);
			System.out.println("Successfully copied ptctardiff or jardiff file to temp directory: " + tempDir.getAbsolutePath());
			return true;
		}
		return false;
	}
	


	/**

Copies input stream to file.

@param in input stream

@param out destination file

@param override override flag

@throws IOException if copying fails
*/

	public void copyFile(InputStream in, File out, boolean override) throws IOException {
		InputStream fis = null;
		OutputStream fos = null;
		try {
			 // Only the output is closed; closing fis would also close the caller's ZipInputStream
			 // and end its entry loop.
			 fis = new BufferedInputStream(in);
			 fos = new BufferedOutputStream(new FileOutputStream(out));
			// Copies in 4096-byte chunks until read returns -1, which for a zip stream marks the
			// end of the current entry.
			byte[] buf = new byte[4096];
			int i = 0;
			while ((i = fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
    
    
	/**
	 * Expects args[0] as the installation root and args[1] as an assembly zip of the patch.
	 */
	public static void main(String[] args) throws Exception {
		// Runs TempFolderManager's directory handling before extraction, which writes the diff
		// copies under getTempPatchTempDir().
		new TempFolderManager().manageTemporaryDirectory();
		SafeAreaHandleJarAndPtcTarFile safeAreaHandleJarAndPtcTarFile = new SafeAreaHandleJarAndPtcTarFile(null);
		File toFile = new File(args[0]);
		File fromFile = new File(args[1]);
		safeAreaHandleJarAndPtcTarFile.extractUsingZipFileInputStreamToSafeAreaUsingTempDir(new FileInputStream(fromFile), toFile);
	}

}
