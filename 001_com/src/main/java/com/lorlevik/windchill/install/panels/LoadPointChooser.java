package com.lorlevik.windchill.install.panels;

import com.lorlevik.windchill.install.framework.InstallFrameworkException;
import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.framework.components.WCFileBrowser;
import com.lorlevik.windchill.install.productreg.Product;
import com.lorlevik.windchill.install.productreg.ProductRegistry;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

/**
 * This panel allows the user to choose the load point of an installed product, looked up
 * in the product registry by product id.
 */
public class LoadPointChooser extends InstallPanel implements ItemListener, Comparator {

    static final Logger log = Logger.getLogger(LoadPointChooser.class);
    /**
     * The prefix of the variable names used on the actions for this panel
     */
    private static final String VAR_PREFIX = "installedProduct.";

    /**
     * The option to specify the names of the products, used in the captions and messages.
     */
    public static final String INPUT_PRODUCT_NAME = VariableNaming.getWcVariableName(VAR_PREFIX + "name");
    /**
     * The option to specify the ids of the products to search for in the product registry.
     */
    public static final String INPUT_PRODUCT_ID = VariableNaming.getWcVariableName(VAR_PREFIX + "id");
    /**
     * The option to specify the variable name (e.g. $WINDCHILL_HOME$) where the users response will be
     * written to.
     */
    public static final String INPUT_RESULT_VARIABLE_NAME = VariableNaming.getWcVariableName(VAR_PREFIX + "resultVariableName");
    /**
     * The variable into which either:
     * The canned choice is written.
     * OR
     * The "browse" constant is written.
     */
    public static final String RESULT_LOAD_POINT_RB = VariableNaming.getWcVariableName(VAR_PREFIX + "location.radioButton");
    /**
     * The variable into which a user browsed value is written.
     */
    public static final String RESULT_LOAD_POINT_BROWSED = VariableNaming.getWcVariableName(VAR_PREFIX + "location.browsed");

    /**
     * The option that controls what is done if the chosen directory is missing.
     * An error is raised. This is deprecated.
     */
    public static final String ERROR_IF_DIR_MISSING_OPT = VariableNaming.getWcVariableName(VAR_PREFIX + "chooser.errorIfDirMissing");
    /**
     * The option that controls what is done if the chosen directory is missing.
     * Auto accept is the default.
     */
    public static final String BEHAVIOR_IF_DIR_MISSING_OPT = VariableNaming.getWcVariableName(VAR_PREFIX + "chooser.behaviorIfDirMissing");
    public static final String ACCEPT = "ACCEPT";
    public static final String SHOW_ERROR = "SHOW_ERROR";
    public static final String PROMPT_TO_CREATE = "PROMPT_TO_CREATE";

    /**
     * Controls when the directory browser component will be shown if an install is found in the registry.
     * It can be useful to always display it even when installs are available in the registry, in case the
     * user wants to browse to a directory that is not in the registry.
     * Valid values:
     * SHOW_ALWAYS <default>
     * SHOW_IF_NONE_IN_REGISTRY
     * SHOW_IF_NO_INSTALL_FOUND
     * SHOW_NEVER
     */
    public static final String DIRECTORY_BROWSER_SHOW_MODE = VariableNaming.getWcVariableName(VAR_PREFIX + "chooser.directoryBrowser.showMode");
    /**
     * Always show the directory browser component.
     */
    public static final String SHOW_ALWAYS = "SHOW_ALWAYS";
    /**
     * Show the directory browser component if no installs are found in the install registry.
     */
    public static final String SHOW_IF_NONE_IN_REGISTRY ="SHOW_IF_NONE_IN_REGISTRY";
    /**
     * Show the directory browser component if no valid install was found.
     */
    public static final String SHOW_IF_NO_INSTALL_FOUND = "SHOW_IF_NO_INSTALL_FOUND";
    /**
     * Never show the directory browser component.
     */
    public static final String SHOW_NEVER = "SHOW_NEVER";

    /**
     * The option to disable the ability to key in a path directly into the directory browser.
     * <p>
     * Defaults to "false", i.e. keyed input is allowed.
     */
    public static final String DIRECTORY_BROWSER_DISABLE_KEYED_INPUT = VariableNaming.getWcVariableName(VAR_PREFIX + "chooser.directoryBrowser.disableKeyedInput");

