package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;

import java.util.Map;

/**
 * Being a Map, equality and hash code follow the Map contract and depend on the entries, so a
 * summary should not change while it is a key in a hash-based collection. The String constants
 * below are the keys under which values are kept in the map.
 */
public interface AttributeTypeSummary extends Map, Constrainable, ConstraintSummary {
    /** The key for accessing the label string from within the map. */
    public static final String LABEL = "LABEL";

    /** The key for accessing the contextual label string from within the map. */
    public static final String CONTEXTUAL_LABEL = "CONTEXTUAL_LABEL";

    /** The key for accessing the abbreviated label string from within the map. */
    public static final String ABBREVIATED_LABEL = "ABBREVIATED_LABEL";

    /** The key for accessing the description string from within the map. */
    public static final String DESCRIPTION = "DESCRIPTION";

    /** The key for accessing the short description string from within the map. */
    public static final String SHORT_DESCRIPTION = "SHORT_DESCRIPTION";

    /** The key for accessing the icon string from within the map. */
    public static final String ICON = "ICON";

    /** The key for accessing the datatype string from within the map. */

    public static final String DATA_TYPE = "DATA_TYPE";

    /** The key for accessing the constraints from within the map. */
    public static final String CONSTRAINTS = "CONSTRAINTS";

    /** The key for accessing the default content array of Objects from within the map. */
    public static final String DEFAULT_CONTENT = "DEFAULT_CONTENT";

    /** The key for accessing the Cardinality Set object from within the map. */
    public static final String CARDINALITY_SET = "CARDINALITY_SET";

    /** The key for accessing the LegalValueSet object from within the map. */
    public static final String LEGAL_VALUE_SET = "LEGAL_VALUE_SET";

    /** The key for accessing the SuggestedValueSet object from within the map. */
    public static final String SUGGESTED_VALUE_SET = "SUGGESTED_VALUE_SET";

    /** The key for accessing the formatPattern object from within the map. */
    public static final String FORMAT_PATTERN = "FORMAT_PATTERN";

    /** The key for accessing the editable boolean from within the map. */
    public static final String EDITABLE = "EDITABLE";

    /** The key for accessing the hidden boolean from within the map. */
    public static final String HIDDEN = "HIDDEN";

    /** The key for accessing the server assigned boolean indicating whether or not this attribute is assigned from the server. */
    public static final String SERVER_ASSIGNED = "SERVER_ASSIGNED";

    /** The key for accessing the renderer. */
    public static final String RENDERER = "RENDERER";

    /** The key for accessing the function object used to obtain the instance's value for the specified attribute. */
    public static final String FUNCTION = "FUNCTION";

    /** The key for accessing the StringLengthSet object from within the map. */
    public static final String STRING_LENGTH_SET = "STRING_LENGTH_SET";

    /** The key for accessing the StringByteLengthSet object from within the map. */
    public static final String STRING_BYTE_LENGTH_SET = "STRING_BYTE_LENGTH_SET";

    /** The key for accessing the descriptor object from within the map. */
    public static final String DESCRIPTOR = "DESCRIPTOR";

    /** The key for accessing the InputFieldType object from within the map. */
    public static final String INPUT_FIELD_TYPE = "INPUT_FIELD_TYPE";

    /** The key for accessing the ShowDefaultValues boolean from within the map. */
    public static final String SHOW_DEFAULT_VALUES = "SHOW_DEFAULT_VALUES";

    /** The node for accessing the String length threshold preference value. */
    public static final String STRING_LENGTH_THRESHOLD_PREF_NODE = "/com/lorlevik/core/ui";

    /** The name for accessing the String length threshold preference value. */
    public static final String STRING_LENGTH_THRESHOLD_PREF_NAME = "StringLengthThresholdForMultilineInput";

    /** The key for the String length threshold preference default value. */
    public final static String STRING_LENGTH_THRESHOLD_PREF_DEFAULT = "60";

    /** The key for accessing the attribute's AttributeTypeIdentifier object from within the map. */
    public static final String ATTRIBUTE_TYPE_IDENTIFIER = "ATTRIBUTE_TYPE_IDENTIFIER";

    /** The key for accessing the SourceTypeIdentifier object from within the map. */
    public static final String SOURCE = "SOURCE";

    /** The key for accessing the SOURCE_TEXT_ATI object from within the map. */
    public static final String SOURCE_TEXT_ATI = "SOURCE_TEXT_ATI";

