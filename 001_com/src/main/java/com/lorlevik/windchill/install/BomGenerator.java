package com.lorlevik.windchill.install;

import com.lorlevik.windchill.structconf.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * BomGenerator
 * 
 * The BomGenerator allows a process to write a list of installed artifacts and have them combined with other installation steps for the same action into a
 * single text bom file.  To accomplish this, it writes files into a common directory with a unique filename per installation action.  The individual
 * artifact files are referred to as bom fragments so they are written with the '.bomfragment' extension.  
 */
public class BomGenerator
{
	static final Logger log = Logger.getLogger(BomGenerator.class);

	//system property pointing to the location where the individual bom fragments live.
	//After finishBom is called, the fragments are turned into a single bom
	private static final String BOM_FOLDER_SYSTEM_PROPERTY = "BomGenerator.bomFolder";
	//system property that is used to relativize paths against the location of the install dir
	private static final String BOM_INSTALL_DIR_SYSTEM_PROPERTY = "BomGenerator.installDir";

	//this extension is used while we are building the bom to differentiate
	//these files from the others in the bom folder
	private static final String BOM_FRAGMENT_EXTENSION = ".bomfragment";
	
	/**
	 * Null means no bom is being generated, and addEntries then does nothing.
	 */
	private static File bomFolder = null;
	private static File installDir = null;

