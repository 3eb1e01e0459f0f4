/*
 * Assembles the tech pack configuration tree returned by buildConfig: a root node named
 * TechPackConfig whose properties hold the global settings and whose children are one node per
 * spec request type plus fixed nodes for available reports, product specification options and
 * units of measure. Each child is built by a private helper that fills a map of property keys or
 * option labels and passes it to the inherited getConfigObject. Property keys are composed at run
 * time from the ChooseSingleSpecPage2 prefix, a setting name and, for per-request settings, the
 * request type. The static LCS_PROPERTIES map is built once at class load and shared by every
 * instance.
 */
package com.lorlevik.rfa.rest.config.logic;

import com.calrinor.wc.flextype.UomConversionCache;
import com.calrinor.wc.specification.SingleSpecPageUtil;
import com.calrinor.wc.util.ClassLoadUtil;
import com.calrinor.wc.util.FileLocation;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.RB;
import com.lorlevik.rfa.rest.config.model.AbstractConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;

public class TechPackConfigLogicBuilder extends ConfigLogicBuilder {

    private static final Logger logger = LogR.getLogger(TechPackConfigLogicBuilder.class.getName());

    private static final String TECH_PACK_CONFIG = "TechPackConfig";

    /**
     * These identifiers keep their two trailing spaces, because each string is both the key in the
     * reports map and the name given to that report's child config.
     */
    private static final String BOM_IDENTIFIER = "BOM:  ";
    private static final String MEASUREMENTS_IDENTIFIER = "Measurements:  ";
    private static final String TRACKED_CHANGES_IDENTIFIER = "Tracked Changes:  ";
    private static final String CADDOC_VARIATIONS_IDENTIFIER = "CAD Document Variations:  ";
    private static final String PART_VARIATIONS_IDENTIFIER = "Part Variations:  ";

    private static final String AVAILABLE_REPORTS = "AVAILABLE_REPORTS";
    private static final String PRODUCT_SPECIFICATIONS = "PRODUCT_SPECIFICATIONS";
    private static final String UNITS_OF_MEASURE = "UNITS_OF_MEASURE";

    private static final String SPECPAGE2 = "jsp.specification.ChooseSingleSpecPage2";
    private static final String SPEC_REQUESTS = "specRequests";

    private static final String COLORWAYS_CHECKED = "defaultAllColorwaysChecked";
    private static final String SIZES_CHECKED = "defaultAllSizesChecked";
    private static final String DESTINATIONS_CHECKED = "defaultAllDestinationsChecked";

    private static final String CHECK_ALL_COLORWAYS = "checkAllColorways";
    private static final String CHECK_ALL_SIZES = "checkAllSizes";
    private static final String CHECK_ALL_DESTINATIONS = "checkAllDestinations";

    private static final String CHILD_SPECS_CHECKED = "defaultChildSpecsChecked";
    private static final String INCLUDE_TRACKED_CHANGES = "includedTrackedChanges";

    /**
     * Resolves to jsp.specification.ChooseSingleSpecPage2.measurementSetUOMOverride, which
     * getUnitOfMeasureProperties reads for the list of units to offer.
     */
    private static final String MEASUREMENT_SET_UOM_OVERRIDE = SPECPAGE2 + ".measurementSetUOMOverride";

    private static final String CAD_DATA_ENABLED = "com.calrinor.wc.specification.cadData.Enabled";
    private static final String PARTS_ENABLED = "com.calrinor.wc.specification.parts.Enabled";

    private static final String COLORWAY_PER_PAGE = "numColorwaysPerPage";
    private static final String SIZES_PER_PAGE = "numSizesPerPage";
    private static final String SHOW_COLOR_SWATCH = "showColorSwatch";
    private static final String SHOW_MATERIAL_THUMB = "showMaterialThumb";
    private static final String INCLUDE_CHILD_SPECS = "includeChildSpecs";
    private static final String INCLUDE_SECONDARY_CONTENT = "includeSecondaryContent";
    private static final String MEASURE_UOM = "MeasureUOM";
    private static final String AVAILABLE_DOC = "availDocs";

