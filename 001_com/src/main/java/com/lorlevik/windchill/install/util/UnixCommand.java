/*
 * Runs one external command, given as an argument array, and returns its standard output as text,
 * with each line ending in the platform line separator. A background daemon thread drains standard
 * error while the calling thread reads standard output, so the child cannot stall on a full pipe.
 * Afterwards all three process streams are closed and the process is destroyed. Subclasses may
 * override execProcess to start the process another way.
 */
package com.lorlevik.windchill.install.util;

import java.io.BufferedReader;
import java.io.Closeable;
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
		Process p = null;
		try {
			p = execProcess();
			// Started before standard output is read, so a child that writes heavily to standard
			// error cannot block.
			drainStream(p.getErrorStream());

			InputStream stdin = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(stdin);
			// Only standard output is kept; standard error is read and discarded. The result stays ""
			// if any step fails, since it is assigned only after the whole stream is read.
			output = readOutput(isr);
			// Reached only after standard output hits end of stream; the exit status plays no part
			// in the returned text.
			p.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				closeQuietly(p.getInputStream());
				closeQuietly(p.getErrorStream());
				closeQuietly(p.getOutputStream());
				p.destroy();
			}
		}
		return output;
	}

	private String readOutput(Reader isr) throws IOException{
		StringBuffer outBuffer = new StringBuffer();
		String line = null;
		BufferedReader br = new BufferedReader(isr);
		try {
			while ((line = br.readLine()) != null ) {
				outBuffer.append(line);
				outBuffer.append(LINE_SEPARATOR);
			}
		} finally {
			br.close();
		}
		return outBuffer.toString();
	}

	private static void drainStream(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while (in.read(buf) != -1) {
						// discard
					}
				} catch (IOException e) {
					// stream closed
				} finally {
					closeQuietly(in);
				}
			}
		};
		// Marked daemon so a drain thread still blocked on a read cannot keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}

	protected Process execProcess() throws Exception{
		return Runtime.getRuntime().exec(command);
	}


}