    /**
     * The option that controls if the panel picks the load point of the current product.
     * The chosen directory is then also written to $USER_INSTALL_DIR$.
     */
    public static final String PICK_CURRENT_PRODUCTS_LOAD_POINT = VariableNaming.getWcVariableName(VAR_PREFIX + "chooser.pickCurrentProductsLoadPoint");

    /**
     * A value of PICK_CURRENT_PRODUCTS_LOAD_POINT that makes the panel fall back to $USER_INSTALL_DIR$
     * when no result has been set yet.
     */
    public static final String PICK_CURRENT_PRODUCTS_LOAD_POINT_FALSE_BUT_COINCIDENT_OPT = "FALSE_BUT_COINCIDENT";

    /**
     * The class used to validate the directories found in the registry. Defaults to DEFAULT_VALIDATOR.
     */
    public static final String LOCATION_VALIDATION_ACTION = VariableNaming.getWcVariableName(VAR_PREFIX + "locationValidator");

    private static final String RESULT_LOAD_POINT_BASE_NAME = VAR_PREFIX + "location";

    /**
     * This sentinel is stored in the radio variable to mean "use the browsed path". It is compared
     * with equals, so it must not equal a real directory path.
     */
    private static final String SPECIAL_BROWSE_RB_VALUE = "<BROWSE>";

    private static final String DEFAULT_VALIDATOR = "com.lorlevik.windchill.util.install.LoadPointInstalledAssemblyValidator";

    /**
     * If a validation class is specified but its value is set to this, then no validation will occur
     */
    public static final String NONE = "NONE";

    /**
     * If a validation class is specified but its value is set to this, then the default validator will be used.
     */
    public static final String USE_DEFAULT_VALIDATOR = "DEFAULT";

    private static final int MAX_PRODUCT_IDS = 10;

    /**
     * The maximum number of product names supported.
     */
    private static final int MAX_PRODUCT_NAMES = 3;

    private JRadioButton browsedRadioButton_;
    private WCFileBrowser fileBrowser_;
    private JRadioButton selectedRadioButton_;
    private int enterCount_ = 0;
    private String initialResultValue_ = null;
    private int cannedChoiceCount_ = 0;
    /**
     * The value of the first directory button, preselected on the first entry when the result
     * matches no button.
     */
    private String firstRadioButtonsValue_ = null;
    private boolean doesResultMatchCannedValue_ = false;
    private String resultVariableName_;
    private String behaviorIfDirMissing_;

    private String dirBrowserShowMode_;
    private boolean allowDirBrowserKeyedInput_;
    private boolean pickCurrentProductsLoadPoint_;
    /**
     * If this is set to true, then $USER_INSTALL_DIR$ is used as the initial result when the
     * result variable has not been set yet.
     */
    private boolean useDefaultLoadPointIfNecessary_;
    private LocationValidator dirValidator_ = null;

    /**
     * Represents the products for which we are looking to present an installation location.
     */
    private ArrayList productNames_;
    /**
     * Once distinct product ids have been determined, these will be used to query the registry.
     */
    private ArrayList productIds_;

    public LoadPointChooser() {
        super(true, true);
    }

    @Override
    protected boolean isUiRebuildNeeded() {
        // The registry is re-read and the buttons rebuilt every time the panel is entered.
        return true;
    }