    private static final String INCLUDE_BOM_VARIATIONS = "jsp.specification.TechPackGeneration.includeBOMOwnerVariations";
    private static final String INCLUDE_MEASUREMENTS_SIZES = "jsp.specification.TechPackGeneration.includeMeasurementsOwnerSizes";
    private static final String NEW_PRINT_BOM = "com.calrinor.wc.product.PDFProductSpecificationGenerator.newPrintBOM";
    private static final String CHARSET = "com.calrinor.wc.util.CharsetFilter.Charset";
    private static final String CLEAR_CELL_VALUE = "com.calrinor.wc.LCSLogic.ClearCellValue";
    private static final String URL_CONTEXT_OVERRIDE = "flexPLM.urlContext.override";
    private static final String WINDCHILL_IMAGE_LOCATION = "flexPLM.windchill.ImageLocation";
    private static final String DEFAULT_UNIT_OF_MEASURE = "com.calrinor.wc.measurements.defaultUnitOfMeasure";
    private static final String DOCUMENT_VAULT_FLEX_TYPE = "com.calrinor.wc.document.documentVault.document.flexType";

    private static final String SINGLE_TP__DEFAULT_ASYNCH_SERVICE_SELECTION = "com.calrinor.wc.specification.SingleTPGenAsyncService.defaultSelected";
    private static final String WINDCHILL_SUB_URL_FOLDER_LOCATION = "flexPLM.windchill.subURLFolderLocation";
    private static final String MULTI_TP__USE_SINGLE_BOM = "jsp.specification.specgen.ALL.useSingleBOM";

    private static final String MULTI_TP__DEFAULT_ASYNCH_SERVICE_SELECTION = "com.calrinor.wc.product.MultiTPGenAsyncService.defaultSelected";
    private static final String USE_DESCRIBED_BY_DOCS = "com.calrinor.wc.document.LCSDocument.revise";

    private static final String SPEC_PAGES ="SpecPages";
    private static final String PAGE_OPTIONS ="pageOptions";
    private static final String USE_SIZE1_SIZE2 ="useSize1Size2";

    private static final String EXPANDED_TRACKED_CHANGES_LBL = "expandedTrackedChanges_LBL";
    private static final String CONDENSED_TRACKED_CHANGES_LBL ="condensedTrackedChanges_LBL";

    /**
     * Global property keys, each paired with a fallback value; filled once by the static block and
     * handed to getLCSProperties on every buildConfig call, so a key added here appears in the
     * root config's properties.
     */
    private static Map<String, Object> LCS_PROPERTIES = new HashMap<>();

