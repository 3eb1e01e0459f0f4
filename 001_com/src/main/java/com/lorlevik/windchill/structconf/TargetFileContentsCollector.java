package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.CaseInsensitiveStringComparator;
import com.lorlevik.windchill.structconf.util.FileUtil;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.util.URLSet;
import com.lorlevik.windchill.structconf.xconf.DefaultXconfHandler;
import com.lorlevik.windchill.structconf.xconf.ParseLocator;
import com.lorlevik.windchill.structconf.xconf.Paths;
import com.lorlevik.windchill.structconf.xconf.PropertyDocumentation;
import com.lorlevik.windchill.structconf.xconf.XconfException;
import com.lorlevik.windchill.structconf.xconf.XconfParser;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Builds a model of the entire contents of every xconf file that should be
 * propagated by the structured configuration mechanism. Inputs come in the
 * form of xconf files and outputs go to disk. Some warnings are generated on
 * the semantics (but not the syntax) of the properties in the xconf files.
 * <p>
 * 
 * This class uses the xconf parser in order to parse all manner of property
 * declarative, site-specific xconf files into an object model, which it holds
 * internally. It writes this model to a set of files on disk as a way of
 * propagating the properties and their values. See {@link
 * com.lorlevik.windchill.structconf.xconf.XconfParser XconfParser} for information
 * about the xconf file format.
 */

public class TargetFileContentsCollector implements CollectedProperties {
	private static final Logger log = Logger.getLogger(TargetFileContentsCollector.class);
	
	private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	private static final String WTServiceProviderFromProperties = 
		"wt.services.applicationcontext.WTServiceProviderFromProperties.defaultPropertyFiles";
	
	private static final String TypeBasedServiceProviderFromProperties =
		"wt.services.applicationcontext.TypeBasedServiceProviderFromProperties.defaultPropertyFiles";
	
	private static final String WTServiceProviderFromProperties_customPropertyFiles =
		"wt.services.applicationcontext.WTServiceProviderFromProperties.customPropertyFiles";

	private static final String TypeBasedServiceProviderFromProperties_customPropertyFiles =
		"wt.services.applicationcontext.TypeBasedServiceProviderFromProperties.customPropertyFiles";

	private static final HashMap providerPropsFromName__;
	static {
		providerPropsFromName__ = new HashMap(13);
		providerPropsFromName__.put("wt", WTServiceProviderFromProperties);
		providerPropsFromName__.put("typeBased", TypeBasedServiceProviderFromProperties);
		providerPropsFromName__.put("wtCustom", WTServiceProviderFromProperties_customPropertyFiles);
		providerPropsFromName__.put("typeBasedCustom", TypeBasedServiceProviderFromProperties_customPropertyFiles);
	}

	private boolean lenientValidation_;	
	private boolean targetUnix_;
	private URLSet siteXconfUrls_;
	private URLSet declXconfUrls_;
	private HashMap propertyInfos_;  
	private HashMap derivedProperties_;
	private HashSet derivedFiles_;
	private ArrayList propagationActionInstantiators_;
	private String currentServiceOrResourcePropStart_;
	private HashMap targetFilePathsIsDeclaredMap_;
	private XconfAnalysis xconfAnalysis_;
	private boolean analysisNeeded_;
	private ArrayList<PropertyFilter> propertyFilters;
	private HashSet<String> excludedProperties;
	
	/**
	 * Creates a new target file contents collector.
	 * 
	 * @param targetUnix
	 *          should be set to true if the target platform is a Unix
	 *          system.
	 *          
	 * @param lenientValidation
	 *          if true, then minor configuration issues that can be
	 *          automatically resolved will not cause an exception and instead
	 *          will be logged as warnings.
	 */
	public TargetFileContentsCollector(boolean targetUnix, boolean lenientValidation) {
		targetUnix_ = targetUnix;
		lenientValidation_ = lenientValidation;
		resetContainers();
	}
	
	/**
	 * Given a property name, returns an object providing information about the
	 * value that property should have given the current set of collected xconf
	 * files.
	 */
	public PropertyInfo getPropertyInfo(String name) {
		return (PropertyInfo)propertyInfos_.get(name);
	}

	Iterator getPropertyInfos() {
		return propertyInfos_.values().iterator();
	}

	private synchronized PropertyInfo getPropertyInfo_(String name)
		throws SAXException
	{
		return getPropertyInfo_(name, true, null);
	}