    /**
     * Builds the list of choices: the registered load points, then the browse option.
     */
    @Override
    public synchronized void buildUI() {
        // This counter is never reset and counts every entry to the panel. preselectVariable uses
        // the value 1 to tell the first visit from a return visit.
        enterCount_++;
        // These fields are reset because isUiRebuildNeeded forces a rebuild on every entry. Values
        // left from a previous pass would otherwise leak into the new set of buttons.
        browsedRadioButton_ = null;
        fileBrowser_ = null;
        initialResultValue_ = null;
        cannedChoiceCount_ = 0;
        firstRadioButtonsValue_ = null;
        doesResultMatchCannedValue_ = false;

        getInputs();

        //the else case here includes checking an installedProduct, even if pickCurrentProductsLoadPoint = true
        if(pickCurrentProductsLoadPoint_ && !behaviorIfDirMissing_.equals(SHOW_ERROR)) {
            setTitle("48");
            addCaption("32", null, true);
        }
        else {
            setTitle("49");
            // One name, two names, and three names each use their own caption key because the
            // message takes a different number of arguments.
            if(productNames_.size() == 1) {
                addCaption("13", new Object[] { productNames_.get(0) }, true);
            }
            else if(productNames_.size() == 2) {
                addCaption("13b", productNames_.toArray(), true);
            }
            else {
                addCaption("13c", productNames_.toArray(), true);
            }
        }

        try {
            initialResultValue_ = getVariable(getResultVariableName());
            // The fallback to $USER_INSTALL_DIR$ only applies when useDefaultLoadPointIfNecessary_
            // is set and the result variable counts as null or a null
            // reference.
            if(useDefaultLoadPointIfNecessary_ && isVariableNullOrNullRef(getResultVariableName())) {
            	initialResultValue_ = substituteVariableWithNullAsNullRef("$USER_INSTALL_DIR$");
            }
            logMessage("14", new Object[] { productIds_ });
            Product[] products = new Product[0];
            ProductRegistry productRegistry = ProductRegistry.createForProgramsDir(new File(getVariable("$PROGRAMS_DIR$")));
            logNonLocalizedDebugMessage(productRegistry.describe());
            if(productRegistry.exists()) {
                products = getProducts(productRegistry);
                Collection distinctDirs = getDistinctDirectoriesFrom(products);
                logNonLocalizedDebugMessage("There are " + distinctDirs.size() + " distinct directories in the registry.");
                fillWithDirectories(distinctDirs);
            }
            else { // no registry found
                File[] files = productRegistry.getFiles();
                // This logs the one or two registry files that were looked for.
                logDebugMessage("16", new Object[] { files[0].toString() });
                if(files.length > 1) {
                    logDebugMessage("16", new Object[] { files[1].toString() });
                }
            }

            showDirectoryBrowserIfNeeded(products);

            // With no choices at all, the radio, browsed and result variables are all cleared and
            // the panel advances on its own, so later steps see a null result.
            if(cannedChoiceCount_ > 0) {
                preselectVariable();
            }
            else { // we won't be showing anything when there are no choices
                setVariable(RESULT_LOAD_POINT_RB, null);
                setVariable(RESULT_LOAD_POINT_BROWSED, null);
                setVariable(getResultVariableName(), null);
                goNext();
            }
        }
        catch(Exception e) {
            logException(e);
            // Any failure while reading the registry or building choices aborts the whole
            // installation rather than showing a partial panel.
            abortInstallation("10", null, e, -1);
        }
    }

    /**
     * Adds the browse option and the directory browser if the show mode asks for them.
     */
    private void showDirectoryBrowserIfNeeded(Product[] products) {
        // This must run after fillWithDirectories because it reads cannedChoiceCount_.
        // SHOW_IF_NO_INSTALL_FOUND looks at choices left after the existence and validator checks.
        // SHOW_IF_NONE_IN_REGISTRY looks only at the raw product count. So registry entries whose
        // directories are all missing show the browser in the first mode but not the second.
        if(dirBrowserShowMode_.equals(SHOW_ALWAYS)
                        || (dirBrowserShowMode_.equals(SHOW_IF_NO_INSTALL_FOUND) && cannedChoiceCount_ == 0)
                        || (dirBrowserShowMode_.equals(SHOW_IF_NONE_IN_REGISTRY) && products.length == 0)) {
            //add browse button
            if(cannedChoiceCount_ > 0) {
                String caption;
                if(pickCurrentProductsLoadPoint_) {
                    caption = "33";
                }
                else {
                    caption = "11";
                }

                if(firstRadioButtonsValue_ == null) {
                    firstRadioButtonsValue_ = SPECIAL_BROWSE_RB_VALUE;
                }
                browsedRadioButton_ = addRadioButton(caption, null, RESULT_LOAD_POINT_RB,
                                SPECIAL_BROWSE_RB_VALUE);
                browsedRadioButton_.addItemListener(this);
            } // end add browse button
            fileBrowser_ = addDirectoryBrowser(RESULT_LOAD_POINT_BROWSED);
            fileBrowser_.getTextField().setEditable(allowDirBrowserKeyedInput_);
            // The directory browser counts as a choice. Without this, buildUI would see zero
            // choices, clear the result and skip the panel even though the browser is shown.
            cannedChoiceCount_++;
        } // end if applicable/have potential choices
    }

