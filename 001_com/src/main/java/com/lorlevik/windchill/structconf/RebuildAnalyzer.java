package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.FileUtil;
import com.lorlevik.windchill.structconf.util.FileUtil.FileInfo;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.DefaultXconfHandler;
import com.lorlevik.windchill.structconf.xconf.PropertyDocumentation;
import com.lorlevik.windchill.structconf.xconf.XconfException;
import com.lorlevik.windchill.structconf.xconf.XconfParser;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/* Framework for determining dependencies and analyzing a rebuild.
 *
 * Responsibilities of the RebuildAnalyzer are:
 *   - Determining if files need to be rebuilt.
 *   - Computing and caching dependencies.
 */
public class RebuildAnalyzer {
	
	private static final Logger log = Logger.getLogger(RebuildAnalyzer.class);
	
	/**
	 * Each line of this cache is "SOURCE,<url>" or "TARGET,<path>", and a TARGET line may carry
	 * ",<crc>,<lastModified>" from the hints held at write time.
	 */
	private static final String PROP_XCONF_DEPENDENCY_CACHE_FILE = ".xconf-dependencies";
	/**
	 * Each line of this file is "<canonical path>,<crc>,<lastModified>", as written by
	 * updateTargetFileHints and read by readHints.
	 */
	private static final String TARGET_FILE_HINTS_FILE = ".xconf-target-file-hints";
	private HashSet sourceFileSet_, targetFileSet_;
	private HashMap targetFileInfoHints_;
	private int propagatableItemCount_;
	/**
	 * Any existing hints file has a timestamp above -1, so the first hintsUpToDate call always
	 * reports stale and forces readHints.
	 */
	private long cachedTargetFileHintsFileTimestamp_ = -1;
	private File propertiesHtmlFile_;
	private File descriptPropsFile_;
	
	public RebuildAnalyzer(){
		sourceFileSet_ = new HashSet();
		targetFileSet_ = new HashSet();
		targetFileInfoHints_ = new HashMap();
		propagatableItemCount_ = -1; // -1 indicates "not yet initialized"
	}
	/** This is a utility method for logging the files the rebuild analyzer is
	 * collecting.
	 * @param header A string to write before the list of files.
	 * @param files The unordered set of files to log.
	 */
	private void logDebug( String header, HashSet files ) {
		if(log.isDebugEnabled()){
			ArrayList list = new ArrayList( 10 );
			list.add( header );
			Iterator iter = files.iterator();
			while ( iter.hasNext() ) {
				list.add( MessageFormat.format( "  - {0}", iter.next() ) );
			}
			log.debug(String.join(System.lineSeparator(), (String [])list.toArray( new String [0] )));
		}
	}
	
