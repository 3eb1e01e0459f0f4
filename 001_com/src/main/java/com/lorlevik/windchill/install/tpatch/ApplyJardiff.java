package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.ApplyJarDiff;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * gets all jardiffs the directContent of the tpatch and
 * delegates to the ApplyJarDiff to apply the diff file
 * to the corresponding jar/dar/tar file that was
 * installed as a files or extracted from a zip
 *
 *
 */
public class ApplyJardiff {
    
    /**
	 * List of installed or extracted file 
	 */
	private List<File> installedOrExtractedFiles = null;
	
	/**
	 * Types of diff files we need to apply.
	 */
	private  String[] diffTypes = {".jardiff"};
	
	
	/**
	 * CTOR
	 * @param installedOrExtractedFiles
	 */
	public ApplyJardiff(List<File> installedOrExtractedFiles)
	{
		this.installedOrExtractedFiles = installedOrExtractedFiles;
	}
	
	/**
	 * CTOR
	 * @param installedOrExtractedFiles
	 * @param diffTypes
	 */
	public ApplyJardiff(List<File> installedOrExtractedFiles, String[] diffTypes)
	{
		this.installedOrExtractedFiles = installedOrExtractedFiles;
		this.diffTypes = diffTypes;
	}

    /**
     * @return the installedOrExtractedFiles
     */
    public List<File> getInstalledOrExtractedFiles() {
        return installedOrExtractedFiles;
    }
    


	/**
	 * remove a specified file if it exists 
	 * @param installedOrExtractedFile
	 * @throws IOException
	 */
	public void removeInstalledOrExtractedJarDarTardiff(File installedOrExtractedFile) throws IOException
	{
		// A missing file throws FileNotFoundException, and a failed delete throws IOException.
		// Neither case returns quietly.
		if(installedOrExtractedFile.exists())
		{
		    if(installedOrExtractedFile.delete() == true)
	        { 
	            System.out.println("DELETED: " +
						installedOrExtractedFile.toString());
	            System.out.println();
            }
	        else
	        {
	            String msg = LocaleUtilities.localize(tpatchResource.class,
						"70", new Object[] { installedOrExtractedFile.getAbsolutePath() });
	            throw new IOException(msg);
	        }
		}
		else
		{
			throw new FileNotFoundException("File " + installedOrExtractedFile.getAbsolutePath() + " doesn't exist." +
					" Please ensure the file was installed before trying to delete it.");
		}
	}
	
	/**
	 * run the ApplyJarDiff task to apply the diff to the new jar/dar/tar and write out the contents
	 * @param installedOrExtractedFile
	 * @param diffFile
	 * @throws IOException
	 */
	public void applyDiffToInstalledOrExtractedFile(File installedOrExtractedFile, File diffFile) throws IOException
	{
		// Both the base file and the diff must exist before the diff is applied.
		if(installedOrExtractedFile.exists() == false || diffFile.exists() == false)
		{
			throw new FileNotFoundException("File " + installedOrExtractedFile.getAbsolutePath() + " or "+ diffFile.getAbsolutePath() +" doesn't exist." +
					" Please ensure the both files exist prior to applying diff using them.");
		}        
            System.out.println("APPLYING DIFF TO " +
				installedOrExtractedFile.toString() + " USING " + diffFile.toString());

        String bomActionName="TempPatchApplyJarTarDiffDiff";
		ApplyJarDiff applyJarDiff = new ApplyJarDiff(installedOrExtractedFile, diffFile);
		applyJarDiff.setBomActionName(bomActionName);
		applyJarDiff.run();
        System.out.print("UPDATED: " +
						installedOrExtractedFile.toString() + " - ");
		Utilities.displayTimeStamp(installedOrExtractedFile);
        
	}
	