    private void fillWithDirectories(Collection collection) throws Exception {

        for(Iterator it = collection.iterator(); it.hasNext();) {
            File fileInstalled = (File) it.next();
            String installedLoadPoint = fileInstalled.getAbsolutePath();

            // Directories missing on disk are logged and skipped. The validator only ever sees
            // directories that exist.
            if(fileInstalled.exists()) {
                boolean isValidDir = true;
                if(dirValidator_ != null) {
                    if(!dirValidator_.isValidDirectory(fileInstalled, this)) {
                        isValidDir = false;
                        logMessage(panelsResource.class, "46", new Object[] { dirValidator_.getClass().getName(),
                                        fileInstalled });
                    }
                }

                if(isValidDir) {
                    if(firstRadioButtonsValue_ == null) {
                        firstRadioButtonsValue_ = installedLoadPoint;
                    }
                    // Recording a match here lets preselection choose the matching button wherever
                    // it appears in the sorted order.
                    if(initialResultValue_ != null && installedLoadPoint.equalsIgnoreCase(initialResultValue_)) {
                        // the matching radio button will be pre-selected, wherever it falls in the sequence of buttons.
                        doesResultMatchCannedValue_ = true;
                    }
                    JRadioButton jradiobutton = addRadioButton("12", new Object[] { installedLoadPoint },
                                    RESULT_LOAD_POINT_RB, installedLoadPoint);
                    jradiobutton.addItemListener(this);
                    cannedChoiceCount_++;
                }
            }
            else {
                logMessage(panelsResource.class, "47", new Object[] { installedLoadPoint });
            }
        } // end loop over registered installs for current products
    }

    private Collection getDistinctDirectoriesFrom(Product[] products) throws IOException {

        // The chooser uses this class's compare, so registry entries are deduplicated by absolute
        // path string. Because they are canonicalised first, "/opt/a/../b" and "/opt/b" give one
        // radio button. The buttons then appear in ascending path order, not registry order.
        TreeSet distinctDirs = new TreeSet(this);
        for(int i = 0; i < products.length; i++) {
            Product product = products[i];
            File file = new File(product.getLocation());
            File canoForm = file.getCanonicalFile();
            distinctDirs.add(canoForm);
        } // end loop over products with matching name
        return distinctDirs;
    }

    private Product[] getProducts(ProductRegistry productRegistry) {
        // MAX_PRODUCT_IDS is only the initial capacity here; more products than that may be
        // collected.
        ArrayList allProductsWithIds = new ArrayList(MAX_PRODUCT_IDS);
        //loop over each ids product values and pick up the union of installedProduct(s) available across all ids.
        for(Iterator it = productIds_.iterator(); it.hasNext();) {
            String id = (String) it.next();
            Product[] productsWithId = productRegistry.getProductsWithId(id);
            logDebugMessage("15", new Object[] { new Integer(productsWithId.length), id });
            for(int j = 0; j < productsWithId.length; j++) {
                Product productWithId = productsWithId[j];
                allProductsWithIds.add(productWithId);
            }

        }
        return (Product[]) allProductsWithIds.toArray(new Product[0]);
    }

    /**
     * Worked cases: on the first entry with the result unset, RB is set to the first directory and
     * BROWSED to null. When coming back after a manual path was accepted, RB is set to <BROWSE>
     * and BROWSED to that path. A result equal, ignoring case, to a registered directory selects
     * that button instead.
     */
    private void preselectVariable() {
        if(doesResultMatchCannedValue_) {
            setVariable(RESULT_LOAD_POINT_RB, initialResultValue_);
            setVariable(RESULT_LOAD_POINT_BROWSED, null);
        }
        else {
            // probably either null, <BROWSE> or a manual path.
            setVariable(RESULT_LOAD_POINT_BROWSED, initialResultValue_);
            // on the first entry select the first choice; when coming back, select the manual path.
            if(enterCount_ == 1 && firstRadioButtonsValue_ != null)
                setVariable(RESULT_LOAD_POINT_RB, firstRadioButtonsValue_);
            else
                setVariable(RESULT_LOAD_POINT_RB, SPECIAL_BROWSE_RB_VALUE);
        }
    }