    static {
        // Of the 22 entries, two fall back to TRUE (defaultAllColorwaysChecked and newPrintBOM),
        // five fall back to FALSE, and the remaining fifteen are paired with null.
        LCS_PROPERTIES.put(SPECPAGE2 + "." + SPEC_REQUESTS, null);
        LCS_PROPERTIES.put(SPECPAGE2 + "." + COLORWAYS_CHECKED, Boolean.TRUE);
        LCS_PROPERTIES.put(SPECPAGE2 + "." + SIZES_CHECKED, Boolean.FALSE);
        LCS_PROPERTIES.put(SPECPAGE2 + "." + DESTINATIONS_CHECKED, Boolean.FALSE);
        LCS_PROPERTIES.put(SPECPAGE2 + "." + CHILD_SPECS_CHECKED, Boolean.FALSE);
        LCS_PROPERTIES.put(SPECPAGE2 + "." + INCLUDE_TRACKED_CHANGES, null);
        LCS_PROPERTIES.put(CAD_DATA_ENABLED, null);
        LCS_PROPERTIES.put(PARTS_ENABLED, null);
        LCS_PROPERTIES.put(INCLUDE_BOM_VARIATIONS, Boolean.FALSE);
        LCS_PROPERTIES.put(INCLUDE_MEASUREMENTS_SIZES, Boolean.FALSE);
        LCS_PROPERTIES.put(NEW_PRINT_BOM, Boolean.TRUE);
        LCS_PROPERTIES.put(CHARSET, null);
        LCS_PROPERTIES.put(CLEAR_CELL_VALUE, null);
        LCS_PROPERTIES.put(URL_CONTEXT_OVERRIDE, null);
        LCS_PROPERTIES.put(WINDCHILL_IMAGE_LOCATION, null);
        LCS_PROPERTIES.put(DOCUMENT_VAULT_FLEX_TYPE, null);
        LCS_PROPERTIES.put(SINGLE_TP__DEFAULT_ASYNCH_SERVICE_SELECTION, null);
        LCS_PROPERTIES.put(WINDCHILL_SUB_URL_FOLDER_LOCATION, null);
        LCS_PROPERTIES.put(MULTI_TP__DEFAULT_ASYNCH_SERVICE_SELECTION, null);
        LCS_PROPERTIES.put(USE_DESCRIBED_BY_DOCS, null);
        LCS_PROPERTIES.put(MULTI_TP__USE_SINGLE_BOM, null);
        LCS_PROPERTIES.put(DEFAULT_UNIT_OF_MEASURE, null);
    }

    @Override
    public AbstractConfig buildConfig() throws WTException {
        logger.debug("Build TechPackConfig");
        Map<String, Object> properties = new HashMap<>();
        properties.put("LCSPROPERTIES", getLCSProperties(LCS_PROPERTIES));
        Map<String, AbstractConfig> configs = new HashMap<>();
        // Request-type nodes go in first, so a request type named AVAILABLE_REPORTS,
        // PRODUCT_SPECIFICATIONS or UNITS_OF_MEASURE would be overwritten by the fixed node put
        // after it.
        configs.putAll(getSpecRequests());
        configs.put(AVAILABLE_REPORTS, getReportDetails());
        configs.put(PRODUCT_SPECIFICATIONS, getProductSpecificationProperties());
        configs.put(UNITS_OF_MEASURE, getUnitOfMeasureProperties());
        // The root gets no label map; its sections are child configs keyed by request type or
        // section name.
        return getConfigObject(TECH_PACK_CONFIG, properties, null, configs);
    }

    /**
     * Builds one child config per request type from SingleSpecPageUtil.getSpecRequests. If that
     * collection is empty, the map is empty and only the fixed sections reach the root. A repeated
     * request type produces a single entry.
     */
    private Map<String, AbstractConfig> getSpecRequests() {
        Map<String, AbstractConfig> specRequests = new HashMap<>();
        Collection<String> requestTypes = SingleSpecPageUtil.getSpecRequests();
        for (String reqType : requestTypes) {
            specRequests.put(reqType, getSpecRequest(reqType));
        }
        return specRequests;
    }