	/**
	 * Returns the stored info for a name, or creates one. A name rejected by the property filters
	 * still gets a fresh PropertyInfo so the caller can proceed, but it is never stored, so
	 * anything recorded on it is dropped. When an existing entry is requested again with a
	 * non-null delimiter, it must allow multiple declarations and use the same delimiter, or a
	 * SAXException is thrown. A null delimiter skips both checks.
	 */
	private synchronized PropertyInfo getPropertyInfo_(String name, boolean declared, String multiValuedDelimiter)
		throws SAXException
	{
		PropertyInfo info = (PropertyInfo)propertyInfos_.get(name);
		if (info == null) {
			info = new PropertyInfo(name, declared, multiValuedDelimiter);
       if ( shouldAdd(name) ) {
       	propertyInfos_.put(name, info);
       }
		} else if (multiValuedDelimiter != null) {
			if (!info.areMultipleDeclarationsAllowed()) {
				throw new SAXException(LocaleUtilities.localize(structconfResource.class,"10",
					new Object[] {XconfUtil.getDeclarationRootXconfFile(), name}));
			} else {
				String oldDelim = info.getMultiValuedDelimiter();
				if (!oldDelim.equals(multiValuedDelimiter)) {
					throw new SAXException(LocaleUtilities.localize(structconfResource.class,"11",
						new Object[] {XconfUtil.getDeclarationRootXconfFile(), name, oldDelim, multiValuedDelimiter}));
				}
			}
		}				
		return info;
	}

	private void resetContainers() {
		propertyInfos_ = new HashMap();
		derivedProperties_ = new HashMap();
		derivedFiles_ = new HashSet();
		siteXconfUrls_ = new URLSet();
		declXconfUrls_ = new URLSet();
		propagationActionInstantiators_ = new ArrayList();
		targetFilePathsIsDeclaredMap_ = new HashMap();
		xconfAnalysis_ = new XconfAnalysis(lenientValidation_);
		analysisNeeded_ = true;
	}

	/**
	 * Parses all xconf files found on the local disk (site and declarative),
	 * forming an object model of the complete contents of the xconf files. No
	 * property value analysis is performed at this point.
	 * 
	 * @throws StructConfManagerException
	 *           if an error is encountered during any step of the process.
	 */
	synchronized void collect() throws StructConfManagerException {
		// Every collect starts from empty containers, so repeated calls do not accumulate
		// properties, files or actions. It also marks the analysis as stale.
		resetContainers();
		try {
			// Trigger the processing of all app xconf files (site and
			// declarative). The work is performed by event notification to
			// the CollectingXconfHandler created here.
			CollectingXconfHandler handler = new CollectingXconfHandler();
			// Processing mode: 11 for a Unix target, 12 otherwise
			XconfUtil.processAllXconfFiles(handler, targetUnix_
					? XconfParser.UNIX
					: XconfParser.WINDOWS);
			
			// Finding no xconf files is only logged, not treated as an error.
			if (handler.getNumberOfXconfsParsed() == 0)
				log.info(LocaleUtilities.localize(structconfResource.class,"0",null));
		} catch (XconfException e) {
			throw new StructConfManagerException(LocaleUtilities.localize(structconfResource.class,"1",null), e);
		}
	}

	URL[] getSiteXconfUrls() {
		return siteXconfUrls_.toArray();
	}

	boolean isXconfDeclarative(URL url) {
		return declXconfUrls_.contains(url);     
	}

	URL[] getDeclarativeXconfUrls() {
		return declXconfUrls_.toArray();
	}

	private File getWtPropertiesTargetFileCanonicalized() throws SAXException {
		File f = new File(getCodebaseDir(), "wt.properties");
		try {
			f = f.getCanonicalFile();    
			markTargetFileDeclared(f, true);
			return f;
		} catch (IOException e) {
			throw new SAXException(LocaleUtilities.localize(structconfResource.class,"12",new Object[]{f}), e);      
		}
	}

	/*
	 * Returns wt.properties under the non-canonicalized codebase directory,
	 * while still recording its canonical form as a declared target file.
	 */
	private File getWtPropertiesTargetFileUncanonicalized() throws SAXException {
		File f = new File(getCodebaseDir(), "wt.properties");
		try {
		  markTargetFileDeclared(f.getCanonicalFile(), true);
			return f;
		} catch (IOException e) {
			throw new SAXException(LocaleUtilities.localize(structconfResource.class,"12",new Object[]{f}), e);      
		}
	}

	/**
	 * codebase.war is preferred when it is a directory. Otherwise codebase is returned, whether or
	 * not it exists.
	 */
	private static File getCodebaseDir() {
		File rootDir = Paths.getProductRootDirectory();
		File codebaseDir = new File(rootDir, "codebase.war");
		if (!codebaseDir.isDirectory())
			codebaseDir = new File(rootDir, "codebase");
		return codebaseDir;
	}

