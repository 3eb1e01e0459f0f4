package com.lorlevik.windchill.install.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A helper class to query, add, and delete the registry keys
 */
public class RegistryHelper {
	// Get the logger for this class
	static final Logger log = Logger.getLogger(RegistryHelper.class);
	
	private static final int ERROR_RETURN = 1;
	
	private static final String REGQUERY_UTIL = "reg query ";
	private static final String REGADD_UTIL = "reg add ";
	private static final String REGDELETE_UTIL = "reg delete ";

	
	
	public static String getRegKeyValue(String key, String name) {
		String result = null;
		
		// /v limits the query to the named value of this key; subkeys are not searched. The first
		// line whose trimmed text is name followed by whitespace wins.
		String cmd = REGQUERY_UTIL + "\"" + key + "\" /v \"" + name + "\"";
		
		Process process = null;
		BufferedReader reader = null;
		try {
			log.debug("Executing '" + cmd + "'");
			process = Runtime.getRuntime().exec(cmd);
			StreamHelper errorStreamHelper = new StreamHelper(process.getErrorStream());
			Thread errorThread = errorStreamHelper.start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String lines;
			while ((lines = reader.readLine()) != null) {
				if (lines.trim().length() == 0) continue;
				if (!lines.trim().startsWith(name + " ") && !lines.trim().startsWith(name + "\t")) continue;
				result = lines.trim();
				break;
			}
			reader.close();
			process.waitFor();
			errorThread.join();
			
			if (result != null && result.trim().length() != 0) {
				result = result.substring(name.length()).trim();
				// skip the value type column and keep the data
			 	Matcher matcher = Pattern.compile("^\\S+\\s*(.*)").matcher(result);
			 	if (matcher.matches()) {
	                result = matcher.group(1);
			 	}
			}    
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (process != null) {
				try {
					process.getErrorStream().close();
				} catch (IOException e) {
				}
				process.destroy();
			}
        }
		log.debug("Registry Value for " + name + "='" + result + "'");
		return result;
	}

	public static int addRegKeyValueData(String key, String name, String value) throws IOException, InterruptedException {		
		// /f overwrites an existing value without prompting.
		String cmd = REGADD_UTIL + "\"" + key + "\" /v "+ "\"" + name + "\" "	+ "/d " + "\"" + value + "\"" +" /f"; 
		return exec(cmd);
	}
	
	public static int deleteRegKey(String key)  throws IOException, InterruptedException {		
		String cmd = REGDELETE_UTIL + "\"" + key + "\"";
		return exec(cmd);
	}

	private static int exec(String cmd) throws IOException, InterruptedException {
		log.debug("Executing '" + cmd + "'");
		Process process = Runtime.getRuntime().exec(cmd);
		
        // Both output streams are drained on their own threads so the child process cannot block
        // on a full pipe before waitFor returns.
        StreamHelper sysoutStreamHelper = new StreamHelper(process.getInputStream());
        StreamHelper syserrorStreamHelper = new StreamHelper(process.getErrorStream());
        
        Thread sysoutThread = sysoutStreamHelper.start();
        Thread syserrorThread = syserrorStreamHelper.start();
               
	    // The exit code of reg is returned as is; 0 means success.
	    int exitVal =  process.waitFor();
	    sysoutThread.join();
	    syserrorThread.join();
	    
        /*
         * A normal exit is still reported as failure when the error stream helper
         * has seen its fail string.
         */
	    if (exitVal == 0 && syserrorStreamHelper.getBuildFailed()){
	    	exitVal = ERROR_RETURN;
	    }
	    return exitVal;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		addRegKeyValueData("HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\sampleproduct", "DisplayVersion", "1.0.0.0");
	}		
}
