/*
 * Ant task that writes one generated Java source file, which DAOGenerator builds from an endpoint
 * and a SOAP class name. Ant passes the build-file attributes to the setters. execute then checks
 * that each setting is present, configures the generator with the class and package names, and
 * writes its output to <filesystem>/<package path>/<class>.java. Any failure along the way is
 * reported as a BuildException.
 */
package com.lorvitec.connector.dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class AntDAOGenerator extends Task
{
	/**
	 * Only setting with a default, so it is the only attribute a build file may leave out.
	 */
	private String endPoint = "http://localhost/Windchill/servlet/RPC";
	private String soapClass = null;
	private File fileSystem = null;
	private String packge = null;
	private String cls = null;


	public void setEndpoint(String ep)
	{
		endPoint = ep;
	}

	public void setSoapclass(String sc)
	{
		soapClass = sc;
	}

	public void setFilesystem(File fs)
	{
		fileSystem = fs;
	}

	public void setPackage(String p)
	{
		packge = p;
	}

	public void setClass(String c)
	{
		cls = c;
	}

	public void execute() throws BuildException
	{
		if (soapClass == null)
			throw new BuildException("soapClass is required");
		if (fileSystem == null)
			throw new BuildException("fileSystem is required");
		if (endPoint == null)
			throw new BuildException("endPoint is required");
		if (packge == null)
			throw new BuildException("package is required");
		if (cls == null)
			throw new BuildException("class is required");
		try
		{
			DAOGenerator generator = new DAOGenerator(endPoint,  soapClass);
			generator.setClassName(cls);
			generator.setPackageName(packge);


			// Package dots become directory levels, so package a.b.c under dir out gives
			// out/a/b/c. mkdirs also creates any missing parent directories.
			File dirLocation = new File(fileSystem, packge.replace('.', File.separatorChar));
			if (!dirLocation.exists())
				dirLocation.mkdirs();

			File fileLocation = new File(dirLocation, cls + ".java");
			// An existing file of the same name is overwritten.
			FileOutputStream fos = new FileOutputStream(fileLocation);
			try
			{
				PrintWriter pw = new PrintWriter(fos);
				generator.generateCode(pw);
				pw.flush();
				// PrintWriter swallows IOExceptions, so checkError after the flush is the only
				// point where a failed write shows up.
				if (pw.checkError())
					throw new BuildException("could not write " + fileLocation);
			}
			finally
			{
				// Runs even when code generation throws, so the file handle is always released.
				fos.close();
			}
		}
		catch(Exception e)
		{
			// Every exception is rewrapped, including the BuildException thrown above, and only
			// its localized message is kept.
			throw new BuildException(e.getLocalizedMessage());
		}
	}
}