	/**
	 * Returns a case-insensitive sorted set of all property names collected
	 * by the last {@link #collect() collect()} call.
	 */
	public Collection getAllPropertyNames() {
		// Each call returns a new set. Names that differ only in case collapse to a single entry
		// under this comparator.
		TreeSet sortedCollection = new TreeSet(new CaseInsensitiveStringComparator());
		sortedCollection.addAll(propertyInfos_.keySet());
		return sortedCollection;
	}

	private void addDerivedFile(DerivedFile df) {
		derivedFiles_.add(df);
	}

	private DerivedFile[] getTargetFiles() {
		return (DerivedFile[])derivedFiles_.toArray(new DerivedFile[0]);
	}

	/**
	 * Entries are keyed by the file's path string. The declared flag is fixed when the entry is
	 * first created, so the target file must already be marked by then.
	 */
	private DerivedProperties getDerivedProperties(File targetFile) throws IOException {
		String canonicalPath = targetFile.toString();
		DerivedProperties dp = (DerivedProperties)derivedProperties_.get(canonicalPath);
		if (dp == null) {
			boolean isDeclared = isADeclaredTargetFile(targetFile); 
			dp = new DerivedProperties(targetFile, isDeclared);
			derivedProperties_.put(canonicalPath, dp);
			addDerivedFile(dp);
		}
		return dp;
	}

	private boolean isADeclaredTargetFile(File targetFile) {
		return isADeclaredTargetFile(targetFile.toString());     
	}

	private boolean isADeclaredTargetFile(String targetFileCanonicalPath) {
		// The identity test works because only the Boolean.TRUE and Boolean.FALSE constants are
		// ever stored. Paths never marked count as undeclared.
		return targetFilePathsIsDeclaredMap_.get(targetFileCanonicalPath) == Boolean.TRUE;
	}

	/**
	 * The first marking of a path wins. A file first seen as undeclared stays undeclared even if a
	 * later declaration names it, and the reverse also holds.
	 */
	private void markTargetFileDeclared(File targetFileCanonicalized, boolean isDeclared) {
		String targetFileCanonicalPath = targetFileCanonicalized.toString();
		if (!targetFilePathsIsDeclaredMap_.containsKey(targetFileCanonicalPath))
			targetFilePathsIsDeclaredMap_.put(targetFileCanonicalPath, isDeclared
					? Boolean.TRUE
					: Boolean.FALSE);
	}

	/**
	 * Lists every target file recorded as undeclared. Files never marked are not included.
	 */
	ArrayList getUndeclaredTargetFiles() {
		ArrayList undeclaredTargetFiles = new ArrayList(25);
		for (Iterator i = targetFilePathsIsDeclaredMap_.keySet().iterator(); i
				.hasNext();) {
			String targetFile = (String)i.next();
			if (!isADeclaredTargetFile(targetFile))
				undeclaredTargetFiles.add(new File(targetFile));
		}
		return undeclaredTargetFiles;
	}

	/**
	 * The analysis runs lazily, at most once per collect.
	 */
	public synchronized XconfAnalysis getAnalysis() {
		if (analysisNeeded_) {
			if (log.isDebugEnabled())
				log.debug(LocaleUtilities.localize(structconfResource.class,"2",null));
			xconfAnalysis_.analyze(this);
			analysisNeeded_ = false;
		}
		return xconfAnalysis_;
	}


	public static void addTargetFileContentsCollectorListener( TargetFileContentsCollectorListener listener )
	{
		listeners.add(TargetFileContentsCollectorListener.class, listener);
	}
	
	public static void removeTargetFileContentsCollectorListener( TargetFileContentsCollectorListener listener )
	{
		listeners.remove(TargetFileContentsCollectorListener.class, listener);
	}
	
	/**
	 * The listener list is static, so listeners receive progress from every collector instance.
	 */
	private static EventListenerList listeners = new EventListenerList();
	
	private int processedCount = 0;
	private float totalSize = 0;
	private boolean buildingDerivedProperties = true;
	private float percentageComplete = 0;
	/**
	 * Split the process up into sections.  The first section builds the derived properties,
	 * the second section writes the target files.
	 */
	private float splitPoint = 5;
	private float fireRate = 1;
	private int lastPercentageComplete = -(int)fireRate;
	private final int PROPAGATION_ACTION_STEP_SIZE = 10;

