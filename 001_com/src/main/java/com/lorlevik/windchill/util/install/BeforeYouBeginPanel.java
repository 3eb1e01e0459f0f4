/*
 * Builds an installer panel that shows a three-row table with the product's full name, support
 * release number and support date code, followed by an HTML fragment read from a locale-specific
 * "byb" resource. buildUI binds the locale class loader and sets the panel title. It then looks up
 * the installed assembly and aborts if there is none; on the first pass it also renames the frame
 * to the full product name. tryToGetBybFragment parses the HTML, strips its html and body tags,
 * and replaces the @DOCS_ROOT@ and @INSTALLER_DATA_ROOT@ placeholders with file URLs of the temp
 * directories. buildGui places the combined HTML in a read-only editor pane whose base is the
 * launch directory, and hyperlinkUpdate opens activated links and shows hovered URLs as tooltips.
 */
package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InitializeToTemp;
import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.util.WCInstallUtilities;
import com.lorlevik.windchill.instassm.InstalledAssembly;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.log4j.Logger;

import wt.util.WTContext;

/**
 * This InstallPanel shows the text in the byb fragment file.
 */

public class BeforeYouBeginPanel extends InstallPanel implements HyperlinkListener {
    static final Logger log = Logger.getLogger(BeforeYouBeginPanel.class);

    public static final String FULL_PRODUCT_NAME_VARNAME = VariableNaming.getWcVariableName("ifw.fullProductName");
    public static final String INSTALLER_TITLE_VARNAME = "INSTALLER_TITLE";
    public static final String INSTALLER_SHORT_TITLE_VARNAME = "INSTALLER_SHORT_TITLE";
    /**
     * Static, so it is shared by every instance in the JVM. When buildUI runs again, the title
     * swap is skipped; without the flag, the second pass would store the already replaced title as
     * the short title.
     */
    private static boolean TITLE_HAS_BEEN_RESET = false;
    /** Read when the text is built: the temp directories are set up only by setupUI. */
    private static String docsRootPath() {
        return "file:///" + InitializeToTemp.getTempDocsDir().replaceAll("\\\\", "/");
    }

    private static String installerDataRootPath() {
        return "file:///" + InitializeToTemp.getTempInstallerDataDir().replaceAll("\\\\", "/");
    }

    /**
     * Placeholders written inside the byb HTML. substituteVariables uses them as regex patterns,
     * where '@' has no special meaning and so matches literally.
     */
    public static final String DOCS_ROOT_VARIABLE_STRING = "@DOCS_ROOT@";
    public static final String INSTALLER_DATA_ROOT_VARIABLE_STRING = "@INSTALLER_DATA_ROOT@";

    /**
     * Constructed with this panel; buildUI uses it to find the installed assembly of the product
     * being installed.
     */
    private InstallationRegistryUtilities installRegUtility_ = new InstallationRegistryUtilities(this);

    /**
     * <code>setLocaleClassLoader</code>
     * <p>
     * Sets the ClassLoader of this InstallPanel in LocaleUtilities, through
     * reflection, so that locale specific resources are looked up with the
     * installer's ClassLoader.
     */
    private void setLocaleClassLoader() {
        try {
            // Any failure in the reflective lookup or call is caught as a Throwable and only
            // logged. The panel is still built, and LocaleUtilities keeps whatever class loader it
            // already had.
            Method setClassLoader = LocaleUtilities.class.getDeclaredMethod("setClassLoader", ClassLoader.class);
            ClassLoader cl = WCInstallUtilities.getClassLoader(this);
            // Static method, so the target object is ignored
            setClassLoader.invoke(LocaleUtilities.class, cl);
        } catch (Throwable t) {
            log.error("****BeforeYouBeginPanel:  Failed to set ClassLoader in com.lorlevik.windchill.util.LocaleUtilities!", t);
        }
    }

    @Override
    protected boolean isUiRebuildNeeded() {
        return (true);
    }

