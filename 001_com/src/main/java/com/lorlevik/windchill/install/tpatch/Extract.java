/*
 * Moves temp patch payloads into place using ExtractionUtilities. extractContentZipToTempDir
 * copies the Content.zip resource found through TpUtil into the temp patch folder, and
 * extractExecutableScriptsToTempDir copies the groovy scripts and XML files there too.
 * extractFilesInContentZipToInstallationDir unpacks the file from Utilities.getContentZipFile into
 * the install directory. It then unpacks each extracted assembly zip whose assembly is already
 * registered and applies the jardiff-style diffs found among that zip's files. Extraction errors
 * surface as exceptions from the ExtractionUtilities calls.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class Extract {

	private boolean hasExtractedContentZip = false;

	private ParseInputArguments ParseInputArgumentsObj = null;

	public Extract(ParseInputArguments pia) {
		ParseInputArgumentsObj = pia;
	}
	
	protected File getInstallDir() {
		return ParseInputArgumentsObj.getInstallDir();
	}

	protected ParseInputArguments getParseInputArgumentsObj() {
		return ParseInputArgumentsObj;
	}

	/**
	 * ApplyJardiff receives the files just extracted and the three diff suffixes to look for among
	 * them.
	 */
	private void applyJardiffToInstalledOrExtractedFilesFromFileInContentZip(List<File> folder) throws Exception {
		String[] suffixes = new String[] { ".jardiff", ".ptcdardiff", ".ptctardiff" };
		ApplyJardiff applyJardiff = new ApplyJardiff(folder,suffixes);

		applyJardiff.applyJardiffToJardiffsInInstalledOrExtractedFiles();
	}

	/**
	 * The FileInputStream is wrapped in a ZipInputStream that the extraction closes, and closing
	 * that wrapper also closes this stream.
	 */
	public List<File> extractZipExtractedContentZipToInstallationDir(File extractedContentZipFile) throws IOException {
		Utilities.displayResourceString("Extracting: " + extractedContentZipFile);

		List<File> extractedContentZipContentsList;
		extractedContentZipContentsList = new ExtractionUtilities(ParseInputArgumentsObj)
				.extractUsingZipFileInputStreamToInstallationDir(new FileInputStream(extractedContentZipFile),
						ParseInputArgumentsObj.getInstallDir());

		Utilities.displayResourceString("Successfully Extracted: " + extractedContentZipFile);

		return extractedContentZipContentsList;
	}

	protected boolean fileNotDirectContentZip(File file) {
		if (!file.toString().endsWith("directContent.zip")) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean isFileExtractedFromContentZipAZip(File file) {
		if (file.toString().endsWith(".zip")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The registry lookup runs only for .zip names, because deriving the assembly name throws for
	 * anything else. The assembly name comes from the bare file name, so an extracted lib/foo.zip
	 * is accepted only when installer/instreg/foo.ia exists. directContent.zip is always rejected.
	 */
	public boolean decideExtractAssemblyZip(File file) throws Exception {
		boolean isAZip = isFileExtractedFromContentZipAZip(file);
		boolean isNotDirectContentZip = fileNotDirectContentZip(file);

		boolean isAlreadyInstalled = false;
		if (isAZip) {
			isAlreadyInstalled = new DecideInstallAssemblies(getInstallDir())
					.isAssemblyNameFromAssemblyNameDotZipFileInstalled(file);
		}
		return (isAZip && isNotDirectContentZip && isAlreadyInstalled);
	}

	public List<File> extractContentZipInTempDirToInstallationDir() throws IOException {
		return new ExtractionUtilities(ParseInputArgumentsObj)
				.extractUsingZipFileInputStreamToInstallationDir(new FileInputStream(Utilities.getContentZipFile()),
						ParseInputArgumentsObj.getInstallDir());
	}

	/**
	 * Only files from the outer content zip are examined. Files produced by unpacking a nested
	 * assembly zip are not scanned again for further zips. An extraction error in any zip throws
	 * and stops the loop.
	 */
	public void extractFilesInContentZipToInstallationDir() throws Exception {
		List<File> extractedContentZipFileContentsList = extractContentZipInTempDirToInstallationDir();

		Iterator<File> i = extractedContentZipFileContentsList.iterator();
		while (i.hasNext()) {
			File file = i.next();
			boolean proceedToExtractAssemblyFile = decideExtractAssemblyZip(file);
			if (proceedToExtractAssemblyFile) {
				List<File> extractedFiles = extractZipExtractedContentZipToInstallationDir(file);
				applyJardiffToInstalledOrExtractedFilesFromFileInContentZip(extractedFiles);
			}
		}
	}

	private InputStream getContentZipFileStream() throws FileNotFoundException {
		String fileName = "Content.zip";
		InputStream contentZipFileStream = TpUtil.getInstance().getInputStream(fileName);
		// A missing Content.zip resource is reported as a FileNotFoundException with localized
		// message 34 instead of being passed on as a null stream.
		if (contentZipFileStream == null) {
			throw new FileNotFoundException(
					LocaleUtilities.localize(tpatchResource.class, "34", new Object[] { fileName }));
		}
		return contentZipFileStream;
	}

	public void extractContentZipToTempDir() throws IOException, FileNotFoundException {
		// The flag makes this a one-time copy per Extract instance, so later calls do nothing. The
		// flag is set only after the copy returns without an exception.
		if (!hasExtractedContentZip) {
			new ExtractionUtilities(ParseInputArgumentsObj).extractToTempDir(getContentZipFileStream(), "Content.zip");
			hasExtractedContentZip = true;
		}
	}

	public void extractExecutableScriptsToTempDir() throws Exception {
		String groovyString = "groovy";

		String commonEnvFileName = "groovy/CommonEnv.groovy";
		String moduleOrderFileName = "groovy/ModuleOrder.groovy";
		String loadModulesOrderedFileName = "groovy/LoadModulesOrdered.groovy";
		String utilGroovyFileName = "groovy/Util.groovy";
		String updateEnunciateIndexFileName = "groovy/UpdateEnunciateIndex.groovy";

		String toolsxmlFileName = "tools.xml";
		String ohioImportFileName = "ohioImport.xml";
		String commonImportFileName = "commonImport.xml";
		String installModulesFileName = "installModules.xml";

		String installTpatchFileName = "installTpatch.xml";

		ExtractionUtilities extractionUtilities = new ExtractionUtilities(ParseInputArgumentsObj);

		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "115", null));
		// The groovy directory is created before the groovy/ files are copied under it.
		boolean groovyDirCreatedSuccessfully = extractionUtilities.createDirectoryInTempDir(groovyString);
		boolean commonEnvExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(commonEnvFileName), commonEnvFileName);
		boolean moduleOrderExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(moduleOrderFileName), moduleOrderFileName);
		boolean loadModulesExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(loadModulesOrderedFileName),
						loadModulesOrderedFileName);
		boolean utilExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(utilGroovyFileName), utilGroovyFileName);
		boolean updateEnunciateExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(updateEnunciateIndexFileName),
						updateEnunciateIndexFileName);

		boolean toolsExtracted = extractionUtilities.extractToTempDir(TpUtil.getInstance().getInputStream(toolsxmlFileName),
				toolsxmlFileName);
		boolean ohioImportExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(ohioImportFileName), ohioImportFileName);
		boolean commonImportExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(commonImportFileName), commonImportFileName);
		boolean installModulesExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(installModulesFileName), installModulesFileName);

		boolean installTpatchExtracted = extractionUtilities
				.extractToTempDir(TpUtil.getInstance().getInputStream(installTpatchFileName), installTpatchFileName);

		// Each resource is copied before the results are combined, so a missing resource does not
		// stop the later copies. A resource TpUtil cannot find yields false from extractToTempDir.
		// A false from any step, including the directory creation, ends in the localized exception
		// 117.
		boolean allExtracted = groovyDirCreatedSuccessfully && commonEnvExtracted && moduleOrderExtracted
				&& loadModulesExtracted && utilExtracted && updateEnunciateExtracted && toolsExtracted
				&& ohioImportExtracted && commonImportExtracted && installModulesExtracted && installTpatchExtracted;

		if (allExtracted) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "116", null));
		} else {
			throw new Exception(LocaleUtilities.localize(tpatchResource.class, "117", null));
		}
	}
}
