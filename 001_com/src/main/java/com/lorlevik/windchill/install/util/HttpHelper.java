package com.lorlevik.windchill.install.util;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

import java.util.Base64;

/*
 * Common classes for http protocol.
 *
 */

public abstract class HttpHelper
{
    static final Logger log = Logger.getLogger( HttpHelper.class );
	private static final boolean DEBUG = Global.DEBUG;
	
	protected static final int CLASS_ERRCODE = 9000;
	protected static final Class RESOURCE = utilResource.class;

    public static final String encoding = "UTF-8";

    private static Pattern URI_WITH_LOGIN_PATTERN =
    	Pattern.compile("^(https?\\://)([^\\@/]+)\\@(\\S+)$");

    /*
     * Initialize the Java environment for HTTPS support.
     *
     */
	public static void initHttps() throws Exception
    {
        // Use Sun's JSSE provider for SSL/TLS support
        System.setProperty
    		("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        Security.addProvider( (Provider)Class.forName
    		("com.sun.net.ssl.internal.ssl.Provider").newInstance() );
    }

    /*
     * Open URL Connection to the specified URI path.
     * Support optional prefix string with username:password@ for basic authentication.
     * Support http/https with/without basic setting.
     *
	 * @parm uri - IN : url path.
     *
     * @return URLConnection instance.
     *
     */
    public static URLConnection openConnection (String uri)
    	throws UtilsError, Exception
    {
		if (uri == null || uri.length() == 0)
			UtilsError.errorInvalidArgument (HttpHelper.class, "openConnection", 0);

    	String[] parsedUri = RegexHelper.parse
			( RegexHelper.newMatcher (URI_WITH_LOGIN_PATTERN, uri) );

		if (parsedUri == null)
		{
			return openConnection (uri, null, null);
		}

		String login = parsedUri[1];
		uri = parsedUri[0] + parsedUri[2];
		String username = null;
		String password = null;
		int pos = login.indexOf (':');
		if (pos < 0)
		{
			username = login;
		}
		else
		if (pos > 0)
		{
			username = login.substring (0, pos);
			if (pos < login.length()-1)
			{
				password = login.substring (pos+1);
			}
		}

		return openConnection (uri, username, password);
    }

    /*
     * Open URL Connection to the specified URI path with specs for username and password.
     * Support http/https (init https if it is https protocol).
     * Invoke connect().
     *
     * @parm uri - IN : url path.
     * @parm username - IN : username for basic authentication, could be null.
     * @parm password - IN : password for basic authentication, could be null.
     *
     * @return URLConnection instance.
     *
     */
    public static URLConnection openConnection (String uri, String username, String password)
    	throws UtilsError, Exception
    {
		if (uri == null || uri.length() == 0)
			UtilsError.errorInvalidArgument (HttpHelper.class, "openConnection", 0);

    	if (uri.toLowerCase().startsWith ("https://"))
		{
			try
			{
				initHttps();
			}
			catch (Throwable t)
			{
				throw new ConnectError (uri, "725", null, 500, t);
			}
		}

		URL url = null;
		try
		{
			url = new URL (uri);
		}
		catch (MalformedURLException ex)
		{
		    errorCantOpenURL (uri, ex, 0);
		}

		URLConnection connection = null;
		try
		{
			if (url.getProtocol().equalsIgnoreCase ("https"))
			{
				KeyManager[] km = null;
				TrustManager[] tm = null;

				SSLContext sslc = SSLContext.getInstance ("SSL");
				sslc.init (km, tm, new SecureRandom());

				SSLSocketFactory sslFactory = sslc.getSocketFactory();
				connection = url.openConnection();
				((HttpsURLConnection)connection).setSSLSocketFactory (sslFactory);
			}
			else
			{
				connection = url.openConnection();
			}

			if (connection instanceof HttpURLConnection)
			{
				((HttpURLConnection)connection).setRequestMethod ("GET");
				if (username != null && username.length() != 0)
				{
					String authString = username + ":" +
						(password == null ? "" : password);
					String authEncoded = Base64.getEncoder().
						encodeToString(authString.getBytes());
					((HttpURLConnection)connection).setRequestProperty
						("Authorization", "Basic " + authEncoded);
				}
				((HttpURLConnection)connection).setInstanceFollowRedirects (true);
				connection.connect();
				int statusCode = ((HttpURLConnection)connection).getResponseCode();
				if (statusCode >= 300)
				{
					String message = ((HttpURLConnection)connection).getResponseMessage();
					((HttpURLConnection)connection).disconnect();
					if (statusCode == 404)
						throw new ConnectError (uri, "726", null, 404, null);
					throw new ConnectError
						(uri, message, statusCode, null);
				}
			}
			else
			{
				connection.connect();
			}
		}
		catch (FileNotFoundException ex)
		{
			throw new ConnectError (uri, "726", null, 404, ex);
		}
		catch (ConnectException ex)
		{
			throw new ConnectError (uri, "726", null, 404, ex);
		}
		catch (IOException ex)
		{
			String reason = null;
			int statusCode = 999;
			if (connection != null && connection instanceof HttpURLConnection)
			{
				try
				{
					statusCode = ((HttpURLConnection)connection).getResponseCode();
					if (statusCode >= 200)
						reason = ((HttpURLConnection)connection).getResponseMessage();
				}
				catch (Throwable t)
				{
				}
			}
			if (reason == null)
				reason = ex.getLocalizedMessage();
			throw new ConnectError (uri, reason, statusCode, ex);
		}
		catch (ConnectError ce)
		{
			throw ce;
		}
		catch (Throwable t)
		{
			throw new ConnectError (uri, 500, t);
		}

		return connection;
    }