    /** indicates whether this is a Value Hidden attribute */
    public static final String VALUE_HIDDEN = "VALUE_HIDDEN";

    /** indicates whether this contextual attribute's values must not be duplicated */
    public static final String NO_DUPLICATE_VALUES = "NO_DUPLICATE_VALUES";

    /** indicates whether the attribute's default value should be shown (if it exists) */
    public static final String DO_SHOW_DEFAULT_VALUE = "DO_SHOW_DEFAULT_VALUE";

    /** indicates whether the attribute should be rendered using a single line or multi-line input field */
    public static final String IS_MULTI_LINE = "IS_MULTI_LINE";

    /** indicates whether this attribute is constrained by a create rule */
    public static final String CREATE_RULE_CONSTRAINED = "CREATE_RULE_CONSTRAINED";

    /** Provides access to attribute's default value display mode property */
    public static final String DEFAULT_VALUE_DISPLAY_MODE = "DEFAULT_VALUE_DISPLAY_MODE";

    /** Provides access to attribute's selection list style property */
    public static final String SELECTION_LIST_STYLE = "SELECTION_LIST_STYLE";

    /** Ability to set string input length threshold for multi-line input per attribute */
    public static final String STRING_LENGTH_THRESHHOLD_FOR_MULTILINE_INPUT = "STRING_LENGTH_THRESHHOLD_FOR_MULTILINE_INPUT";

    /** Ability to set a date only or date and time input field for a date attribute. */
    public static final String DATE_INPUT_FIELD_TYPE = "DATE_INPUT_FIELD_TYPE";

    /** Ability to set the display format of a date field */
    public static final String DATE_DISPLAY_FORMAT = "DATE_DISPLAY_FORMAT";

    /** Ability to set Percent as an attribute property. */
    public static final String PERCENT = "PERCENT";

    /** Ability to set Currency as an attribute property. */
    public static final String CURRENCY = "CURRENCY";

    /** Boolean flag indicating whether hyperlinks should be created on the UI */
    public static final String CREATE_HYPERLINKS = "CREATE_HYPERLINKS";

    /** Display length for table column of UI */
    public static final String DISPLAY_LENGTH_IN_TABLES = "DISPLAY_LENGTH_IN_TABLES";

    /** Display length for info page attribute display of UI */
    public static final String DISPLAY_LENGTH_IN_INFOPAGE = "DISPLAY_LENGTH_IN_INFOPAGE";

    /** Key for selecting the generated folder by default */
    public static final String SELECT_GENERATED_FOLDER_BY_DEFAULT = "SelectGeneratedFolderByDefault";


    /** The node for accessing the create hyperlinks preference value. */
    public static final String CREATE_HYPERLINKS_PREF_NODE = "/com/lorlevik/core/components/rendering/createHyperlinks";

    /** The name for accessing the create hyperlinks preference value. */
    public static final String CREATE_HYPERLINKS_PREF_NAME = "";

    /** The key for the create hyperlinks preference default value. */
    public final static boolean CREATE_HYPERLINKS_PREF_DEFAULT = true;

    /** The node for accessing the default value display mode preference value. */
    public static final String DEFAULT_VALUE_DISPLAY_MODE_PREF_NODE = "/com/lorlevik/core/components/rendering/defaultValueDisplayMode";

    /** The name for accessing the default value display mode preference value. */
    public static final String DEFAULT_VALUE_DISPLAY_MODE_PREF_NAME = "";

    /** The key for the default value display mode preference default value. */
    public final static DefaultValueDisplayMode DEFAULT_VALUE_DISPLAY_MODE_PREF_DEFAULT = DefaultValueDisplayMode.PREPOPULATE;

    /** The node for accessing the selection list style preference value. */
    public static final String SELECTION_LIST_STYLE_PREF_NODE = "/com/lorlevik/core/components/rendering/selectionListStyle";

    /** The key for the selection list style preference default value. */
    public final static SelectionListStyle SELECTION_LIST_STYLE_PREF_DEFAULT = SelectionListStyle.DROPDOWNLIST;

    /** The node for accessing the boolean style preference value. */
    public static final String BOOLEAN_STYLE_PREF_NODE = "/com/lorlevik/core/components/rendering/booleanStyle";