	/**
	 * During classloading, initialize the bomFolder and installDir
	 * from the java system properties {link BOM_FOLDER_SYSTEM_PROPERTY}
	 * and {link BOM_INSTALL_DIR_SYSTEM_PROPERTY}
	 */
	static
	{
		// These are read from system properties so that code started with the same properties
		// writes to the same folder. An empty value leaves the field null.
		String stateFolderName = System.getProperty(BOM_FOLDER_SYSTEM_PROPERTY, "");
		String installDirProperty = System.getProperty(BOM_INSTALL_DIR_SYSTEM_PROPERTY, "");
		
		try
		{
			if (stateFolderName.length() != 0)
			{
				bomFolder = new File(stateFolderName).getCanonicalFile();
				
				 // load installdir only if bomfolder OK, if not, installdir
				 // is never used anyway
				if (installDirProperty.length() != 0)
				{
					installDir = new File(installDirProperty).getCanonicalFile();
				}
			}
		}
		catch(IOException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	} 
	
	/**
	 * This method should be called once to alert the BomGenerator where the 
	 * current bom should be written.  It first sets bomFolder to the 
	 * specified folder. It then stamps the bomFolder absolute path into 
	 * BOM_FOLDER_SYSTEM_PROPERTY so that other code running during the
	 * installation step can call {@link #addEntry(String, String)} to write
	 * a set of artifact list files ("bom fragments") that
	 * {@link #finishBom(File, File)} later combines into a single list (the bom file)
	 * of all unique artifacts cataloged. 
	 * 
	 * @param bomFolder the location for temporary bom files
	 * @throws IOException - Unable to resolve the install dir.
	 */
	public static void startBom(File bomFolder)
	throws IOException
	{
		startBom(null, bomFolder);
	}


	/**
	 * @param installDir - the dir where paths should be relativized to.
	 * @param bomFolder - the location for temporary bom files
	 * @throws IOException - Unable to resolve the install dir.
	 */
	public static void startBom(File installDir, File bomFolder)
	throws IOException
	{
		if (bomFolder == null) 
		{
			throw new IllegalArgumentException("The bom folder must be non-null.");
		}
		
		BomGenerator.bomFolder = bomFolder;
		BomGenerator.installDir = installDir;
		
		// The property holds the absolute path, while the installDir field is canonicalized below.
		// Unlike the static initializer, the bomFolder field is not canonicalized here.
		System.setProperty(BOM_FOLDER_SYSTEM_PROPERTY, BomGenerator.bomFolder.getAbsolutePath());
		if(BomGenerator.installDir != null)
		{
			System.setProperty(BOM_INSTALL_DIR_SYSTEM_PROPERTY, BomGenerator.installDir.getAbsolutePath());
			BomGenerator.installDir = BomGenerator.installDir.getCanonicalFile();
		}
	}


	/**
	 * This method should be called at the end of an installation step.  Files
	 * ending with the ".bomfragment" extension in the specified fragmentDir
	 * should contain a list of artifacts that were installed during the step.
	 * finishBom knits all these lists together and generates a single 
	 * stateFile containing the sorted, unique artifact list.
	 * 
	 * @param fragmentDir the directory in which to look for bom fragments
	 * @param stateFile the state file to write, generated from the input of fragmentDir
	 * @throws IOException failure generating the bom
	 */
	public static void finishBom(File fragmentDir, File stateFile)
	throws IOException
	{
		// The sorted set merges duplicate lines. The same path from two actions stays as two
		// lines, because each line carries its action tag.
		TreeSet artifactList = new TreeSet();

		// Read bom fragments from the directory if it exists, if not, then there are no
		// artifacts to catalog
		if (fragmentDir.exists())
		{       
			readBomFragmentsFrom(fragmentDir,artifactList);
		}
		
		// make the state file directory if necessary
		File parent = stateFile.getParentFile();
		if (parent != null && ! parent.exists())
		{
			if( ! parent.mkdirs())
			{
				throw new IOException("Unable to make the directory " + parent);
			}
		}
		
		//generate a new state file from the format we read above
		FileWriter fileWriter = new FileWriter(stateFile);
		try
		{
			BufferedWriter writer = new BufferedWriter(fileWriter);
			try
			{
				//step through all of the artifacts adding each
				for (Iterator i = artifactList.iterator() ; i.hasNext(); )
				{
					String entry = (String)i.next();
					writer.write(entry);
					writer.newLine();
				}
			}
			finally
			{
				writer.close();
				 // No need to manually close fileWriter, since this will close it
				fileWriter = null;
			}
			
		}
		finally
		{
			// Only needed if bufferedWriter()ctor fails
			if(fileWriter != null)
			{
				fileWriter.close();
			}
		}
	}

	
	/**
	 * This method reads bom fragments from the designated directory into the
	 * supplied artifactList Set. Each line is tagged with the name of the
	 * bom action it came from.
	 * 
	 * @param bomFragmentDir the directory to have bom fragments read from
	 * @param artifactList where bom fragments are added
	 * @throws IOException
	 */
	private static void readBomFragmentsFrom(File bomFragmentDir, TreeSet artifactList)
	throws IOException
	{         
		// When fragmentDir exists it must be a directory for listFiles to return an array.
		File[] files = bomFragmentDir.listFiles();
		for (int i = 0; i < files.length; i++ )
		{
			String name = files[i].getName();
			if (name.endsWith(BOM_FRAGMENT_EXTENSION))
			{
				// For example, "ApplyJarDiff.bomfragment" yields the action "ApplyJarDiff".
				String action = name.substring(0, name.length() - BOM_FRAGMENT_EXTENSION.length());

				FileReader fileReader = new FileReader(files[i]);
				try
				{
					BufferedReader reader = new BufferedReader(fileReader);
					try
					{
						String entry;
						while ((entry = reader.readLine()) != null)
						{
							// Lines are trimmed and tagged, so "lib/a.jar" from
							// Extract.bomfragment becomes "lib/a.jar (Extract)". A blank line
							// becomes " (Extract)".
							StringBuffer line = new StringBuffer(entry.trim());
							line.append(" (").append(action).append(")");
							artifactList.add(line.toString());
						}
					}
					finally
					{
						reader.close();

						 // No need to manually close fileReader, since this
						 // will close it
						fileReader = null;
					}
				}
				finally
				{
					// Only needed if new bufferedReader()ctor fails
					if (fileReader != null)
					{
						fileReader.close();
					}
				}
			}
		}
	}

	
	/**
	 * addEntry accepts a file and the name of a bom action.  It resolves the
	 * file to an absolute path string and calls {@link #addEntry(String, String)}
	 * 
	 * @param bomActionName - the name of the bom action to add to
	 * @param fileName - the file to add as an entry
	 * @throws IOException - can't add this entry for some reason
	 */
	public static void addEntry(String bomActionName, File fileName)
	throws IOException
	{
		addEntry(bomActionName, fileName.getAbsolutePath()); 
	}
	
	/**
	 * addEntry will append the specified entry to the bom fragment for the given 
	 * bomActionName.  
	 * 
	 * @param bomActionName the action to record.  Only characters of 
	 *                      /[a-zA-Z0-9_\-]+/ are allowed.  No validation 
	 *                      is performed and duplicate bomActionNames could 
	 *                      cause problems.
	 *                            
	 * @param line the line to add to the specified action.
	 *                           
	 * @throws IOException if an error occurs.
	 */
	public static void addEntry(String bomActionName, String line) 
	throws IOException
	{
		addEntries(bomActionName, new String[]{line});
	}
	
	/** 
	 * addEntries will append the specified entries to the bom fragment for the given 
	 * bomActionName.  Nothing is written if no bom folder has been set.
	 * 
	 * @param bomActionName the action to record.  Only characters of 
	 *                      /[a-zA-Z0-9_\-]+/ are allowed.  No validation 
	 *                      is performed and duplicate bomActionNames could 
	 *                      cause problems.
	 *                            
	 * @param lines the lines to add to the specified action.
	 *                            
	 * @throws IOException if an error occurs.
	 */
	public static void addEntries(String bomActionName, String[] lines) 
	throws IOException
	{
		//no bom is being generated
		if (bomFolder == null)
		{
			return;
		}
		
		//if the directory does not exist make it
		if (!bomFolder.exists())
		{
			if(!bomFolder.mkdirs())
			{
				throw new IOException("Unable to created the directory " + bomFolder + " or one of it's parent directories.");
			}
		}
		
		File bomActionFile = new File(bomFolder, bomActionName 
									  + BOM_FRAGMENT_EXTENSION);
		
		// Open the file to append.  The file may not yet exist.
		FileWriter fileWriter = new FileWriter(bomActionFile, bomActionFile.exists());
		BufferedWriter writer = new BufferedWriter(fileWriter);
		//write all the entries to the file
		for(int i = 0; i < lines.length; i ++)
		{
			writer.write(normalize(lines[i]));
			writer.newLine();
		}
		// This also closes fileWriter
		writer.close();
	}
	
	
	/**
	 * append each of the files in files to the bomAction in bomFolder
	 * @param bomActionName - name of the action to add the bom fragments to
	 * @param files - the files to add
	 * @throws IOException - problem adding the fragments
	 */
	public static void addEntries(String bomActionName, File[] files) 
	throws IOException
	{
		String[] filePaths = new String[files.length];
		for(int i = 0; i < filePaths.length; i++){
			filePaths[i] = files[i].getAbsolutePath();
		}
		addEntries(bomActionName,filePaths);
	}
	
	
	/**
	 * 
	 * Normalize a path that is recorded as an artifact into the bom, relative
	 * to the install dir if one is set.
	 * 
	 * Any part starting at '!' (an entry inside a jar) is kept as it is.
	 * 
	 * @param path the path to normalize
	 * @return the normalized path
	 */
	private static String normalize(String path)
	{
		// With no install dir set, paths are recorded exactly as given.
		if(installDir == null)
		{
			return path;
		}
		
		String childPath = null;
		//check for '!' to handle jar directories...
		int jarIndex = path.indexOf("!");
		// For "/opt/app/lib/a.jar!com/X.class", jarIndex is 18. "/opt/app/lib/a.jar" is
		// relativized and "!com/X.class" is reattached unchanged.
		if(jarIndex != -1)
		{
			childPath = path.substring(jarIndex);
			path = path.substring(0, jarIndex);
		}

		String newPath = FileUtil.relativize(installDir, new File(path), false);
		
		if (childPath != null)
		{
			newPath = newPath.concat(childPath);
		}
		
		return newPath;
	}
	
	
	/**
	 * Exit codes: -1 for fewer than two arguments, -2 for any failure. Existing files are recorded
	 * by canonical path, others by absolute path.
	 */
	public static void main(String[] args)
	{
		wt.log4j.LogR.initProperties(); // usage and errors below go to the console
		 if (args.length < 2) 
		 {
			log.debug("usage " + BomGenerator.class.getName() + " bomname entryname");

			System.exit(-1);
		 }

		try
		{
			File file = new File(args[1]);

			String filename;
			if (file.exists())
			{
				filename = file.getCanonicalPath();
			}
			else
			{
				filename = file.getAbsolutePath();
			}
			addEntry(args[0], filename);
		}
		catch (Throwable t)
		{
			log.debug("BomGenerator failed with exception:");
			t.printStackTrace();
			System.exit(-2);
		}
	}
}