    /*
     * Open InputStream from a previously opened connection.
     *
     * @parm connection - IN : URLConnection instance.
     *
     * @return InputStream instance.
     *
     */
    public static InputStream openInputStream (URLConnection connection)
    	throws UtilsError
    {
		try
		{
			return connection.getInputStream();
		}
		catch (FileNotFoundException ex)
		{
			throw new ConnectError (connection.getURL().toString(), "726", null, 404, ex);
		}
		catch (ConnectException ex)
		{
			throw new ConnectError (connection.getURL().toString(), "726", null, 404, ex);
		}
		catch (IOException ex)
		{
			String reason = null;
			int statusCode = 999;
			if (connection != null && connection instanceof HttpURLConnection)
			{
				try
				{
					statusCode = ((HttpURLConnection)connection).getResponseCode();
					if (statusCode >= 300)
						reason = ((HttpURLConnection)connection).getResponseMessage();
					else
						statusCode = 999;
				}
				catch (Throwable t)
				{
				}
			}
			if (reason == null)
				reason = ex.getLocalizedMessage();
			throw new ConnectError (connection.getURL().toString(), reason, statusCode, ex);
		}
		catch (Throwable t)
		{
		    errorCantOpenURL (connection.getURL().toString(), t, 1);
		}
		return null;
    }

    /*
     * Open OutputStream from a previously opened connection.
     *
     * @parm connection - IN : URLConnection instance.
     *
     * @return OutputStream instance.
     *
     */
    public static OutputStream openOutputStream (URLConnection connection)
    	throws UtilsError
    {
		try
		{
			return connection.getOutputStream();
		}
		catch (IOException ex)
		{
			String reason = null;
			int statusCode = 999;
			if (connection != null && connection instanceof HttpURLConnection)
			{
				try
				{
					statusCode = ((HttpURLConnection)connection).getResponseCode();
					if (statusCode >= 300)
						reason = ((HttpURLConnection)connection).getResponseMessage();
					else
						statusCode = 999;
				}
				catch (Throwable t)
				{
				}
			}
			if (reason == null)
				reason = ex.getLocalizedMessage();
			throw new ConnectError (connection.getURL().toString(), reason, statusCode, ex);
		}
		catch (Throwable t)
		{
		    errorCantOpenURL (connection.getURL().toString(), t, 2);
		}
		return null;
    }