    /**
     * Builds the settings node for one request type, labelled from SpecificationRB with the
     * request type as resource key. Every property key ends in the request type: for a type named
     * T, the colorways-per-page key is
     * jsp.specification.ChooseSingleSpecPage2.numColorwaysPerPage.T.
     */
    private AbstractConfig getSpecRequest(String requestType) {
        Map<String, String> labels = new HashMap<>();
        labels.put(requestType, getLabel("com.calrinor.wc.resource.SpecificationRB", requestType));
        Map<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put(SPECPAGE2 + "." + COLORWAY_PER_PAGE + "." + requestType, null);
        propertiesMap.put(SPECPAGE2 + "." + SIZES_PER_PAGE + "." + requestType, null);
        propertiesMap.put(SPECPAGE2 + "." + SHOW_COLOR_SWATCH + "." + requestType, Boolean.FALSE);
        propertiesMap.put(SPECPAGE2 + "." + SHOW_MATERIAL_THUMB + "." + requestType, Boolean.FALSE);
        propertiesMap.put(SPECPAGE2 + "." + INCLUDE_CHILD_SPECS + "." + requestType, Boolean.FALSE);
        propertiesMap.put(SPECPAGE2 + "." + INCLUDE_SECONDARY_CONTENT + "." + requestType, Boolean.FALSE);
        // Measurement UOM falls back to the string none and the size choice to size1, while spec
        // pages, page options and available documents are paired with null.
        propertiesMap.put(SPECPAGE2 + "." + MEASURE_UOM + "." + requestType, "none");
        propertiesMap.put(SPECPAGE2 + "." + SPEC_PAGES + "." + requestType, null);
        propertiesMap.put(SPECPAGE2 + "." + PAGE_OPTIONS + "." + requestType, null);
        propertiesMap.put(SPECPAGE2 + "." + USE_SIZE1_SIZE2 + "." + requestType, "size1");
        propertiesMap.put(SPECPAGE2 + "." + AVAILABLE_DOC + "." + requestType, null);

        // The three check-all entries take what getProperty returns for the matching page-wide
        // defaultAll...Checked key. They use the same fallbacks as the static map, TRUE for
        // colorways and FALSE for sizes and destinations, so each request type starts from the
        // global choice.
        propertiesMap.put(SPECPAGE2 + "." + CHECK_ALL_COLORWAYS + "." + requestType, getProperty(SPECPAGE2 + "." + COLORWAYS_CHECKED, Boolean.TRUE));
        propertiesMap.put(SPECPAGE2 + "." + CHECK_ALL_SIZES + "." + requestType, getProperty(SPECPAGE2 + "." + SIZES_CHECKED, Boolean.FALSE));
        propertiesMap.put(SPECPAGE2 + "." + CHECK_ALL_DESTINATIONS + "." + requestType, getProperty(SPECPAGE2
                + "." + DESTINATIONS_CHECKED, Boolean.FALSE));

        Map<String, Object> properties = new HashMap<>();
        properties.put("LCSPROPERTIES", getLCSProperties(propertiesMap));

        // Request nodes are leaves: they carry properties and one label but no child configs.
        return getConfigObject(requestType, properties, labels, null);
    }

    /**
     * Groups five report sections under AVAILABLE_REPORTS. Measurement and BOM options come from
     * property files labelled through their own resource bundles. Tracked changes, CAD document
     * variations and part variations use fixed report keys.
     */
    private AbstractConfig getReportDetails() throws WTException {
        Map<String, AbstractConfig> configs = new HashMap<>();
        configs.put(MEASUREMENTS_IDENTIFIER,
                getOptionsReportsConfig(MEASUREMENTS_IDENTIFIER, FileLocation.productSpecMeasureProperties2, "com.calrinor.wc.resource.MeasurementsRB"));
        configs.put(BOM_IDENTIFIER,
                getOptionsReportsConfig(BOM_IDENTIFIER, FileLocation.productSpecBOMProperties2, "com.calrinor.wc.resource.FlexBOMRB"));
        configs.put(TRACKED_CHANGES_IDENTIFIER, getChangeTrackingReportsConfig());
        configs.put(CADDOC_VARIATIONS_IDENTIFIER, getCadDocReportsConfig());
        configs.put(PART_VARIATIONS_IDENTIFIER, getPartReportsConfig());
        return getConfigObject(AVAILABLE_REPORTS, null, null, configs);
    }

    private AbstractConfig getProductSpecificationProperties() throws WTException {
        // Options come from the product spec property file, and a null resource bundle is passed
        // on to FormatHelper.toMap.
        return getOptionsReportsConfig(PRODUCT_SPECIFICATIONS, FileLocation.productSpecProperties, null);
    }

