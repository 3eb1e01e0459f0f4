/*
 * Shows the license HTML in a read-only scroll pane with a save button and accept/decline radio
 * buttons. The license file is picked by the INSTALLER_LOCALE suffix from a "licenses" folder
 * under the installer data directory. Next stays disabled until either radio button is chosen.
 * Moving forward with decline asks for confirmation; on yes, the decline page is logged and
 * opened, and the JVM exits. Accept sets WC.license.accepted to "1". buildUI must run first,
 * because the other methods use the radio buttons, gui and licensesFolder that it assigns.
 */
package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.util.SaveButton;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.log4j.Logger;

import wt.util.WTContext;

public class ClickwrapLicensePanel extends InstallPanel {
    static final Logger log = Logger.getLogger(ClickwrapLicensePanel.class);
    /**
     * The first read always decodes the license with this encoding, whatever the page declares,
     * unless the parser reports a charset declaration.
     */
    private static final String DEFAULT_LICENSE_ENCODING = "UTF-8";
    /**
     * Obtained in buildUI; used to enable or disable Next and to size the scroll pane from the
     * frame.
     */
    private GUIAccess gui;
    private JRadioButton radAccept, radDecline;
    /**
     * Set in buildUI and reused by validatePanelForwardOnly to find the decline page.
     */
    private File licensesFolder;
    private JPanel mainPanel;

