/*
 * Scans staging directories for version.xml files, and optionally for version.xml entries inside
 * zip archives, and parses each into a VersionXmlFile held in one shared in-memory list. Later
 * queries and CSV output read that list. main turns command-line options into setter calls before
 * calling addStagingDir for each directory, so depth, zip and logging settings must be set before
 * directories are added. Directory walking uses the recursive fileLocator, which stops descending
 * once a StopChecker accepts a file. Parse failures, and directories or zips with no usable
 * version file, go into separate lists. locateCdMatches filters the collected files against a
 * CDValidationKey by assembly id, base version and date codes.
 */
package com.lorlevik.windchill.install.staging;

import com.lorlevik.windchill.install.psi.CDValidationKey;
import com.lorlevik.windchill.instassm.ReleaseId;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CDVerUtil {
	static final Logger log = Logger.getLogger(CDVerUtil.class);

	/**
	 * Case-insensitive and applied to the full name; for zip entries the name includes the path,
	 * such as a/b/version.xml, and the dot before xml matches any character.
	 */
	public final static Pattern VERSION_FILE_PATTERN = Pattern.compile(".*version.xml", Pattern.CASE_INSENSITIVE);
	public final static Pattern VERSION_ZIP_FILE_PATTERN = Pattern.compile(".*\\.zip", Pattern.CASE_INSENSITIVE);

	/**
	 * Every accepted VersionXmlFile, whether from directories, zips or the add methods;
	 * printCSVFormat and getVersionFileLst sort it in place.
	 */
	private ArrayList<VersionXmlFile> VersionFileLst = new ArrayList<VersionXmlFile>();

	/**
	 * Directories one level below a staging directory whose version.xml failed to parse, plus
	 * directories that fileLocator reaches at relativeDepth 0 without any match.
	 */
	private ArrayList<String> UnidentifiedDirs = new ArrayList<String>();

	/**
	 * Zip files that contained no entry matching VERSION_FILE_PATTERN.
	 */
	private ArrayList<String> UnidentifiedZips = new ArrayList<String>();

	/**
	 * Paths of loose version.xml files that parseStream rejected.
	 */
	private ArrayList<String> InvalidVersionFileLst = new ArrayList<String>();

	/**
	 * Depths count the start directory as level 1, so 5 searches the staging directory and four
	 * levels below it, while 1 scans only the staging directory itself.
	 */
	private int versionFileDepth = 5;
	private int zipFileDepth = 1;
	private boolean zipParseEnabled = false;
	private boolean logEnabled = true;

	/**
	 * Directories are added only after all options are read, so -v, -z, -p and -d apply wherever
	 * they appear relative to -s. Nothing is scanned without -s, and with -w the CSV is written
	 * after every directory has been scanned.
	 */
	public static void main(String[] args) throws Exception {
		try {

			CDVerUtil verUtil = new CDVerUtil();

			String[] stagingDirs = null;

			String csvFileName = null;

			LongOpt[] longopts = new LongOpt[7];

			longopts[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h');
			longopts[1] = new LongOpt("stagingDirs", LongOpt.REQUIRED_ARGUMENT, null, 's');
			longopts[2] = new LongOpt("verFileSearchDepth", LongOpt.REQUIRED_ARGUMENT, null, 'v');
			longopts[3] = new LongOpt("zipFileSearchDepth", LongOpt.REQUIRED_ARGUMENT, null, 'z');
			longopts[4] = new LongOpt("parseZips", LongOpt.NO_ARGUMENT, null, 'p');
			longopts[5] = new LongOpt("disableLogging", LongOpt.NO_ARGUMENT, null, 'd');
			longopts[6] = new LongOpt("writeCSVFile", LongOpt.REQUIRED_ARGUMENT, null, 'w');

			// The leading "-" makes Getopt return non-option arguments as code 1, which matches no
			// case and so is ignored.
			Getopt gopt = new Getopt(CDVerUtil.class.getName(), args, "-hs:pv:dz:w:", longopts, false);

			verUtil.setZipParseEnabled(false);
			int opt;
			while ((opt = gopt.getopt()) != -1) {
				switch (opt) {
				case 'p':
					verUtil.setZipParseEnabled(true);
					break;
				case 'd':
					verUtil.setLogEnabled(false);
					break;
				case 'h':
					showHelp();
					// Help exits with -3 before any scanning.
					System.exit(-3);
					break;
				case 'v':
					try {
						// A non-numeric depth is only logged, and the earlier value, the default
						// unless set before, is kept.
						verUtil.setVersionFileDepth(Integer.parseInt(gopt.getOptarg()));
					} catch (Exception e) {
						verUtil.log(gopt.getOptarg() + " is an invalid version file depth.");
					}
					break;
				case 'z':
					try {
						verUtil.setZipFileDepth(Integer.parseInt(gopt.getOptarg()));
					} catch (Exception e) {
						verUtil.log(gopt.getOptarg() + " is an invalid zip file depth.");
					}
					break;
				case 'w':
					csvFileName = gopt.getOptarg();
					break;
				case 's':
					if (gopt.getOptarg() != null) {
						// If -s is repeated the last value wins; it is split on commas, so "a,b"
						// gives two directories, and an empty piece from "a,,b" is skipped by
						// addStagingDir.
						stagingDirs = gopt.getOptarg().split(",");
					}
				}
			}

			if (stagingDirs != null) {
				for (String str : stagingDirs) {
					verUtil.addStagingDir(str);
				}

			}

			if (csvFileName != null) {
				verUtil.log("Writing staging data to csvFile " + csvFileName);
				verUtil.writeCSVFile(csvFileName);
			}

		} catch (Throwable e) {
			// Any throwable ends the process with exit code -1 after the stack trace is printed.
			System.err.println("Unexpected error.");
			e.printStackTrace();
			System.exit(-1);
		}
	}

	private static void showHelp() {
		System.out.println("");
		System.out.println("Usage: ");
		System.out.println("  java -cp InstallerSupport.jar:InstallFramework.jar "
				+ "com.lorlevik.windchill.install.staging.CDVerUtil <arguments>");
		System.out.println("Arguments:");
		System.out.println("Load a comma delemited list of staging directories:");
		System.out.println("  --stagingDirs|-s <value>    (required)  (e.g. path1,path2,path3 ...)");
		System.out.println("  --parseZips|-p              parse zip files");
		System.out.println("  --verFileSearchDepth|-v     int value for the version file search depth.");
		System.out.println("  --zipFileSearchDepth|-z     int value for the zip file search depth.");
		System.out.println("  --disableLogging|-d         int value for the zip file search depth.");
		System.out.println("  --writeCSVFile|-w           write verion info to csv file.");
		System.out.println("  --help|-h");
		System.out.println("");
	}

	/**
	 * Messages go to log4j at debug level, so they appear only when that logger allows debug
	 * output and -d was not given.
	 */
	private void log(String msg) {
		if (logEnabled) {
			log.debug(msg);
		}
	}

	/**
	 * Null, empty or nonexistent paths are logged and ignored without touching any list. Step 1
	 * always runs, and step 2 runs only when zip parsing is enabled.
	 */
	public void addStagingDir(String dir) throws Exception {
		if (dir == null || dir.equals("") || !(getFile(dir)).exists()) {
			log("Skipping Invalid Staging Directory: Unable to locate directory '" + dir + "'");
			return;
		}

		log("Adding Staging Directory: '" + dir + "'");

		// step 1 load the version.xml files
		long start = (new Date()).getTime();
		// relativeDepth starts at 1, so the staging directory's direct subdirectories reach 0 and
		// are recorded as unidentified when they hold no match. VersionXmlChecker stops the
		// descent below a directory once a parseable file there qualifies.
		ArrayList<String> versionFiles = fileLocator(dir, new Pattern[] { VERSION_FILE_PATTERN }, versionFileDepth, 1,
				new VersionXmlChecker());
		log("Located " + versionFiles.size() + " version.xml files in "
				+ ((((double) (new Date()).getTime() - start)) / 1000) + " sec.");

		int errCnt = 0;
		start = (new Date()).getTime();
		for (String fName : versionFiles) {
			VersionXmlFile verFile;
			verFile = loadFile(fName);

			// loadFile returns null for rejected content. When the file sits one level below the
			// staging directory, as in staging/pkg/version.xml, the pkg directory is also recorded
			// as unidentified.
			if (verFile == null) {
				errCnt++;
				InvalidVersionFileLst.add(fName);
				File tmp = getFile(fName);
				if (tmp.getParent() != null) {
					tmp = getFile(tmp.getParent());
					if (tmp.getParent() != null && tmp.getParent().equals(getFile(dir).getAbsolutePath())) {
						UnidentifiedDirs.add(tmp.getAbsolutePath());
					}

				}
			} else {
				VersionFileLst.add(verFile);
			}
		}

		log("Parsed " + versionFiles.size() + " files in "
				+ (((double) (new Date()).getTime() - start) / (double) 1000) + " sec with " + errCnt + " errors.");

		if (isZipParseEnabled()) {
			// step 2 load zip files
			start = (new Date()).getTime();
			Pattern[] patterns = { VERSION_ZIP_FILE_PATTERN };
			ArrayList<String> zipFileLst = new ArrayList<String>();

			// Zip scanning starts at relativeDepth -1, which only decreases, so it never adds to
			// UnidentifiedDirs; with no StopChecker, every matching zip within zipFileDepth is
			// collected.
			zipFileLst = fileLocator(dir, patterns, zipFileDepth, -1);

			log("Located " + zipFileLst.size() + " zip files in "
					+ ((((double) (new Date()).getTime() - start)) / 1000) + " sec.");

			errCnt = 0;
			start = (new Date()).getTime();
			for (String fName : zipFileLst) {
				ArrayList<VersionXmlFile> verFileLst;
				verFileLst = loadZipFile(fName);

				// Only a zip with no matching entries is recorded here; entries that fail to parse
				// come back as null elements, which are counted as errors below.
				if (verFileLst.size() == 0) {
					log("Unable to locate any version.xml files in: " + fName);
					UnidentifiedZips.add(fName);
				}

				for (VersionXmlFile f : verFileLst) {
					if (f == null) {
						errCnt++;
						continue;

					}
					VersionFileLst.add(f);
				}
			}
			log("Parsed " + zipFileLst.size() + " files in "
					+ (((double) (new Date()).getTime() - start) / (double) 1000) + " sec with " + errCnt + " errors.");
		}
	}

	public void addVerXmlFile(VersionXmlFile versionXmlFileObj) {
		VersionFileLst.add(versionXmlFileObj);
	}

	public void addVerXmlFileLst(List<VersionXmlFile> versionXmlFileLst) {
		for (VersionXmlFile f : versionXmlFileLst) {
			addVerXmlFile(f);
		}
	}

	/**
	 * The two shorter overloads start a fresh result list; the six-argument form appends to
	 * curFiles and returns it.
	 */
	protected ArrayList<String> fileLocator(String path, Pattern[] regex, int searchDepth, int relativeDepth)
			throws Exception {
		return fileLocator(new ArrayList<String>(), path, regex, searchDepth, relativeDepth, null);
	}

	protected ArrayList<String> fileLocator(String path, Pattern[] regex, int searchDepth, int relativeDepth,
			StopChecker checker) throws Exception {
		return fileLocator(new ArrayList<String>(), path, regex, searchDepth, relativeDepth, checker);
	}

	/**
	 * Files in path are matched before any subdirectory is visited, and each level lowers both
	 * depths by one. For example, searchDepth 2 checks path and its immediate subdirectories,
	 * because directories are queued only while searchDepth > 1.
	 */
	protected ArrayList<String> fileLocator(ArrayList<String> curFiles, String path, Pattern[] regex, int searchDepth,
			int relativeDepth, StopChecker checker) throws Exception {
		// A depth of 0 or below returns the list unchanged, so -v 0 finds nothing.
		if (searchDepth <= 0) {
			return curFiles;
		}

		ArrayList<File> directoryLst = new ArrayList<File>();
		ArrayList<File> fileLst = new ArrayList<File>();
		boolean missedAllSearches = true;

		boolean stopFileSearch = false;

		File parentDir = getFile(path);
		// list() gives null when path is not a readable directory, and that case is treated as
		// empty.
		String[] spath = parentDir.list();

		if (spath != null) {
			for (String s : spath) {
				File tmp = getFile(parentDir.getAbsolutePath() + System.getProperty("file.separator") + s);
				if (tmp.isFile()) {
					fileLst.add(tmp);
				} else if (tmp.isDirectory()) {
					if (searchDepth > 1) {
						directoryLst.add(tmp);
					}
				}
			}
		}

		for (File f : fileLst) {
			for (Pattern p : regex) {
				// The break after the first matching pattern keeps a file from being added twice.
				if (p.matcher(f.getName()).matches()) {
					curFiles.add(f.getAbsolutePath());
					missedAllSearches = false;
					// When the checker accepts a file, the remaining files here and all
					// subdirectories are skipped; files already added stay in the list.
					if (checker != null && checker.shouldStop(f)) {
						stopFileSearch = true;
					}
					break;
				}
			}
			if (stopFileSearch) {
				log("CDVerUtil.fileLocator -- stopping the search in " + parentDir.getCanonicalPath());
				break;
			}
		}

		// Only the files directly in this directory count toward missedAllSearches, not matches
		// found deeper.
		if (relativeDepth == 0 && missedAllSearches) {
			UnidentifiedDirs.add(path);
		}

		if (!stopFileSearch) {
			for (File d : directoryLst) {
				curFiles = fileLocator(curFiles, d.getAbsolutePath(), regex, (searchDepth - 1), (relativeDepth - 1),
						checker);
			}
		}

		return curFiles;
	}

	/**
	 * All path-to-File conversions pass through here, so a subclass can change how files are
	 * created.
	 */
	protected File getFile(String str) {
		return (new File(str));
	}

	public int getZipFileDepth() {
		return zipFileDepth;
	}

	public void setZipFileDepth(int zipFileDepth) {
		this.zipFileDepth = zipFileDepth;
	}

	public void setVersionFileDepth(int versionFileDepth) {
		this.versionFileDepth = versionFileDepth;
	}

	public boolean isZipParseEnabled() {
		return zipParseEnabled;
	}

	public void setZipParseEnabled(boolean zipParseEnabled) {
		this.zipParseEnabled = zipParseEnabled;
	}

	/**
	 * parseStream catches its own exceptions, so the close is reached and a rejected file yields
	 * null; a missing file raises FileNotFoundException from getFileInputStream.
	 */
	public VersionXmlFile loadFile(String fileName) throws IOException {
		InputStream is;
		is = getFileInputStream(fileName);
		VersionXmlFile verFile = parseStream(is, fileName);
		is.close();
		return verFile;
	}

	protected InputStream getFileInputStream(String fileName) throws FileNotFoundException {
		return new FileInputStream(fileName);
	}

	/**
	 * Matching entries are parsed in entry order, each unparseable one adds a null element, and
	 * the archive is closed even if reading fails.
	 */
	protected ArrayList<VersionXmlFile> loadZipFile(String fileName) throws IOException {

		ArrayList<VersionXmlFile> versionFile = new ArrayList<VersionXmlFile>();

		ZipFile myZipFile = new ZipFile(fileName);
		try {
			Enumeration<? extends ZipEntry> e = myZipFile.entries();

			// Process each entry
			while (e.hasMoreElements()) {
				// Get the entry
				ZipEntry entry = e.nextElement();
				if (VERSION_FILE_PATTERN.matcher(entry.getName()).matches()) {
					versionFile.add(parseStream(myZipFile.getInputStream(entry), entry.getName(), fileName));
				}
			}
		} finally {
			myZipFile.close();
		}
		return versionFile;
	}

	protected VersionXmlFile parseStream(InputStream is, String streamSource) {
		return parseStream(is, streamSource, null);
	}

	/**
	 * Builds the result from the first InstalledAssembly element and checks its date code and
	 * support release number against the object's own values. Any exception, including a mismatch,
	 * is logged and turned into null; zipFileName is null for loose files.
	 */
	protected VersionXmlFile parseStream(InputStream is, String streamSource, String zipFileName) {
		VersionXmlFile ret = null;
		try {
			SAXReader xmlReader = new SAXReader();
			// do not resolve external entities
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document;

			document = xmlReader.read(is);

			// With no InstalledAssembly element, versionNode is null and the attribute reads below
			// throw, which the catch turns into a null result.
			Element versionNode = (Element) document.selectSingleNode("//InstalledAssembly");

			ret = new VersionXmlFile(loadAttValue(versionNode, "releaseIdentifier"), zipFileName, streamSource,
					loadAttIntValue(versionNode, "installerSequence"));

			ret.setDisplayName(loadAttValue(versionNode, "displayName"));
			// displayLabel is used when displayName is absent or empty.
			if (ret.getDisplayName().equals("")) {
				ret.setDisplayName(loadAttValue(versionNode, "displayLabel"));
			}

			ret.setVersionCode(loadAttValue(versionNode, "versionCode"));

			String supportDateCode = loadAttValue(versionNode, "supportDateCode");

			// A date code starting with F or M must equal, ignoring case, the code the object
			// already holds, or parsing fails. Any other non-empty code replaces it, and an empty
			// attribute leaves it unchanged.
			if (!supportDateCode.equals("")) {
				if (supportDateCode.substring(0, 1).equalsIgnoreCase("F")
						|| supportDateCode.substring(0, 1).equalsIgnoreCase("M")) {
					if (!supportDateCode.equalsIgnoreCase(ret.getSupportDateCode())) {
						throw (new Exception("Invalid version.xml.  Release id " + ret.getReleaseIdStr()
								+ " does not match supportDateCode " + loadAttValue(versionNode, "supportDateCode")));
					}
				} else {
					ret.setSupportDateCode(supportDateCode);
				}
			}

			// A non-empty supportReleaseNumber must exactly equal the value the VersionXmlFile
			// reports.
			if (!loadAttValue(versionNode, "supportReleaseNumber").equals("")
					&& !loadAttValue(versionNode, "supportReleaseNumber").equals(ret.getSupportReleaseNumber())) {
				throw (new Exception("Invalid version.xml.  Release id " + ret.getReleaseIdStr()
						+ " does not match Support Release Number "
						+ loadAttValue(versionNode, "supportReleaseNumber") + " " + ret.getReleaseId().getMinor()));
			}

		} catch (Exception e) {
			log("Error parsing: " + streamSource + " " + e.toString());
			ret = null;
		}

		return ret;

	}

	/**
	 * A missing attribute reads as an empty string rather than null.
	 */
	protected String loadAttValue(Element e, String attName) {
		String ret = "";
		if (e.attributeValue(attName) != null) {
			ret = e.attributeValue(attName);
		}
		return ret;
	}

	/**
	 * An absent attribute gives 0. Otherwise the whole value goes to Integer.valueOf, so "12"
	 * gives 12, while "12a" throws and parseStream returns null.
	 */
	protected int loadAttIntValue(Element e, String attName) {
		int ret = 0;
		if (e.attributeValue(attName) != null) {
			String str = e.attributeValue(attName);
			int cur = 0;
			while (cur < str.length() && Character.isDigit(str.charAt(cur))) {
				cur++;

			}
			ret = Integer.valueOf(str);
		}
		return ret;
	}

	/**
	 * Sorts the shared list in place in ascending natural order before printing it to standard
	 * output.
	 */
	public void printCSVFormat() {
		System.out.println(VersionXmlFile.getCSVHeader());

		Collections.sort(VersionFileLst);

		for (VersionXmlFile ver : VersionFileLst) {

			System.out.println(ver.getCSVLine());
		}
	}

	/**
	 * Lines are written in the list's current order, without sorting here; the writer is closed in
	 * finally, and errors are only logged, so the caller gets no failure signal.
	 */
	public void writeCSVFile(String fileName) {
		try {

			FileWriter writer = new FileWriter(fileName);

			BufferedWriter bw = new BufferedWriter(writer);

			try {
				bw.write(VersionXmlFile.getCSVHeader() + "\n");

				for (VersionXmlFile ver : VersionFileLst) {
					bw.write(ver.getCSVLine() + "\n");
				}
			} finally {
				bw.close();
			}
		} catch (Exception e) {
			log("Error: " + e.getMessage());
		}
	}

	/**
	 * A file matches when its assembly id equals the key's (ignoring case), its two-part version
	 * satisfies the key's base version, and its date code fits one of the key's comma-separated
	 * codes; results come in descending natural order.
	 */
	public ArrayList<VersionXmlFile> locateCdMatches(CDValidationKey key) {
		ArrayList<VersionXmlFile> ret = new ArrayList<VersionXmlFile>();

		for (VersionXmlFile v : VersionFileLst) {
			ReleaseId r = v.getReleaseId();

			if (key.getAssemblyId().equalsIgnoreCase(r.getAssemblyId())
					&& isSupportedMajorRevision(key.getBaseVersion(), r.getTwoPartVersionString())
					&& containsMatchingDatecode(key.getSupportedBaseDateCodes().split(","), v.getSupportDateCode())) {
				ret.add(v);
			}
		}

		Collections.sort(ret, Collections.reverseOrder());

		return ret;
	}

	/**
	 * A base of "9.1+" accepts any version ≥ 9.1, such as "10.0", while "9.1" accepts exactly 9.1.
	 * Comparison is by double value, so "9.10" equals "9.1", and unparseable input returns false.
	 */
	protected boolean isSupportedMajorRevision(String baseVersionStr, String CDVersionStr) {

		double base = 0.0;
		double version = 0.0;
		boolean usePlus = false;

		if (baseVersionStr == null || CDVersionStr == null) {
			return false;
		}

		try {
			if (baseVersionStr.endsWith("+")) {
				usePlus = true;
				base = java.lang.Double.parseDouble(baseVersionStr.substring(0, baseVersionStr.length() - 1));
			} else {
				base = java.lang.Double.parseDouble(baseVersionStr);
			}
			version = java.lang.Double.parseDouble(CDVersionStr);

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return false;
		}

		if (usePlus) {
			return version >= base;
		} else {
			return version == base;
		}

	}

	/**
	 * Codes are compared as strings. "X+" accepts any date code not below X, and "X>" also
	 * requires the date code to start with X's part before the first hyphen; any other code needs
	 * an exact match. For example, with "AB-05>", "AB-07" matches but "AC-01" fails the prefix
	 * test.
	 */
	protected boolean containsMatchingDatecode(String[] supportedDtCodes, String CDDateCode) {

		if (supportedDtCodes == null || CDDateCode == null) {
			return false;
		}

		boolean matchFound = false;

		for (String dt : supportedDtCodes) {
			// Stopping at the first match keeps later codes from resetting matchFound to false.
			if (matchFound) {
				break;
			}

			if (dt.endsWith("+")) {
				matchFound = CDDateCode.compareTo(dt.substring(0, (dt.length() - 1))) >= 0;
			} else if (dt.endsWith(">")) {
				String str = dt.substring(0, (dt.length() - 1));
				String familyCode = str.split("-")[0];

				matchFound = CDDateCode.compareTo(str) >= 0 && CDDateCode.startsWith(familyCode);
			} else {
				matchFound = dt.equals(CDDateCode);
			}

		}

		return matchFound;
	}

	/**
	 * Returns, in list order and unsorted, the files whose assembly id equals assemblyId exactly,
	 * case included.
	 */
	public ArrayList<VersionXmlFile> sortByAssembly(String assemblyId) {
		ArrayList<VersionXmlFile> ret = new ArrayList<VersionXmlFile>();

		for (VersionXmlFile v : VersionFileLst) {
			if (v.getReleaseId().getAssemblyId().equals(assemblyId)) {
				ret.add(v);
			}
		}
		return ret;
	}

	/**
	 * Returns the internal list itself, so changes by the caller affect this object.
	 */
	public ArrayList<String> getUnidentifiedDirs() {
		return UnidentifiedDirs;
	}

	public ArrayList<String> getUnidentifiedZips() {
		return UnidentifiedZips;
	}

	public ArrayList<String> getInvalidVersionFileLst() {
		return InvalidVersionFileLst;
	}

	/**
	 * The sort is in place, so writeCSVFile and later calls see the reversed order too.
	 */
	public ArrayList<VersionXmlFile> getVersionFileLst() {
		Collections.sort(VersionFileLst, Collections.reverseOrder());
		return VersionFileLst;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	/**
	 * A file that parses and whose assembly id is not "capps" (ignoring case) ends the search in
	 * its directory; parse failures and IO errors do not. Each such file is parsed here and again
	 * in addStagingDir.
	 */
	protected class VersionXmlChecker implements StopChecker {

		@Override
		public boolean shouldStop(File f) {
			boolean ret = false;

			VersionXmlFile version;
			try {
				version = loadFile(f.getAbsolutePath());
				if (version != null && !version.getReleaseId().getAssemblyId().equalsIgnoreCase("capps")) {
					ret = true;
				}
			} catch (IOException e) {

				e.printStackTrace();
			}

			return ret;
		}

	}

	/**
	 * Lets fileLocator callers end the descent below a directory once a matched file qualifies.
	 */
	protected static interface StopChecker {

		public boolean shouldStop(File f);

	}
}