    private void getInputs() {

        if(!cachedVariablesNeedUpdating()) {
            logNonLocalizedDebugMessage("Using previously cached values of variables for: " + this.getClass().getName() + " @ " + this.hashCode() );
            return;
        }
        logNonLocalizedDebugMessage("Reading in new cached variable values for: " + this.getClass().getName() + " @ " + this.hashCode() );

        allowDirBrowserKeyedInput_ = !VariableNaming.isTrue(getVariable(DIRECTORY_BROWSER_DISABLE_KEYED_INPUT));
        pickCurrentProductsLoadPoint_ = VariableNaming.isTrue(getVariable(PICK_CURRENT_PRODUCTS_LOAD_POINT));
        boolean errorIfDirMissingOld = false;

        // The deprecated option only supplies the default. An explicit BEHAVIOR_IF_DIR_MISSING_OPT
        // value always wins. For example, errorIfDirMissing=true with the behavior unset gives
        // SHOW_ERROR, and with neither set the result is ACCEPT.
        if(!isVariableNullOrNullRef(ERROR_IF_DIR_MISSING_OPT)) {
            logNonLocalizedDebugMessage("WARNING: The variable " + ERROR_IF_DIR_MISSING_OPT +" is deprecated.  Use the variable "
                            + BEHAVIOR_IF_DIR_MISSING_OPT + " instead.");
            errorIfDirMissingOld = VariableNaming.isTrue(getVariable(ERROR_IF_DIR_MISSING_OPT));
        }
        String tempBehaviorOpt = (errorIfDirMissingOld ? SHOW_ERROR : ACCEPT );
        behaviorIfDirMissing_ = getVarFromSet(BEHAVIOR_IF_DIR_MISSING_OPT, tempBehaviorOpt, new String[] {
                ACCEPT, SHOW_ERROR, PROMPT_TO_CREATE });

        boolean multipleIds = false;
        productIds_ = new ArrayList(MAX_PRODUCT_IDS);
        String[] productIdArray = getVariableArray(INPUT_PRODUCT_ID);
        // A list of ids takes precedence over the single variable. Duplicates are dropped and
        // first-seen order is kept, so [a, b, a] becomes [a, b].
        if(!isVariableArrayNullOrNullRef(INPUT_PRODUCT_ID) && productIdArray.length > 0) {
            multipleIds = true;
            logNonLocalizedDebugMessage("Multiple product ids specified.  Ignoring variable: " + INPUT_PRODUCT_ID);
            for(int j = 0; j < productIdArray.length; j++) {
                if(!productIds_.contains(productIdArray[j])) {
                    productIds_.add(productIdArray[j]);
                }
            }

        }
        else {
            logNonLocalizedDebugMessage("Multiple product ids NOT specified.  Using variable: " + INPUT_PRODUCT_ID);

            String productId = getVariable(INPUT_PRODUCT_ID);
            if(!isVariableNullOrNullRef(INPUT_PRODUCT_ID))
                productIds_.add(productId);
        }

        //check sanity of 'ids' and 'names'
        if(productIds_.size() == 0) {
            // The return skips the remaining reads, so names, result variable and validator are
            // left unset after this abort.
            abortInstallation("25", new Object[] { INPUT_PRODUCT_ID }, -1);
            return;
        }
        else if(productIds_.size() > MAX_PRODUCT_IDS) {
            throw new IllegalArgumentException("No support for more than " + MAX_PRODUCT_IDS + " product names!");
        }

        productNames_ = new ArrayList(MAX_PRODUCT_IDS);

        // When picking the current product's load point, the configured name is used only under
        // SHOW_ERROR. Otherwise the panel's own product name is used.
        if(pickCurrentProductsLoadPoint_) {
            if(behaviorIfDirMissing_.equals(SHOW_ERROR) && !isVariableNullOrNullRef(INPUT_PRODUCT_NAME)) {
                productNames_.add(getVariableAsStringWithNullAsNullRef(INPUT_PRODUCT_NAME));
            }

            if(productNames_.size() == 0) {
                productNames_.add(getProductName());
            }
        }
        else if(multipleIds){

            String productNamesVarName = VariableNaming.getListVariableName(INPUT_PRODUCT_NAME);
            logNonLocalizedDebugMessage("Expecting multiple product names defined in variable: " + productNamesVarName);
            String[] productNameArray = getVariableArray(INPUT_PRODUCT_NAME);

            if(isVariableArrayNullOrNullRef(INPUT_PRODUCT_NAME)) {
                abortInstallation("25", new Object[] { productNamesVarName }, -1);
                return;
            }
            else if(productNameArray.length > MAX_PRODUCT_NAMES ) {
                throw new IllegalArgumentException("No support for more than " + MAX_PRODUCT_NAMES + " product names yet!");
            }
            else if(productNameArray.length > 1 && productNameArray.length != productIds_.size()) {
                abortInstallation("50", new Object[] { VariableNaming.getListVariableName(INPUT_PRODUCT_ID), productNamesVarName }, -1);
                return;
            }

            // product names may contain variables, so substitute them
            for(int j = 0; j < productNameArray.length; j++) {
                String rawProdName = productNameArray[j];
                String proceedProdName = substituteVariable(rawProdName);
                productNames_.add(proceedProdName);
            }

        }
        else {
            String rawProdName = getVariable(INPUT_PRODUCT_NAME);
            if(isVariableNullOrNullRef(INPUT_PRODUCT_NAME)) {
                abortInstallation("25", new Object[] { INPUT_PRODUCT_NAME }, -1);
                return;
            }
            else {
                //Do variable substitution so that this property product name is static
                //for the given install.
                String proceedProdName = substituteVariable(rawProdName);
                productNames_.add(proceedProdName);
            }
        }

        resultVariableName_ = getVariable(INPUT_RESULT_VARIABLE_NAME);
        if(isVariableNullOrNullRef(INPUT_RESULT_VARIABLE_NAME)) {
            if(multipleIds) {
                abortInstallation("51", new Object[] {INPUT_RESULT_VARIABLE_NAME }, -1);
            }
            else
                resultVariableName_ = VariableNaming.getWcPromptedVariableName(RESULT_LOAD_POINT_BASE_NAME +"." + productNames_.get(0));
        }

        // The "" + concatenation turns an unset option into the text "null" instead of throwing.
        // Only the exact text FALSE_BUT_COINCIDENT enables the fallback without picking the
        // current product.
        useDefaultLoadPointIfNecessary_ = (pickCurrentProductsLoadPoint_ && !behaviorIfDirMissing_.equals(SHOW_ERROR)) || ("" + getVariable(PICK_CURRENT_PRODUCTS_LOAD_POINT)).equals(PICK_CURRENT_PRODUCTS_LOAD_POINT_FALSE_BUT_COINCIDENT_OPT);

        dirBrowserShowMode_ = getVarFromSet(DIRECTORY_BROWSER_SHOW_MODE, SHOW_ALWAYS, new String[] {
                        SHOW_ALWAYS,
                        SHOW_IF_NONE_IN_REGISTRY,
                        SHOW_IF_NO_INSTALL_FOUND,
                        SHOW_NEVER
        });

        if(behaviorIfDirMissing_.equals(SHOW_ERROR)
                        && dirBrowserShowMode_.equals(SHOW_NEVER)) {
            logNonLocalizedDebugMessage("WARNING: The options "+ ERROR_IF_DIR_MISSING_OPT + "=true and "
                        + DIRECTORY_BROWSER_SHOW_MODE + "=" + SHOW_NEVER
                        + " are inherently incompatible.  If there are no matching products in the registry, the panel will"
                        + " auto advanced to the next step with a result of null/\"\" and without checking for the existence of"
                        + " the file.");
        }

        try {
            dirValidator_ = getValidationAction();
        }
        catch(InstallFrameworkException e) {
            logException(e);
            abortInstallation("42", null, e, -1);
        }
    }