	/**
	 * Progress runs in two phases. Building derived properties covers 0 to splitPoint (5) percent,
	 * one unit per property; with 200 properties, 100 processed gives 100/200*5 = 2.5. The writing
	 * phase covers the remaining 95 percent.
	 */
	private void reportProgress(int howMuch)
	{
		processedCount+=howMuch;
		if( buildingDerivedProperties ) {			
			if( propertyInfos_.size() > 0 )
				percentageComplete = processedCount/(float)propertyInfos_.size() * splitPoint;
			else
				percentageComplete = splitPoint;
		}
		else {
			// totalSize is fixed on the first call of the second phase and processedCount restarts
			// there. With 4 files and 2 propagation actions: 4*3 + 2*10 = 32, and the first
			// action's 10 units give 10/32*95+5, about 34.7 percent. Math.max keeps the divisor at
			// least 1 when there are no files.
			if( totalSize==0 ) {
				DerivedFile[] files = getTargetFiles();
				// Size of the backup, write and cleanup loops plus propagation actions (which count as 10 each)
				totalSize = Math.max(1,files.length * 3) + (float)propagationActionInstantiators_.size() * PROPAGATION_ACTION_STEP_SIZE ;
				processedCount = howMuch;
			}
			percentageComplete = (processedCount/totalSize)*(100-splitPoint)+splitPoint;
		}
		
		// At most one event fires per call, and the threshold rises by only one point each time.
		// It starts at -1, so the first call at 0 percent already fires.
		if( percentageComplete >= lastPercentageComplete + fireRate ) {
			fireStatusUpdate(percentageComplete);
			lastPercentageComplete = (int)(lastPercentageComplete + fireRate);
		}
	}
	
	private void reportProgress() { reportProgress(1); }

	private void fireStatusUpdate( float percentageComplete ) {
		// getListeners returns an array copy, so listeners added or removed during notification do
		// not affect this loop.
		TargetFileContentsCollectorListener[] listenerList = listeners.getListeners(TargetFileContentsCollectorListener.class);
		for( TargetFileContentsCollectorListener listener : listenerList )
			listener.reportStatus(percentageComplete) ;
	}

