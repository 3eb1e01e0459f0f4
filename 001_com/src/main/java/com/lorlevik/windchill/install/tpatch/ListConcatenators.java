package com.lorlevik.windchill.install.tpatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Provides methods to consolidate list entries in a set of files to a single
 * output file. Concatenates list entries in one or more input file(s) to the
 * given output file. The following methods are supported: a) Concatenate a
 * list of files to an output file. b) Concatenate a single given file to an
 * output file. c) Concatenate a given number of files to an output file. d)
 * Concatenate all files that end with a given string in a given directory
 * tree to an output file.
 */
public class ListConcatenators {
    
    /**
     * When true, each input file is deleted after its lines have been appended to the output. The
     * default constructor leaves input files in place.
     */
    private boolean deleteInputFile = false;
    /**
     * Line suffixes to drop from the output. Null means every non-blank line is kept.
     */
    private String[] excludeEntries = null;
    
    public void setExcludeEntries(String[] excludeEntries) {
		this.excludeEntries = excludeEntries;
	}

	public String[] getExcludeEntries() {
		return excludeEntries;
	}

    public ListConcatenators() {
    }

    /**
     * Creates an instance of the object with input specifying whether the
     * input list files should be deleted once its contents have been
     * consolidated to the output file or not.
     * 
     * @param deleteInputFile
     *            specifying whether the input file should be deleted or not.
     */
    public ListConcatenators(boolean deleteInputFile) {
	this.deleteInputFile = deleteInputFile;
    }

    /**
     * Only the trimmed text is written, one entry per line. Null, empty or whitespace-only lines
     * are skipped, so the output never holds blank lines.
     */
    protected void writeToOutput(BufferedWriter bw, String line) throws IOException {
		if (line == null || line.trim().length() == 0) {
	    	return;
		}
		bw.write(line.trim());
		bw.newLine();			
    }
    
