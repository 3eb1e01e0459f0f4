package com.lorlevik.windchill.install.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.log4j.Logger;

public class UnixCommand {

	static final Logger log = Logger.getLogger(UnixCommand.class);

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private String[] command;

	public UnixCommand(String[] command){
		this.command = command;
	}

	/**
	 *
	 * @return the output of the UnixCommand.
	 */
	protected String executeUnixCommand(){
		String output = "";
		try {
			Process p = execProcess();

			InputStream stdin = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			// Only standard output is read. The result stays "" if any step fails, since it is
			// assigned only after the whole stream is read.
			output = readOutput(isr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private String readOutput(Reader isr) throws IOException{
		StringBuffer outBuffer = new StringBuffer();
		String line = null;
		BufferedReader br = new BufferedReader(isr);
		while ((line = br.readLine()) != null ) {
			outBuffer.append(line);
			// Every line, the last included, gets the platform line separator appended.
			outBuffer.append(LINE_SEPARATOR);
		}
		br.close();
		return outBuffer.toString();
	}

	/**
	 * Protected so a subclass can supply its own Process.
	 */
	protected Process execProcess() throws Exception{
		return Runtime.getRuntime().exec(command);
	}


}