    /**
     *
     * @param varname
     * @param defaultValue
     * @param validAllowedValues
     * @return String - the variable's value, or defaultValue if it is not set. The installation is
     * aborted if the value is not one of validAllowedValues.
     */
    private String getVarFromSet(String varname, String defaultValue, String[] validAllowedValues ) {
        // Values are compared exactly and case-sensitively against the allowed set. An unset
        // variable yields defaultValue without any check.
        String returnedVal = getVariable(varname);

        if(isVariableNullOrNullRef(varname)) {
            returnedVal = defaultValue;
        }
        else {
            boolean isValid = false;
            for(int i = 0; !isValid && i < validAllowedValues.length; i++) {
                if(returnedVal.equals(validAllowedValues[i])) {
                    isValid = true;
                }
            }
            if(!isValid) {
                StringBuffer sb = new StringBuffer("{");
                for(int i = 0; i < validAllowedValues.length; i++) {
                    if(i > 0)
                        sb.append(",");
                    sb.append(validAllowedValues[i]);
                }
                sb.append("}");

                abortInstallation("26", new Object[] {varname, sb }, -1);
            }
        }

        return returnedVal;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // This listener is called for both deselection and selection. The browser is enabled and
        // focused only while the browse button is selected. Whenever the browser was added
        // alongside radio buttons, the browse button was added too.
        selectedRadioButton_ = (JRadioButton) e.getItemSelectable();
        if(fileBrowser_ != null) {
            boolean bFocusBrowser = browsedRadioButton_.isSelected();
            fileBrowser_.setEnabled(bFocusBrowser);
            if(bFocusBrowser)
                fileBrowser_.requestFocus();
        }
    }

