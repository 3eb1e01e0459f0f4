/*
 * Reads a text file into memory line by line, maps each line through outputEntry, and writes every
 * line back in the same order to the output file. readInput, outputEntries and writeOutputFile run
 * in strict sequence inside removeDiff(File, File). The class keeps no fields.
 */
package com.lorlevik.windchill.install.tpatch.ant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Removes the suffix "diff" from the .jardiff, .ptcdardiff and .ptctardiff entries of a ccsincludes file.
 */
public class CcsIncludesCleanup {

	/**
	 * Creates any missing parent folders and then deletes and recreates the file, so writing
	 * always starts from an empty file.
	 */
	private void createNewOutputFile(File file) throws IOException {
		File parentFile = file.getParentFile();
		if (parentFile != null) {
			parentFile.mkdirs();
		}
		file.delete();
		file.createNewFile();
	}
	
	protected void writeOutputFile(File file, ArrayList<String> list) throws IOException {
		createNewOutputFile(file);
		Iterator<String> i = list.iterator();		
		 BufferedWriter out= null;	
		 // FileWriter uses the platform's default charset, and newLine writes the platform's line
		 // separator, so the output's line endings follow the running system, not the input.
		 out = new BufferedWriter(new FileWriter(file));
		 try
		 {
			while(i.hasNext()){
				String line = i.next();
				out.write(line);
				out.newLine();
			}
		 }
	 	 finally
		 {                       
			 if(out != null)
		     {                     
		    	 out.close();            
		     }
		 }
	}
	
	protected String removeDiff(String entry) {
		// Cuts the last four characters, so "lib/a.jardiff" becomes "lib/a.jar". It is called only
		// after cleanInputEntry has matched one of the suffixes, so the string always has at least
		// four characters.
		return entry.substring(0, entry.length() - "diff".length());
	}
	
	protected boolean cleanInputEntry(String entry) {
		boolean result = false;
		// The match is case-sensitive, so a line such as "x.JARDIFF" is written out unchanged.
		if (entry.endsWith(".jardiff") ||
			entry.endsWith(".ptcdardiff") ||
			entry.endsWith(".ptctardiff")) {
			result = true;
		} 
		return result;
	}
	
	protected String outputEntry(String entry) {
		String result = entry;
		if (cleanInputEntry(entry)) {
			result = removeDiff(entry);
		} 
		return result;
	}
	
	/**
	 * Returns a new list with the same size and order as the input; lines that match no suffix are
	 * copied unchanged.
	 */
	protected ArrayList<String> outputEntries(ArrayList<String> list) {
		ArrayList<String> result = new ArrayList<String>();
		Iterator<String> i = list.iterator();
		while (i.hasNext()) {
			String entry = i.next();
			entry = outputEntry(entry);
			result.add(entry);
		}
		return result;
	}
	
	/**
	 * A null file gives an empty list, and then an empty output file is written. readLine removes
	 * each line terminator, and writeOutputFile adds the terminators back.
	 */
	protected ArrayList<String> readInput(File file) throws IOException {
		ArrayList<String> result = new ArrayList<String>();
		BufferedReader input = null;
		if (file != null)
		{
			try {
				input = new BufferedReader(new FileReader(file));
				String inputLine;
				while ((inputLine = input.readLine())!= null)
				{
					result.add(inputLine);			
				}      
			}
			finally
			{
				if (input != null)
				{
					input.close();
				}
			}	     
		}
		return result;
	}
	
	/**
	 * The input is read fully and closed before the output file is deleted and rewritten, so the
	 * same file can be passed as both input and output.
	 */
	public void removeDiff(File inputFile, File outputFile) throws IOException {
		ArrayList<String> list = readInput(inputFile);
		ArrayList<String> outputEntries = outputEntries(list);
		writeOutputFile(outputFile, outputEntries);
	}
}
