package com.calrinor.wc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import wt.util.WTException;

/**
 * An option file: a properties file named by its path under the product home (wt.home), or
 * else a resource of the class path of the same name.
 */
public class ClassLoadUtil
{
	private final Properties properties = new Properties();

	public ClassLoadUtil(String location) throws WTException
	{
		File f = new File(System.getProperty("wt.home", System.getProperty("user.dir")), location);
		try (InputStream in = f.isFile() ? new FileInputStream(f) : ClassLoadUtil.class.getResourceAsStream(location.startsWith("/") ? location : "/" + location))
		{
			if (in == null)
			{
				throw new WTException("No option file " + location);
			}
			properties.load(in);
		}
		catch (IOException e)
		{
			throw new WTException(e);
		}
	}

	/** The keys of the file. */
	public List<String> getKeyList()
	{
		return new ArrayList<String>(properties.stringPropertyNames());
	}
}