	/**
	 * check whether the File is of a diff type that is supported for applying. 
	 * @param installedOrExtractedFile
	 * @return
	 */
	public boolean isInstalledOrExtractedFileOfDiffType(File installedOrExtractedFile)
	{
		boolean compress = false;
		String installedOrExtractedFileName = installedOrExtractedFile.getName();
		for (int i = 0; i < diffTypes.length; i++) 
		{
			// Stops at the first matching suffix. With the default list, only names ending in
			// ".jardiff", in any case, are treated as diffs.
			if(installedOrExtractedFileName.toLowerCase().endsWith(diffTypes[i]))
			{
				compress = true;
				break;
			}			
		}
		return compress;
	}
	
	/**
	 * @param diffFile
	 * @return 
	 * @throws Exception
	 */
	protected String getFileDiffExtension(File diffFile) throws Exception
	{
	    String fileNameExtension = "";
	        // This check ignores case, like the type filter, so "X.JARDIFF" is accepted here too.
	        // A path with no "." makes the substring call throw.
	        if (!(diffFile.toString().toLowerCase().endsWith("diff")))
		    {
		        throw new Exception("Attempt to find the extension of " +
						diffFile + " file failed as it is not a valid diff file.");
		    }
		    else
		    {
		        
		        String diffFileName = diffFile.toString();
		        int firstIndex = diffFileName.lastIndexOf(".");
		        int lastIndex = diffFileName.length();
		        // The extension starts at the last dot of the whole path, for example
		        // "lib/x.jardiff" gives ".jardiff".
		        fileNameExtension = diffFile.toString().substring(firstIndex, lastIndex);
		    }
	    
		return fileNameExtension;
	}
	
	/**
	 * @param diffFileExtension
	 * @return
	 * @throws Exception
	 */
	protected String getFileExtension(String diffFileExtension) throws Exception
	{
	    String fileExtension = "";
	    boolean isValidDiffFileExt = ((diffFileExtension.startsWith("."))&&(diffFileExtension.toLowerCase().endsWith("diff")));
	    if (!isValidDiffFileExt)
	    {
	        throw new Exception("Attempt to find file name extension using the corresponding diff extension " + 
	            diffFileExtension + " failed as it does not have a prefix '.' and suffix 'diff'.");
	    }
	    else
	    {
	        // Removes the trailing "diff", for example ".jardiff" gives ".jar" and ".tardiff"
	        // gives ".tar".
	        fileExtension = diffFileExtension.
	            substring(0, diffFileExtension.toLowerCase().lastIndexOf("diff"));
	    }
	    return fileExtension;
	}
	

	/**
	 * @param jarDarTardiffFile
	 * @return
	 * @throws Exception
	 */
	public File installedOrExtractedDiffCorrespondingJarDarTar(File jarDarTardiffFile) 
	    throws Exception
	{
	    // For example, "dir/x.jardiff" gives the name "x", plus ".jar", so "dir/x.jar" in the same
	    // directory as the diff.
	    String diffFileExtn = getFileDiffExtension(jarDarTardiffFile);
	    String fileNameExtn = getFileExtension(diffFileExtn);
	    String jarDarTarFileName = jarDarTardiffFile.getName();
	    String correspondingJarDarTarLim = jarDarTarFileName.substring(0, 
	        jarDarTarFileName.length()-diffFileExtn.length());
	    String correspondingJarDarTar = correspondingJarDarTarLim + fileNameExtn;
	    File correspondingJarDarTarFile = new File(jarDarTardiffFile.
	        getParentFile(), correspondingJarDarTar);
	    return correspondingJarDarTarFile;
	}
	
	
	/**
	 * @throws Exception
	 */
	public void applyJardiffToJardiffsInInstalledOrExtractedFiles() throws Exception
	
	{
	    // Each diff is deleted only after it has been applied. Any exception stops the loop and
	    // leaves that diff and all later ones in place.
	    for(File diffFile: getInstalledOrExtractedFiles())
	    {
			if(isInstalledOrExtractedFileOfDiffType(diffFile))
			{
				File baseFile =
				    installedOrExtractedDiffCorrespondingJarDarTar(diffFile);
				applyDiffToInstalledOrExtractedFile(baseFile, diffFile);
				removeInstalledOrExtractedJarDarTardiff(diffFile);
			}			
		}
	}
}
