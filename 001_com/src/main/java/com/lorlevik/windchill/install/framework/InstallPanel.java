package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.framework.components.CheckBoxManager;
import com.lorlevik.windchill.install.framework.components.LabeledComboBox;
import com.lorlevik.windchill.install.framework.components.LabeledDirectoryBrowser;
import com.lorlevik.windchill.install.framework.components.LabeledFileBrowser;
import com.lorlevik.windchill.install.framework.components.LabeledTextField;
import com.lorlevik.windchill.install.framework.components.ManagedButton;
import com.lorlevik.windchill.install.framework.components.ManagedPanel;
import com.lorlevik.windchill.install.framework.components.RadioButtonManager;
import com.lorlevik.windchill.install.framework.components.WCFileBrowser;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.util.WCInstallUtilities;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Superclass for Windchill InstallAnywhere custom panels.
 * In addition to the CustomCodePanel methods, this class provides:
 * 
 * - Localization support for titles, descriptions and component labels
 * - GUI layouts through the addX methods
 * - Variable/component transfers through txVariablesToComponents() and txComponentsToVariables()
 * - Logging through the logX methods
 */
public abstract class InstallPanel extends CustomCodePanel
                                   implements VariableAccess,
			                                  LogAccess,
			                                  Aborter,
			                                  VariableCachingMode {
    private static final long serialVersionUID = 1L;
    static final Logger log = Logger.getLogger(InstallPanel.class);
    
    /** Padding between textPanel and componentPanel */
    private final static int V_PADDING = 1; 
    private final static int H_PADDING = 1; 
    
    private CustomCodePanelProxy installerServices_ = null;
    private AbstractVariableAccess variableAccess_ = null;
    private Aborter aborter_ = null;
    
    /** The title of this panel */
    private String title_ = "";
    
    /** The description for this panel */
    private String description_ = "";
    
    /** The laid-out panel added to this panel */
    private JPanel savedPanel_;

    /** A list of UI components on this panel */
    private ArrayList<PanelComponent> panelComponents_; 
    
    /** A list of components to bind to variables */
    private ArrayList<VariableBound> variableBound_;

    /** A list of radio button managers */
    private HashMap<String, RadioButtonManager> radioButtonManagers_; 

    /** A list of checkbox managers */
    private HashMap<String, CheckBoxManager> checkBoxManagers_; 
    
    /** The class loader for this class */
    private ClassLoader classLoader = null;
    
    /** 
     * A parent panel for scrolling; the key components aren't added to this
     * Panel, they are added to an inner panel so we can specify scrollBars and
     * border decorations.
     */
    private JScrollPane scrollpane;
    
    /** Defaults for the JScrollPane scrolling control values */
    private int horizontalScrollPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    private int verticalScrollPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
    
    VariableCachingModeMonitor varCachingModeMonitor_ = null;


    /**
     * Create a new InstallPanel that does not support variable caching.
     */
    public InstallPanel() {
        // Caching is neither supported nor enabled for panels built with this constructor.
        this(false, false);
    }

    /**
     * Create a new InstallPanel.
     * 
     * @param cachingSupported True if caching of variables is
     *                         supported by the panel.
     * @param cachingEnabled True if caching of variables should be enabled
     *                       by default.
     */
    public InstallPanel(boolean cachingSupported, boolean cachingEnabled) {
        // The caches must exist before any addX call, and the monitor must exist before setupUI. A
        // rebuild resets the caches again.
        resetCaches();
        varCachingModeMonitor_ = new VariableCachingModeMonitor(this, cachingSupported, cachingEnabled);
    }
    
    /**
     * Reset all caches. This method is called by the constructor, and again
     * by the rebuildUI method.
     */
    private void resetCaches() {
        variableBound_ = new ArrayList<VariableBound>(10);
        panelComponents_ = new ArrayList<PanelComponent>(10);
        radioButtonManagers_ = new HashMap<String, RadioButtonManager>(13);
        checkBoxManagers_ = new HashMap<String, CheckBoxManager>(13);
    }
    
    /**
     * @param key the key to retrieve the description from the LocalizationBundle
     */
    public void setDescription(String key) {
        setDescription(key, null);
    }
    
    /**
     * @param key the key to retrieve the description from the LocalizationBundle
     * @param args the arguments to messageFormat when substituting into the message
     */
    public void setDescription(String key, Object[] args) {
        description_ = localize(key, args);
    }
    
    /**
     * @return the title for this panel.
     */
    public final String getTitle() {
        return title_;
    }
    
    /**
     * @param key the key to retrieve the title from the LocalizationBundle
     * 
     * Does nothing when WC.ifw.disablePanelTitle is true.
     */
    public final void setTitle(String title) {
        // The title check reads a variable, so it needs variable access and cannot be used before
        // setupUI. If localization throws MissingResourceException, the argument is used as the
        // title text unchanged.
        if (VariableNaming.isTrue(getVariable("WC.ifw.disablePanelTitle"))) {
            // just do nothing
        } else {
            try {
                // try to pull it from the resource package to localize it
                setTitle(title, null);
            } catch (MissingResourceException e) {
                // if we can't find it just use it as is
                title_ = title;
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @param key the key to retrieve the title from the LocalizationBundle
     * @param args the arguments to messageFormat when substituting into the message
     * 
     * Does nothing when WC.ifw.disablePanelTitle is true.
     */
    public final void setTitle(String key, Object[] args) {
        // When WC.ifw.disablePanelTitle is true, the title keeps its previous value, which is
        // empty by default.
        if (VariableNaming.isTrue(getVariable("WC.ifw.disablePanelTitle"))) {
            // just do nothing
        } else {
            title_ = localize(key, args);
        }
    }
    
    /**
     * @param owner the object that owns the key and properties lookup
     * @param key the key to retrieve the title from the LocalizationBundle
     * @param args the arguments to messageFormat when substituting into the message
     * 
     * Does nothing when WC.ifw.disablePanelTitle is true.
     */      
    public final void setTitle(Object owner, String key, Object[] args) {
        if (VariableNaming.isTrue(getVariable("WC.ifw.disablePanelTitle"))) {
            // just do nothing
        } else {
            title_ = LocaleUtilities.localize(owner, key, args);
        }
    }
    
    /**
     * @param key the key within the calling class to display for the message 
     * @param args Objects to substitute into the message 
     */
    public void logMessage(String key, Object[] args) {
        Log.logMessage(this, key, args);
    }
    
    /**
     * @param classToUse override the owner used to lookup strings in the bundle 
     * and the classname used to specify where the message is (default is "this")
     * @param key the key within the calling class to display for the message 
     * @param args Objects to substitute into the message 
     */
    public void logMessage(Class classToUse, String key, Object[] args) {
        Log.logMessage(classToUse, key, args);
    }
    
    /**
     * @param key the key within the calling class to display for the debug message 
     * @param args Objects to substitute into the message 
     */
    public void logDebugMessage(String key, Object[] args) {
        log.debug(LocaleUtilities.localize(this, key, args));
    }
    
    /**
     * @param classToUse override the owner used to lookup strings in the bundle 
     * and the classname used to specify where the message is (default is "this")
     * @param key the key within the calling class to display for the message 
     * @param args Objects to substitute into the message 
     */
    public void logDebugMessage(Class classToUse, String key, Object[] args) {
        log.debug(LocaleUtilities.localize(classToUse, key, args));
    }
    
    /**
     * @param exception The exception to log and output
     * @throws InstallFrameworkException if there is a problem writing to the log file
     */
    public void logException(Throwable exception) {
        Log.logException(exception);
    }

    /**
     * @param debugMessage A non-localized message that will only
     *                     be logged in debug mode.
     */
    public void logNonLocalizedDebugMessage(String debugMessage) {
        Log.logNonLocalizedDebugMessage(debugMessage);
    }

    public Locale getLocale() {
        return getVariableAccess().getLocale();
    }

    /**
     * @return the temporary directory
     */
    public File getTempDir() {
        return getVariableAccess().getTempDir();
    }

    /**
     * @return the cd root directory
     */
    public File getCdRootDir() {
        return getVariableAccess().getCdRootDir();
    }

    /**
     * @return the directory where installer data files are stored, not the file itself
     */
    public File getInstallerDataDir() {
        return getVariableAccess().getInstallerDataDir();
    }
    
    /**
     * @return the directory where installer data files are stored, not the file itself
     */
    public File getInstallerDataDir(File fileToGetName) {
        return getVariableAccess().getInstallerDataDir(fileToGetName);
    }
    
    /**
     * @return the load point (root of where the product was installed)
     */
    public File getLoadPoint() {
        return getVariableAccess().getLoadPoint();
    }
    
    /**
     * @return product name
     */
    public String getProductName() {
        return getVariableAccess().getProductName();
    }
    
    /**
     * @return sanitized product name
     */
    public String getSanitizedProductName() {
        return getVariableAccess().getSanitizedProductName();
    }
    
    /**
     * @return installer short title
     */
    public String getInstallerShortTitle() {
        return getVariableAccess().getInstallerShortTitle();
    }

    /**
     * @return the installer title, or UNKNOWNINSTALLER if it is not set.
     */
    public final String getInstallerTitle() {
        String installerTitle = getVariable("$INSTALLER_TITLE$");
        // The installer title falls back to "UNKNOWNINSTALLER" when $INSTALLER_TITLE$ is unset.
        if (installerTitle == null) {
            installerTitle = "UNKNOWNINSTALLER";
        }
        return installerTitle;
    }

    /**
     * Variable access exists only after setupUI has run. Any variable, locale, directory or title
     * call made earlier, including from a subclass constructor, throws IllegalStateException here.
     */
    private AbstractVariableAccess getVariableAccess() {
        if (variableAccess_ == null) {
            throw new IllegalStateException("VariableAccess has not been initialized for " + this);
        }
        return variableAccess_;
    }

    /**
     * @param key the variable to lookup
     * @return the string array for the given key
     */
    public String[] getVariableArray(String key){
        return getVariableAccess().getVariableArray(key);
    }
    
    /**
     * @param key the variable to lookup
     * @return the value for the given variable array as a String.
     */
    public String getVariableArrayAsString(String key) {
        return getVariableAccess().getVariableArrayAsString(key);
    }
      
    /**
     * @param key the variable to lookup
     * @return the value for the given variable (as a concatenated String).
     * The value "$NULL$" will be used to represent a null.
     */
    public String getVariableArrayAsStringWithNullAsNullRef(String key) {
        return getVariableAccess().getVariableArrayAsStringWithNullAsNullRef(key);
    }
    
    /**
     * @param key the variable to lookup
     * @param value the value for the given variable (as an array).
     */
    public void setVariableArray(String key, String[] value) {
        getVariableAccess().setVariableArray(key, value);
    }

    /**
     * @param key the variable to add to
     * @param value the value to add to the array (as a string)
     * @param allowDups allow duplicates? true=yes, false=no.
     */
    public void addToVariableArray(String key, String value, boolean allowDups) {
        getVariableAccess().addToVariableArray(key, value, allowDups);
    }
    
    /**
     * @param key the variable to check
     * @param value the value to look for in the array (as a string)
     * @return true if the string array contains the value
     */
    public boolean variableArrayContains(String key, String value, boolean isCaseSensitive) {
        return getVariableAccess().variableArrayContains(key, value, isCaseSensitive);
    }
    
    /**
     * @param key the variable to lookup
     * @return the value for the given variable
     */
    public String getVariable(String key){
        return getVariableAccess().getVariable(key);
    }

    /**
     * @param key the variable to lookup
     * @return the value for the given variable as a string
     * or the value "$NULL$" if the variable is null.
     */
    public String getVariableAsStringWithNullAsNullRef(String key) {
        return getVariableAccess().getVariableAsStringWithNullAsNullRef(key);
    }
    
    /**
     * @param key the variable to lookup
     * @return if the variable is null or has the value "$NULL$"
     * return true (otherwise return false). 
     */
    public boolean isVariableNullOrNullRef(String key) {
        return getVariableAccess().isVariableNullOrNullRef(key);
    }
    
    /**
     * @param key the variable to lookup
     * @return if the variable array is null or has the value "$NULL$"
     * in index 0, return true (otherwise return false). 
     */
    public boolean isVariableArrayNullOrNullRef(String key) {
        return getVariableAccess().isVariableArrayNullOrNullRef(key);
    }
    
    /**
     * @param key the variable to lookup
     * @param value the value to set
     * @return the original value
     */
    public String setVariable(String key, String value){
        return getVariableAccess().setVariable(key, value);
    }
    
    /**
     * @param key the variable to lookup
     * @param value the value to set
     * @param logChange whether the change is logged
     * @return the original value
     */
    public String setVariable(String key, String value, boolean logChange){
        return getVariableAccess().setVariable(key, value, logChange);
    }

    /**
     * @return set of variables that can be queried for values.
     */
    public Hashtable getVariables() {
        return getVariableAccess().getVariables();
    }

    /**
     * @param value a string containing variables to substitute
     * @return the substituted value
     */
    public String substituteVariable(String value) {
        return getVariableAccess().substituteVariable(value);
    }

    /**
     * @param value a string containing variables to substitute
     * @return the substituted value that will replace null with null ref
     * (ie $NULL$) if the value is null.
     */
    public String substituteVariableWithNullAsNullRef(String value) {
        return getVariableAccess().substituteVariableWithNullAsNullRef(value);
    }
    
    /**
     * @return true if the user is doing a silent install
     */
    public boolean isSilentInstall() {
        return getVariableAccess().isSilentInstall();
    }
    
    /**
     * Abort the installation
     *
     * @param code See Aborter for details on valid codes
     */
    public final void abortInstallation(int code) {
        aborter_.abortInstallation(code);
    }

    /**
     * Abort the installation
     *
     * @param key the key to lookup in this package's LocalizationBundle for the message
     * @param args the arguments to localize and insert into the message
     * @param code See Aborter for details on valid codes
     */
    public final void abortInstallation(String key, Object[] args, int code) {
        aborter_.abortInstallation(this, key, args, code);
    }

    /**
     * Abort the installation
     *
     * @param owner the object to use to lookup the properties file to use when getting the message
     * @param key the key to lookup in this package's LocalizationBundle for the message
     * @param args the arguments to localize and insert into the message
     * @param code See Aborter for details on valid codes
     *
     * @see abortInstallation(int)
     */
    public final void abortInstallation(Object owner, String key, Object[] args, int code) {
        aborter_.abortInstallation(owner, key, args, code);
    }
    
    /**
     * Abort the installation
     *
     * @param key the key to lookup in this package's LocalizationBundle for the message
     * @param args the arguments to localize and insert into the message
     * @param throwable an exception, whose stack trace will be put in the install log
     * @param code See Aborter for details on valid codes
     *
     * @see abortInstallation(int)
     */
    public final void abortInstallation(String key, Object[] args, Throwable throwable, int code) {
        aborter_.abortInstallation(this, key, args, throwable, code);
    }
    
    /**
     * Abort the installation
     *
     * @param owner the object to use to lookup the properties file to use when getting the message
     * @param key the key to lookup in the owner's LocalizationBundle for the message
     * @param args the arguments to localize and insert into the message
     * @param throwable an exception, whose stack trace will be put in the install log
     * @param code See Aborter for details on valid codes
     *
     * @see abortInstallation(int)
     */
    public final void abortInstallation(Object owner, String key, Object[] args, Throwable throwable, int code) {
        aborter_.abortInstallation(owner, key, args, throwable, code);
    }

    private String localize(String key, Object[] args) {
        // Strings are looked up in this panel's own bundle using the installer's locale, which
        // requires variable access.
        return LocaleUtilities.localize(this, key, args, getLocale());
    }
    
    private String localize(Object bundle, String key, Object[] args) {
        return LocaleUtilities.localize(bundle, key, args, getLocale());
    }
    
    /**
     * Add a panel component that will be laid out by buildLayedOutPanel(). You
     * should create a PanelComponent and then call this method to add it to the UI.
     * The component should implement a getComponent method that returns a JComponent
     * representing the component (and any its labels, etc)
     * @param panelComponent the component to add to the panel
     */
    protected void addPanelComponent(PanelComponent panelComponent) {
        panelComponents_.add(panelComponent);
    }
    
    /**
     * Add a variable bound component, ie one which has a correlation with variable values
     * @param variableBound 
     */
    protected void addVariableBound(VariableBound variableBound) {
        variableBound_.add(variableBound);
    }
    
    /**
     * Add an empty panel.
     */
    public JPanel addEmptyPanel() {
        log.debug("InstallPanel.addEmptyPanel()");
        // The returned panel has no layout set here, so callers set their own (addCaption uses
        // BorderLayout).
        ManagedPanel panelComp = new ManagedPanel();
        addPanelComponent(panelComp);
        return panelComp.getPanel();
    }
    
    /**
     * Add a caption to the frame
     * @param key the key to lookup in the resource bundle
     * @param args the arguments to localize and insert into the message
     * @param isBold true if the font should be set to bold, false otherwise
     */
    public JTextArea addCaption(String key, Object[] args, boolean isBold) {
        return addCaption(this, key, args, isBold);
    }
    
    /**
     * Add a caption to the frame
     * @param properties the object to use to lookup the properties file to use when getting the message
     * @param key the key to lookup in the resource bundle
     * @param args the arguments to localize and insert into the message
     * @param isBold true if the font should be set to bold, false otherwise     
     */
    public JTextArea addCaption(Object properties, String key, Object[] args, boolean isBold) {
        JPanel captionPanel = addEmptyPanel();
        captionPanel.setLayout(new BorderLayout());
        JTextArea label = new JTextArea();
        label.setText(localize(properties, key, args));
        label.setOpaque(false);
        label.setEditable(false);
        label.setBorder(null);
        label.setMargin(new Insets(0,0,0,0));
        if (isBold) {
        	// The caption font is derived from this panel's font, which must already be set when
        	// buildUI runs.
        	label.setFont(getFont().deriveFont(Font.BOLD));        	
        } else {
        	label.setFont(getFont().deriveFont(Font.PLAIN));
        }
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        label.setForeground(Color.black);
        label.validate();
        // dynamically set the size of the caption based on string length
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(label.getFont());
        // The caption height is estimated from the unwrapped text width against a fixed 355-pixel
        // width. For example, text 800 px wide gives ceil(800/355) = 3 lines, so the preferred
        // height is 3 times the font height. Empty text gives 0 lines and a zero height. Word
        // wrapping can need more lines than this estimate.
        int fullWidth = fontMetrics.stringWidth(label.getText());
        int captionWidth = PanelComponent.PANEL_WIDTH;        
        int numLines = (int) Math.ceil(fullWidth / (double) captionWidth);        
        captionPanel.add(label, BorderLayout.CENTER);
        captionPanel.validate();
        captionPanel.setPreferredSize(new Dimension(captionWidth, numLines * (fontMetrics.getHeight())));
        return label;
    }    

    /**
     * Add a radio button and associate it with a specific variable.
     * @param key the key to lookup in the resource bundle
     * @param variable the variable to assign to
     * @param assignedValue the value to assign to the variable
     */
    public JRadioButton addRadioButton(String key, Object[] args, String variable, String assignedValue) {
        return addRadioButton(this, key, args, variable, assignedValue);
    }

    /**
     * Add a radio button and associate it with a specific variable.
     * @param properties the object to use to lookup the properties file to use when getting the message
     * @param key the key to lookup in the resource bundle
     * @param variable the variable to assign to
     * @param assignedValue the value to assign to the variable
     */
    public JRadioButton addRadioButton(Object properties, String key, Object[] args, String variable, String assignedValue) {
        
        String description = localize(properties, key, args);
        JRadioButton radioButton = new JRadioButton(description);
        radioButton.setOpaque(false);
        ManagedButton radioButtonWrapper = new ManagedButton(variable, radioButton); 
        addPanelComponent(radioButtonWrapper);
        
        // Lookup radio button manager for button and get or create if first
        RadioButtonManager radioButtonManager = radioButtonManagers_.get(variable);
        if (radioButtonManager == null) {
            radioButtonManager = new RadioButtonManager(variable);
            radioButtonManagers_.put(variable, radioButtonManager);
            addVariableBound(radioButtonManager);
        }
        radioButtonManager.addRadioButton(radioButton, assignedValue);
        
        return radioButton;
    }

    /**
     * Add a check box and associate it with a specific variable.
     * @param key the key to lookup in the resource bundle
     * @param variable the variable to assign to
     */
    public JCheckBox addCheckBox(String key, Object[] args, String variable) {
        String description = localize(key, args);
        ManagedButton checkBoxWrapper = new ManagedButton(variable, new JCheckBox(description));
        addPanelComponent(checkBoxWrapper);
        // In this form each checkbox binds to its variable on its own, with no shared manager.
        addVariableBound(checkBoxWrapper);
        return (JCheckBox) checkBoxWrapper.getButton();
    }

    /**
     * Add a checkbox and associate it with a specific variable.
     * @param key the key to lookup in the resource bundle
     * @param variable the variable to assign to
     * @param assignedValue the value to assign to the variable
     */
    public JCheckBox addCheckBox(String key, Object [] args, String variable, String assignedValue) {
        
        String description = localize(key, args);
        JCheckBox checkBox = new JCheckBox(description);
        ManagedButton checkBoxWrapper = new ManagedButton(variable, checkBox); 
        addPanelComponent(checkBoxWrapper);

        // Lookup check box manager for button and get or create if first
        CheckBoxManager checkBoxManager = checkBoxManagers_.get(variable);
        if (checkBoxManager == null) {
            checkBoxManager = new CheckBoxManager(variable);
            checkBoxManagers_.put(variable, checkBoxManager);
            addVariableBound(checkBoxManager);
        }
        checkBoxManager.addCheckBox(checkBox, assignedValue);

        return checkBox;
       
    }
    
    /**
     * Add a checkbox to the frame
     * @param properties the object to use to lookup the properties file to use when getting the message
     * @param key the key to lookup in the resource bundle
     * @param variable the variable to assign to
     */
    public JCheckBox addCheckBox(Object properties, String key, Object[] args, String variable) {
        String description = LocaleUtilities.localize(properties, key, args, getLocale());
        JCheckBox checkBox = new JCheckBox(description);
        // Unlike the other checkbox forms, this one looks up its label through the given
        // properties owner and has a white background.
        checkBox.setBackground(Color.WHITE);        
        ManagedButton checkBoxWrapper = new ManagedButton(variable, checkBox);
        addPanelComponent(checkBoxWrapper);
        addVariableBound(checkBoxWrapper);
        return checkBox;
    }    
    
    /**
     * Add a file selector to the frame
     * @param label the label
     */
    public WCFileBrowser addFileBrowser(String label) {
        LabeledFileBrowser fileBrowser = new LabeledFileBrowser(label);
        addPanelComponent(fileBrowser);
        addVariableBound(fileBrowser);
        return fileBrowser.getFileBrowser();
    }
    
    /**
     * Add a file selector to the frame
     * @param key the key to lookup in the resource bundle
     * @param variable the variable to assign to
     */
    public WCFileBrowser addFileBrowser(String key, Object[] args, String variable) {
        String description = localize(key, args);
        LabeledFileBrowser fileBrowser = new LabeledFileBrowser(description, variable);
        addPanelComponent(fileBrowser);
        addVariableBound(fileBrowser);
        return fileBrowser.getFileBrowser();
    }
        
    /**
     * Add a directory browser to the install panel
     * @param key the key to lookup in the resource bundle
     * @param variable the variable to assign this document field with
     */
    public WCFileBrowser addDirectoryBrowser(String key, Object[] args, String variable) {
        String description = localize(key, args);
        LabeledDirectoryBrowser fileBrowser = new LabeledDirectoryBrowser(description, variable);
        addPanelComponent(fileBrowser);
        addVariableBound(fileBrowser);
        return fileBrowser.getFileBrowser();
    }
    
    /**
     * Add a directory browser to the install panel
     * @param label the label for the directory browser
     */
    public WCFileBrowser addDirectoryBrowser(String label) {
        LabeledDirectoryBrowser fileBrowser = new LabeledDirectoryBrowser(label);
        addPanelComponent(fileBrowser);
        addVariableBound(fileBrowser);
        return fileBrowser.getFileBrowser();
    }
    
    /**
     * Add a text field to the frame
     * @param key the key to lookup in this package's LocalizationBundle
     * @param variable the variable to assign to
     */
    public JTextField addTextField(String key, Object[] args, String variable) {
        String description = localize(key, args);
        LabeledTextField textField = new LabeledTextField(description, variable);
        addPanelComponent(textField);
        addVariableBound(textField);
        return textField.getTextField();
    }
    
    /**
     * Add a combo box to the frame
     * @param key the key to lookup in this package's LocalizationBundle
     * @param variable the variable to assign to
     */
    public JComboBox addComboBox(String key, Object[] args, String variable) {
        String description = localize(key, args);
        LabeledComboBox comboBox = new LabeledComboBox(description, variable);
        addPanelComponent(comboBox);
        addVariableBound(comboBox);
        return comboBox.getComboBox();
    }
    
    /**
     * Get the CustomCodePanelProxy associated with this Panel
     * Note that this may only be used after setupUI has been called!
     */
    public final CustomCodePanelProxy getIAServices() {
        // The installer services are available only after setupUI. Earlier calls throw
        // IllegalStateException.
        if (installerServices_ == null) {
            throw new IllegalStateException("IAServices has not been initialized for " + this);
        }
        return installerServices_;
    }

    /**
     * Determines whether or not the panel is set up. 
     * @return true if we are set up
     */
    protected boolean isSetup() {
        log.debug("InstallPanel.isSetup() - finding savedPanel_ = " + (savedPanel_ == null ? "null" : savedPanel_.toString()));
        return savedPanel_ != null;
    }
    
    /**
     * {@inheritDoc}
     */
    public final boolean setupUI(CustomCodePanelProxy proxy) {
        log.debug("InstallPanel.setupUI()");
        // determine if we need to build the UI, and reset our parameters, and set up layout
        log.debug("InstallPanel.setupUI() - checking if isUiRebuildNeeded()");
        // The UI is built only once per panel instance: after the first build savedPanel_ is
        // non-null, so later visits skip straight to reloading component values.
        // setupServicesForUI must run before rebuildUI, because buildUI and localize read the
        // locale and variables through variableAccess_, which stays null until then.
        if (isUiRebuildNeeded()) {
            log.debug("InstallPanel.setupUI() - isUiRebuildNeeded()==true");
            
            setupServicesForUI(proxy);
            rebuildUI();
            
            setSavedPanel(buildLayedOutPanel());
            
        }
        
        // ensure that the data is properly initialized
        txVariablesToComponents();
        
        validate();
        
        log.debug("InstallPanel.setupUI() - finished");
        return true;
    }

    /**
     * Assign common variables and initialize services
     * @param proxy the IAServices 
     */
    private void setupServicesForUI(CustomCodePanelProxy proxy) {
        
        // now setup our variable-access, which is based on the support 
        // provided by the installer service
        installerServices_ = proxy;
        variableAccess_ = new IAVariableStore(installerServices_);
        
        // perform basic initialization, any exception in here we can't really recover,
        // so we will log here without variable access
        try {
            // The temp directory and the log are set up before variableAccess_.init(), so that
            // init can already write to the log. An IOException here cannot be reported through
            // the log, so it goes to stderr and is rethrown as InstallFrameworkException.
            InitializeToTemp.init(variableAccess_);            
            Log.init(variableAccess_);
            Log.logHeaderFor(this);
        } catch (IOException ioe) {
            synchronized (System.err) {
                log.debug("Unable to open log:");
                ioe.printStackTrace();
            }
            throw new InstallFrameworkException("Unable to open log:" + ioe);
        }

        // now that we are setup to some degree, we probably will be OK to use
        // the log and variable access
        variableAccess_.init();
        
        // set the parser
        try {
        	// A parser failure is only printed; setup continues without it.
        	log.debug("Setting parser.");
            WCInstallUtilities.setParser();
        } catch (Exception ex) {
        	log.debug("Error setting parser.");
			ex.printStackTrace();
		}
        
        // initialize the default aborter
        aborter_ = new IAAborter(this, installerServices_, this);
        
        // set-up the default locale
        Locale defaultLocale = getLocale();
        if (defaultLocale != null) {
            // This changes the default locale of the whole JVM, not just this panel. It is skipped
            // when the installer reports no locale.
            Locale.setDefault(defaultLocale);
        }
    }
    
    /**
     * Subclasses may override this to force a rebuild on every display. By default a rebuild
     * happens only while no laid-out panel has been saved.
     */
    protected boolean isUiRebuildNeeded() {
        return !isSetup();
    }
    
    /**
     * Call buildUI() method within a try-catch block and setup the layout manager
     */
    protected void rebuildUI() {
        // set-up overall font
        PanelComponent.init(getFont());

        removeAll();
        // The caches are cleared before buildUI so that a rebuild registers each component and
        // manager exactly once. Without this, every rebuild would append duplicates to the layout
        // and binding lists.
        resetCaches();

        try {
            // Determine which variables will be cached during UI building.
            beginCachedVariablesModeMonitoring(this);

            // have panel build its controls
            buildUI();
            
        } catch (ThreadDeath td) {
            // re-throw ThreadDeath so it won't be suppressed.
            throw td;
        } catch (Throwable th) {
            th.printStackTrace();
            try {
                logException(th);
            } catch (InstallFrameworkException ife) {
                ife.printStackTrace();
            } finally {
                // Make sure the log is flushed before abortInstallation() is called.
                flushLog();
            }
            abortInstallation(frameworkResource.class, "26", null, th, -1);
        } finally {
            // Flush the log in order to minimize the chance of losing log data.
            flushLog();
            
            // Restore default caching mode.
            endCachedVariablesModeMonitoring();
        }
    }

    /**
     * Stores the laid-out panel and adds it to this panel.
     * 
     * @param panel the panel to save.  Pass null to reset.
     */
    protected void setSavedPanel(JPanel panel) {
        // A non-null panel switches this panel to BorderLayout and adds the panel at CENTER.
        // Passing null only clears the field without removing any component, and it makes
        // isSetup() false, so the next setupUI rebuilds the UI.
        if (panel != null) {
            log.debug("InstallPanel.setSavedPanel() - setting savedPanel_ to panel " + panel.toString());
            savedPanel_ = panel;
            // layout the saved panel
            setLayout(new BorderLayout());
            add(savedPanel_, BorderLayout.CENTER);
        } else {
            log.debug("InstallPanel.setSavedPanel() - setting savedPanel_ to null");
            savedPanel_ = null;
        }
    }
    
    /**
     * Extending classes should implement this method, which gets called to build 
     * the UI controls for the panel
     */
    public abstract void buildUI();

    /**
     * Method to perform any panel specific validation checks.
     * @return false if the validation failed and the user should be warned,
     * true if the validation succeeded
     * @exception Exception
     */
    public boolean validatePanel() throws Exception {
        return true;
    }

    /**
     * Method to perform any panel specific validation checks.
     * @return false if the validation failed and the user should be warned,
     * true if the validation succeeded
     * @param forward true if panel is being validated as the user goes forward,
     * or false if the panel is being validated as the user goes backward
     * @exception Exception
     */
    public boolean validatePanel(boolean forward) throws Exception {
        // By default direction is ignored and the check falls through to validatePanel().
        return validatePanel();
    }
    
    /**
     * Called when panel is displayed.
     * This can be overridden by subclasses.
     */
    public void panelIsDisplayed() {
        logNonLocalizedDebugMessage("panelIsDisplayed() called");
    }
    
    /**
     * Trigger the components to initialize themselves from variables.
     */
    private void txVariablesToComponents() {
        Iterator<VariableBound> i = variableBound_.iterator();
        while (i.hasNext()) {
            VariableBound variableBound = i.next();
            variableBound.initializeFromVariables(this);
        }
    }
    
    /**
     * Trigger the components to push their data into variables.
     */
    private void txComponentsToVariables() {
        Iterator i = variableBound_.iterator();
        while (i.hasNext()) {
            VariableBound variableBound = (VariableBound) i.next();
            variableBound.storeToVariables(this);
        }
    }
    
    /**
     * Method to perform "Next" panel specific validation checks.  Called when the
     * user advances forward through the installation.
     * @return false if the validation failed and the user should be warned,
     * true if the validation succeeded
     */
    public boolean validatePanelForwardOnly() {
        return true;
    }
    
    /**
     * Method to perform "Previous" panel specific validation checks.  Called when the
     * user advances backward through the installation.
     * @return false if the validation failed and the user should be warned,
     * true if the validation succeeded
     */
    public boolean validatePanelReverseOnly() {
        return true;
    }
    
    /**
     * Triggers: <br>
     * txComponentsToVariables();<br>
     * validatePanel(true);<br>
     * validatePanelForwardOnly();<br>
     * @return the return value of results from those triggers
     */
    public boolean okToContinue() {
        try {
            logNonLocalizedDebugMessage("Preparing to advance to next step.");
            
            // Components are stored to variables before validation, so validatePanel sees the
            // current input. The values are stored even when validation then fails or the user is
            // going back.
            txComponentsToVariables();
            
            // Both results are computed before they are combined. validatePanelForwardOnly
            // therefore always runs, even when validatePanel returns false.
            boolean result1 = validatePanel(true);
            boolean result2 = validatePanelForwardOnly();
            
            if (result1 && result2) {
                logNonLocalizedDebugMessage("Advancing to next step.");
                // we may have real data so output a footer
                Log.logFooterFor(this);
            } else {
                logNonLocalizedDebugMessage("Panel validations indicate that more work remains in this step.");
            } 
            return result1 && result2;
            
        } catch (ThreadDeath td) {
            // re-throw ThreadDeath so it won't be suppressed.
            throw td;
        } catch (Throwable th) {
            // Any unexpected error aborts the installation with code -1 and returns false.
            // ThreadDeath is rethrown so that thread termination still works.
            th.printStackTrace();
            try {
                logException(th);
            } catch (InstallFrameworkException ife) {
                ife.printStackTrace();
            }
            Log.flush();
            abortInstallation(frameworkResource.class, "26", null, th, -1);
            return false;
        } finally {
            // Flush the log in order to minimize the chance of losing log data.
            Log.flush();
        }
    }
    
    /**
     * Triggers: <br>
     * txComponentsToVariables();<br>
     * validatePanel(false);<br>
     * validatePanelReverseOnly();<br>
     * @return the return value of results from those triggers
     */
    public boolean okToGoPrevious() {
        try {
            logNonLocalizedDebugMessage("Preparing to return to previous step.");
            
            txComponentsToVariables();
            
            boolean result1 = validatePanel(false);
            boolean result2 = validatePanelReverseOnly();
            
            if (result1 && result2) {
                logNonLocalizedDebugMessage("Returning to previous step.");
                // we may have real data so output a footer
                Log.logFooterFor(this);
            } else {
                logNonLocalizedDebugMessage("Panel validations indicate that more work remains in this step.");
            } 
            return result1 && result2;
            
        } catch (ThreadDeath td) {
            // re-throw ThreadDeath so it won't be suppressed.
            throw td;
        } catch (Throwable th) {
            th.printStackTrace();
            try {
                logException(th);
            } catch (InstallFrameworkException ife) {
                ife.printStackTrace();
            }
            Log.flush();
            // Unlike okToContinue, the going-back path passes the throwable's text as a message
            // argument rather than as the throwable itself.
            abortInstallation(frameworkResource.class, "26", new Object[] { th.toString() }, -1);
            return false;
        } finally {
            // Flush the log in order to minimize the chance of losing log data.
            Log.flush();
        }
    }

    /**
     * The description is wrapped at word boundaries in a transparent, read-only text area, using
     * this panel's font.
     */
    private JComponent buildDescriptionComponent() {
        // No description component when the description is empty
        if (description_ == null || description_.trim().length() == 0) {
            return null;
        }
        
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BorderLayout(H_PADDING, V_PADDING));
        textPanel.setOpaque(false);
            
        JTextArea descriptionText = new JTextArea();
        descriptionText.setText(description_);
        descriptionText.setOpaque(false);
        descriptionText.setEditable(false);
        descriptionText.setFont(this.getFont());
        descriptionText.setLineWrap(true);
        descriptionText.setWrapStyleWord(true);
        textPanel.add(descriptionText, BorderLayout.CENTER);
        
        return textPanel;
    }
    
    /**
     * Layout the UI components within this component
     * @return a JPanel which lays out all the panel components which have been added
     * 
     */
    protected JPanel buildLayedOutPanel() {
        log.debug("InstallPanel.buildLayedOutPanel()");
        
        JPanel panel = new JPanel();
        // set its opaque state explicitly
        panel.setOpaque(false);
        
        panel.setLayout(new GridBagLayout());
        
        Iterator i = panelComponents_.iterator();
        while (i.hasNext()) {
            PanelComponent panelComponent = (PanelComponent) i.next();
            JComponent comp = panelComponent.getComponent();
            // force the component to be non-opaque
            comp.setOpaque(false);
            
            // add the component with the preferred constraints
            panel.add(comp, panelComponent.getPreferredConstraints());
        }
        
        // The filler takes all the remaining vertical space (weighty 1.0). This keeps the real
        // components packed at the top instead of centered in the panel.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1.0;     
        gbc.fill = GridBagConstraints.VERTICAL;
        panel.add(new JLabel(""), gbc); // place a filler
        
        // Now add this wrapper panel to a scroll pane
        scrollpane = new JScrollPane(panel, verticalScrollPolicy, horizontalScrollPolicy);
        scrollpane.setOpaque(false);
        scrollpane.getViewport().setOpaque(false);
        scrollpane.setBorder( null );
 
        // create the content panel and layout the description and scrollpane
        JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new BorderLayout(H_PADDING, V_PADDING));
        
        // Add the description at the top of the panel:
        JComponent descriptionComponent = buildDescriptionComponent();
        if (descriptionComponent != null) {
            contentPanel.add(descriptionComponent, BorderLayout.NORTH);
        }
        
        // Add the scrollpane in the center:
        contentPanel.add(scrollpane, BorderLayout.CENTER);
        
        // ensure that the component is showing the top of the panel
        SwingUtilities.invokeLater(new Runnable() {
            // The viewport is reset only after queued layout has run, so the panel opens scrolled
            // to the top even when its content is taller than the view.
            public void run() {
                scrollpane.getViewport().setViewPosition(new Point(0, 0));
            }
        });
        
        return contentPanel;
    }
    
    private void displayDialog(String message, String caption, int dialogType) { 
        WCInstallUtilities.showOptionPane(this, caption, message, dialogType);
    }
    
    /**
     * Display a dialog on top of this installation panel
     * @param text the text to put in the dialog's body
     * @param key the key to lookup in this package's LocalizationBundle for the title
     * @param dialogType one of JOptionPane.ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     */
    public void displayDialog(String text, Object[] textArgs, String key, Object[] args, int dialogType) {
        displayDialog(this, text, textArgs, this, key, args, dialogType);
    }

    /**
     * Display a dialog on top of this installation panel
     * @param textSource source object to retrieve text from
     * @param text the text to put in the dialog's body
     * @param captionSource source object to retrieve caption from
     * @param key the key to lookup in this package's LocalizationBundle for the title
     * @param dialogType one of JOptionPane.ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     */
    public void displayDialog(Object textSource, String text, Object [] textArgs, Object captionSource, String key, Object[] captionArgs, int dialogType) {
        displayDialog(LocaleUtilities.localize(textSource, text, textArgs, getLocale()), LocaleUtilities.localize(captionSource, key, captionArgs, getLocale()), dialogType);
    }
    
    /**
     * Invokes GUIAccess.goNext().
     */
    protected void goNext() {
        // These navigation helpers use the inherited customCodePanelProxy rather than
        // installerServices_. Each one does nothing when the GUIAccess service is unavailable.
        GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        if (guiAccess != null) {
            guiAccess.goNext();
        }
    }

    /**
     * Invokes GUIAccess.goPrevious().
     */
    protected void goPrevious() {
        GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        if (guiAccess != null) {
            guiAccess.goPrevious();
        }
    }

    /**
     * Invokes GUIAccess.setPreviousButtonEnabled(boolean).
     */
    protected void setPreviousEnabled(boolean state) {
        GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        if (guiAccess != null) {
            guiAccess.setPreviousButtonEnabled(state);
        }
    }

    /**
     * Invokes GUIAccess.setNextButtonEnabled(boolean).
     */
    protected void setNextEnabled(boolean state) {
        GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        if (guiAccess != null) {
            guiAccess.setNextButtonEnabled(state);
        }
    }

    /**
     * Invokes GUIAccess.setPreviousButtonVisible(boolean).
     */
    protected void setPreviousVisible(boolean state) {
        GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        if (guiAccess != null) {
            guiAccess.setPreviousButtonVisible(state);
        }
    }

    /**
     * Invokes GUIAccess.setExitButtonVisible(boolean).
     */
    protected void setCancelVisible(boolean state) {
        GUIAccess guiAccess = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
        if (guiAccess != null) {
            guiAccess.setExitButtonVisible(state);
        }
    }

    /**
     * Retrieve the classloader we should use to extract resources
     * @return ClassLoader thats used to extract resources
     */
    protected ClassLoader getClassLoader() {
        // The loader is looked up lazily once and cached for all later resource lookups.
        if (classLoader == null) {
            classLoader = WCInstallUtilities.getClassLoader(this);
        }
        return classLoader;
    }
    
    /**
     * Retrieve a resource from the classpath, using the CustomCodePanelProxy
     * when it's available
     * @param name name of the resource to return
     * @return the URL to the resource specified
     */
    public URL getResource(String name) {
        // The installer proxy is tried first. When it yields nothing, message "25" is logged and
        // the class loader from getClassLoader is used, which may also return null.
        URL url = null;
        if(customCodePanelProxy != null) {
            url = customCodePanelProxy.getResource(name);
        }
        if (url != null) {
            return url;
        } else {
            Log.logMessage(frameworkResource.class, "25", null);
        }
        return getClassLoader().getResource(name);
    }
    
    private void flushLog() {
        // Any failure while flushing, other than ThreadDeath, is only printed, so a flush never
        // interrupts the surrounding error handling.
        try {
            Log.flush();
        } catch (ThreadDeath td) {
            // re-throw ThreadDeath so it won't be suppressed.
            throw td;
        } catch (Throwable th) {
            synchronized (System.err) {
                log.debug("Error while closing log file.");
                th.printStackTrace();
            }
        }
    }

    protected final void invoke(InstallAction action) throws Exception {
        Frame frame = null;
        // installerServices_ is set only by setupUI, so invoke must not be called before the panel
        // has been set up. The action receives a null frame when no GUIAccess service is
        // available.
        GUIAccess guiAccess = (GUIAccess) installerServices_.getService(GUIAccess.class);
        if (guiAccess != null) {
            frame = guiAccess.getFrame();
        }
        action.install(frame, variableAccess_, aborter_);
    }
    
    protected void setFrameTitle(String title) {
        Frame frame = null;
        // installerServices_ is set only by setupUI, so this must not be called before the panel
        // has been set up. Nothing happens when no GUIAccess service or frame is available.
        GUIAccess guiAccess = (GUIAccess) installerServices_.getService(GUIAccess.class);
        if (guiAccess != null) {
            frame = guiAccess.getFrame();
        }
        if (frame != null) {
            frame.setTitle(title);
        }
    }
    
    /*
     * Sets a frame's edit panel to display a StringBuffer (HTML-formatted)
     */
    protected void setHtmlPanel(StringBuffer displayBuffer) {
    	// The HTML pane is added to a new empty panel at the end of the current component list. It
    	// is therefore shown only if this is called while buildUI is laying out the panel.
    	JPanel duplicatesPanel = addEmptyPanel();
        JEditorPane htmlViewer = WCInstallUtilities.createHtmlEditorPaneFor(duplicatesPanel, displayBuffer.toString(), 351);
        htmlViewer.setEditable(false);
        duplicatesPanel.add(htmlViewer, BorderLayout.CENTER);
    }

    /**
     * Start cached variable mode monitoring.
     */
    public void beginCachedVariablesModeMonitoring(VariableAccess cacheSource) {
        // Each begin call must be matched by endCachedVariablesModeMonitoring; rebuildUI does the
        // pairing in its finally block.
        varCachingModeMonitor_.beginCachedVariablesModeMonitoring(cacheSource);
    }

    /**
     * End cached variable mode monitoring.
     * Invocations of this method should be matched up with invocations of
     * #beginCachedVariablesModeMonitoring(VariableAccess).
     */
    public void endCachedVariablesModeMonitoring() {
        varCachingModeMonitor_.endCachedVariablesModeMonitoring();
    }
    
    /**
     * Determine if cached variables need updating.
     */
    public boolean cachedVariablesNeedUpdating() {
        return varCachingModeMonitor_.cachedVariablesNeedUpdating();
    }
    
    /**
     * Is the VariableAccess impl aware of this feature?
     */
    public boolean isVariableCachingSupported() {
        return varCachingModeMonitor_.isVariableCachingSupported();
    }
    
    /**
     * Returns whether variable caching mode is enabled.
     */
    public boolean isVariableCachingModeEnabled() {
        return varCachingModeMonitor_.isVariableCachingModeEnabled();
    }
    
    /**
     * If caching is supported sets the caching mode state and
     * returns the old state.
     */
    public boolean setEnableVariableCaching(boolean flag) {
        // This returns the previous state. The change takes effect only when caching is supported.
        return varCachingModeMonitor_.setEnableVariableCaching(flag);
    }
    
    /**
     * Clear the variables which cause the caching mode to be enabled
     * or disabled.
     */
    public void clearVariableCachingModeControlVars() {
        varCachingModeMonitor_.clearVariableCachingModeControlVars();
    }
    
    /**
     * Return the variable which is checked for to control the caching
     * mode.
     */
    public String getVariableCachingModeVarName() {
        return varCachingModeMonitor_.getVariableCachingModeVarName();
    }
    
    /**
     * Get the value of the variable that controls the caching mode.
     */
    public String getVariableCachingModeVarValue() {
        return varCachingModeMonitor_.getVariableCachingModeVarValue();
    }
    
    /**
     * Clear the variable used to signal that the caching mode should be 
     * enabled or disabled.
     */
    public void clearVariableCachingModeVar() {
        varCachingModeMonitor_.clearVariableCachingModeVar();
    }

    /**
     * Return the name of the variable used to signal a reload of cached variables.
     */
    public String getReloadCachedVariablesVarName() {
        return varCachingModeMonitor_.getReloadCachedVariablesVarName();
    }
    
    /**
     * Return the value of the variable used to signal a reload of cached variables.
     */
    public String getReloadCachedVariablesVarValue() {
        return varCachingModeMonitor_.getReloadCachedVariablesVarValue();
    }
    
    /**
     * Clear the variable used to signal a reload of cached variables.
     */
    public void clearReloadCachedVariablesVar() {
        varCachingModeMonitor_.clearReloadCachedVariablesVar();
    }

    /**
     * Set the policy for when to display the horizontal scrollbar
     * @param horizontalScrollPolicy one of
     * JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS -OR- 
     * JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED -OR- 
     * JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
     */
    public void setHorizontalScrollPolicy(int horizontalScrollPolicy) {
        if (scrollpane == null) {
            // Before the first layout the policy is stored and used when the scroll pane is built.
            // Afterwards it is applied to the live pane only, so the stored value stays unchanged
            // and a later rebuild uses the earlier policy.
            this.horizontalScrollPolicy = horizontalScrollPolicy;
        } else {
            scrollpane.setHorizontalScrollBarPolicy(horizontalScrollPolicy);
        }
    }

    /**
     * Set the policy for when to display the vertical scrollbar
     * @param verticalScrollPolicy one of
     * JScrollPane.VERTICAL_SCROLLBAR_ALWAYS -OR- 
     * JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED -OR- 
     * JScrollPane.VERTICAL_SCROLLBAR_NEVER
     */
    public void setVerticalScrollPolicy(int verticalScrollPolicy) {
        if (scrollpane == null) {
            // Before the first layout the policy is stored and used when the scroll pane is built.
            // Afterwards it is applied to the live pane only, so the stored value stays unchanged
            // and a later rebuild uses the earlier policy.
            this.verticalScrollPolicy = verticalScrollPolicy;
        } else {
            scrollpane.setVerticalScrollBarPolicy(verticalScrollPolicy);
        }
    }

}
