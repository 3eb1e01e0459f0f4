/*
 * Updates a jar from a jardiff archive, whose META-INF/INDEX.JD lists remove and move commands and
 * whose other entries are new or changed content. When the jar exists, run has buildNewJarFile
 * parse the index, record the planned changes in the bom through BomGenerator, and write a merged
 * jar to a temp file beside the target. replaceFile then swaps that temp file in, keeping a backup
 * until the swap succeeds. When the jar is missing, copyJarDiffToJar copies every jardiff entry
 * except the index into a new jar and records no bom entries. All entry copying goes through
 * JarDiff.copy.
 */
package com.lorlevik.windchill.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Applies a jardiff file to a jar file.  The entries that are removed, added, updated or moved are recorded
 * in the bom through {@link BomGenerator}.  If the jar file doesn't exist, it is created from the jardiff.
 */
public class ApplyJarDiff
{

	/** Logging for this class */
	static final Logger log = Logger.getLogger(ApplyJarDiff.class);

	/**
	 * Used as the fragment file name by BomGenerator.addEntries, so the default writes to
	 * ApplyJarDiff.bomfragment in the bom folder.
	 */
	private String bomActionName_ = "ApplyJarDiff";
	/**
	 * Set only by the constructor and never null; whether the file exists is checked in run, not
	 * here.
	 */
	private File jarFile_;
	private File jarDiffFile_;
    
    
	/**
	 * Create a new ApplyJarDiff
	 * 
	 * @param jarFile jar file that is being updated, if the file doesn't exist, it will be created and the jarDiffFile will be copied to the jar
	 * @param jarDiffFile that is being applied
	 */
	public ApplyJarDiff(File jarFile, File jarDiffFile)
	{
		super();
		// Only null is rejected; neither file is checked for existence at construction time.
		if (jarFile == null)
		{
			throw new IllegalArgumentException("The 'jar' parameter cannot be null.");
		}

		if (jarDiffFile == null)
		{
			throw new IllegalArgumentException("The 'jar_diff' parameter cannot be null.");
		}

		this.jarFile_ = jarFile;
		this.jarDiffFile_ = jarDiffFile;
	}


	/**
	 * Read by analyze when it writes the bom lines, so setBomActionName must be called before run
	 * to take effect.
	 */
	public String getBomActionName() 
	{
		return bomActionName_;
	}


	/**
	 * Set the name of the bom action.  The bom fragment file is named '&lt;name&gt;.bomfragment',
	 * so the name should contain only valid filename characters.
	 * 
	 * @param bomActionName name of the BOM action
	 */
	public void setBomActionName(String bomActionName)
	{
		bomActionName_ = bomActionName;
	}


	public void run()
			throws IOException
	{

		//do we compute from scratch, or apply the diff uncritically
		if (jarFile_.exists())
		{
			// The merged jar is built completely in a temp file before the original is touched, so
			// a failure while building leaves the original jar unchanged.
			replaceFile(buildNewJarFile(), jarFile_);
		}
		else
		{
			// In this path the index's remove and move commands are not applied and no bom entries
			// are written.
			copyJarDiffToJar(jarDiffFile_, jarFile_);
		}
	}
	
	
	/**
	 * Copies the entries from jarDiff to jar, not including the index
	 * 
	 * @param jarDiffFile jardiff to copy
	 * @param jarFile output jar
	 * @throws IOException IO problem
	 */
	private static void copyJarDiffToJar(File jarDiffFile, File jarFile)
			throws IOException
	{
		final ZipFile jarDiff;
		try
		{
			jarDiff = new ZipFile(jarDiffFile);
		}
		catch(IOException e)
		{
			// A failure to open the jardiff surfaces here as an unchecked exception, while the
			// other I/O failures in this method propagate as IOException.
			throw new RuntimeException("Error when opening the jardif file '" + jarDiffFile + "'", e);
		}
		
		try
		{
			FileOutputStream fileOut;
			ZipOutputStream out;
			out = null;
			fileOut = null;
		
			try 
			{
				fileOut = new FileOutputStream(jarFile);
				out = new ZipOutputStream(fileOut);
		
				Enumeration enumeration = jarDiff.entries();
				while (enumeration.hasMoreElements())
				{
					ZipEntry entry = (ZipEntry) enumeration.nextElement();

					String entryName = entry.getName();
					
					// The index only drives removes and moves, and those have nothing to act on in
					// a new jar, so it is kept out of the output.
					if (!entryName.equals("META-INF/INDEX.JD"))
					{
						JarDiff.copy(jarDiff, entry, out);
					}
				}			
			} 
			finally
			{
				// Closing the ZipOutputStream also closes the FileOutputStream under it, so
				// fileOut is closed directly only when the zip stream could not be created.
				if (out != null)
				{
					out.close();
				}
				else if(fileOut != null)
				{
					fileOut.close();
				}
			}
		}
		finally
		{
			if(jarDiff != null)
			{
				jarDiff.close();
			}
		}
	}

	
	/**
	 * Replace the existing file with the new file
	 * 
	 * @param newFile - the new version of the file
	 * @param existingFile - the file to replace
	 */
	private static void replaceFile(File newFile, File existingFile) 
	throws IOException
	{
		log.debug("Replacing '" + existingFile + "' with '" + newFile + "'");
		
		// createTempFile gives a unique name in the jar's own directory, and the delete frees that
		// name for renameTo; keeping both files in one directory keeps the renames on one file
		// system.
		File backupFile = File.createTempFile(existingFile.getName() + "~original", "", existingFile.getAbsoluteFile().getParentFile());
		backupFile.delete();
		if (!existingFile.renameTo(backupFile))
		{
			throw new IOException("Unable to move '" + existingFile + "' to '" + backupFile + "' in order to replace it.");
		}
		
		
		// If the new file cannot take the original name, the backup is renamed back. If that also
		// fails, the message gives the location of both files.
		if (!newFile.renameTo(existingFile))
		{
			if (!backupFile.renameTo(existingFile))
			{
				throw new IOException("Unable to rename temp working file '" + backupFile +
					"' to '" + existingFile + "' in order to replace it.  " + 
					"Original file can be found at '" + backupFile +
					"', replacement file can be found at '" + newFile + "'.");
			}
			
			throw new IOException("Unable to move '" + newFile + "' to '" + existingFile + 
					"' in order to replace it.  Restored original file."); 
		}
		
		// By this point the replacement has succeeded, so failing to delete the backup is only
		// logged.
		if (!backupFile.delete())
		{
			log.debug("Unable to delete original file that was moved out of the way to be replaced with new file.  " +
					"You will have to remove this file manually '" + backupFile + "'.");
		}
	}