    /** The key for the boolean style preference default value. */
    public final static SelectionListStyle BOOLEAN_STYLE_PREF_DEFAULT = SelectionListStyle.DROPDOWNLIST;

    /** The node for accessing the display length in tables preference value. */
    public static final String DISPLAY_LENGTH_IN_TABLES_PREF_NODE = "/com/lorlevik/core/components/rendering/valueDisplayLengthInTables";

    /** The name for accessing the display length in tables preference value. */
    public static final String DISPLAY_LENGTH_IN_TABLES_PREF_NAME = "";

    /** The key for the display length in tables preference default value. */
    public final static int DISPLAY_LENGTH_IN_TABLES_PREF_DEFAULT = 30;

    /** The node for accessing the display length in info page preference value. */
    public static final String DISPLAY_LENGTH_IN_INFOPAGE_PREF_NODE = "/com/lorlevik/core/components/rendering/valueDisplayLengthInInfopage";

    /** The name for accessing the display length in info page preference value. */
    public static final String DISPLAY_LENGTH_IN_INFOPAGE_PREF_NAME = "";

    /** The key for the display length in info page preference default value. */
    public final static int DISPLAY_LENGTH_IN_INFOPAGE_PREF_DEFAULT = 30;

    /**
     * Default Value Display Mode property values
     */
    public static enum DefaultValueDisplayMode {
        /**
         * stringVal is the external form and differs from name(): valueOf accepts "PREPOPULATE"
         * but not "prePopulate". DEFAULT_VALUE_DISPLAY_MODE_PREF_DEFAULT is PREPOPULATE.
         */
        NONE {
            public String stringVal() {
                return "none";
            }
        },
        PREPOPULATE {
            public String stringVal() {
                return "prePopulate";
            }
        },
        BUTTON {
            public String stringVal() {
                return "button";
            }
        };

        /**
         * Each constant overrides this method, which makes it an anonymous subclass. getClass() on
         * a constant is therefore not DefaultValueDisplayMode.class, so compare with == or
         * getDeclaringClass(). A new constant must implement stringVal or it will not compile.
         */
        public abstract String stringVal();
    }

    /**
     * Selection List style property values
     */
    public static enum SelectionListStyle {
        /**
         * One enum serves both selection lists and booleans. SELECTION_LIST_STYLE_PREF_DEFAULT and
         * BOOLEAN_STYLE_PREF_DEFAULT are both DROPDOWNLIST, whose external form is "dropdown", not
         * its name.
         */
        BUTTONS {
            public String stringVal() {
                return "buttons";
            }
        },
        DROPDOWNLIST {
            public String stringVal() {
                return "dropdown";
            }
        };

        /**
         * Changing a returned string changes the external value; renaming a constant changes only
         * name().
         */
        public abstract String stringVal();
    }

    /**
     * Date Field Type property values
     */
    public static enum DateFieldType {
        /**
         * Values for the DATE_INPUT_FIELD_TYPE key. DATE_TIME yields "dateAndTime", so a lookup by
         * name() and one by stringVal do not match.
         */
        DATE_ONLY {
            public String stringVal() {
                return "dateOnly";
            }
        },
        DATE_TIME {
            public String stringVal() {
                return "dateAndTime";
            }
        };

        public abstract String stringVal();
    }

    /**
     * Input Field Type property values
     */
    public static enum InputFieldType {

        /**
         * Values for the INPUT_FIELD_TYPE key. These strings differ in case from name(), so match
         * on stringVal when reading stored text.
         */
        MULTI_LINE {
            public String stringVal() {
                return "multiLine";
            }

        },
        SINGLE_LINE {
            public String stringVal() {
                return "singleLine";
            }

        };

        public abstract String stringVal();
    }

    /** Gets the label that has been set for this attribute either at the model or constructor level. */
    public String getLabel();

    /**
     * Gets the contextual label that has been set for this attribute either at the model or constructor level.
     */
    public String getContextualLabel();

    /**
     * Gets the abbreviated label that has been set for this attribute either at the model or constructor level.
     */
    public String getAbbreviatedLabel();

    /**
     * Gets the description that has been set for this attribute either at the model or constructor level.
     */
    public String getDescription();

    /**
     * Gets the short description that has been set for this attribute either at the model or constructor level.
     */
    public String getShortDescription();


    /**
     * Gets the icon that has been set for this attribute either at the model or constructor level.
     */
    public String getIcon();

