/*
 * Writes zip contents into the installation directory and copies resource streams into the temp
 * patch folder. extractUsingZipFileInputStreamToInstallationDir walks the entries of a zip stream
 * in order and passes each one to installZipEntryToInstallationDir. That method checks the
 * resolved path, skips META-INF paths, refuses existing read-only files, writes the directory or
 * file and stamps it with the entry time. Each entry's data must be read while that entry is
 * current in the ZipInputStream, so writing happens inside the loop. Written files are recorded
 * with BomGenerator under TempPatchExtract before the list is returned.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.BomGenerator;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ExtractionUtilities {

	private ParseInputArguments ParseInputArgumentsObj = null;

	public ExtractionUtilities(ParseInputArguments pia) {
		ParseInputArgumentsObj = pia;
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1 and closes neither stream. On a
	 * ZipInputStream that -1 marks the end of the current entry, so one call copies one entry.
	 * Locks are taken on the input first, then on the output.
	 */
	public void redirectStream(InputStream input, OutputStream output) throws IOException {
		synchronized (input) {
			synchronized (output) {
				byte[] buffer = new byte[4096];
				while (true) {
					int bytesRead = input.read(buffer);
					if (bytesRead == -1)
						break;
					output.write(buffer, 0, bytesRead);
				}
			}
		}
	}

	public void createOrUpdateFile(File extractedFile, ZipInputStream zis) throws IOException {
		// creates a new file or overwrites an existing one with the current entry's content
		if (extractedFile.getParentFile() != null)
			createDirectories(extractedFile.getParentFile());
		FileOutputStream fos = new FileOutputStream(extractedFile);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(fos);
			redirectStream(zis, bos);
			// Closing the buffered stream flushes its data into fos. The finally block closes both
			// streams again, ignoring errors, so the file handle is released even when the copy
			// throws.
			bos.close();
			fos.close();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException exc) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException exc) {
				}
			}
		}
	}

	protected void createDirectories(File extractedDirectory) {
		extractedDirectory.mkdirs();
	}

	public void installFile(File extractedFile, boolean isDirectory, ZipInputStream zis) throws IOException {
		// if the entry is a directory, no file needs to be extracted
		if (isDirectory) {
			createDirectories(extractedFile);
		} else {
			createOrUpdateFile(extractedFile, zis);
		}
	}

	public boolean isZipEntryADirectory(ZipEntry entry) {
		if (entry.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFileToInstallWriteable(File fileToExtract) {
		if (fileToExtract.canWrite()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isFileToInstallExisting(File fileToExtract) {
		if (fileToExtract.exists()) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean isFileToInstallValidForInstall(File fileToExtract) {
		// Matches anywhere in the path and ignores case, so entries under META-INF/ or meta-inf/
		// are skipped.
		if (fileToExtract.toString().toLowerCase().contains("meta-inf")) {
			return false;
		} else {
			return true;
		}
	}
	public File installZipEntryToInstallationDir(ZipInputStream zis, ZipEntry Entry, File INSTALL_DIR) throws IOException, Exception{
		String fileName = Entry.getName();
		File fileToExtract = new File(INSTALL_DIR.toString(), fileName);

		// reject entries that would resolve outside the installation directory
		String installDirPath = INSTALL_DIR.getCanonicalPath();
		String targetPath = fileToExtract.getCanonicalPath();
		// The separator is appended so that a sibling folder sharing the prefix is not accepted.
		// With install dir /opt/wt, entry ../wt2/x resolves to /opt/wt2/x, which starts with
		// /opt/wt but not with /opt/wt/.
		if (!targetPath.equals(installDirPath) && !targetPath.startsWith(installDirPath + File.separator)) {
			throw new Exception("Zip entry is outside of the installation directory: " + fileName);
		}

		if (isFileToInstallValidForInstall(fileToExtract)) {
			if (isFileToInstallExisting(fileToExtract) && !isFileToInstallWriteable(fileToExtract)) {
				throw new Exception(LocaleUtilities.localize(tpatchResource.class,"62",new Object[] {fileToExtract.toString()}));
			} else
				if (fileToExtract.lastModified() > Entry.getTime()) {
					System.out.print("Installing: " + fileToExtract + " having timestamp ");
					Utilities.displayTimeStamp(fileToExtract);
					System.out.print("is newer than file to be installed ");
				} else {
					System.out.print("Installing: " + fileToExtract + " - ");
				}

			installFile(fileToExtract, isZipEntryADirectory(Entry), zis);
			// Copies the entry's time onto the written file or directory, so its modification time
			// matches the archive rather than the moment of extraction.
			fileToExtract.setLastModified(Entry.getTime());
			Utilities.displayTimeStamp(fileToExtract);
			return fileToExtract;
		}
		// Null marks a skipped META-INF entry, and the caller leaves it out of the returned list.
		return null;
	}

	public List<File> extractUsingZipFileInputStreamToInstallationDir(InputStream inputStream, File INSTALL_DIR)
			throws IOException {
		Utilities.displayResourceString(
				LocaleUtilities.localize(tpatchResource.class, "18", new Object[] { INSTALL_DIR.toString() }));
		List<File> extractedContentZipContentsList = new ArrayList<File>();
		ZipInputStream zis = null;
		int err = 0;
		boolean completed = false;
		try {
			zis = new ZipInputStream(inputStream);
			ZipEntry Entry;
			while ((Entry = zis.getNextEntry()) != null) {
				try {
					File extractedFile = installZipEntryToInstallationDir(zis, Entry, INSTALL_DIR);
					if (extractedFile!=null) {
						extractedContentZipContentsList.add(extractedFile);
					}
				} catch(Exception e){
					System.out.println(e.getMessage());
					err++;
				}
			}
			try {
				BomGenerator.addEntries("TempPatchExtract", extractedContentZipContentsList
						.toArray(new File[extractedContentZipContentsList.size()]));
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			completed = true;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException exc) {
				}
			}
			// If the loop or BomGenerator throws, completed stays false and no success message
			// prints. When err is positive, the IOException thrown here replaces any exception
			// already propagating. As a result the list is returned only when no entry failed.
			if (err==0 && completed) {
				Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "20", null));
			} else if (err>0){
				throw new IOException(LocaleUtilities.localize(tpatchResource.class, "21", null));
			}
		}
		return extractedContentZipContentsList;
	}

	/**
	 * A null stream is how a missing resource arrives here: nothing is copied and false is
	 * returned.
	 */
	public boolean extractToTempDir(InputStream inputStream, String fileName) throws IOException {
		if (inputStream != null) {
			TpUtil.getInstance().copyFile(inputStream, new File(TempFolderManager.getTempPatchTempDir(), fileName),
					true);
			return true;
		}
		return false;
	}

	public boolean createDirectoryInTempDir(String dir) throws IOException {
		File md;
		System.out.println("Creating " + dir);
		md = new File(TempFolderManager.getTempPatchTempDir(), dir);
		// mkdir creates only the last level of the path. It returns false when the directory
		// already exists or its parent is missing.
		if (md.mkdir()) {
			System.out.println("Successfully created " + dir);
			return true;
		} else {
			System.out.println("Unable to create " + dir);
			return false;
		}
	}

	public List<File> extractZipEntryInAZipFileToInstall(ZipFile ziptoInstall, ZipEntry zipEntry)
			throws IOException {

		List<File> extractedContentZipContentsList = null;

		// A null entry extracts nothing and returns null rather than an empty list.
		if (zipEntry != null) {
			InputStream inp = ziptoInstall.getInputStream(zipEntry);
			if (inp == null)  {
				throw new IllegalStateException(LocaleUtilities.localize(tpatchResource.class, "69",
						new Object[] { zipEntry.getName(), Utilities.getContentZipFile().getAbsolutePath() }));
			}

			extractedContentZipContentsList = extractUsingZipFileInputStreamToInstallationDir(inp,
					ParseInputArgumentsObj.getInstallDir());
		}
		return extractedContentZipContentsList;
	}
}