	/**
	 * Returns a temp file beside the jar; the caller renames it over the jar. analyze runs before
	 * the jar is opened, so the bom lines are written even if a later step throws.
	 */
	private File buildNewJarFile() 
	throws IOException
	{

		final ZipFile jarDiff = new ZipFile(jarDiffFile_);
		ZipFile jar = null;
		File newJarFile = null;
		ZipOutputStream out = null;
		boolean written = false;
		try
		{
			Set worklistRemove = new HashSet();
			Map worklistMoves = new HashMap();
			// A TreeSet, so the diff's entries are appended to the output in sorted name order.
			Set worklistUpdateAdd = new TreeSet();
			
			analyze(jarDiff, worklistRemove,worklistMoves,worklistUpdateAdd);
			
			
			jar = new ZipFile(jarFile_);
			newJarFile = File.createTempFile(jarFile_.getName() + "~", "", jarFile_.getAbsoluteFile().getParentFile());
			// The name is reserved and then freed; the FileOutputStream below creates the file
			// again.
			newJarFile.delete();
			
			log.debug("Writing to temporary file '" + newJarFile + "'");
			
			out = new ZipOutputStream(new FileOutputStream(newJarFile));

			Enumeration enumeration = jar.entries();
			while (enumeration.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) enumeration.nextElement();

				String entryName = entry.getName();
				
				// Entries the diff replaces or removes are dropped from the old jar. A name that
				// is both in the diff content and a move source is dropped, not moved.
				if (worklistUpdateAdd.contains(entryName) ||
					worklistRemove.contains(entryName))
				{
					continue;
				}
				else if(worklistMoves.containsKey(entryName))
				{
					// The renamed entry takes the old entry's sizes, CRC, compression method,
					// time, extra data and comment, so only its name changes.
					ZipEntry newEntry = new ZipEntry( (String) worklistMoves.get(entryName) );
					newEntry.setComment(entry.getComment());
					newEntry.setCompressedSize(entry.getCompressedSize());
					newEntry.setCrc(entry.getCrc());
					newEntry.setExtra(entry.getExtra());
					newEntry.setMethod(entry.getMethod());
					newEntry.setSize(entry.getSize());
					newEntry.setTime(entry.getTime());
					
					JarDiff.copy(jar, entry, newEntry, out);
				}
				else
				{
					JarDiff.copy(jar, entry, out);
				}
			}
			
			for(Iterator i = worklistUpdateAdd.iterator();i.hasNext();)
			{
				String entryName = (String)i.next();
				// Never null, because every name in this set was taken from jarDiff.entries().
				ZipEntry entryToAddUpdate = jarDiff.getEntry(entryName);
							
				JarDiff.copy(jarDiff, entryToAddUpdate, out);
			}

			out.close();
			// Set only after a successful close; otherwise the finally block closes the stream and
			// deletes the partial temp file.
			written = true;
		}
		finally
		{
			if (!written && newJarFile != null)
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						log.debug("Unable to close temporary file '" + newJarFile + "'", e);
					}
				}
				newJarFile.delete();
			}
			try
			{
				if (jar != null)
				{
					jar.close();
				}
			}
			finally
			{
				jarDiff.close();
			}
		}

		
		System.gc();
		
		return newJarFile;
	}


	/**
	 * Fills the three worklists, then records one bom line per change. For jar lib/a.jar and index
	 * line "move x/A.class y/A.class", the line is "lib/a.jar!y/A.class (MOVED from
	 * lib/a.jar!x/A.class)". Removed entries get " (REMOVE)" and the jar path itself is also
	 * listed.
	 */
	private void analyze(ZipFile jarDiff, Set worklistRemove,
			Map worklistMoves, Set worklistUpdateAdd)
	throws IOException
	{
		parseJarDiffIndex(jarDiff, worklistRemove, worklistMoves);
		populateToAddOrUpdate(jarDiff, worklistUpdateAdd);
		
		String jarPath = jarFile_.toString();
		TreeSet entries = new TreeSet();
		entries.add(jarPath);
		
		for(Iterator i = worklistRemove.iterator();i.hasNext();)
		{
			String entryName = (String)i.next();				
			log.debug("Remove:" + entryName);
			entries.add(jarPath + "!" + entryName + " (REMOVE)");
		}
		for(Iterator i = worklistUpdateAdd.iterator();i.hasNext();)
		{
			String entryName = (String)i.next();				
			log.debug("Add/Update:" + entryName);
			entries.add(jarPath + "!" + entryName);
		}
		for (Iterator iter = worklistMoves.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			log.debug("Move:" + entry.getKey() + " to " + entry.getValue());
			entries.add(jarPath + "!" + entry.getValue() + " (MOVED from " + jarPath + "!" + entry.getKey() + ")");	
		}
		
		BomGenerator.addEntries(getBomActionName(), (String[])entries.toArray(new String[entries.size()]));
	}


	/**
	 * Every jardiff entry except the index counts as an add or update, directory entries included.
	 */
	private void populateToAddOrUpdate(ZipFile jarDiff, Set worklistUpdateAdd) 
	{
		Enumeration enumeration = jarDiff.entries();
		while (enumeration.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry) enumeration.nextElement();
			if(!entry.getName().equals("META-INF/INDEX.JD"))
			{
				worklistUpdateAdd.add(entry.getName());
			}
		}
	}


	/**
	 * Each index line is split on spaces. Lines starting with "version" are skipped, "remove
	 * <name>" uses only the first name after the keyword, and "move <from> <to>" needs exactly two
	 * names. Keywords ignore case, and any other keyword throws. Names containing spaces cannot be
	 * expressed, and a repeated move source keeps its last target.
	 */
	private void parseJarDiffIndex(ZipFile jarDiff, Set worklistRemove, Map worklistMoves)
	throws IOException
	{
		ZipEntry indexEntry = jarDiff.getEntry("META-INF/INDEX.JD");
		if (indexEntry == null)
		{
			throw new IOException("Expected a jar diff index with path 'META-INF/INDEX.JD' in the jardiff file '" +
				 jarDiffFile_ + "' and didn't find one.");
		}
		
		
		InputStream jarDiffEntryInputStream = jarDiff.getInputStream(indexEntry);
		final InputStreamReader inputStreamReader = new InputStreamReader(jarDiffEntryInputStream, "UTF-8");
		final BufferedReader reader = new BufferedReader(inputStreamReader);
		
		String line;
		while((line = reader.readLine()) != null)
		{
			// Blank and whitespace-only lines become empty after trimming and are skipped by the
			// next check.
			if(line.length() > 0)
			{
				line = line.trim();
			}
			
			if(line.length() > 0)
			{
				StringTokenizer st = new StringTokenizer(line, " ");
				if(!st.hasMoreTokens())
				{
					throw new IOException("Invalid JD index format: '" + line + "'");				
				}

				String token = st.nextToken();
				if(token.equalsIgnoreCase("version"))
				{
					continue;
				}
				else if(token.equalsIgnoreCase("remove"))
				{						
					if(!st.hasMoreTokens())
					{
						throw new IOException("Invalid JD index format: '" + line + "'");				
					}
					worklistRemove.add(st.nextToken());
				}
				else if(token.equalsIgnoreCase("move"))
				{
					if(st.countTokens() != 2)
					{
						throw new IOException("Invalid JD index format: '" + line + "'");
					}
					
					worklistMoves.put(st.nextToken(), st.nextToken());
				}
				else
				{
					throw new IOException("Invalid JD index format: '" + line + "'");
				}
					
			}
		}		
	}
	
	

	/**
	 * Exit codes: -2 for a wrong argument count, -4 when the jardiff is missing, -1 for any
	 * exception. A missing jar is only logged, because run creates it.
	 */
	public static void main(String[] args)
	{
		wt.log4j.LogR.initProperties(); // usage and errors below go to the console
		try
		{
			if (args.length != 2)
			{
				log.debug("Usage: java " + ApplyJarDiff.class + " jar-file jardiff-file");
				System.exit(-2);
			}
			
			File jarFile = new File(args[0]);
			File jarDiffFile = new File(args[1]);
	
			if (!jarDiffFile.exists())
			{
				log.debug("File '" + jarDiffFile + "' doesn't exist.");
				System.exit(-4);
			}
			
			if (!jarFile.exists()) 
			{
				log.debug("File '" + jarFile + "' does not exist.  It will be created from the file '" + jarDiffFile + "'.");
			}
	
			ApplyJarDiff applyJarDiff = new ApplyJarDiff(jarFile, jarDiffFile);
	
			applyJarDiff.run();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			System.exit(-1);
		}
	}
}