    /**
     * Gets the datatype that has been set for this attribute either at the model or constructor level.
     */
    public String getDataType();

    /**
     * Gets the array of constraint objects that has been set for this attribute either at the model or constructor level. This method is deprecated.
     */
    @Deprecated
    public String[] getConstraints();

    /**
     * Gets the default content object array for this attribute.
     */
    public Object[] getDefaultContent();

    /**
     * Gets the format pattern for this attribute. This method is deprecated.
     */
    @Deprecated
    public String getFormatPattern();

    /**
     * Gets the renderer that has been set for this attribute either at the model or constructor level.
     */
    public String getRenderer();

    /**
     * Gets the function object used to obtain the instance's value for the specified attribute.
     */
    public AttributeContainerFunction getFunction();

    /**
     * Both arguments are Strings, so a numeric conversion factor has to be passed as text.
     */
    public void addDisplayUnits(String displayUnits, String conversionFactor);

    public String getDisplayUnits(String key);

    /**
     * Gets the property value that has been set for the specified property key.
     * 
     * @param propertyKey
     *            the name of the property.
     */
    public String getProperty(String propertyKey);

    /**
     * Determines whether the default value for this attribute should be shown.
     * 
     * @return boolean value indicating whether or not the default value should be shown.
     */
    public boolean showDefaultValues();

    /**
     * Determines whether this attribute should be rendered using a single line or multi-line input field.
     * 
     * @return boolean value indicating whether or not a multi-line input field should be used to render this attribute
     */
    public boolean useMultilineInputField();

    /**
     * Gets AttributeTypeIdentifier object that has been set for this attribute either at the model or constructor level.
     */
    public AttributeTypeIdentifier getAttributeTypeIdentifier();

    /**
     * Together with setSource, the only setter declared here; other properties can change only
     * through Map's own put.
     */
    public void setAttributeTypeIdentifier(AttributeTypeIdentifier id);

    /**
     * Is this attribute a contextual attribute
     */
    public boolean isContextual();

    /**
     * If this attribute is contextual, the absolute association is returned.
     */
    public AssociationTypeIdentifier getContextualAssociation();

    /**
     * If this attribute is contextual, there maybe a attribute on tail type which is used by the UI for display.
     */
    public AttributeTypeIdentifier getDisplayableAttribute();

    /**
     * Returns the source type identifier for which this attribute relates.
     */
    public TypeIdentifier getSource();

    /**
     * Pairs with getSource and the SOURCE key.
     */
    public void setSource(TypeIdentifier tID);

    /**
     * Returns whether this attribute's type identifier is equal to the source (surface) type identifier.
     */
    public boolean isSourceSurface();

    /**
     * Whether this attribute is constrained by a create rule.
     */
    public boolean isCreateRuleConstrained();

    /**
     * Returns the enum rather than its text; DateFieldType.stringVal gives the textual form.
     */
    public DateFieldType getDateFieldType();

    public String getDateDisplayFormat();

    /**
     * The preference default declared above is PREPOPULATE.
     */
    public DefaultValueDisplayMode getDefaultValueDisplayMode();

    /**
     * Returned as an int; DISPLAY_LENGTH_IN_INFOPAGE_PREF_DEFAULT is declared as 30.
     */
    public int getDisplayLengthInInfoPage();

    /**
     * DISPLAY_LENGTH_IN_TABLES_PREF_DEFAULT is likewise declared as 30.
     */
    public int getDisplayLengthInTables();

    /**
     * CREATE_HYPERLINKS_PREF_DEFAULT is true.
     */
    public boolean isCreateHyperlinks();

    public boolean isCurrencyFormat();

    public boolean isPercentFormat();

    public SelectionListStyle getSelectionListStyle();

    /**
     * Same enum as getSelectionListStyle; both preference defaults are DROPDOWNLIST.
     */
    public SelectionListStyle getBooleanStyle();

    /**
     * Returned as an int, whereas STRING_LENGTH_THRESHOLD_PREF_DEFAULT is the String "60" and must
     * be parsed before it can be compared. The key STRING_LENGTH_THRESHHOLD_FOR_MULTILINE_INPUT
     * spells the word as this method does, while the preference constants spell it THRESHOLD.
     */
    public int getStringLengthThreshholdForMultilineInput();

    /**
     * Pairs with the SOURCE_TEXT_ATI key.
     */
    public AttributeTypeIdentifier getSourceTextAttribute();

}