    @Override
    public void buildUI() {
        // Bind the generic resource classloader for class resource access
        setLocaleClassLoader();
        
        // The panel title comes from the localized resource key "13".
        setTitle(installResource.class, "13", null);

        try {
            // If no assembly is found, the installation aborts with code -1000 and message key
            // "19" (argument "install.ia"), and no GUI is built.
            InstalledAssembly ia = installRegUtility_.getInstalledAssemblyForCurrentProductFromWithinInstaller();
            if (ia == null) {
                abortInstallation(installResource.class, "19", new Object[] { "install.ia" }, -1000);
            } else {
                // Resolve the full product name variable
                setVariable(FULL_PRODUCT_NAME_VARNAME, substituteVariable("$" + FULL_PRODUCT_NAME_VARNAME + "$"));
                if (!TITLE_HAS_BEEN_RESET) {

                    // Set the installer title to the full product name
                    String ttl = MessageFormat.format("{0}", substituteVariable("$" + FULL_PRODUCT_NAME_VARNAME + "$"));
                    setFrameTitle(ttl);

                    // Keep the previous title as the short title
                    setVariable(INSTALLER_SHORT_TITLE_VARNAME, substituteVariable("$" + INSTALLER_TITLE_VARNAME + "$"));
                    setVariable(INSTALLER_TITLE_VARNAME, ttl);
                    TITLE_HAS_BEEN_RESET = true;
                }
                buildGui(ia);
            }
        } catch (Throwable t) {
            // Any failure while building, including a bad BYB_WIDTH number thrown from buildGui,
            // is logged and aborts the installation with code 2.
            log.error(t);
            abortInstallation(2);
        }
    }

    /**
     * Builds candidate names from most to least specific and returns the first one getResource
     * finds, or null. For locale de_CH with no variant, the order is byb_de_CH.html, byb_de.html,
     * byb.html. A variant is only tried when the country is not empty.
     */
    private URL getLocalizedResource(String stem, String ext) {
        Locale locale = getLocale();
        ArrayList candidateNames = new ArrayList(4);
        if ((locale.getCountry() != null) && !(locale.getCountry().equals(""))) {
            if (!(locale.getVariant() == null) && !(locale.getVariant().equals("")))

                candidateNames.add(stem + '_' + locale.getLanguage() + '_' + locale.getCountry() + '_' + locale.getVariant() + '.' + ext);
            candidateNames.add(stem + '_' + locale.getLanguage() + '_' + locale.getCountry() + '.' + ext);
        }
        candidateNames.add(stem + '_' + locale.getLanguage() + '.' + ext);
        candidateNames.add(stem + '.' + ext);

        for (Iterator it = candidateNames.iterator(); it.hasNext();) {
            String candidateName = (String) it.next();
            URL candidateURL = getResource(candidateName);
            if (candidateURL != null) {
                return (candidateURL);
            }
        }

        return (null);
    }

