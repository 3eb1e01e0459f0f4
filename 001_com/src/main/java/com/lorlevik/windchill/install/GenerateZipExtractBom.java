package com.lorlevik.windchill.install;

import java.io.File;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * GenerateZipExtractBom is a program that generates a BOM describing the
 * files contained in a zip file.  The parameters for this program are:
 * <li>The zip file to catalog
 * <li>the destination directory
 * 
 * The relative names of the files in the zip are combined with the destination
 * directory so that they resolve to the expected.  So if the zip is called 
 * 'more.zip', dest is 'dest', and more.zip is of the following structure:
 * 
 * <pre>
 *   more.zip
 *  	-css/portal-buttons.css
 *  
 * the following bom entry will be added for bom action 'Extract"
 * dest/css/portal-buttons.css
 * </pre>
 */
public class GenerateZipExtractBom
{
	static final Logger log = Logger.getLogger(GenerateZipExtractBom.class);


	/**
	 * This method requires 2 parameters.  The first is the zip file to catalog
	 * and the second is the destination that the files were extracted to.
	 * 
	 * You need to have the BomGenerator.bomFolder system property set or
	 * nothing will be written.
	 * 
	 * @param args - the zip file and the destination directory
	 */
	public static void main(String[] args)
	{
		wt.log4j.LogR.initProperties(); // usage and errors below go to the console
		//make sure we have all the args we need
		if (args.length != 2)
		{
			log.debug("usage " + GenerateZipExtractBom.class.getName() + " zipfile destdir");
			
			System.exit(-1);
		} 
		
		//make sure the Zip exists
		File zip = new File( args [ 0 ] );
		if (! zip.exists() )
		{
			log.debug("Cannot generate BOM for extraction of zip file " + zip + " because it cannot be found.");
			System.exit(-2);
		}


		// This array will hold the resultant bom entries
		TreeSet bomEntries = new TreeSet();
			
		//analyze the zip to determine what files it extracts.
		File destDir = new File(args[1]);
		try 
		{
			// Entry names are resolved against destDir, so the recorded paths are where extraction
			// puts each file.
			ZipFile zipFile = new ZipFile( zip );
			Enumeration  entries = zipFile.entries();
			while( entries.hasMoreElements() )
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Directory entries are skipped, so only files are cataloged.
				if ( ! entry.isDirectory() )
				{
				    //get the file path in the dest directory
					File entryFile = new File(destDir, entry.getName());

					//add the name to the bom
					bomEntries.add(entryFile.getAbsolutePath());
				}
			}
			zipFile.close();
			// Appends to "Extract.bomfragment". Nothing is written unless a bom folder is set.
			// Paths are relativized if an install dir is set.
			BomGenerator.addEntries("Extract", (String[])bomEntries.toArray(new String[bomEntries.size()]));
		}
		catch(Throwable t)
		{
			log.debug("'GenerateZipExtractBom " + zip + " " + destDir + "' failed with exception:");
			t.printStackTrace();
			
			// -2 is used both for a missing zip and for any failure while cataloging.
			System.exit( -2 );
		}
	}
}