    @Override
    public boolean validatePanel(boolean errorIfBad) throws Exception {
        // Validation without error reporting always passes and writes no result.
        if(!errorIfBad) {
            return true;
        }
        Object errNames = null;
        String var = getVariable(RESULT_LOAD_POINT_RB);
        // Either RB is unset or it holds the browse sentinel, and in both cases the typed or
        // browsed path is used.
        if(var == null || var.equals(SPECIAL_BROWSE_RB_VALUE))
            var = getVariable(RESULT_LOAD_POINT_BROWSED);
        logDebugMessage("23", new Object[] { var });
        File file = null;

        // A blank or whitespace-only entry is treated the same as no choice.
        if(var == null || var.trim().length() == 0) {
            file = null;
        }
        else {
            // A relative path is resolved against the process working directory.
            file = new File(var).getAbsoluteFile();
        }

        logNonLocalizedDebugMessage("Selected File Object=" + file);
        if(file == null) {// nothing has been chosen
            if(productNames_.size() == 1) {
                displayDialog("21", null, "17", new Object[] { productNames_.get(0) }, 0);
            }
            else {
                displayDialog("21", null, "17b", productNames_.toArray(), 0);
            }
            return false;
        }
        else if(file.exists()) {// we are set to a canned value or a good browsed
            // value
            logNonLocalizedDebugMessage("Path exists");
            if(!file.isDirectory()) {
                logNonLocalizedDebugMessage("Path isn't a directory");
                displayDialog("21", null, "20", new Object[] { file }, 0);
                return false;
            }
        }
        else {// a manual entry that does not exist
            logNonLocalizedDebugMessage("Path doesn't exist");
            // Feasibility is checked before the missing-directory behavior, so a path with no
            // existing ancestor is rejected even under ACCEPT.
            if(!isFeasiblePath(file)) {
                logNonLocalizedDebugMessage("Invalid path");
                displayDialog("27", null, "28", new Object[] { file }, 0);
                return false;
            }
            else {
                if(behaviorIfDirMissing_.equals(SHOW_ERROR)) {
                    logNonLocalizedDebugMessage("Path should exist, but doesn't");
                    if(productNames_.size() == 1) {
                        displayDialog("21", null, "18", new Object[] { productNames_.get(0), file }, 0);
                    }
                    else {
                        // Message arguments are the file followed by each name, for example [file,
                        // A, B] for the names A and B.
                        Object[] msgVariables = new Object[productNames_.size() + 1];
                        msgVariables[0] = file;
                        System.arraycopy(productNames_.toArray(), 0, msgVariables, 1, msgVariables.length - 1);
                        displayDialog("21", null, "18b", msgVariables, 0);
                    }

                    return false;
                }
                else if(behaviorIfDirMissing_.equals(PROMPT_TO_CREATE)) {
                    logNonLocalizedDebugMessage("Path should exist, but doesn't.  Will prompt to create...");
                    // This only asks for confirmation. The panel itself does not create the
                    // directory.
                    int response = JOptionPane.showConfirmDialog(this, LocaleUtilities.localize(this, "19", new Object[] { file }, getLocale()),
                                    LocaleUtilities.localize(this, "19b", null, getLocale()), JOptionPane.YES_NO_OPTION);
                    if(response != JOptionPane.OK_OPTION) {
                        return false;
                    }
                }
            } // end feasible path that does not exist
        } // end file does not exist
        // Under ACCEPT, a feasible path that does not exist reaches here and is stored as is, in
        // absolute form.
        setVariable(getResultVariableName(), file.toString());
        if(pickCurrentProductsLoadPoint_)
            setVariable("$USER_INSTALL_DIR$", file.toString());
        return true;
    }