    /**
     * Returns null when the resource is missing, the body element is not found, or an IOException
     * or BadLocationException occurs. Returns an empty string when the body has no children.
     */
    private String tryToGetBybFragment() {
        String result = null;

        try {
            URL bybURL = getLocalizedResource("byb", "html");
            if (bybURL == null) {
                log.warn("No BYB HTML found.");
                return (null);
            } else {                
                InputStream urlStream = null;
                HTMLDocument htmlDocument = null;
                try {
                    // Happy path--no encoding problems
                    try {
                        HTMLEditorKit kit = new HTMLEditorKit();
                        htmlDocument = (HTMLDocument) kit.createDefaultDocument();
                        urlStream = bybURL.openConnection().getInputStream();
                        // The default kit throws ChangedCharSetException when the HTML declares a
                        // charset; the catch below then reparses the page.
                        kit.read(urlStream, htmlDocument, 0);
                    } finally {
                        if (urlStream != null) {
                            urlStream.close();
                            urlStream = null;
                        }
                    }
                } catch (ChangedCharSetException ex) {
                    log.info(ex);
                    // The document declares a charset; reparse with a parser that ignores the
                    // declared charset and decode the stream with that charset instead
                    HTMLEditorKit kit = new HTMLEditorKit() {
                        protected Parser getParser() {
                            return (new ParserDelegator() {
                                public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet) throws IOException {
                                    // Always disregard char set this path
                                    super.parse(r, cb, true);
                                }
                            });
                        }
                    };

                    htmlDocument = (HTMLDocument) kit.createDefaultDocument();

                    // Force decoding with the charset from the charset spec
                    String charSetToForce = null;
                    // Splits the spec on ';' and takes the value after '=' of the first token that
                    // starts with "charset". For "text/html; charset=UTF-8" this gives "UTF-8".
                    StringTokenizer parser = new StringTokenizer(ex.getCharSetSpec(), ";");
                    while (parser.hasMoreTokens() && (charSetToForce == null)) {
                        String nextToken = parser.nextToken().trim();
                        if (nextToken.startsWith("charset")) {
                            charSetToForce = nextToken.substring(nextToken.indexOf("=") + 1).trim();
                        }
                    }

                    urlStream = bybURL.openConnection().getInputStream();
                    InputStreamReader decodeReader = null;

                    if (charSetToForce != null) {
                        if (log.isDebugEnabled()) {
                            log.debug("Forcing charset spec of:" + charSetToForce);
                        }
                        // An unknown charset name makes this constructor throw
                        // UnsupportedEncodingException, an IOException, which the outer catch
                        // logs; the method then returns null.
                        decodeReader = new InputStreamReader(urlStream, charSetToForce);
                    } else {
                        log.warn("Failing over to platform default char encoding since charset cannot be parsed from '" + ex.getCharSetSpec() + "'");
                        decodeReader = new InputStreamReader(urlStream);
                    }
                    kit.read(decodeReader, htmlDocument, 0);
                } finally {
                    if (urlStream != null) {
                        urlStream.close();
                        urlStream = null;
                    }
                }

                // At this point the HTML is read in a structure.  However the thing needs to be processed
                // to get rid of the body and html tags
                Element rootElem =  htmlDocument.getDefaultRootElement();
                Element body = null;
                // Searches only the root's direct children and stops at the first element named
                // "body", compared without regard to case.
                for (int cnt = 0; (body == null) && (cnt < rootElem.getElementCount()); cnt++) {
                    Element nextElement = rootElem.getElement(cnt);
                    if (nextElement.getName().equalsIgnoreCase("body")) {
                        body = nextElement;
                    }
                }
                if (body != null) {
                    if (body.getElementCount() == 0) {
                        log.error("BYB HTML Body is empty.");
                        // With an empty body only the product table is shown.
                        result = "";
                    } else {
                        Element first = body.getElement(0);
                        Element last = body.getElement(body.getElementCount() - 1);
                        // The writer range spans from the start of the body's first child to the
                        // end of its last child.
                        int start = first.getStartOffset();
                        int end = last.getEndOffset();
                        StringWriter writer = new StringWriter();
                        // Drops body and html start and end tags so the fragment can be appended
                        // inside the panel's own HTML after the product table.
                        HTMLWriter htmlWriter = new HTMLWriter(writer, htmlDocument, start, end - start + 1) {
                            protected void endTag(Element element) throws IOException {
                                if (!(element.getName().equalsIgnoreCase("body")) && !(element.getName().equalsIgnoreCase("html"))) {
                                    super.endTag(element);
                                }
                            }

                            protected void startTag(Element element) throws IOException, BadLocationException {
                                if (!(element.getName().equalsIgnoreCase("body")) && !(element.getName().equalsIgnoreCase("html"))) {
                                    super.startTag(element);
                                }
                            }
                        };
                        htmlWriter.write();
                        writer.close();
                        String tmpResult = writer.toString();
                        // Placeholders are replaced after serialisation, so they are matched in
                        // the written HTML text.
                        result = substituteVariables(tmpResult);
                    }
                } else {
                    log.error("Body is not found in BYB HTML");
                }
            }
        } catch (BadLocationException ex) {
            log.warn(ex);
        } catch (IOException ex) {
            log.warn(ex);
        }