	/**
	 * A line is dropped when it ends with any exclude entry. The match is made against the
	 * untrimmed line, before writeToOutput trims it. For example, excludes {".jar"} drop
	 * "lib/a.jar".
	 */
	protected boolean lineValid(String line) {
		if (excludeEntries != null) {
    		for (String x : excludeEntries) {
	    		if (line.endsWith(x)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads to end of stream. Kept lines are written in input order.
	 */
	protected void updateOutputFile(BufferedReader br, BufferedWriter bw) throws IOException {
    	String line;
		while ((line = br.readLine()) != null) {
			if (lineValid(line)) {
				writeToOutput(bw, line);
			}
		}
	}
    
    /**
     * Transfers the content of the input file to the output file without
     * overwriting the existing content of the output file. Nothing is done if
     * either file does not exist.
     * 
     * @param inputFile
     *            file from which contents are to be transferred to the output
     *            file.
     * @param outputFile
     *            the output file to which the contents of the input file are
     *            to be appended.
     * @throws IOException
     *             if any exception occurs during the transfer of the input
     *             file to the output file.
     */
    protected void _concatenate(File inputFile, File outputFile) throws IOException {
	// If either file is missing, nothing is done and no error is raised.
	if (!validate(inputFile)) {
	    return;
	}
	if (!validate(outputFile)) {
	    return;
	}

	// Append mode keeps the lines already written from earlier input files.
	boolean append = true;
	BufferedReader br = null;
	BufferedWriter bw = null;

	try {
	    br = new BufferedReader(new FileReader(inputFile));
	    bw = new BufferedWriter(new FileWriter(outputFile, append));
	    updateOutputFile(br, bw);
	} finally {
		if (br != null) {
		    br.close();
		}
		if (bw != null) {
		    bw.close();
		}
	}
    }

    /**
     * Transfers the content of the input file to the output file without
     * overwriting the existing content of the output file. If the Boolean
     * {@link #deleteInputFile} is true, it deletes the input file after
     * consolidation of its contents to the output file.
     * 
     * @param inputFile
     *            the file from which contents are to be transferred to the
     *            output file.
     * @param outputFile
     *            the output file to which the contents of the input file are
     *            to be transferred.
     * @throws IOException
     *             if an exception occurs during the transfer of contents of
     *             the input file to the output file.
     */
    protected boolean concatenate(File inputFile, File outputFile) throws IOException {
	// The comparison is by reference. Only the identical File object is skipped, so an output is
	// never appended onto itself through this path. The result is then true.
	if (inputFile == outputFile) {
	    return true;
	}
	_concatenate(inputFile, outputFile);
	// The return value reports only whether the delete succeeded. Without deletion it is always
	// true.
	if (deleteInputFile) {
	    return inputFile.delete();
	}
	return true;
    }

    /**
     * Validates if the given file exists.
     * 
     * @param file
     *            the file whose existence is to be validated.
     * @return true if the file exists, else false.
     */
    protected boolean validate(File file) {
	if (file.exists()) {
	    return true;
	}
	return false;
    }

    /**
     * Creates a new empty output file if the file does not already exist. If
     * the file already exists, it deletes it and then creates a new empty
     * file.
     * 
     * @param outputFile
     *            the output file to be created.
     * @throws IOException
     *             indicating a failure to delete the existing output file or
     *             to create the new empty output file.
     */
    protected void createNewOutputFile(File outputFile) throws IOException {
		// Parent directories are made first so the file can be created. Deleting before creating
		// leaves the output empty.
		File parent = outputFile.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		outputFile.delete();
		outputFile.createNewFile();
    }

    /**
     * Checks if the list of input files and the output file can be
     * processed. If any input file does not exist an exception is thrown;
     * otherwise the output file is created anew as an empty file.
     * 
     * @param inputFiles
     *            list of input files from which entries are to be extracted.
     * @param outputFile
     *            the output file to which the list entries extracted from the
     *            input files are to be saved.
     * @return true if processing of the input files and the output file can
     *         proceed.
     * @throws IOException
     *             if any of the input files are non-existent or the output
     *             file cannot be created.
     */
    protected boolean validate(File[] inputFiles, File outputFile) throws IOException {
	// Every input is checked before the output is touched. A missing input therefore throws and
	// leaves an existing output unchanged.
	for (File f : inputFiles) {
	    if (validate(f) == false) {
		throw new FileNotFoundException(f.toString());
	    }
	}
	// The output is reset only once all inputs exist. Each input is then appended to it.
	createNewOutputFile(outputFile);
	return true;
    }

    /**
     * Consolidates contents of all the input files to the output file and
     * stores it.
     * 
     * @param inputFiles
     *            list of files whose contents are to be consolidated and
     *            stored in the output file.
     * @param outputFile
     *            the file to which contents of all the input files are to be
     *            consolidated.
     * @throws IOException
     *             if any IO error occurs.
     */
    public void concatenate(File[] inputFiles, File outputFile) throws IOException {
	if (validate(inputFiles, outputFile) == false) {
	    return;
	}
	for (File f : inputFiles) {
	    // Unreadable inputs are skipped silently. The boolean from the per-file concatenate is not
	    // checked.
	    if (f.canRead()) {
		concatenate(f, outputFile);
	    }
	}
    }

    /**
     * Consolidates contents of the two input files to the output file and
     * stores the consolidated contents in the output file.
     * 
     * @param inputFile1
     *            the first input file whose contents are to be consolidated
     *            and stored in the output file.
     * @param inputFile2
     *            the second input file whose contents are to be consolidated
     *            and stored in the output file.
     * @param outputFile
     *            the file to which contents from inputFile1 and inputFile2
     *            are to be consolidated.
     * @throws IOException
     *             if any IO error occurs.
     */
    public void concatenate(File inputFile1, File inputFile2, File outputFile) throws IOException {
		// inputFile1's lines are written before inputFile2's.
		concatenate(new File[] { inputFile1, inputFile2 }, outputFile);
    }

    /**
     * Generates a list of all files in <code> dirCreatedDuringJarExt </code>
     * directory tree that end with <code> fileSuffix </code> suffix.
     * 
     * @param fileSuffix
     *            the suffix used to distinguish the files in the directory
     *            tree whose paths are to be gathered.
     * @param dirCreatedDuringJarExt
     *            the directory in which the processing is to take place
     * @param filePaths
     *            the reference to the list object which will be updated
     *            with the paths of the files identified as <code>
     *            fileSuffix </code>
     */
    private void generateListOfAllFilesInADirectory(String fileSuffix, File dirCreatedDuringJarExt,
	    ArrayList<File> filePaths) {
	// Walks the tree depth-first. The order of File.list() depends on the file system, so the
	// order of inputs found here is not fixed.
	if (dirCreatedDuringJarExt.isDirectory()) {
	    String[] children = dirCreatedDuringJarExt.list();
	    for (int i = 0; i < children.length; i++) {
		generateListOfAllFilesInADirectory(fileSuffix, new File(
			dirCreatedDuringJarExt, children[i]), filePaths);
	    }
	} else {
	    // The suffix is matched against the whole path string. For example, ".lst" matches
	    // "dir/sub/a.lst".
	    if (dirCreatedDuringJarExt.toString().endsWith(fileSuffix)) {
		filePaths.add(dirCreatedDuringJarExt);
	    }
	}
    }

    /**
     * Deletes the given output file if it exists, so that consolidation
     * starts with a brand new output file.
     * 
     * @param outputFile
     *            the file to be deleted if it exists.
     * @throws IOException
     *             declared for callers; not thrown here.
     * @see #concatenate(String, File, File)
     */
    private void removeOutputFileIfExists(File outputFile) throws IOException {
	if (outputFile.exists()) {
	    outputFile.delete();
	}
    }

    /**
     * Consolidates all the list files that end with a certain <code> suffix
     * </code> in a given <code> directory </code> and its sub-directories
     * into the file designated by <code> outputFile </code>.
     * 
     * 
     * @param suffix
     *            common suffix of the names of the files to be scanned and
     *            processed.
     * @param directory
     *            the directory which is to be scanned for "&lt;<code>suffix
     *            </code>&gt;" files.
     * @param outputFile
     *            the file to which contents of the identified list files are
     *            to be consolidated.
     * @throws IOException
     *             if any IO error occurs.
     * @see #concatenate(File[], File)
     */
    public void concatenate(String suffix, File directory, File outputFile) throws IOException {
	ArrayList<File> inputFiles = new ArrayList<File>();
	// The output file itself may lie in the scanned directory tree, so it
	// is deleted first to keep its old records out of the consolidated list.
	removeOutputFileIfExists(outputFile);
	generateListOfAllFilesInADirectory(suffix, directory, inputFiles);
	// If no file matches, the output stays deleted instead of being created empty.
	if (inputFiles.size() > 0) {
	    File[] inputFileArray = inputFiles.toArray(new File[inputFiles
		    .size()]);
	    concatenate(inputFileArray, outputFile);
	}
    }

    /**
     * Like {@link #concatenate(String, File, File)}, but consolidates the files
     * that end with any of the given <code> suffixes </code>, suffix by suffix,
     * into one new output file.
     * 
     * @param suffixes
     *            array of common suffixes of the names of the files to be
     *            identified for consolidation.
     * @param directory
     *            the directory which is to be scanned for files whose name
     *            end with the <code> suffixes </code>
     * @param outputFile
     *            the file to which contents of the identified list files are
     *            to be consolidated.
     * @throws IOException
     *             if any IO error occurs.
     * @see #concatenate(File[], File)
     */
    public void concatenate(String[] suffixes, File directory, File outputFile) throws IOException {
	// The output is deleted once and the files of every suffix are gathered first, so with
	// suffixes {".a", ".b"} the ".a" lines come before the ".b" lines. If no file matches any
	// suffix, no output file remains.
	ArrayList<File> inputFiles = new ArrayList<File>();
	removeOutputFileIfExists(outputFile);
	for (String str : suffixes) {
	    generateListOfAllFilesInADirectory(str, directory, inputFiles);
	}
	if (inputFiles.size() > 0) {
	    concatenate(inputFiles.toArray(new File[inputFiles.size()]), outputFile);
	}
    }

    /**
     * Filters a list of files to find all list files with a certain suffix.
     */
    class FileSuffixFilter implements FilenameFilter {

	private String fileNameSuffix;

	public FileSuffixFilter(String fileNameSuffix) {
	    this.fileNameSuffix = fileNameSuffix;
	}

	@Override
	public boolean accept(File dir, String name) {
	    // The match is case-sensitive and checks the bare file name, not the directory.
	    if (name.endsWith(fileNameSuffix)) {
		return true;
	    }
	    return false;
	}
    }
}