	/**
	 * The order matters. Analysis errors abort before anything is touched. Writability is checked
	 * for every file before any backup or write, so a read-only file leaves all targets unchanged.
	 * Every backup exists before the first write, and backups are pruned only after all writes
	 * succeed.
	 */
	synchronized FileUtil.FileInfo[] writeTargetFiles() throws StructConfManagerException, PartialPropagationException {
		XconfAnalysis analysis = getAnalysis();
		if (analysis.hasErrors())
			throw new InvalidXconfException(analysis);
		if (analysis.hasWarnings()) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, false);
			analysis.writeWarnings(pw);
			pw.flush();
			log.warn(sw.toString());
		}

		log.info(LocaleUtilities.localize(structconfResource.class,"3",null));

		processedCount = 0;
		totalSize = 0;
		buildingDerivedProperties = true;
		percentageComplete = 0;
		lastPercentageComplete = -(int)fireRate;

		// Build derived properties (native properties with the values they should
		// have)
		try {
			buildDerivedProperties();
		} catch (IOException e) {
			throw new PropagationException(e.toString(), e);
		}
		
		// This must be cleared before the propagation actions run, so their progress counts toward
		// the writing phase.
		buildingDerivedProperties = false;

		evaluatePropagationActions();
		
		DerivedFile[] files = getTargetFiles();

		// Nothing to do
		if (files.length <= 0){
			log.info(LocaleUtilities.localize(structconfResource.class,"4",null));
			return new FileUtil.FileInfo[0] ;
		}
			
		// Sort the files to write in order of their target file's pathname
		Arrays.sort(files, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				File tf1 = ((DerivedFile)obj1).getTargetFile();
				File tf2 = ((DerivedFile)obj2).getTargetFile();
				return tf1.toString().compareToIgnoreCase(tf2.toString());
			}
		});

		// Ensure that none of the existing target files is read-only before
		// performing any actual work.
		checkWritability(files);

		// Back up all files first
		FileUtil.FileInfo[] backupFileInfo = backup(files);

		// Write all files
		FileUtil.FileInfo[] fileInfo = write(files, backupFileInfo);

		// Remove backup files that are the same as their original counterparts
		cleanupUnnecessaryBackups(fileInfo, backupFileInfo);

		return fileInfo;    
	}

	private void buildDerivedProperties() throws IOException {
		for (Iterator i = propertyInfos_.values().iterator(); i.hasNext();) {
			PropertyInfo info = (PropertyInfo)i.next();
			if (info.getTargetFileCount() > 0) {
				File[] tfs = info.getTargetFiles();
				for( int j=0;j<tfs.length;j++) {
					DerivedProperties dp = getDerivedProperties(tfs[j]);
					dp.add(info);
				}
			}
			
			// Progress advances for every property, including those with no target file, so the
			// first phase reaches exactly splitPoint.
			reportProgress();
		}
	}

	/**
	 * All read-only files are gathered first, so a single exception names every one of them.
	 */
	private void checkWritability(DerivedFile[] files) throws PropagationException {
		ArrayList readonlyFiles = new ArrayList(10);
		for (int i = 0; i < files.length; i++) {
			File f = files[i].getTargetFile();
			if (f.exists()) { // If it doesn't exist, then there is no problem with writing it
				if (!f.canWrite())
					readonlyFiles.add(f);
			}
		}
		if (readonlyFiles.size() > 0)
			throw new TargetFilesWriteProtectedException(readonlyFiles);
	}

	/**
	 * Actions are instantiated only here, in declaration order. Each action's derived files are
	 * registered before it is evaluated, and each action counts as 10 progress units.
	 */
	private void evaluatePropagationActions() throws PropagationActionException {
		for (Iterator i = propagationActionInstantiators_.iterator(); i.hasNext();) {
			PropagationActionInstantiator pai = (PropagationActionInstantiator)i.next();
			PropagationAction pa = pai.instantiate();
			DerivedFile[] files = pa.getDerivedFiles();
			for (int j = 0; j < files.length; j++)
				addDerivedFile(files[j]);
			if (log.isDebugEnabled())
				log.debug(LocaleUtilities.localize(structconfResource.class,"13", new Object[]{pai.getActionClassName()}));
			pa.evaluate(this);
			
			reportProgress(PROPAGATION_ACTION_STEP_SIZE);
		}
	}

	/**
	 * The result is parallel to files. An entry is null where the target file did not exist, and
	 * write and cleanupUnnecessaryBackups rely on that same indexing.
	 */
	private FileUtil.FileInfo[] backup(DerivedFile[] files) throws StructConfManagerException {
		try {
			FileUtil.FileInfo[] backupFileInfo = new FileUtil.FileInfo[files.length];
			for (int i = 0; i < files.length; i++) {
				File targetFileCanonicalized = files[i].getTargetFile();
				if (targetFileCanonicalized.exists()) {
					File backupDir = XconfUtil.getBackupDirFor(targetFileCanonicalized);
					backupFileInfo[i] = FileUtil.backup(targetFileCanonicalized,
							backupDir);
					if (log.isDebugEnabled()) {
						log.debug(LocaleUtilities.localize(structconfResource.class,"5",null));
						log.debug(MessageFormat.format("  {0}", targetFileCanonicalized));
						log.debug("  " + LocaleUtilities.localize(structconfResource.class,"6",null));
						log.debug(MessageFormat.format("  {0}", backupFileInfo[i].getFile()));
					}
				} else
					backupFileInfo[i] = null;
				
				reportProgress();
			}
			return backupFileInfo;
		} catch (IOException e) {
			throw new StructConfManagerException(
					LocaleUtilities.localize(structconfResource.class,"7",null),
					e);
		}
	}

	private FileUtil.FileInfo[] write(DerivedFile[] files, FileUtil.FileInfo[] backupFileInfo) throws PartialPropagationException {
		HashMap writtenTargetFiles = new HashMap(13);
		HashMap backupFiles = new HashMap(13);
		for (int i = 0; i < files.length; i++) {
			File targetFile = files[i].getTargetFile();
			writtenTargetFiles.put(targetFile, new Boolean(false));
			if (backupFileInfo[i] != null)
				backupFiles.put(targetFile, backupFileInfo[i].getFile());
		}
		try {
			FileUtil.FileInfo[] fileInfo = new FileUtil.FileInfo[files.length];
			for (int i = 0; i < files.length; i++) {
				DerivedFile file = files[i];
				// A file is marked written before its write starts. If that write fails, the
				// PartialPropagationException still lists it as touched along with the files
				// already written and their backups.
				writtenTargetFiles.put(file.getTargetFile(), new Boolean(true));
				fileInfo[i] = new FileUtil.FileInfo(file.getTargetFile(), file.write(), file.getTargetFile().lastModified());
				
				reportProgress();
			}
			return fileInfo;
		} catch (IOException e) {
			throw new PartialPropagationException(writtenTargetFiles, backupFiles,
					e);
		}
	}

	private void cleanupUnnecessaryBackups(FileUtil.FileInfo[] fileInfo,
			FileUtil.FileInfo[] backupFileInfo) {
		for (int i = 0; i < fileInfo.length; i++) {
			FileUtil.cleanupIdenticalBackup(fileInfo[i], backupFileInfo[i]);
			reportProgress();
		}
	}

	private class CollectingXconfHandler extends DefaultXconfHandler
	{
		private int numberOfXconfsParsed_ = 0;

		public int getNumberOfXconfsParsed() { return numberOfXconfsParsed_; }

		public CollectingXconfHandler() { }

		public void referencedConfigurationNotFound(XconfParser parser, URL notFoundURL)
		{
			xconfAnalysis_.addReferencedConfigurationNotFound(notFoundURL, parser.getLocator());
		}

		// Parser mode 2 is site mode; any other mode counts as declarative
		public void startConfiguration(XconfParser parser, URL configUrl)
		{
			if (parser.getMode() == XconfParser.SITE)
				siteXconfUrls_.add(configUrl);
			else
				declXconfUrls_.add(configUrl);
			if (log.isDebugEnabled())
				log.debug(LocaleUtilities.localize(structconfResource.class,"8",new Object[]{new Double(parser.getMode()==XconfParser.SITE?1:0),configUrl}));
		}

		public void endConfiguration(XconfParser parser, URL configUrl)
		{
			if (log.isDebugEnabled())
				log.debug(LocaleUtilities.localize(structconfResource.class,"9",new Object[]{new Double(parser.getMode()==XconfParser.SITE?1:0),configUrl}));
			// Counted at the end of each configuration, so the count covers only configurations
			// whose parsing reached their end.
			numberOfXconfsParsed_++;
		}

		public void propertyDeclared(XconfParser parser, String name, String value, boolean isArray, String multiValuedDelimiter, PropertyDocumentation doc)
		throws SAXException
		{
			PropertyInfo propInfo;
			ParseLocator locator = parser.getLocator();
			// Service-provider properties always go to wt.properties under the codebase as
			// comma-delimited multi-valued properties, no matter what target file the parser
			// reports.
			if (propIsAServiceProviderProperty(name)) {
				// Be sure to store the pathname in Unix format even though
				// we're on Windows
				File targetFile = getWtPropertiesTargetFileCanonicalized();
				value = value.replace('\\','/');
				propInfo = getPropertyInfo_(name, true, ",");
				propInfo.addMultiValuePropertyVals(value, locator, parser.isDeclarationMode());
				propInfo.addTargetFile(targetFile);
			} else {
				// Other properties either accumulate values or take a single default, depending on
				// how their first declaration defined them.
				propInfo = getPropertyInfo_(name, isArray, multiValuedDelimiter);
				if (propInfo.isDeclaredAsMultiValued()) {
					propInfo.addMultiValuePropertyVals(value, locator, parser.isDeclarationMode());
				} else {
					propInfo.setDefaultValue(value, locator);
				}
				File targetFile = getCanonicalizedTargetFileFromParser(parser);
				propInfo.addTargetFile(targetFile);
			}
			propInfo.setDocumentation(doc);
		}

		public void propertySiteValue(XconfParser parser, String name, String value)
		throws SAXException
		{
			PropertyInfo info = getPropertyInfo_(name);
			File targetFile = getCanonicalizedTargetFileFromParser(parser);
			info.addTargetFile(targetFile);
			info.setSiteValue(value, parser.getLocator()); 
		}

		public void addToProperty(XconfParser parser, String name, String value)
		throws SAXException
		{
			PropertyInfo info = getPropertyInfo_(name);
			info.addMultiValuePropertyVals(value, parser.getLocator(), parser.isDeclarationMode());
		}

		public void removeFromProperty(XconfParser parser, String name, String value)
		throws SAXException
		{
			PropertyInfo info = getPropertyInfo_(name);
			info.removeMultiValuePropertyVals(value, parser.getLocator(), parser.isDeclarationMode());
		}

		public void propertyUndefined(XconfParser parser, String name)
		throws SAXException
		{
			PropertyInfo info = getPropertyInfo_(name);
			info.undefineSiteValue(parser.getLocator());
		}


		public void propertyReset(XconfParser parser, String name)
		throws SAXException
		{
			PropertyInfo info = getPropertyInfo_(name);
			info.resetSiteValueToDefault(parser.getLocator());
		}

		public void startService(XconfParser parser, String serviceName, String serviceType)
		{
			// Derive the service/resource prefix from the information we've been given.
			// Each option tag will refer to a specific option. The object names will very
			// likely be different than the object that we're currently working on.
			currentServiceOrResourcePropStart_ = "wt.services/svc/" + serviceType + "/" + serviceName + "/";
			currentServiceOrResourcePropStartLocator_ = parser.getLocator();
		}

		private ParseLocator currentServiceOrResourcePropStartLocator_ = null;
		
		public void endService(XconfParser parser, String serviceName, String serviceType)
		throws SAXException
		{
			addCurrentServiceProvider(parser);
			currentServiceOrResourcePropStart_ = null;
			currentServiceOrResourcePropStartLocator_ = null;
		}

		public void startResource(XconfParser parser, String resourceName, String resourceType)
		{
			// Derive the resource prefix from the information we've been given
			// Each option tag will refer to a specific option. The object names will very
			// likely be different than the object that we're currently working on.
			currentServiceOrResourcePropStart_ = "wt.services/rsc/" + resourceType + "/" + resourceName + "/";
			currentServiceOrResourcePropStartLocator_ = parser.getLocator();
		}

		public void endResource(XconfParser parser, String resourceName, String resourceType)
		throws SAXException
		{
			addCurrentServiceProvider(parser);
			currentServiceOrResourcePropStart_ = null;
			currentServiceOrResourcePropStartLocator_ = null;
			}

		/**
		 * For example, a service of type "T" named "A" containing option serviceName "B", propName
		 * "p" and index 0 gives "wt.services/svc/T/A/B/p/0", and the value becomes propValue + "/"
		 * + defaultValStr. Mode 2 sets the site value; any other mode sets the default.
		 */
		public void serviceOption(XconfParser parser, String serviceName, String propName, int index, String propValue, String defaultValStr, boolean defaultValIsClass)
		throws SAXException
		{
			String fullPropName = currentServiceOrResourcePropStart_ + serviceName + "/" + propName + "/" + index;
			String propValAsSpecified = propValue + "/" + defaultValStr;
			PropertyInfo info = getPropertyInfo_(fullPropName, defaultValIsClass, null);
			ParseLocator locator = parser.getLocator(); 
			if (parser.getMode() == XconfParser.SITE)
				info.setSiteValue(propValAsSpecified, locator);
			else
				info.setDefaultValue(propValAsSpecified, locator);
			File targetFile = getCanonicalizedTargetFileFromParser(parser);
			info.addTargetFile(targetFile);
			
			/*
			 * The currentServiceProvider pointer in the parser will only get
			 * set when the parser is parsing this element and only this
			 * element, not when it's reading the enclosing service/svc or
			 * service/rsc element. We can use this feature of the parser as
			 * an indication to us that we need to insert a service provider
			 * property if one hasn't already been mentioned (also, the
			 * corresponding addCurrentServiceProvider() method handles
			 * duplicate requests to add the same provider). Note that this
			 * happens after the previous operations so that if two or more
			 * such options are declared for the same service, only one service
			 * provider entry will be made.
			 */
			if (parser.currentElementDeclaresTargetFile())
				addCurrentServiceProvider(parser);
		}

		/**
		 * This builds the name the same way as serviceOption, under "wt.services/rsc/". The value
		 * is stored without a default suffix.
		 */
		public void resourceOption(XconfParser parser, String resourceName, String propName, int index, String propValue, boolean defaultValIsClass)
		throws SAXException
		{
			String fullPropName = currentServiceOrResourcePropStart_ + resourceName + "/" + propName + "/" + index;
			String propValAsSpecified = propValue;
			PropertyInfo info = getPropertyInfo_(fullPropName, defaultValIsClass, null);
			ParseLocator locator = parser.getLocator();
			if (parser.getMode() == XconfParser.SITE)
				info.setSiteValue(propValAsSpecified, locator);
			else
				info.setDefaultValue(propValAsSpecified, locator);
			File targetFile = getCanonicalizedTargetFileFromParser(parser);
			info.addTargetFile(targetFile);
			
			/*
			 * The currentServiceProvider pointer in the parser will only get
			 * set when the parser is parsing this element and only this
			 * element, not when it's reading the enclosing service/svc or
			 * service/rsc element. We can use this feature of the parser as
			 * an indication to us that we need to insert a service provider
			 * property if one hasn't already been mentioned (also, the
			 * corresponding addCurrentServiceProvider() method handles
			 * duplicate requests to add the same provider). Note that this
			 * happens after the previous operations so that if two or more
			 * such options are declared for the same service, only one service
			 * provider entry will be made.
			 */
			if (parser.currentElementDeclaresTargetFile())
				addCurrentServiceProvider(parser);
		}

		private String lastServiceProvider_ = null;
		private ParseLocator lastLocator_ = null;
		
		/**
		 * Each provider property lists the target file's path relative to the codebase, with
		 * forward slashes, and is written to wt.properties. Repeated calls for the same provider
		 * and the same target-file locator are skipped.
		 */
		private void addCurrentServiceProvider(XconfParser parser)
		throws SAXException
		{
			String currentServiceProvider = parser.getCurrentServiceProvider();
			if (currentServiceProvider != null) {
				// Interned so that the duplicate check below can compare by reference
				currentServiceProvider = currentServiceProvider.intern();
				ParseLocator locator = parser.getCurrentTargetFileParseLocation();
				// This compares references. It relies on the interned provider name and on the
				// parser handing back the same locator object for the same target file.
				if (currentServiceProvider == lastServiceProvider_ && locator == lastLocator_)
					return;
				String providerName = (String)providerPropsFromName__.get(currentServiceProvider);
				// Only the four names in providerPropsFromName__ are accepted.
				if (providerName == null)
					throw new SAXException(LocaleUtilities.localize(structconfResource.class,"14", 
						new Object[] {currentServiceProvider,
							"wt", "wtCustom", "typeBased"}));
				// The uncanonicalized wt.properties path is used here so that codebaseDir and the
				// parser's uncanonicalized target file reach relativize in the same form.
				File wtPropertiesFile = getWtPropertiesTargetFileUncanonicalized();
				File codebaseDir = wtPropertiesFile.getParentFile();
				File targetFile = getUncanonicalizedTargetFileFromParser(parser);
				// No path is added and no provider is remembered, so a later call for the same
				// provider is not treated as a duplicate.
				if (targetFile == null)
					return;
				String relativePathName = FileUtil.relativize(codebaseDir, targetFile);
				if (log.isDebugEnabled())
					log.debug("Relativized '" + targetFile + "' against codebase of '" + codebaseDir + "'  Relative path is '" + relativePathName + "'"); 
				PropertyInfo info = getPropertyInfo_(providerName, true, ",");
				// Defend against possibility that we don't currently have a file and line number
				if (locator == null)
					locator = parser.getLocator();
				info.addMultiValuePropertyVals(relativePathName.replace('\\','/'),locator,parser.isDeclarationMode());
				info.addTargetFile(getWtPropertiesTargetFileCanonicalized());
				
				// Remember so that the same provider isn't added again for
				// each option of the same */svc or */rsc element
				lastServiceProvider_ = currentServiceProvider;
				lastLocator_ = locator;
			}
		}

		/**
		 * Actions are only recorded while parsing. They are instantiated and evaluated during
		 * writeTargetFiles.
		 */
		public void propagationActionDeclared(XconfParser parser, String actionClassName, String[] args) throws SAXException
		{
			PropagationActionInstantiator instantiator = new PropagationActionInstantiator(actionClassName, parser.getCurrentFileBeingParsed(), args);
			propagationActionInstantiators_.add(instantiator);
		}
	}

	// Parser mode 1 marks the target file as declared
	private File getCanonicalizedTargetFileFromParser(XconfParser parser)
	{
		File targetFile = parser.getCurrentTargetFileCanonicalized();
		if (targetFile != null) {
			markTargetFileDeclared(targetFile, parser.getMode() == XconfParser.DECLARATION); 
		}
		return targetFile;
	}

	/**
	 * This is called for its side effect of recording the target file's declared state.
	 */
	private String getTargetFileRelativePathFromParser(XconfParser parser)
	{
		getCanonicalizedTargetFileFromParser(parser);
		return parser.getCurrentTargetFileRelativePath();
	}

	private File getUncanonicalizedTargetFileFromParser(XconfParser parser)
	{
		getCanonicalizedTargetFileFromParser(parser);
		return parser.getCurrentTargetFileUncanonicalized();
	}

	static boolean propIsAServiceProviderProperty(String propName) {
		return (propName.equals(WTServiceProviderFromProperties)
			|| propName.equals(TypeBasedServiceProviderFromProperties)
			|| propName.equals(WTServiceProviderFromProperties_customPropertyFiles)
			|| propName.equals(TypeBasedServiceProviderFromProperties_customPropertyFiles));
	}

	public void addPropertyFilter(PropertyFilter toAdd )
	{
		synchronized(this) {
			if( propertyFilters == null )
				propertyFilters = new ArrayList<PropertyFilter>(10);
		}
		
		propertyFilters.add(toAdd);
		// The exclusion cache is cleared whenever a filter is added, because the new filter may
		// need names that were excluded earlier.
		excludedProperties = new HashSet<String>(); 
	}

	
	/**
	 * With no filters every name is kept. A name that no filter needs is cached in
	 * excludedProperties, so the filters are asked only once per name.
	 */
	private boolean shouldAdd(String name)
	{
		if( propertyFilters == null || propertyFilters.size() == 0 )
			return true;
		if( excludedProperties.contains(name) )
			return false;
		for( PropertyFilter filter : propertyFilters ) {
			if( filter.needsProperty(name) )  
				return true;
		}
		excludedProperties.add(name);
		return false;
	}
}