        return (result);
    }

    /**
     * If a PatternSyntaxException occurs, the method returns whatever was assigned before the
     * failure; that is an empty string if the first replacement failed.
     */
    protected String substituteVariables(String what) {
        String result = "";
        try {
            result = what.replaceAll(DOCS_ROOT_VARIABLE_STRING, docsRootPath());
            result = result.replaceAll(INSTALLER_DATA_ROOT_VARIABLE_STRING, installerDataRootPath());
        } catch (PatternSyntaxException ex) {
            log.error(ex);
        }
        return (result);
    }

    private void buildGui(InstalledAssembly ia) throws MalformedURLException, IOException {
        StringBuffer sb = new StringBuffer();
        if (log.isDebugEnabled()) {
            log.debug("IA ReleaseId=" + ia.getReleaseId());
            log.debug("IA Display DisplayLabel=" + ia.getDisplayLabel());
            log.debug("IA Version Code=" + ia.getVersionCode());
            log.debug("IA Support Release Number=" + ia.getSupportReleaseNumber());
            log.debug("IA Support Datecode=" + ia.getSupportDateCode());
            log.debug("Installer Sequence Info=" + ia.getInstallerSequence());
            log.debug("Locale.getDefault()=" + Locale.getDefault());
            log.debug("getLocale=" + getLocale());
        }
        // The fragment is fetched before the table is built; a null fragment is simply left out
        // below.
        String byb = tryToGetBybFragment();
        // Three rows pair localized labels (keys "15", "16" and "17") with the full product name,
        // the support release number and the support date code, each at 110% font size.
        sb.append("<table border='0' cellspacing='4' cellpadding='0' style=\"margin-bottom: 6px\">").append("<tr><th align=left>").append(
                "<div style=\"font-size: 110%;\">").append(LocaleUtilities.localize(installResource.class, "15", null, getLocale())).append("</div>")
                .append("</th><td align=left>").append("<div style=\"font-size: 110%;\">").append(substituteVariable("$" + FULL_PRODUCT_NAME_VARNAME + "$")).append(
                        "</div>").append("</td></tr>").append("<tr><th align=left>").append("<div style=\"font-size: 110%;\">").append(
                        LocaleUtilities.localize(installResource.class, "16", null, getLocale())).append("</div>").append("</th><td align=left>").append(
                        "<div style=\"font-size: 110%;\">").append(ia.getSupportReleaseNumber()).append("</div>").append("</td></tr>").append("<tr><th align=left>")
                .append("<div style=\"font-size: 110%;\">").append(LocaleUtilities.localize(installResource.class, "17", null, getLocale())).append("</div>")
                .append("</th><td align=left>").append("<div style=\"font-size: 110%;\">").append(ia.getSupportDateCode()).append("</div>").append("</td></tr>")
                .append("</table>");
        if (byb != null) {
            sb.append(byb);
        }

        // The launch directory becomes the document base further down.
        String workingDir = getVariable("$INSTALLER_LAUNCH_DIR$");
        File launchPath = new File(workingDir);

        // An extra width added to 355: a missing value counts as "0", giving 355, and "100" gives
        // 455. A non-numeric value throws NumberFormatException, which buildUI catches and aborts
        // with code 2.
        String bybWidth = getVariable("WC.ifw.BYB_WIDTH");
        if (bybWidth == null) {
            bybWidth = "0";
        }
        // set text box width: 355 plus the configured extra width
        int htmlPanelWidth = 355 + Integer.parseInt(bybWidth);
        JPanel jEmptyPanel_ = addEmptyPanel();
        JEditorPane htmlPanelByb = WCInstallUtilities.createHtmlEditorPaneFor(jEmptyPanel_, sb.toString(), htmlPanelWidth);
        // needed for relative link
        HTMLDocument bybDocument = (HTMLDocument) htmlPanelByb.getDocument();
        // Setting the base makes relative hrefs in the fragment resolve against the launch
        // directory instead of failing to resolve.
        bybDocument.setBase(launchPath.toURL());
        // not scrolled down to the bottom when first showed up
        htmlPanelByb.setCaretPosition(0);
        htmlPanelByb.setEditable(false);
        // register the hyperlink listener
        htmlPanelByb.addHyperlinkListener(this);
        htmlPanelByb.setOpaque(true);

        // add the label to content panel
        jEmptyPanel_.add(htmlPanelByb, BorderLayout.CENTER);
    }

    /*
     * Handle the hyperlinks activation
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Event types are compared by their string form. On activation, WTContext is initialised
        // with no arguments and then opens the link's URL.
        if (e.getEventType().toString().equals(HyperlinkEvent.EventType.ACTIVATED.toString())) {
            WTContext.init(new String[0]);
            java.net.URL url = e.getURL();
            WTContext.getContext().showDocument(url);
        } else if (e.getEventType().toString().equals(HyperlinkEvent.EventType.ENTERED.toString())) {
            ((JComponent) e.getSource()).setToolTipText(e.getURL().toString());
        } else if (e.getEventType().toString().equals(HyperlinkEvent.EventType.EXITED.toString())) {
            ((JComponent) e.getSource()).setToolTipText(null);
        }
    }
}