    /**
     * A path is feasible if one of its ancestors exists.
     */
    private boolean isFeasiblePath(File file) {
        File canonicalFile;
        File curPar;

        try {
            // The path is canonicalised first so that ".." parts do not count as existing
            // ancestors. The search starts at the parent because the caller has already found that
            // the path itself is missing. For example, /opt/x/y is feasible when /opt exists. A
            // root with no parent, or an IOException, gives false.
            canonicalFile = file.getCanonicalFile();
            curPar = canonicalFile;
            boolean foundParent = false;
            while(!foundParent && (curPar = curPar.getParentFile()) != null) {
                foundParent = curPar.exists();
            }
            return foundParent;
        }
        catch(IOException e) {
            return false;
        }
	}

    private String getResultVariableName() {
        return resultVariableName_;
    }
    private LocationValidator getValidationAction() throws InstallFrameworkException {
        return getValidationAction(this, LOCATION_VALIDATION_ACTION, DEFAULT_VALIDATOR);
    }

    /** OVERLOADED
     *
     * @param varSubber - {@link VariableAccess}
     * @param varNameToResolveClass - the variable name, with or without '$' delimiters, that specifies the location validation action class.
     * @param defaultClass - the fully qualified class name to use by default.
     * @return LocationValidator - the validator instance, or null if NONE is specified.
     * @throws InstallFrameworkException
     */
    public static LocationValidator getValidationAction(VariableAccess varSubber, String varNameToResolveClass, String defaultClass ) throws InstallFrameworkException {

        String validationClass = varNameToResolveClass.trim();
        // The name is wrapped in '$' delimiters unless it already starts with one, so "FOO"
        // becomes "$FOO$".
        if(validationClass.indexOf("$") != 0) {
            validationClass = "$" + validationClass + "$";
        }

        String className = varSubber.substituteVariable(validationClass);
        // When the variable is unset, the default validator is used.
        if(!varSubber.isVariableNullOrNullRef(validationClass)) {
            className = className.trim();
            Log.logMessage(panelsResource.class, "53", new Object[] { validationClass, className });
        }
        else {
            Log.logMessage(panelsResource.class, "43", new Object[] { validationClass });
            className = USE_DEFAULT_VALIDATOR;
        }

        // DEFAULT is resolved before the NONE check, so a defaultClass of NONE also turns
        // validation off.
        if(className.equals(USE_DEFAULT_VALIDATOR)) {
            Log.logMessage(panelsResource.class, "55", new Object[] { defaultClass });
            className = defaultClass;
        }
        // A null validator means every existing registered directory is offered.
        if(className.equals(NONE)) {
            Log.logMessage(panelsResource.class, "54", new Object[] { NONE });
            return null;
        }
        else {
            try {
                Log.logMessage(panelsResource.class, "44", new Object[] { className });
                Class validClass = Class.forName(className);
                // The validator class needs an accessible no-argument constructor. A class that
                // does not implement LocationValidator fails at the cast and is reported with
                // message 40.
                Object object = validClass.newInstance();
                Log.logMessage(panelsResource.class, "45", new Object[] { className });
                return (LocationValidator) object;
            }
            catch(ClassNotFoundException e) {
                throw new InstallFrameworkException(panelsResource.class, "38", new Object[] { className });
            }
            catch(InstantiationException e) {
                throw new InstallFrameworkException(panelsResource.class, "39", new Object[] { className });
            }
            catch(IllegalAccessException e) {
                throw new InstallFrameworkException(panelsResource.class, "41", new Object[] { className });
            }
            catch(ClassCastException e) {
                throw new InstallFrameworkException(panelsResource.class, "40", new Object[] { className, LocationValidator.class.getName() });
            }
        }
    }

    public interface LocationValidator {
        boolean isValidDirectory(File chosenDir, VariableAccess varSubProxy) throws Exception;
	}

    @Override
    public int compare(Object o, Object o1) {
        // Identical references compare equal and null sorts before any file, which keeps the
        // ordering consistent for the TreeSet.
        if(o == o1)
            return 0;
        if(o == null)
            return -1;
        if(o1 == null)
            return 1;

        File f1 = (File) o;
        File f2 = (File) o1;
        // String.compareTo is case-sensitive, so two paths that differ only in case stay distinct
        // entries here, while the preselection match in fillWithDirectories ignores case.
        return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
    }

}