    /**
     * When decline is selected, asks for confirmation; on confirmation shows the
     * decline statement and exits, otherwise stays on the panel. On accept, records
     * the acceptance.
     */
    public boolean validatePanelForwardOnly() {
        if (radDecline.isSelected()) {
            int r = JOptionPane.showConfirmDialog(this, LocaleUtilities.localize(installResource.class,
                "102", null), LocaleUtilities.localize(installResource.class, "103", null), JOptionPane.YES_NO_OPTION);
            // Any answer other than yes, including closing the dialog, keeps the user on the
            // panel.
            if (r != JOptionPane.YES_OPTION)
                return (false);

            // A failure while logging or showing the decline page is only printed; the exit below
            // still happens.
            try {
                // Show the decline statement in the browser.
                URL declineURL = getLocalizedURL(new File(this.licensesFolder, "declineLicense.htm"));
                logDeclineText(declineURL);
                WTContext.getContext().showDocument(declineURL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ends the JVM at once, so the decline path never reaches the acceptance variable.
            System.exit(0);
        }

        setVariable("WC.license.accepted", "1", false);
        return (true);
    }

    public void buildUI() {
        mainPanel = addEmptyPanel();
        mainPanel.setLayout(new BorderLayout());

        // The GUI service comes from the custom code panel proxy; the cast assumes the proxy
        // returns a GUIAccess.
        gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);

        radAccept = new JRadioButton(LocaleUtilities.localize(installResource.class, "100", null));
        radAccept.setBackground(Color.WHITE);
        // Either button only enables Next; the ButtonGroup below makes the two choices exclusive.
        radAccept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ame) {
                setNextBtnEnabled(true);
            }
        });

        radDecline = new JRadioButton(LocaleUtilities.localize(installResource.class, "101", null));
        radDecline.setBackground(Color.WHITE);
        radDecline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ame) {
                setNextBtnEnabled(true);
            }
        });

        ButtonGroup radGrp = new ButtonGroup();
        radGrp.add(radAccept);
        radGrp.add(radDecline);

        licensesFolder = new File(getInstallerDataDir(), "licenses");

        SaveButton btnSave = null;
        JScrollPane scrollPane = null;
        try {

            InputStream licenseURLStream = null;
            HTMLDocument htmlDocument = null;
            // With INSTALLER_LOCALE "fr", license_fr.htm is used if it exists, otherwise
            // license.htm.
            URL licenseURL = getLocalizedURL(new File(this.licensesFolder, "license.htm"));

            JEditorPane editorPane = new JEditorPane();
            HTMLEditorKit kit;

            try {
                try {
                    kit = new HTMLEditorKit();
                    licenseURLStream = licenseURL.openConnection().getInputStream();
                    htmlDocument = (HTMLDocument) kit.createDefaultDocument();
                    logNonLocalizedDebugMessage("Forcing charset spec of:" + DEFAULT_LICENSE_ENCODING);
                    InputStreamReader decodeReader = new InputStreamReader(licenseURLStream, DEFAULT_LICENSE_ENCODING);
                    kit.read(decodeReader, htmlDocument, 0);
                } finally {
                    if (licenseURLStream != null) {
                        licenseURLStream.close();
                        licenseURLStream = null;
                    }
                }

            } catch (ChangedCharSetException ccsExcept) {
                // Reparses with a parser that ignores the declared charset, decoding the stream
                // with the charset named in the spec, or the platform default if none can be
                // parsed.
                kit = new HTMLEditorKit() {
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
                // For "text/html; charset=ISO-8859-1" the loop stops at the second token and takes
                // "ISO-8859-1".
                StringTokenizer parser = new StringTokenizer(ccsExcept.getCharSetSpec(), ";");
                while (parser.hasMoreTokens() && (charSetToForce == null)) {
                    String nextToken = parser.nextToken().trim();
                    if (nextToken.startsWith("charset")) {
                        charSetToForce = nextToken.substring(nextToken.indexOf("=") + 1).trim();
                    }

                }

                licenseURLStream = licenseURL.openConnection().getInputStream();
                InputStreamReader decodeReader = null;

                if (charSetToForce != null) {

                    logNonLocalizedDebugMessage("Forcing charset spec of:" + charSetToForce);
                    decodeReader = new InputStreamReader(licenseURLStream, charSetToForce);
                } else {
                    logNonLocalizedDebugMessage(
                        "Failing over to platform default char encoding since charset cannot be parsed from '" + ccsExcept.getCharSetSpec() + "'");
                    decodeReader = new InputStreamReader(licenseURLStream);
                }
                kit.read(decodeReader, htmlDocument, 0);

            } finally {
                if (licenseURLStream != null) {
                    licenseURLStream.close();
                    licenseURLStream = null;
                }
            }

            // The pane gets the same kit that parsed the document before the document is
            // installed.
            editorPane.setEditorKit(kit);
            editorPane.setEditable(false);
            editorPane.setDocument(htmlDocument);
            scrollPane = new JScrollPane(editorPane);
            // The save button is given the editor pane and a fixed .htm file name.
            btnSave = new SaveButton(editorPane, "PTC_CUSTOMER_AGREEMENT.htm");

        } catch (Exception ex) {
            // Any failure here, such as a missing license file or an unknown charset, shows
            // message key "107", logs it and exits with -1. Code after this block can therefore
            // rely on scrollPane and btnSave being set.
            javax.swing.JOptionPane.showMessageDialog(mainPanel, LocaleUtilities.localize(installResource.class, "107", null));
            logNonLocalizedDebugMessage(LocaleUtilities.localize(installResource.class, "107", null));
            System.exit(-1);
        }
        scrollPane.setBorder(new EtchedBorder());

        // The pane is the frame size less 255 wide and 229 high: an 800x600 frame gives 545x371.
        scrollPane.setPreferredSize(new Dimension(gui.getFrame().getWidth() - 255, gui.getFrame().getHeight() - 229));

        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.setBackground(Color.WHITE);
        // Replaces the FlowLayout given in the constructor, so accept sits north and decline
        // south.
        p.setLayout(new BorderLayout());

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(btnSave, BorderLayout.EAST);
        topPanel.setBackground(Color.WHITE);

        // Default GridBagConstraints center the radio button panel within the bottom strip.
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        bottomPanel.add(p, new GridBagConstraints());

        bottomPanel.setBackground(Color.WHITE);

        p.add(radAccept, BorderLayout.NORTH);
        p.add(radDecline, BorderLayout.SOUTH);

        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Splits the name at its last dot and inserts "_" plus the locale before the extension.
     * license.htm with locale "de" looks for license_de.htm in the same folder and falls back to
     * the given file. A null locale yields license_null.htm, which normally does not exist, so the
     * fallback applies.
     */
    private URL getLocalizedURL(File licenseFile) throws IOException {
        String locale = getVariable("INSTALLER_LOCALE");
        String strippedLicenseName = licenseFile.getName();
        String fileExt = strippedLicenseName.substring(strippedLicenseName.lastIndexOf("."));
        strippedLicenseName = strippedLicenseName.substring(0, strippedLicenseName.lastIndexOf("."));

        log.debug("strippedLicenseName:" + strippedLicenseName);
        log.debug("fileExt:" + fileExt);

        File localFile = new File(licenseFile.getParent() + File.separator + strippedLicenseName + "_" + locale + fileExt);
        if (localFile.exists()) {
            log.debug("localized file: " + localFile);
            return (localFile.toURL());
        } else {
            // if localized file does not exist return the given file
            log.debug("localized file: " + licenseFile);
            return (licenseFile.toURL());
        }
    }

    public void panelIsDisplayed() {
        // When the panel is shown again after a choice was made, Next is left as it is.
        if (!radAccept.isSelected() && !radDecline.isSelected()) {
            setNextBtnEnabled(false);    
        }
    }
    
    private void setNextBtnEnabled(boolean enable) {
            gui.setNextButtonEnabled(enable);
    }
    
    private void logDeclineText(URL decline) throws Exception {
        String txtLine = "";
        // Read with the platform default encoding
        BufferedReader br = new BufferedReader(new InputStreamReader(decline.openConnection().getInputStream()));

        while ((txtLine = br.readLine()) != null) {
            logNonLocalizedDebugMessage(txtLine);
        }
        br.close();
    }

}