    /*
     * Open InputStream for either a file system path or a url path.
     * Open URL Connection and call openInputStream (urlConnection) for http protocol.
     *
     * @parm path - IN : url path or file system path.
     *
     * @return InputStream instance.
     *
     */
    public static InputStream openInputStream (String path)
    	throws UtilsError, Exception
    {
		InputStream is = null;

		if (path == null || path.length() == 0)
			UtilsError.errorInvalidArgument (HttpHelper.class, "openInputStream", 0);

		if (!isHttpPath (path))
		{
			File file = new File (path);
			try
			{
				is = new FileInputStream (file);
			}
			catch (Throwable t)
			{
				FileUtils.errorCantOpenFile (file, t, 9400);
			}
		}
		else
		{
		    URLConnection connection = openConnection (path);
		    if (connection == null)
		        errorCantOpenURL (connection.getURL().toString(), null, 3);
		    is = HttpHelper.openInputStream (connection);
		}
        return is;
    }

    /*
     * Download the connectionUrl path and save the attachment to localFile.
     *
     * @parm connectionUrl - IN : url path.
     * @parm localFile - IN : local file in absolute path.
     *
     * @return true-success; false-read error; else UtilsError.
     *
     */
    public static boolean download (String connectionUrl, File localFile, boolean suppressException)
    	throws UtilsError, Exception
    {
        return download (connectionUrl, localFile, null, suppressException);
    }

