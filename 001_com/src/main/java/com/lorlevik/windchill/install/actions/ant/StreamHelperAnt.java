package com.lorlevik.windchill.install.actions.ant;

import com.lorlevik.windchill.install.util.StreamHelper;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Stream reader used when building with ANT; flags "build failed" output.
 */
public class StreamHelperAnt extends StreamHelper
{ boolean buildFailed = false;
	/**
	 * @param logLocation
	 * @param is
	 */
	public StreamHelperAnt(String logLocation, InputStream is)
	{
		super(logLocation, is);
	}
	/**
	 * @param is
	 */
	public StreamHelperAnt(InputStream is)
	{
		super(is);
	}

	/* (non-Javadoc)
	 * @see com.lorlevik.windchill.install.util.StreamHelper#run()
	 */
	@Override
	public void run()
	{ try 
	  { BufferedReader br = new BufferedReader(new InputStreamReader(getInputStream()));
	    String line = null;
	    // With a log location the output is appended to that file and checked for failure.
	    // Both branches below can set buildFailed.
	    if(getLogLocation() != null)
	    { FileWriter fw = new FileWriter(getLogLocation(), true);
	      Date today = new Date(System.currentTimeMillis());
	      fw.write("************  Starting to log at " + today + "************\n");
		  while ((line = br.readLine()) != null)
		  { fw.flush();
		    fw.write(line + System.getProperty("line.separator"));
		    if(checkForFailure(line))buildFailed = true;
		  }
		  br.close();
		  fw.write("************ Ending log ************\n\n");
		  fw.flush();
		  fw.close();
	    }else
	    { while((line = br.readLine()) != null)
	      { System.out.println(line);
	        // Once set, buildFailed stays true for the rest of the stream, even if later lines
	        // contain no failure text.
	        if(checkForFailure(line))buildFailed = true;
	      }
	      br.close();
	    }
	  }
	  catch (Exception e)
	  { System.out.println("Problem reading stream... :" + e);
	    e.printStackTrace();
	  }
	}
	
	@Override
	public boolean checkForFailure(String line)
	{ int i = 0;
	  boolean containsFail = false;
	  // Lower-casing the line makes the match case-insensitive, so both "BUILD FAILED" and "Build
	  // Failed" count.
	  if(line.toLowerCase().contains("build failed"))containsFail = true;
	  return containsFail;
	}
	
	@Override
	public boolean getBuildFailed()
	{ return buildFailed;
	}
}