    /**
     * Builds the units-of-measure options: FRACTION_FORMAT first, then one entry per unit key.
     * With no override, the unit entries are si.Length.in, si.Length.cm, si.Length.ft and
     * si.Length.m, labelled through UOMRendererRB.
     */
    private AbstractConfig getUnitOfMeasureProperties() throws WTException {
        Map<String, String> options = new HashMap<>();

        String base_uom = getBaseUOMPrompt();
        String fractionLabel = WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MeasurementsRB", "fraction_LBL", RB.objA);
        // The fraction option's label is the localized fraction text, a space, then the base
        // unit's prompt from getBaseUOMPrompt.
        options.put("FRACTION_FORMAT", fractionLabel + " " + base_uom);

        // The override is a comma-separated list of unit keys, split into a list before labels are
        // looked up.
        String uoms = LCSProperties.get(MEASUREMENT_SET_UOM_OVERRIDE, "si.Length.in, si.Length.cm, si.Length.ft, si.Length.m");
        List<String> uoms_as_list = FormatHelper.commaSeparatedListToList(uoms);
        options.putAll(FormatHelper.toMap(uoms_as_list, "com.calrinor.wc.resource.UOMRendererRB"));
        return getConfigObject(UNITS_OF_MEASURE, null, options, null);
    }

    /**
     * Looks up the default unit, si.Length.in unless overridden, in the conversion cache and
     * returns its prompt entry. The cached value must be a HashMap holding a String under prompt.
     * If the default unit key is absent from the cache, get returns null and the following call
     * throws NullPointerException.
     */
    private String getBaseUOMPrompt() {
        String default_uom = LCSProperties.get(DEFAULT_UNIT_OF_MEASURE, "si.Length.in");

        @SuppressWarnings("unchecked")
        Map<?, ?> all_uoms = UomConversionCache.getAllUomKeys();

        @SuppressWarnings("unchecked")
        HashMap<?, ?> input_unit = (HashMap<?, ?>) all_uoms.get(default_uom);
        return (String) input_unit.get("prompt");
    }

    private AbstractConfig getOptionsReportsConfig(String name, String optionsProp, String rb) throws WTException {
        // ClassLoadUtil reads the keys from the property file named by optionsProp. They are
        // copied into an ArrayList so the in-place sort can put them in natural String order
        // before labels are looked up in rb.
        List<String> options = new ArrayList<>((new ClassLoadUtil(optionsProp)).getKeyList());
        Collections.sort(options);
        Map<String, String> optionsMap = FormatHelper.toMap(options, rb);
        return getConfigObject(name, null, optionsMap, null);
    }

    /**
     * A single fixed option, SPEC_PART_REPORT, labelled from PartStructRB.
     */
    private AbstractConfig getPartReportsConfig() {
        Map<String, String> cadDocReports = new HashMap<>();
        cadDocReports.put("SPEC_PART_REPORT", getLabel("com.calrinor.wc.resource.PartStructRB", "partVariations_LBL"));
        return getConfigObject(PART_VARIATIONS_IDENTIFIER, null, cadDocReports, null);    
    }

    /**
     * A single fixed option, VARIATIONS_REPORT, labelled from EPMStructRB.
     */
    private AbstractConfig getCadDocReportsConfig() {
        Map<String, String> partReports = new HashMap<>();
        partReports.put("VARIATIONS_REPORT", getLabel("com.calrinor.wc.resource.EPMStructRB", "cadDocVariations_LBL"));
        return getConfigObject(CADDOC_VARIATIONS_IDENTIFIER, null, partReports, null);
    }

    /**
     * Two fixed options, EXPANDED_REPORT and CONDENSED_REPORT, both labelled from SpecificationRB.
     */
    private AbstractConfig getChangeTrackingReportsConfig() {
        Map<String, String> changeReports = new HashMap<>();
        changeReports.put("EXPANDED_REPORT", getLabel("com.calrinor.wc.resource.SpecificationRB", EXPANDED_TRACKED_CHANGES_LBL));
        changeReports.put("CONDENSED_REPORT", getLabel("com.calrinor.wc.resource.SpecificationRB", CONDENSED_TRACKED_CHANGES_LBL));
        return getConfigObject(TRACKED_CHANGES_IDENTIFIER, null, changeReports, null);
    }
}