    /*
     * Download the connectionUrl path and save the attachment to localFile.
     *
     * @parm connectionUrl - IN : url path.
     * @parm localFile - IN : local file in absolute path.
     *
     * @return true-success; false-read error; else UtilsError.
     *
     */
    public static boolean download (String connectionUrl, File localFile, Event event, boolean suppressException)
    	throws UtilsError, Exception
    {
		FileUtils.makeDirectory (localFile.getParentFile());

		if (localFile.exists())
			FileUtils.deleteFile (localFile);
		InputStream is = null;
		URLConnection connection = null;

		if (isHttpPath (connectionUrl))
		{
		    try
		    {
		        connection = openConnection (connectionUrl);
		        if (connection == null)
		            return false;

		        is = HttpHelper.openInputStream (connection);
		        if (is == null)
		            return false;
		    }
		    catch (Throwable t)
			{
				if (suppressException)
			        return false;
				throw t;
			}
		}
		else
		{
			File file = new File (connectionUrl);
			if (!file.exists() && suppressException)
			    return false;
			try
			{
				is = new FileInputStream (file);
			}
			catch (Throwable t)
			{
				FileUtils.errorCantOpenFile (file, t, 9401);
			    return false;
			}
		}

		try
		{
			FileUtils.copyStreamToFile (is, localFile, event, false);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Throwable ignore)
				{
				}
				is = null;
			}
			if (connection != null && connection instanceof HttpURLConnection)
			{
				try
				{
					((HttpURLConnection)connection).disconnect();
				}
				catch (Throwable ignore)
				{
				}
				connection = null;
			}
		}
		return true;
    }

    /*
     * Download the connectionUrl path and unzip the attachment to localDirectory.
     *
     * @parm connectionUrl - IN : url path.
     * @parm localDirectory - IN : local directory in absolute path.
     *
     * @return nothing; else UtilsError.
     *
     */
    public static void downloadAndUnzip (String connectionUrl, File localDirectory)
    	throws UtilsError, Exception
    {
        downloadAndUnzip (connectionUrl, localDirectory, null, null);
    }

    /*
     * Download the connectionUrl path and unzip the attachment to localDirectory.
     *
     * @parm connectionUrl - IN : url path.
     * @parm localDirectory - IN : local directory in absolute path.
     *
     * @return nothing; else UtilsError.
     *
     */
    public static void downloadAndUnzip (String connectionUrl, File localDirectory,
    	FileUtils.UnzipFileFilter filter)
    	throws UtilsError, Exception
    {
        downloadAndUnzip (connectionUrl, localDirectory, filter, null);
    }

    /*
     * Download the connectionUrl path and unzip the attachment to localDirectory.
     *
     * @parm connectionUrl - IN : url path.
     * @parm localDirectory - IN : local directory in absolute path.
     *
     * @return nothing; else UtilsError.
     *
     */
    public static void downloadAndUnzip (String connectionUrl, File localDirectory,
    	FileUtils.UnzipFileFilter filter, Event event)
    	throws UtilsError, Exception
    {
	    InputStream is = openInputStream (connectionUrl);
	    if (is == null)
	        errorCantOpenURL (connectionUrl, null, 4);

		try
		{
	        FileUtils.unzipStream (is, localDirectory, filter, event, true);
		}
		catch (UtilsError ue)
		{
		    throw ue;
		}
		catch (Throwable t)
		{
		    throw new UtilsError (RESOURCE, "24",
		        new Object[]{connectionUrl}, t,	CLASS_ERRCODE+240);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Throwable ignore)
				{
				}
				is = null;
			}
		}
    }

    /*
     * Check whether the input path is http protocol or not.
     *
     * @parm path - IN : path.
     *
     * @return true - it is a http based path; false - it is not a http based path.
     *
     */
    public static boolean isHttpPath (String path)
    {
        if (path == null || path.length() < 7)
            return false;
        int pos = path.indexOf(':');
        if (pos < 4 || pos > 5)
            return false;
        if (path.charAt(0)!='h' || path.charAt(1)!='t'
        	|| path.charAt(2)!='t' || path.charAt(3)!='p')
            return false;

        return pos==4 || path.charAt(4)=='s';
    }

	/*
     * Add final slash in the end of path string based on the current OS type.
     * For standard url path (http://, ftp://) using "/".
     * For Windows file system path using "\".
     * For new Unix file system path using "/".
     *
	 * @parm path - IN: path string.
     *
     * @return Path string ending with slash based on current OS type.
     * For Windows, ended with "\"; for Unix, ended with "/".
     *
	 */
	public static String provideLastSlash (String path)
	{
		if (path == null)
			return null;

		path = path.trim();
		if (path.length() == 0)
			return null;

		char startingChar = path.charAt (path.length()-1);

		if (Global.isWindows)
		{
			if (startingChar != '/' && startingChar != '\\')
			{
				if (path.startsWith ("http:") || path.startsWith ("https:")
					|| path.startsWith ("ftp:") || path.indexOf('/') >= 0)
					path += '/';
				else
					path += '\\';
			}
		}
		else
		{
			if (startingChar != '/')
			{
				path += '/';
			}
		}
		return path;
	}

	public static String urlEncode (String value)
	{
		if (value == null || value.length() == 0)
			return "";
		try
		{
			return URLEncoder.encode (value, encoding);
		}
		catch (UnsupportedEncodingException e)
		{
		    if (DEBUG)
		        e.printStackTrace (System.err);
		}
		return null;
	}

	public static String urlDecode (String value)
	{
		if (value == null || value.length() == 0)
			return "";
		try
		{
			return URLDecoder.decode (value, encoding);
		}
		catch (UnsupportedEncodingException e)
		{
		    if (DEBUG)
		        e.printStackTrace (System.err);
		}
		return null;
	}

	/**
	 * html format for one line
	 */
    public static String htmlEncodeLine (String value)
    {
		if (value == null || value.length() == 0)
			return value;
	    int termlen = value.length();
	    StringBuffer termbuf = new StringBuffer (termlen);
	    htmlEncodeToBuffer (value, termbuf);
	    return termbuf.toString();
    }

	/**
	 * html format for <pre> section
	 */
    public static void htmlPreEncodeToBuffer (String value, StringBuffer buf)
    {
		if (value == null || value.length() == 0)
			return;

		int len = value.length();
		for (int i=0; i<len; i++)
		{
			char c = value.charAt (i);
			switch (c)
			{
				case '&':
					buf.append ("&amp;");
					break;
				case '<':
					buf.append ("&lt;");
					break;
				case '>':
					buf.append ("&gt;");
					break;
				default:
					buf.append (c);
			}
		}
	}

	/**
	 * html format
	 * Replace '\n' as <br> per line, and use nbsp for space in line head.
	 */
    public static void htmlEncodeToBuffer (String value, StringBuffer buf)
    {
		if (value == null || value.length() == 0)
			return;

		boolean stopAtFirstNonSpace = true;
		int len = value.length();
		for (int i=0; i<len; i++)
		{
			boolean bLeading = stopAtFirstNonSpace;
			stopAtFirstNonSpace = false;
			char c = value.charAt (i);
			switch (c)
			{
				case '&':
					buf.append ("&amp;");
					break;
				case '<':
					buf.append ("&lt;");
					break;
				case '>':
					buf.append ("&gt;");
					break;
				case '\n':
					buf.append ("<br>\n");
					stopAtFirstNonSpace = true;
					break;
				case ' ':
					//&nbsp; HTML non breaking space
					if (bLeading)
					{
						buf.append ("&nbsp;");
						stopAtFirstNonSpace = true;
					}
					else
					{
						buf.append (c);
					}
					break;
				case '\t':
					//&nbsp; HTML non breaking space (assume 4 spaces for a tab)
					if (bLeading)
					{
						buf.append ("&nbsp;&nbsp;&nbsp;&nbsp;");
						stopAtFirstNonSpace = true;
					}
					else
					{
						buf.append (c);
					}
					break;
				default:
					buf.append (c);
			}
		}
	}

	public static String getEffectivePath (String basePath, String relativePath)
	{
	    if (relativePath == null || relativePath.length() == 0)
	        return basePath;

	    int lastSlash = basePath.lastIndexOf ('/');
	    if (lastSlash > 0)
	    {
	        basePath = basePath.substring (0, lastSlash);
	        while (relativePath.startsWith ("../"))
	        {
	            lastSlash = basePath.lastIndexOf ('/');
	            if (lastSlash <= 0)
	                break;
	            basePath = basePath.substring (0, lastSlash);
		        relativePath = relativePath.substring (3);
	        }
	    }

	    return basePath + '/' + relativePath;
    }

    private static void errorCantOpenURL
    	(String pathUrl, Throwable t, int code)
    	throws UtilsError
    {
    	throw new UtilsError (RESOURCE,
    		"71",
	    	new Object[]{pathUrl}, t, CLASS_ERRCODE+710 +code);
    }


	public static class ConnectError extends UtilsError
	{
		public String uri;

		public int statusCode;

        public ConnectError (String uri, String errorKey,
            Object[] errorParam, int statusCode, Throwable t)
        {
            super("720",
                new Object[]{uri,
                     LocaleUtilities.localize(HttpHelper.RESOURCE, errorKey, errorParam),
                     Integer.toString(statusCode)},
                t, CLASS_ERRCODE+720);
            this.uri = uri;
            this.statusCode = statusCode;
        }

		public ConnectError (String uri, String errorMessage, int statusCode, Throwable t)
        {
            super("720",
                new Object[]{uri, errorMessage, Integer.toString(statusCode)},
                t, CLASS_ERRCODE+722);
            this.uri = uri;
            this.statusCode = statusCode;
        }

        public ConnectError (String uri, int statusCode, Throwable t)
        {
            super ("721",
            	new Object[]{uri, Integer.toString(statusCode)},
                t, CLASS_ERRCODE+721);
            this.uri = uri;
            this.statusCode = statusCode;
        }
	}

	/**
	 * Trust manager that accepts every certificate chain.
	 */
	public static class RelaxedX509TrustManager implements X509TrustManager
	{
        public void checkClientTrusted (X509Certificate[] chain, String authType)
        {
        }

        public boolean checkClientTrusted (X509Certificate[] chain)
        {
            return true;
        }

        public boolean isClientTrusted (X509Certificate[] chain)
        {
            return true;
        }

        public void checkServerTrusted (X509Certificate[] chain, String authType)
        {
        }

        public boolean isServerTrusted (X509Certificate[] chain)
        {
            return true;
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return null;
        }
	}
}
