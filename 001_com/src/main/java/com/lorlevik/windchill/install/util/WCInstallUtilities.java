/*
 * Supports an installer with helpers for date text, stack-trace text, OS-family codes, reading an
 * installed product's build id, running an external command, building HTML for Swing panes and
 * dialogs, choosing the SAX parser and building a resource class loader. findInstalledId builds on
 * findInstalledIdWithBuildNumber, which loads a version class through an isolated URLClassLoader
 * and falls back to a second method with extra jars. The HTML pane and dialog helpers all start
 * from createHtmlDocFor, which derives CSS from a component's font. The class keeps no state apart
 * from its logger, so its methods can be called in any order.
 */
package com.lorlevik.windchill.install.util;

import com.lorlevik.windchill.install.framework.VariableAccess;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

public class WCInstallUtilities {
	/**
	 * Shared logger; within this class only getClassLoader writes to it.
	 */
	static final Logger log = Logger.getLogger(WCInstallUtilities.class);

	public static String getDateString(Locale iLocale)
	{
		Date	theDate = new Date();
		StringBuffer		theDateString= new StringBuffer(56);

		// Date and time both use LONG style in the given locale, so the wording and field order
		// vary by locale; the buffer only wraps that single formatted string.
		theDateString.append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, iLocale).format(theDate));

		return theDateString.toString();
	}

	public static String formatException(Throwable e)
	{
		StringWriter writer = new StringWriter();

		// The full trace, including any cause chain, is written into the in-memory writer and
		// returned as one multi-line string.
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	@Deprecated
	public static int getOperatingSystemFamily() {

		int result;
		// Both sides of each comparison are upper-cased, so case is ignored but the whole name
		// must match: "linux" yields 1005, while any Windows name not listed, such as "Windows 7",
		// yields -1.
		String osName = System.getProperty("os.name").toUpperCase();

		if (osName.equals("Windows 2000".toUpperCase()) ||
			osName.equals("Windows NT".toUpperCase()) ||
			osName.equals("Windows 2003".toUpperCase()) ||
			osName.equals("Windows XP".toUpperCase()))
			
			result = 1001;
		else  if (osName.equals("AIX".toUpperCase()))
			result = 1003;
		else  if (osName.equals("HP-UX".toUpperCase()))
			result = 1004;
		else  if (osName.equals("Linux".toUpperCase()))
			result = 1005;
		else  if (osName.equals("SunOS".toUpperCase()))
			result = 1002;
		else
			result = -1;

		return (result);
	}

	/**
	 * Returns the version string of the install under wcHomeDir by loading its version class in a
	 * separate loader and calling a static method reflectively; the result is null if the method
	 * that is finally called returns null.
	 */
	public static String findInstalledIdWithBuildNumber(String wcHomeDir) throws Exception {
        String theBuildId = null;
        try {
         // get commonjar file
        	 File fromCodeBase = new File(wcHomeDir, "codebase");
        	 File fromCommonCore = new File(wcHomeDir, "lib" + File.separator +
        			                             "CommonCore.jar");

        	 // get URLs for those files
        	 URL codeURL = null;
        	 URL coreURL = null;

        	 try {
        		 // getCanonicalFile resolves relative parts first; any failure is swallowed and
        		 // leaves this URL null.
        		 codeURL = fromCodeBase.getCanonicalFile().toURL();
        	 }
        	 catch (Exception e) {}

        	 try {
        		 coreURL = fromCommonCore.getCanonicalFile().toURL();
        	 }
        	 catch (Exception e) {}

        	 // The loader's parent is null, so classes come only from the codebase directory,
        	 // CommonCore.jar and the bootstrap classes, not from the installer's own classpath.
        	 URL[] urls = {codeURL, coreURL};
        	 // instantiate the class loader with those URLS
        	 URLClassLoader theLoader =
        		 new URLClassLoader(urls, null);


            // load the class
            try {
            Class theClass = theLoader.loadClass( "wt.util.version.WindchillVersion");
            // find the static method
            Method theMethod = theClass.getMethod("getVersionString", new Class[] {});

            // run the method (static, so the receiver is ignored)
            theBuildId = (String)theMethod.invoke(theClass, new Object[] {});
            }
            finally {
                // Closing in finally releases the files opened by the loader whether or not the
                // call succeeded; an IOException from close is caught below and reported as a
                // failure.
                theLoader.close();
            }

        }
        catch (NoSuchMethodException e) {
        }
        catch (Exception e) {
            // Only a missing getVersionString is tolerated, by the empty catch above, and leads to
            // the fallback; any other problem, such as the class not being found, aborts the
            // lookup here with the cause attached.
            throw new Exception("Failed to find installed Version.", e);
        }

        // Fall back when getVersionString is missing or returned null.
        if (theBuildId == null) {
            try {
           	 // get commonjar file
           	 File fromCodeBase = new File(wcHomeDir, "codebase");
           	 File fromCommonCore = new File(wcHomeDir, "lib" + File.separator +
           			                             "CommonCore.jar");
           	 File xercesJar = new File(wcHomeDir, "lib" + File.separator +
                    "xerces.jar");
           	 File xalanJar = new File(wcHomeDir, "lib" + File.separator +
                    "xalan.jar");

           	 URL codeURL = null;
           	 URL coreURL = null;          	 
           	 URL xercesURL = null;
           	 URL xalanURL = null;      	 
           	 
           	 try {
        		 codeURL = fromCodeBase.getCanonicalFile().toURL();
        	 }
        	 catch (Exception e) {}

           	 try {
        		 coreURL = fromCommonCore.getCanonicalFile().toURL();
           	 }
           	 catch (Exception e) {}
        	 
           	 try {
        		 xercesURL = xercesJar.getCanonicalFile().toURL();
           	 }
           	 catch (Exception e) {}
        	 
        	 try {
        		 xalanURL = xalanJar.getCanonicalFile().toURL();
           	 }
           	 catch (Exception e) {}

        	 // The fallback loader also carries the Xerces and Xalan jars and calls
        	 // getInstalledAssemblyReleaseIdsAsString; here a missing method is wrapped and thrown
        	 // rather than ignored.
        	 URL[] urls = {codeURL, coreURL, xercesURL, xalanURL};
        	 // instantiate the class loader with those URLS
        	 URLClassLoader theLoader =
        		 new URLClassLoader(urls, null);
        	 

                // load the class
                try {
                Class theClass = theLoader.loadClass( "wt.util.version.WindchillVersion");
                // find the static method
                Method theMethod = theClass.getMethod("getInstalledAssemblyReleaseIdsAsString", new Class[] {});

                // run the method (static, so the receiver is ignored)
                theBuildId = (String)theMethod.invoke(theClass, new Object[] {});
                }
                finally {
                    theLoader.close();
                }
            }
            catch (Exception e) {
                throw new Exception("Failed to find installed Version.", e);
            }
        }

        return theBuildId;
    }

	public static String findInstalledId(String wcHomeDir) throws Exception {
        // Strip the trailing build number from the full id.
        String theFullBuildId = findInstalledIdWithBuildNumber(wcHomeDir);
        String theBuildId = null;

        if (theFullBuildId != null) {
            try {
                // Cuts at the last dot: "1.2.3" gives "1.2". An id without a dot makes lastIndexOf
                // return -1, substring throws, and the failure is rethrown with the id in its
                // message but without the original cause.
                theBuildId = theFullBuildId.substring(0,theFullBuildId.lastIndexOf('.'));
            }
            catch (Exception e) {
                throw new Exception("Exception "+e+" dealing with: "+theFullBuildId);
            }
        }

        return theBuildId;
    }

    public static void executeSystemCommand( String iCommand, File iDir ) throws Exception {
		// The single-string form of exec splits the command on whitespace, so an argument
		// containing spaces cannot be passed through it; the null environment means the child
		// inherits this process's environment.
		Process proc = Runtime.getRuntime().exec( iCommand, null, iDir );

		// Closing stdin gives the child end-of-file at once instead of leaving it waiting for
		// input.
		proc.getOutputStream().close();
		final InputStream errStream = proc.getErrorStream();
		// Stderr is drained on its own thread while stdout is drained on this one, so neither pipe
		// can fill and stall the child; all output is discarded.
		Thread errDrain = new Thread() {
			public void run() {
				drainStream(errStream);
			}
		};
		errDrain.start();
		drainStream(proc.getInputStream());
		// Waits for the child and then for the stderr thread, so the method returns only after
		// both streams were read; the exit value is not examined and a nonzero one raises nothing.
		proc.waitFor();
		errDrain.join();
	}

	private static void drainStream(InputStream in) {
		// Reads and discards bytes until end of stream and then closes it; a read error just ends
		// the drain silently.
		byte[] buf = new byte[4096];
		try {
			try {
				while (in.read(buf) != -1) {
				}
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
		}
	}
	
	/**
	 * Same document, but the body tag gets no width attribute.
	 */
	public static String createHtmlDocFor(Component component, String body) {
		return createHtmlDocFor(component, body, null);
	}

	public static JEditorPane createHtmlEditorPaneFor(Component component, String body, int width) {
		// The width goes into the body tag and also sets the pane's minimum width and its maximum
		// width, with height capped at 15000 pixels.
		String html = createHtmlDocFor(component, body, new Integer(width));
		JEditorPane pane = new JEditorPane();

		pane.setContentType("text/html; charset=UTF-8");
		pane.setMinimumSize(new Dimension(width, 0));
		pane.setMaximumSize(new Dimension(width, 15000));
		pane.setText(html);
		return pane;
	}

	public static String createHtmlDocFor(Component component, String body, Integer width) {
		// The body text is appended as-is, so it must already be HTML markup; characters such as <
		// are not escaped.
		StringBuffer buff = new StringBuffer("<html><head><title></title>").append("<style type=\"text/css\"><!-- ");

		// CSS sizes follow the component's font: with a 12 point font, body text is 12pt and list
		// items 11pt. The component and its font must be non-null.
		buff.append("body { ").append("font-size: ").append(component.getFont().getSize()).append("pt; ").append(
				"margin: 0px; ").append("font-family: ").append(component.getFont().getFamily()).append(";").append(
				"} ");
		buff.append("p { margin: 2px 0px 2px 0px; } ");
		buff.append("ul { margin-left: 20px; padding-left: 0px; } ");
		buff.append("li { font-size: ").append(component.getFont().getSize() - 1).append("pt; margin-left: 0px;} ");
		buff.append("pre { font-family: Courier } ");
		buff.append("h1, h2, h3, h4 { font-weight: bold; margin: 2px 0px 2px 0px } ");
		buff.append("h1 { font-size: 110%; } ");
		buff.append("h2, h3, h4 { font-size: 100%; } ");
		buff.append(" --></style></head>");
		if (width != null) {
			buff.append("<body width=\"").append(width.intValue()).append("\">");
		}
		else
			buff.append("<body>");
		buff.append(body).append("</body></html>");
		return buff.toString();
	}


	public static void showOptionPane(Component component, String message, String title, int flags) {

		// The message goes through createHtmlDocFor, so it is interpreted as HTML.
		String html = createHtmlDocFor(new JLabel(), message); // use *JLabel* as simple proxy for the default font
		JEditorPane pane = new JEditorPane();

		pane.setFont(new JLabel().getFont());
		pane.setEditable(false);
		pane.setContentType("text/html");
		pane.setText(html);
		// Non-opaque so the dialog background shows through, as behind a plain label.
		pane.setOpaque(false);

		Dimension prefSize = pane.getPreferredSize();

		pane.setMaximumSize(new Dimension(600, prefSize.height * 20));

		prefSize = pane.getPreferredSize();

		// A preferred width over 600 is clamped to 600 while the preferred height is kept.
		if (prefSize.width > 600) {
			prefSize.width = 600;
			pane.setPreferredSize(prefSize);
		}

		// flags is passed as the message type here and again to showMessageDialog. This first
		// dialog only lays the pane out so it has a real size and text positions; it is disposed
		// before the real dialog is shown.
		JOptionPane ndlgPrepare = new JOptionPane(pane, flags);
		JDialog dlgPrepare = ndlgPrepare.createDialog(component, title);

		dlgPrepare.layout();

		JScrollPane scrollPane = new JScrollPane(pane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		scrollPane.setBorder(null);
		try {
			Dimension size = pane.getSize();
			// The view rectangle of the last character marks where the text ends, so y plus height
			// is the content height. For example, a pane 700 wide whose text ends at 800 gives a
			// scroll pane of 640 by 540: min(700,600)+40 by min(800,500)+40.
			Rectangle rect2 = pane.modelToView(pane.getDocument().getEndPosition().getOffset() - 1);
			int newHeight = Math.min(500, rect2.y + rect2.height);

			size = new Dimension(Math.min(size.width, 600) + 40, Math.min(newHeight, 500) + 40);
			scrollPane.setSize(size);
			scrollPane.setMinimumSize(size);
			scrollPane.setPreferredSize(size);
			scrollPane.setMaximumSize(size);
			scrollPane.invalidate();
		}
		catch (BadLocationException e) {
			// If the offset is rejected, the scroll pane keeps its default sizing and the dialog
			// is still shown.
			e.printStackTrace();
		}

		dlgPrepare.dispose();

		// The pane is now shown inside the scroll pane, whose fixed size bounds the visible area
		// and adds scrollbars when the text is larger.
		JOptionPane.showMessageDialog(component, scrollPane, title, flags);
	}

	/**
	 * Set the SAX parser implementation to Xerces.
	 */
	public static void setParser() throws Exception {
		try {
			// Loading the JDK-internal factory only checks that it exists; the system property
			// then applies to every later SAXParserFactory.newInstance call in this JVM.
			Class.forName("com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
			System.setProperty("javax.xml.parsers.SAXParserFactory",
						"com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		}
		catch (ClassNotFoundException cnfe) {
			// The Apache Xerces name is set without checking that this class can be loaded.
			System.setProperty("javax.xml.parsers.SAXParserFactory",
					"org.apache.xerces.jaxp.SAXParserFactoryImpl");
		}
	}

	/**
	 * Get a class loader over the installer data directory and its localization jar.
	 */
	public static ClassLoader getClassLoader(VariableAccess access) {
		
		ClassLoader loader = null;
		String extractorDir = access.substituteVariable("$EXTRACTOR_DIR$");		
		String installerDataDir = access.getVariable("$WC.ifw.temp.installerDataDir$");
		
		Vector urls = new Vector();

		// Only whether $EXTRACTOR_DIR$ substitutes to a non-empty value is tested; the URLs
		// themselves come from the installer data directory variable.
		if (extractorDir != null && extractorDir.length() > 0) {		
			try {
			// A failed URL is logged and skipped, so the list ends up with zero, one or two
			// entries.
			urls.add(new File(installerDataDir).toURL());
			} catch (MalformedURLException e) {
				log.error("MalformedURLException encountered in com.lorlevik.windchill.install.framework.InstallAction.getClassLoader()!  bad path is: " + installerDataDir, e);
			}
			String resourceJarPath = installerDataDir + "/Installer_L10N.jar";
			try {
				urls.add(new File(resourceJarPath).toURL());
			} catch (MalformedURLException e) {
				log.error("MalformedURLException encountered in com.lorlevik.windchill.install.framework.InstallAction.getClassLoader()!  bad path is: " + resourceJarPath, e);
			}
		}

		if (urls.size() > 0) {
			// Parent-first delegation to the access object's class loader means the directory and
			// the L10N jar only supply classes or resources that loader does not find.
			loader = new URLClassLoader((URL[]) urls.toArray(new URL[]{}), access.getClass().getClassLoader());
		} else {
			// With no URLs no new loader is created and the access class's own loader is returned.
			loader = access.getClass().getClassLoader();
		}

		return loader;
	
	}

}