	/** This method loads the source and target file sets the RebuildAnalyzer
	 * keeps track of from the dependency cache file. If the cache file cannot
	 * be parsed, this method returns false.
	 * @return True if the dependencies could be read from the cache, false
	 * if the cache could not be used and a full re-scan of dependencies is required.
	 */
	private boolean readCachedDependencies() throws StructConfManagerException {
		// Cleared first so cache entries never mix with an earlier scan; a false return can leave
		// the sets partly filled, and the rescan that follows clears them again.
		sourceFileSet_.clear();
		targetFileSet_.clear();
		FileInputStream fis = null;
		try{
			try{
				fis = new FileInputStream(getPropXconfDepCacheFile());
				InputStreamReader isRdr = new InputStreamReader( fis, "UTF8" );
				BufferedReader rdr = new BufferedReader( isRdr );
				String line;
				// A blank line has no tokens and makes the whole cache unusable. The path must not
				// contain a comma, since only the text before it is taken.
				while ( (line = rdr.readLine()) != null ) {
					StringTokenizer toker = new StringTokenizer( line, ",", false );
					//skip check on token count - if there are more present it won't break the
					//two we're interested in, and it will keep us forwards compatible.
					if(toker.countTokens() < 2){
						return false;
					}
					String type = toker.nextToken();
					String path = commafy(toker.nextToken());
					if ( type.equalsIgnoreCase( "SOURCE" ) ) {
						// A malformed SOURCE URL throws MalformedURLException, an IOException, so
						// it surfaces as an exception rather than a false return.
						sourceFileSet_.add( new URL( path ) );
					}
					else if ( type.equalsIgnoreCase( "TARGET" ) ) {
						targetFileSet_.add( new File( path ) );
					}
					else {
						//cache file is corrupt
						return false;
					}
				}

				// An empty cache file returns true with empty sets; shouldScanForDependencies
				// still rescans because the root xconf files are then not among the sources.
				return true;
			}finally{
				if(fis != null){
					fis.close();
				}
			}
		}catch(IOException e){
			throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "38", null), e );
		}
	}
	
	/** Write the source and target file sets to the dependency cache file
	 * in the product root.
	 */
	private void cacheDependencies() throws StructConfManagerException {
		try{
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(getPropXconfDepCacheFile());
				OutputStreamWriter osWtr = new OutputStreamWriter( fos, "UTF8");
				BufferedWriter wtr = new BufferedWriter(osWtr);
				
				Iterator iter = sourceFileSet_.iterator();
				while( iter.hasNext() ) {
					URL source = (URL)iter.next();
					wtr.write( "SOURCE," + decommafy( source.toString()) );
					wtr.newLine();
				}
				iter = targetFileSet_.iterator();
				while ( iter.hasNext() ) {
					File target = (File)iter.next();
					// Canonicalized so the lookup matches the hints map, whose keys readHints
					// canonicalizes.
					target = target.getCanonicalFile();
					wtr.write( "TARGET," + decommafy( "" + target ) );
					// The hints map holds only what readHints last loaded, so a target may be
					// written without CRC and timestamp.
					FileInfo info = (FileInfo)targetFileInfoHints_.get( target );
					if(info != null){
						wtr.write("," + info.getCrc() + "," + info.getLastModified());
					}
					wtr.newLine();
				}
				// Closing the writer flushes the buffer. fos is nulled so finally does not close
				// it again; on a write failure finally closes the raw stream and buffered text is
				// lost.
				wtr.close();
				fos = null;
			}finally{
				if(fos != null) fos.close();
			}
		}catch(IOException e){
			throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "39", null), e );
		}
	}
	
	/** Get the <code>FileInfo</code> describing a target file as it was
	 * seen by the parser during the most recent build. This data will be
	 * used for making decisions about whether files need to be rebuilt.
	 * @param target The target file to look up information for.
	 * @return The <code>FileInfo</code> for the target file, or <code>null</code>
	 * if the target file's information was not found.
	 */
	private FileInfo getHintsFor( File target ) throws StructConfManagerException {
		// The hints are reloaded only when the hints file timestamp has advanced since the last
		// check.
		if ( !hintsUpToDate() ) {
			readHints();
		}
		// Map keys are canonical Files, so a target found under a different path form gets null
		// here.
		return (FileInfo)targetFileInfoHints_.get( target );
	}
	
	/** Read the target file info hints from the target file info hints file.
	 * @return <code>true</code> if the hints were successfully read.
	 */
	private boolean readHints() throws StructConfManagerException {
		if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "40", null));
		}
		// Entries read before a bad line stay in the map even though false is returned.
		targetFileInfoHints_.clear();
		try{
			File hintsFile = getTargetFileHintsFile();
			if(!hintsFile.exists()){
				if(log.isDebugEnabled()){
					log.debug(LocaleUtilities.localize(structconfResource.class, "41", new Object[]{hintsFile}));
				}
				return(false);
			}
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(hintsFile);
				InputStreamReader isRdr = new InputStreamReader( fis, "UTF8" );
				BufferedReader rdr = new BufferedReader( isRdr );
				String line;
				while ( (line = rdr.readLine()) != null ) {
					StringTokenizer toker = new StringTokenizer( line, ",", false );
					// Exactly three fields are required; a blank line, an extra field or a comma
					// in the path stops the read.
					if ( toker.countTokens() != 3 ) {
						log.warn( LocaleUtilities.localize(structconfResource.class, "42", new Object[]{getTargetFileHintsFile()}) );
						return( false );
					}
					try {
						String path = commafy( toker.nextToken() );
						long crc = (new Long( toker.nextToken() )).longValue();
						long timestamp = (new Long( toker.nextToken() )).longValue();
						File p = new File( path );
						p = p.getCanonicalFile();
						targetFileInfoHints_.put( p, new FileInfo( p, crc, timestamp ) );
					}
					catch ( NumberFormatException e ) {
						log.warn( LocaleUtilities.localize(structconfResource.class, "42", new Object[]{getTargetFileHintsFile()}), e );
						return( false );
					}
				}
			}finally{
				if(fis != null) fis.close();
			}
			return(true);
		}catch(IOException e){
			throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "43", null), e );
		}
	}
	
	/**
	 * Replaces the whole hints file with the given entries. An empty array leaves no hints, so
	 * every existing target then counts as out of date.
	 */
	public synchronized void updateTargetFileHints( FileInfo [] infos ) throws StructConfManagerException {
		if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "44", null));
		}
		try{
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(getTargetFileHintsFile());
				OutputStreamWriter osWtr = new OutputStreamWriter( fos, "UTF8");
				BufferedWriter wtr = new BufferedWriter(osWtr);
				for ( int i = 0 ; i < infos.length ; i++ ) {
					wtr.write( commafy( infos[i].getFile().getCanonicalFile().toString() ) );
					wtr.write( "," + infos[i].getCrc() + "," + infos[i].getLastModified() );
					wtr.newLine();
				}
				wtr.close();
				fos = null;
			}finally{
				if(fos != null) fos.close();
			}
		}catch(IOException e){
			throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "45", null), e );
		}
	}
	
	/** Indicates whether or not the target file info hints are up-to-date.
	 */
	private boolean hintsUpToDate() {
		File hintsFile = getTargetFileHintsFile();
		if ( !hintsFile.exists() ) {
			return( false );
		}
		// A rewrite that leaves the timestamp unchanged goes unnoticed. The timestamp is stored
		// before any read, so a failed read is not retried until the file changes again.
		long x = hintsFile.lastModified();
		if ( x > cachedTargetFileHintsFileTimestamp_ ) {
			cachedTargetFileHintsFileTimestamp_ = x;
			return( false );
		}
		return( true );
	}
	
	/** Returns the string unchanged.
	 */
	private String decommafy( String s ) {
		return( s );
	}
	
	private String commafy( String s ) {
		return( s );
	}
	
	/**
	 * This method runs through all configuration files and determines the
	 * dependencies between source files and target files. It creates collections
	 * describing these two sets and caches them for future use.
	 */
	private void scanXconfsForDependencies() throws StructConfManagerException {
		sourceFileSet_.clear();
		targetFileSet_.clear();
		// Counting starts only here, so without a scan in this instance the count stays at -1.
		propagatableItemCount_ = 0;
		try{
			XconfUtil.processAllXconfFiles( new DefaultXconfHandler() {
				private void processTargetFile(XconfParser parser) {
					File target = parser.getCurrentTargetFileCanonicalized();
					// A null current target file adds nothing to the target set.
					if ( target != null ) {
						targetFileSet_.add( target );
					}
				}
				
				public void startConfiguration(XconfParser parser, URL file ) {
					sourceFileSet_.add( file ); // every time we open an xconf, we need to check dates
					processTargetFile(parser);
				}
				
				public void propertyDeclared(XconfParser parser, String name, String defaultValue,
						boolean isDefaultValueSimpleString,
						String description, PropertyDocumentation documentation ) {
					// Each declared property, site value, service, resource and option counts as
					// one propagatable item.
					propagatableItemCount_++;
					processTargetFile(parser);
				}
				
				public void propertySiteValue(XconfParser parser, String key, String siteValue) {
					propagatableItemCount_++;
					processTargetFile(parser);
				}
				
				public void startService(XconfParser parser, String interfaceName, String defaultImpl) {
					propagatableItemCount_++;
					processTargetFile(parser);
				}
				
				public void startResource(XconfParser parser, String resourceName, String defaultClass) {
					propagatableItemCount_++;
					processTargetFile(parser);
				}
				
				public void serviceOption(XconfParser parser, String paramName, String paramClass,
						int priority, String implementation, String argument,
						boolean isContextSensitive) {
					propagatableItemCount_++;
					processTargetFile(parser);
				}
				
				public void resourceOption(XconfParser parser, String paramName,
						String paramClass, int priority,
						String argument, boolean isContextSensitive) {
					propagatableItemCount_++;
					processTargetFile(parser);
				}
				
				public void propagationActionDeclared(XconfParser parser, String actionName, String [] actionArguments ) {
					try{
						// Files derived by propagation actions are targets too, so their absence
						// or age also triggers a rebuild.
						PropagationAction action = new PropagationActionInstantiator( actionName, parser.getCurrentFileBeingParsed(), actionArguments ).instantiate();
						DerivedFile [] derivativeFiles = action.getDerivedFiles();
						for ( int i = 0 ; i < derivativeFiles.length ; i++ ) {
							targetFileSet_.add( derivativeFiles[i].getTargetFile() );
						}
					}catch(PropagationActionException e){
						throwException("", e);
					}
				}
			}, XconfParser.UNIX );
		}catch(XconfException e){
			throw new StructConfManagerException("Error scanning xconf files to determine property-to-xconf dependencies", e);
		}
		if(log.isDebugEnabled()){
			logDebug( "Source Files", sourceFileSet_ );
			logDebug( "Target Files", targetFileSet_ );
		}
		// Written only after a complete scan; a scan that throws leaves the previous cache file in
		// place.
		cacheDependencies();
	}
	
	/** This method determines whether we can use cached dependency information
	 * from the last scan or whether we need to perform a new scan. Cached data
	 * is believed to be out-of-date if:
	 *  - The cache file is missing or cannot be parsed.
	 *  - Any source file in the cache is missing or newer than the cache.
	 *  - The site root or declaration root xconf file is not among the cached
	 *    source files.
	 *
	 * This method will return <code>false</code> if none of the above conditions
	 * are true and the existing source and target file sets are believed to be
	 * up-to-date.
	 */
	private boolean shouldScanForDependencies() throws StructConfManagerException {
		boolean needsRescan = false;
		
		File cache = getPropXconfDepCacheFile();
		if(!cache.exists()){
			needsRescan = true;
		}else{
			if(readCachedDependencies()){
				long modified = cache.lastModified();
				
				Iterator iter = sourceFileSet_.iterator();
				while(!needsRescan && iter.hasNext()){
					URL url = (URL) iter.next();
					try{
						long lastModified = lastModified(url);
						// 0 means a local source file is missing or a remote one reports no date;
						// both force a rescan.
						if(lastModified == 0 || lastModified > modified){
							needsRescan = true;
						}
					}catch(IOException e){
						needsRescan = true;
					}
				}
			}else{
				needsRescan = true;
			}
			
			//if either of these two is not recorded, we shouldn't use the cache
			try{
				// Checked even after a good read, so a cache lacking either root xconf is never
				// trusted.
				if(!needsRescan //we already know it's out-of-date
					&& (!sourceFileSet_.contains(XconfUtil.getSiteRootXconfFile().toURL())
						|| !sourceFileSet_.contains( XconfUtil.getDeclarationRootXconfFile().toURL()))){
					needsRescan = true;
				}
			}catch(MalformedURLException e){
				//this shouldn't happen - it's an internally generated URL
				needsRescan = true;
			}
		}
		
		return needsRescan;
	}
	
	/** Is the current set of target files out of date? This method will return <code>true</code>
	 * if any of the following is true:
	 *  - A target file is missing.
	 *  - A target file has no hint, is older than its hint, or is newer than its
	 *    hint and its CRC is different.
	 *  - All target files are up-to-date but at least one source file is newer.
	 *
	 */
	private boolean outOfDate(boolean rescanForDependencies) throws StructConfManagerException {
		// Rescanning first makes the target and source sets below reflect the current xconf files.
		if(rescanForDependencies || shouldScanForDependencies()){
			if(log.isDebugEnabled()){
				log.debug(LocaleUtilities.localize(structconfResource.class, "46", null));
			}
			scanXconfsForDependencies();
		}else if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "47", null));
		}
		
		if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "48", null));
		}
		
		/* Find target file with earliest date. If this preceeds any
		 * known source file, or if this can't be found, we need to rebuild.
		 */
		long earliest = Long.MAX_VALUE;
		if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "49", null));
		}
		Iterator iter = targetFileSet_.iterator();
		while( iter.hasNext() ) {
			File target = (File)iter.next();
			if ( !target.exists() ) {
				/* Any time we find a missing target file, we should rebuild and
				 * we needn't keep checking.
				 */
				if(log.isDebugEnabled()){
					log.debug(String.join(System.lineSeparator(), new String[]{LocaleUtilities.localize(structconfResource.class, "50", null),
						MessageFormat.format( "  {0}", target )}));
				}
				return( true );
			}
			
			FileInfo fileInfo = getHintsFor( target );
			if ( fileInfo == null ) {
				/* Any time we find a target file without a CRC hint, we
				 * should rebuild and we needn't keep checking.
				 */
				if(log.isDebugEnabled()){
					log.debug(String.join(System.lineSeparator(), new String[]{LocaleUtilities.localize(structconfResource.class, "51", null),
							MessageFormat.format( "  {0}", target )}));
				}
				return( true );
			} else {
				long targetLastModified = target.lastModified();
				if(log.isDebugEnabled()){
					log.debug(String.join(System.lineSeparator(), new String[]{LocaleUtilities.localize(structconfResource.class, "52", new Object[]{target}),
							LocaleUtilities.localize(structconfResource.class, "53", new Object[]{new Date(fileInfo.getLastModified())}),
							LocaleUtilities.localize(structconfResource.class, "54", new Object[]{new Date(targetLastModified)})}));
				}
				// Example: hint 1000, file 1500 gives delta 500, so the CRC decides; an unchanged
				// CRC keeps the target up to date.
				long delta = targetLastModified - fileInfo.getLastModified();
				if ( delta > 0 ) {
					if (log.isDebugEnabled()) {
						log.debug(LocaleUtilities.localize(structconfResource.class, "55", null));
					}
					long crc;
					try {
						crc = FileUtil.crc32( target );
					} catch ( IOException e ) {
						throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "56", new Object[]{target}), e );
					}
					if ( crc != fileInfo.getCrc() ) {
						if (log.isDebugEnabled()) {
							log.debug(LocaleUtilities.localize(structconfResource.class, "57", null));
						}else if(log.isDebugEnabled()){
							log.debug( String.join(System.lineSeparator(), new String [] { LocaleUtilities.localize(structconfResource.class, "57", null), MessageFormat.format( "  {0}",  target ) } ));
						}
						return( true );
					} else {
						if(log.isDebugEnabled()){
							log.debug(LocaleUtilities.localize(structconfResource.class, "58", null));
						}
					}
				} else if ( delta < 0 ) {
					/* Looks like someone has touched this or changed the clock.
					 * Regenerate the file, just to be safe.
					 */
					if(log.isDebugEnabled()){
						log.debug(LocaleUtilities.localize(structconfResource.class, "59", null));
					}else if(log.isDebugEnabled()){
						log.debug( String.join(System.lineSeparator(), new String [] {LocaleUtilities.localize(structconfResource.class, "59", null), MessageFormat.format( "  {0}", target ) } ));
					}
					return( true );
				} else {
					if(log.isDebugEnabled()){
						log.debug(LocaleUtilities.localize(structconfResource.class, "60", null));
					}
				}
			}
			// With no targets, earliest stays at Long.MAX_VALUE and no source can be newer, so the
			// result is false.
			earliest = Math.min( earliest, target.lastModified() );
		}
		if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "61", new Object[]{new Date(earliest)}));
		}
		/* If we get to this point, all target files are up-to-date.
		 * Now we must scan all the sources, and if a source is newer
		 * we need to rebuild.
		 */
		long newestSource = -1;
		Iterator iter2 = sourceFileSet_.iterator();
		// The loop stops once a source is strictly newer than earliest, and only such a one rebuilds:
		// earliest 2000 and a source at 2000 return false. With no sources newestSource stays -1
		// and the result is false.
		while ( newestSource <= earliest && iter2.hasNext() ) {
			URL source = (URL)iter2.next();
			if(log.isDebugEnabled()){
				log.debug(LocaleUtilities.localize(structconfResource.class, "62", new Object[]{source}));
			}
			long x;
			try {
				x = lastModified( source );
			}
			catch ( IOException e ) {
				throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "63", new Object[]{source}), e );
			}
			if(log.isDebugEnabled()){
				log.debug(LocaleUtilities.localize(structconfResource.class, "54", new Object[]{new Date(x)}));
			}
			newestSource = Math.max( newestSource, x );
			if ( newestSource > earliest && log.isDebugEnabled() ) {
				log.debug( LocaleUtilities.localize( structconfResource.class, "64", new Object[]{source} ) );
			}
		}
		/* Either the source is newer than all the target files, in which case we
		 * need to rebuild, or it isn't, in which case no rebuild is needed.
		 */
		return( newestSource > earliest );
	}
	
	
	/**
	 * A missing local file yields 0. Other protocols use URLConnection.getLastModified, which also
	 * gives 0 when the date is unknown.
	 */
	private long lastModified( URL url ) throws IOException {
		if ( url.getProtocol().equalsIgnoreCase( "file" ) ) {
			File file = new File( url.getFile() );
			if ( file.exists() ) {
				return( file.lastModified() );
			} else {
				return( 0 );
			}
		} else {
			URLConnection conn = url.openConnection();
			return( conn.getLastModified() );
		}
	}
	
	
	/**
	 * force returns true before outOfDate runs, so no dependency scan or cache check happens. With
	 * no targets and nothing out of date, a count left at -1 by a cached run gives false.
	 */
	public synchronized boolean shouldPropagate( boolean force, boolean rescanForDependencies ) throws StructConfManagerException {
		// Both paths are resolved against the target root on every call.
		this.propertiesHtmlFile_ = new File(XconfUtil.getTargetRootDirectory(),"codebase/properties.html");
		this.descriptPropsFile_ = new File(XconfUtil.getTargetRootDirectory(),"codebase/descript.properties");
		try{
			if ( force ) {
				if(log.isDebugEnabled()){
					log.debug( LocaleUtilities.localize( structconfResource.class, "65", null ) );
				}
				return( true );
			} else if ( outOfDate( rescanForDependencies ) ) {
				return( true );
			} else if ( targetFileSet_.size() != 0 ) {
				return false;
			} else {
				/* There are times when there are no files being generated, but we should
				 * get the propagate treatment anyway.
				 */
				return propagatableItemCount_ > 0;
			}
		}finally{
			propertiesHtmlFile_ = null;
		}
	}
	
	private File getTargetFileHintsFile() {
		return( new File( XconfUtil.getProductRootDirectory(), TARGET_FILE_HINTS_FILE ) );
	}
	
	private File getPropXconfDepCacheFile() {
		return( new File( XconfUtil.getProductRootDirectory(), PROP_XCONF_DEPENDENCY_CACHE_FILE ) );
	}
	
}
