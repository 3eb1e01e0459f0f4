package com.lorvitec.object;

import com.lorlevik.core.meta.common.AnalogSet;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DataSet;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerFunction;
import com.lorlevik.core.meta.container.common.AttributeTypeSummary;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.ThrowableUtils;
import wt.util.range.Range;

/**
 * A summary of one attribute type, kept as a map from fixed string keys to values. Each getter
 * casts the value stored under its key, so storing a value of the wrong type fails with
 * ClassCastException on read. The constrain methods only narrow sets or set flags; none of them
 * clears a flag.
 */
public class IeAttributeTypeSummary extends HashMap implements AttributeTypeSummary, Serializable{

	    private static final String CLASSNAME = IeAttributeTypeSummary.class
	            .getName();
	    private static final Logger logger = LogR.getLogger(CLASSNAME);

	    /**
	     * The last looked-up default value display mode preference, shared by all instances. While
	     * it is null, each call without a stored value repeats the remote lookup.
	     */
	    private static String pref_default_value_display_mode = null;
	    /**
	     * Cache shared by every instance in the JVM for the life of the class. Entries are never
	     * removed, and being static it is not part of a serialized summary.
	     */
	    private static final Map<String, Object> local = Collections.synchronizedMap(new HashMap<String, Object>());

	    /**
	     * Insert value with given key.
	     * @param key
	     * @param values
	     */
	    @Override
	    public Object put(Object key, Object values) {
	        return super.put(key, values);
	    }

	    /**
	    * @see com.lorlevik.core.meta.container.common.AttributeTypeSummary#getLabel()
	    */
	    public String getLabel() {
	        return (String) (get("LABEL"));
	    }

	    /**
	    * @see com.lorlevik.core.meta.container.common.AttributeTypeSummary#getContextualLabel()
	    */
	    public String getContextualLabel() {
	        return (String) (get("CONTEXTUAL_LABEL"));
	    }

	    /**
	    * @see com.lorlevik.core.meta.container.common.AttributeTypeSummary#getAbbreviatedLabel()
	    */
	    public String getAbbreviatedLabel() {
	        return (String) (get("ABBREVIATED_LABEL"));
	    }

	    /**
	    * @see com.lorlevik.core.meta.container.common.AttributeTypeSummary#getDescription()
	    */
	    public String getDescription() {
	        return (String) (get("DESCRIPTION"));
	    }

	    /**
	    * @see com.lorlevik.core.meta.container.common.AttributeTypeSummary#getShortDescription()
	    */
	    public String getShortDescription() {
	        return (String) (get("SHORT_DESCRIPTION"));
	    }

	    /**
	    * @see com.lorlevik.core.meta.container.common.AttributeTypeSummary#getIcon()
	    */
	    public String getIcon() {
	        return (String) (get("ICON"));
	    }

	    /**
	    * @return a String that is fully qualified class name of the data type of
	    * the attribute
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#getDataType()
	    */
	    public String getDataType() {
	        return (String) (get("DATA_TYPE"));
	    }

	    /**
	    * @return an array of Strings that describe the constraints applicable to
	    * this attribute
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#getConstraints()
	    */
	    public String[] getConstraints() {
	        // The stored array is returned without copying, so changes made by the caller alter
	        // this summary.
	        return ((String[]) get("CONSTRAINTS"));
	    }

	    /**
	    * @return an array of default values for this attribute, if any
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#getDefaultContent
	    * ()
	    */
	    public Object[] getDefaultContent() {
	        return ((Object[]) get("DEFAULT_CONTENT"));
	    }

	    /**
	    * @return the cardinality set as a DataSet for this attribute
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#getCardinalitySet
	    * ()
	    */
	    public DataSet getCardinalitySet() {
	        return ((DataSet) get("CARDINALITY_SET"));
	    }

	    /**
	    * @return the minimum cardinality
	    */
	    public int getMinCardinality() {
	        DataSet result = getCardinalitySet();
	        AnalogSet set = null;
	        if (result != null){
	            // The stored cardinality set must be an AnalogSet; any other DataSet type throws
	            // ClassCastException here.
	            set = (AnalogSet) result;
	        }
	        else{
	            // -1 means no cardinality set is stored; the string length getters report that
	            // case as 0 instead.
	            return -1;
	        }

	        Range range = set.getBoundingRange();
	        // Cardinality bounds must be Integer values, while the string length sets hold Long
	        // bounds.
	        Integer val = (Integer) (range.getLowerBoundValue());
	        if (val == null){
	            // An unbounded lower end also reads as -1, the same as having no set.
	            return -1;
	        }
	        else if (range.isLowerBoundInclusive()){
	            return val.intValue();
	        }
	        else{
	            // An exclusive lower bound becomes the next integer, e.g. a bound of 0 that is not
	            // inclusive gives a minimum of 1.
	            return (val.intValue() + 1);
	        }
	    }

	    /**
	    * @return the maximum cardinality
	    */
	    public int getMaxCardinality() {
	        DataSet result = getCardinalitySet();
	        AnalogSet set = null;
	        if (result != null){
	            set = (AnalogSet) result;
	        }
	        else{
	            return -1;
	        }

	        Range range = set.getBoundingRange();
	        Integer val = (Integer) (range.getUpperBoundValue());
	        if (val == null){
	            // An unbounded upper end reads as -1, which callers cannot tell apart from having
	            // no set.
	            return -1;
	        }
	        else if (range.isUpperBoundInclusive()){
	            return val.intValue();
	        }
	        else{
	            // An exclusive upper bound becomes the previous integer, e.g. a bound of 5 that is
	            // not inclusive gives a maximum of 4.
	            return (val.intValue() - 1);
	        }
	    }

	    /**
	    * @return the legal values set as a DataSet for this attribute
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#getLegalValueSet()
	    */
	    public DataSet getLegalValueSet() {
	        return ((DataSet) get("LEGAL_VALUE_SET"));
	    }

	    /**
	    * @return the suggested values set as a DataSet for this attribute
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#
	    * getSuggestedValueSet()
	    */
	    public DataSet getSuggestedValueSet() {
	        return ((DataSet) get("SUGGESTED_VALUE_SET"));
	    }

	    /**
	    * @return true if the attribute is required
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#isRequired()
	    */
	    public boolean isRequired() {
	        int min = getMinCardinality();
	        // Both -1 (no set or no lower bound) and 0 mean optional; only a minimum of 1 or more
	        // makes the attribute required.
	        if (min <= 0){
	            return false;
	        }
	        else{
	            return true;
	        }
	    }

	    /**
	    * @return true if the attribute is modifiable at the current context
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#isEditable()
	    */
	    public boolean isEditable() {
	        Object result = get("EDITABLE");
	        if (result instanceof Boolean){
	            return ((Boolean) result).booleanValue();
	        }
	        else{
	            // An absent or non-Boolean value means editable. Only constrainEditability stores
	            // false, and no method here sets it back.
	            return true;
	        }
	    }

	    /**
	    * @return the String representing the format for the attribute value, e.g.
	    * date format, number fraction digits, etc.
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#getFormatPattern()
	    */
	    public String getFormatPattern() {
	        String s = null;
	        Object result = get("FORMAT_PATTERN");
	        if (result != null){
	            // An Integer here is the marker left by constrainFormatPattern after more than one
	            // pattern was applied; it reads as no pattern at all.
	            if (!(result instanceof Integer)){
	                s = (String) result;
	            }
	        }

	        return s;
	    }

	    /**
	    * @return the String representing a special presentation rendering for the
	    * attribute value
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#getRenderer()
	    */
	    public String getRenderer() {
	        String s = null;
	        Object result = get("RENDERER");
	        if (result != null){
	            // An Integer here is the marker left by constrainRenderer after more than one
	            // renderer was applied, and reads as no renderer.
	            if (!(result instanceof Integer)){
	                s = (String) result;
	            }
	        }

	        return s;
	    }

	    /**
	    * @return an AttributeContainerFunction that this attribute wishes to perform
	    * when new data is received
	    */
	    public AttributeContainerFunction getFunction() {
	        return (AttributeContainerFunction) get("FUNCTION");
	    }

	    /**
	    * Stores the display units under the given units with the "units." prefix that
	    * getDisplayUnits reads.
	    * @param units
	    * Set of units.
	    * @param displayUnits
	    * Set of display units.
	    */
	    public void addDisplayUnits(String units, String displayUnits) {
	        put("units." + units, displayUnits);
	    }

	    /**
	    * Returns the display unit for a given unit, or null if there
	    * is no display unit for that unit.
	    * @param units
	    * Set of units.
	    * @return displayUnits
	    * The display unit for a given unit or null.
	    */
	    public String getDisplayUnits(String units) {
	        // Display units are read under a "units." prefix, e.g. units "m" is looked up under
	        // the key "units.m".
	        return ((String) get("units." + units));
	    }

	    /**
	    * @return the string length set as a DataSet for this attribute
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#
	    * getStringLengthSet()
	    */
	    public DataSet getStringLengthSet() {
	        return ((DataSet) get("STRING_LENGTH_SET"));
	    }

	    /**
	    * @return the minimum string length
	    * (see getMinCardinality())
	    */
	    public int getMinStringLength() {
	        DataSet result = getStringLengthSet();
	        AnalogSet set = null;
	        if (result != null) {
	            set = (AnalogSet) result;
	        } else {
	            // No length constraint reads as 0 here, not -1 as for cardinality, so 0 stands
	            // both for unset and for a real bound of zero.
	            return 0;
	        }

	        Range range = set.getBoundingRange();
	        // Length bounds are Long and are narrowed with intValue, so a bound outside the int
	        // range does not keep its value.
	        Long val = (Long) (range.getLowerBoundValue());
	        if (val == null) {
	            return 0;
	        } else if (range.isLowerBoundInclusive()) {
	            return val.intValue();
	        } else {
	            return (val.intValue() + 1);
	        }
	    }

	    /**
	    * @return the maximum string length
	    * (see getMaxCardinality())
	    */
	    public int getMaxStringLength() {
	        DataSet result = getStringLengthSet();
	        AnalogSet set = null;
	        if (result != null) {
	            set = (AnalogSet) result;
	        } else {
	            return 0;
	        }

	        Range range = set.getBoundingRange();
	        Long val = (Long) (range.getUpperBoundValue());
	        if (val == null) {
	            return 0;
	        } else if (range.isUpperBoundInclusive()) {
	            return val.intValue();
	        } else {
	            // An exclusive upper bound loses one, e.g. a bound of 256 that is not inclusive
	            // gives a maximum of 255.
	            return (val.intValue() - 1);
	        }
	    }

	    /**
	    * @return the string byte length set as a DataSet for this attribute
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#
	    * getStringByteLengthSet()
	    */
	    public DataSet getStringByteLengthSet() {
	        return ((DataSet) get("STRING_BYTE_LENGTH_SET"));
	    }

	    /**
	    * @return the minimum byte string length
	    * (see getMinCardinality())
	    */
	    public int getMinStringByteLength() {
	        DataSet result = getStringByteLengthSet();
	        AnalogSet set = null;
	        if (result != null) {
	            set = (AnalogSet) result;
	        } else {
	            return 0;
	        }

	        Range range = set.getBoundingRange();
	        // Uses the same Long bounds and conversion as getMinStringLength.
	        Long val = (Long) (range.getLowerBoundValue());
	        if (val == null) {
	            return 0;
	        } else if (range.isLowerBoundInclusive()) {
	            return val.intValue();
	        } else {
	            return (val.intValue() + 1);
	        }
	    }

	    /**
	    * @return the maximum byte string length
	    * (see getMaxCardinality())
	    */
	    public int getMaxStringByteLength() {
	        DataSet result = getStringByteLengthSet();
	        AnalogSet set = null;
	        if (result != null) {
	            set = (AnalogSet) result;
	        } else {
	            return 0;
	        }

	        Range range = set.getBoundingRange();
	        Long val = (Long) (range.getUpperBoundValue());
	        if (val == null) {
	            return 0;
	        } else if (range.isUpperBoundInclusive()) {
	            return val.intValue();
	        } else {
	            return (val.intValue() - 1);
	        }
	    }

	    /**
	    * Set the cardinality constraint imposed by the container.
	    *
	    * An existing constraint is intersected with the given one.
	    * @param set
	    * A <code>DataSet</code> that restricts the cardinality of the attribute
	    * value set.
	    */
	    public void constrainCardinality(DataSet set) {
	        DataSet temp = null;
	        temp = (DataSet) get("CARDINALITY_SET");
	        if (temp == null) {
	            put("CARDINALITY_SET", set);
	        } else {
	            // The new constraint is combined with the stored one by intersection, e.g. [0,10]
	            // followed by [5,20] leaves [5,10]. The first call stores the given set unchanged.
	            put("CARDINALITY_SET", temp.getIntersection(set));
	        }
	    }

	    /**
	    * Set the legal value set constraint imposed by the container.
	    *
	    * An existing constraint is intersected with the given one.
	    * @param set
	    * A <code>DataSet</code> that restricts the legal value set.
	    */
	    public void constrainLegalValueSet(DataSet set) {
	        DataSet temp = null;
	        temp = (DataSet) get("LEGAL_VALUE_SET");
	        if (temp == null) {
	            put("LEGAL_VALUE_SET", set);
	        } else {
	            put("LEGAL_VALUE_SET", temp.getIntersection(set));
	        }
	    }

	    /**
	    * Set the suggested value set constraint for the attribute.
	    *
	    * An existing constraint is intersected with the given one.
	    * @param set
	    * A <code>DataSet</code> that restricts the suggested value set.
	    */
	    public void constrainSuggestedValueSet(DataSet set) {
	        DataSet temp = null;
	        temp = (DataSet) get("SUGGESTED_VALUE_SET");
	        if (temp == null) {
	            put("SUGGESTED_VALUE_SET", set);
	        } else {
	            put("SUGGESTED_VALUE_SET", temp.getIntersection(set));
	        }
	    }

	    /**
	    * Set the format pattern constraint.
	    * @param pattern
	    *   The new format pattern.
	    */
	    @Override
	    public void constrainFormatPattern(String pattern) {
	        Object result = get("FORMAT_PATTERN");
	        if (result == null) {
	            put("FORMAT_PATTERN", pattern);
	        } else {
	            if (!(result instanceof Integer)) {
	                // A second pattern, even one equal to the first, replaces the stored pattern
	                // with the Integer -1 marker. Once the marker is stored, later calls change
	                // nothing and getFormatPattern returns null.
	                put("FORMAT_PATTERN", new Integer(-1));
	            }
	        }

	    }

	    /**
	    * Constrain editability of this attribute at a container level.
	    */
	    public void constrainEditability() {
	        // One-way: once stored, false can be undone only by a direct put.
	        put("EDITABLE", Boolean.FALSE);
	    }

	    /**
	    * Set the renderer constraint.
	    * @param renderer
	    *   The rendering information.
	    */
	    @Override
	    public void constrainRenderer(String renderer) {
	        Object result = get("RENDERER");
	        if (result == null) {
	            put("RENDERER", renderer);
	        } else {
	            if (!(result instanceof Integer)) {
	                // Same rule as constrainFormatPattern: a second renderer leaves the Integer -1
	                // marker, and getRenderer then returns null.
	                put("RENDERER", new Integer(-1));
	            }
	        }

	    }

	    /**
	    * Set the string length constraint.
	    * @param set
	    *   A <code>DataSet</code> that restricts the string length.
	    */
	    public void constrainStringLength(DataSet set) {
	        DataSet temp = null;
	        temp = (DataSet) get("STRING_LENGTH_SET");
	        if (temp == null) {
	            put("STRING_LENGTH_SET", set);
	        } else {
	            put("STRING_LENGTH_SET", temp.getIntersection(set));
	        }
	    }

	    /**
	    * Set the byte string length constraint.
	    *
	    * @param set
	    *   A <code>DataSet</code> that restricts the string byte length.
	    */
	    public void constrainStringByteLength(DataSet set) {
	        DataSet temp = null;
	        temp = (DataSet) get("STRING_BYTE_LENGTH_SET");
	        if (temp == null) {
	            put("STRING_BYTE_LENGTH_SET", set);
	        } else {
	            put("STRING_BYTE_LENGTH_SET", temp.getIntersection(set));
	        }
	    }

	    /**
	    * @return if the attribute summary should be hidden
	    */
	    public boolean isHidden() {
	        Object result = get("HIDDEN");
	        if (result instanceof Boolean) {
	            return ((Boolean) result).booleanValue();
	        } else {
	            return false;
	        }
	    }

	    /**
	     * @return if the representative value of the attribute summary should be
	     * hidden.
	     */
	    public boolean isValueHidden() {
	        Object result = get("VALUE_HIDDEN");
	        if (result instanceof Boolean) {
	            return ((Boolean) result).booleanValue();
	        } else {
	            return false;
	        }
	    }

	    /**
	    * @return if the attribute summary should have no duplicate values
	    */
	    public boolean requiresNoDuplicateValues() {
	        Object result = get("NO_DUPLICATE_VALUES");
	        if (result instanceof Boolean) {
	            return ((Boolean) result).booleanValue();
	        } else {
	            return false;
	        }
	    }

	    /**
	    * @return boolean True if the attribute is assigned by the server,
	    * otherwise false.
	    */
	    public boolean isServerAssigned() {
	        Object result = get("SERVER_ASSIGNED");
	        if (result instanceof Boolean) {
	            return ((Boolean) result).booleanValue();
	        } else {
	            return false;
	        }
	    }

	    /**
	    * Constrain visibility of the attribute.
	    */
	    public void constrainVisibility() {
	        // One-way, like constrainEditability; isHidden reads false until this is called.
	        put("HIDDEN", Boolean.TRUE);
	    }

	    /**
	     * Constrain visibility of the attribute's representative value.
	     */
	    public void constrainValueVisibility() {
	        put("VALUE_HIDDEN", Boolean.TRUE);
	    }

	    /**
	    * Mark the attribute as server assigned.
	    */
	    public void constrainServerAssigned() {
	        put("SERVER_ASSIGNED", Boolean.TRUE);
	    }

	    /**
	    * Constrain no duplicate values the attribute.
	    */
	    public void constrainNoDuplicateValues() {
	        put("NO_DUPLICATE_VALUES", Boolean.TRUE);
	    }

	    /**
	    * Get the property with the given name ("propName") of this attribute
	    * from its definition descriptor.
	    *
	    * @param propName property name
	    * @return property value, or null if there is no descriptor
	    */
	    public String getProperty(String propName) {
	        DefinitionDescriptor descriptor = (DefinitionDescriptor) get("DESCRIPTOR");
	        // Returns null whenever no descriptor is stored, whatever the property name.
	        if (descriptor != null) {
	            return descriptor.getProperty(propName);
	        } else {
	            return null;
	        }
	    }

	    /**
	    * @return Indicates whether to display default attribute values. Falls back
	    * to the stored value when the helper cannot be called.
	    */
	    public boolean showDefaultValues() {

	        try {
	            Class clazz = Class
	                    .forName("com.lorlevik.core.meta.container.common.impl.DefaultAttributeTypeSummary");
	            Method method = clazz
	                    .getMethod(
	                            "showDefaultValuesHelper",
	                            new Class[] {
	                                    Class
	                                            .forName("com.lorlevik.core.meta.common.AttributeTypeIdentifier"),
	                                    Class.forName("java.lang.Object") });
	            // The helper is called as a static method (null target) with the attribute type
	            // identifier and an empty string. If it returns null, booleanValue throws and the
	            // call ends in the fallback. A missing class or method, or an exception inside the
	            // helper, ends there too.
	            Boolean result = (Boolean) method.invoke(null, new Object[] {
	                    getAttributeTypeIdentifier(), "" });

	            return result.booleanValue();
	        } catch (Exception e) {
	            // Runs before the fallback, so anything it rethrows bypasses the stored value.
	            ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e);

	            // fall back to the stored value
	            boolean result = false;
	            Object obj = get("SHOW_DEFAULT_VALUES");
	            if (obj != null && obj instanceof Boolean) {
	                result = (Boolean) obj;
	            }

	            return result;
	        }
	    }

	    /**
	    * @return boolean Indicates whether to show a multi-line input field for an
	    * attribute. This is used only with String attributes.
	    */
	    public boolean useMultilineInputField() {
	        getDataType();
	        // Only String attributes can use a multi-line field. Other types, and a missing data
	        // type, return false without calling the helper.
	        if (!"java.lang.String".equals(getDataType())) {
	            return false;
	        }

	        try {
	            Class clazz = Class
	                    .forName("com.lorlevik.core.meta.container.common.impl.DefaultAttributeTypeSummary");
	            Method method = clazz
	                    .getMethod(
	                            "useMultilineInputFieldHelper",
	                            new Class[] {
	                                    Class
	                                            .forName("com.lorlevik.core.meta.common.AttributeTypeIdentifier"),
	                                    Class.forName("java.lang.Integer"),
	                                    Class.forName("java.lang.Object") });
	            // The maximum string length passed here is 0 when no string length constraint is
	            // stored.
	            Boolean result = (Boolean) method.invoke(null, new Object[] {
	                    getAttributeTypeIdentifier(),
	                    (new Integer(getMaxStringLength())), "" });

	            return result.booleanValue();
	        } catch (Exception e) {
	            ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e);

	            // fall back to the stored input field type
	            boolean result = false;

	            Object obj = get("INPUT_FIELD_TYPE");
	            if (obj != null && obj instanceof String) {
	                String value = (String) obj;
	                // Only a stored String equal to the MULTI_LINE value gives true; any other
	                // value or type gives false.
	                if (AttributeTypeSummary.InputFieldType.MULTI_LINE.stringVal()
	                        .equals(value)) {
	                    result = true;
	                }
	            }

	            return result;
	        }
	    }

	    /**
	    * @return AttributeTypeIdentifier Unique identifier for the attribute type
	    * relative to the container.
	    */
	    public AttributeTypeIdentifier getAttributeTypeIdentifier() {
	        return ((AttributeTypeIdentifier) get("ATTRIBUTE_TYPE_IDENTIFIER"));
	    }

	    /**
	    * Set the attribute type identifier for this summary.
	    * @param attributeTypeIdentifier A unique identifier for the attribute type
	    * relative to the container.
	    *
	    */
	    public void setAttributeTypeIdentifier(AttributeTypeIdentifier attributeTypeIdentifier) {
	        put("ATTRIBUTE_TYPE_IDENTIFIER", attributeTypeIdentifier);
	    }

	    /**
	    * @return boolean True if this is for a contextual attribute, otherwise false.
	    */
	    public boolean isContextual() {
	        // This summary is never contextual, so getContextualAssociation and
	        // getDisplayableAttribute always return null.
	        return false;
	    }

	    /**
	    * @return AssociationTypeIdentifier If this is a contextual summary, the
	    * association through which the attribute can be accessed.
	    */
	    public AssociationTypeIdentifier getContextualAssociation() {
	        return null;
	    }

	    /**
	    * @return AttributeTypeIdentifier If this is a contextual summary, and there
	    * is a single contextual attribute which can be used to render
	    * the contextual summary, this will provide it.
	    */
	    public AttributeTypeIdentifier getDisplayableAttribute() {
	        return null;
	    }

	    /**
	    * @return TypeIdentifier The identifier for the container from which
	    * this attribute summary was accessed.
	    */
	    public TypeIdentifier getSource() {
	        return ((TypeIdentifier) get("SOURCE"));
	    }

	    /**
	    * Set the source of this summary.
	    * @param source The <code>TypeIdentifier</code> for the container from which
	    * this summary was accessed.
	    */
	    public void setSource(TypeIdentifier source) {
	        put("SOURCE", source);
	    }

	    /**
	    * @return boolean True if the source equals the context of the attribute
	    * type identifier and that context is not an association. Otherwise false.
	    */
	    public boolean isSourceSurface() {
	        TypeIdentifier source = getSource();
	        if (source == null)
	            return false;
	        // A summary with no source or no attribute type identifier is never surface.
	        AttributeTypeIdentifier att = getAttributeTypeIdentifier();
	        if (att == null)
	            return false;
	        TypeIdentifier context = att.getContext();
	        if (context instanceof AssociationTypeIdentifier)
	            return false;
	        // The source counts as surface only when it equals the identifier's own context;
	        // attributes reached through an association never do.
	        return context.equals(source);
	    }

	    /**
	    * @return boolean if the attribute is constrained by the create rules.
	    * @see com.lorlevik.core.meta.container.common.DefinitionSummary#isCreateRuleConstrained()
	    */
	    public boolean isCreateRuleConstrained() {
	        Boolean result = (Boolean) get("CREATE_RULE_CONSTRAINED");
	        // The stored value must be a Boolean or absent, and absent means false. A value of any
	        // other type throws ClassCastException.
	        return result == null ? false : result.booleanValue();
	    }

	    /**
	     * returns how the date field is represented for input purposes
	     * @return null for unknown, or DATE_ONLY/DATE_TIME for the interpretation
	     */
	    public DateFieldType getDateFieldType() {
	        DateFieldType df = null;
	        Object result = get("DATE_INPUT_FIELD_TYPE");
	        if (result instanceof String) {
	            String s = (String)result;
	            // Only the DATE_ONLY and DATE_TIME strings are recognised; any other string, or a
	            // non-String value, gives null.
	            if (DateFieldType.DATE_ONLY.stringVal().equals(s))
	                df = DateFieldType.DATE_ONLY;
	            else if (DateFieldType.DATE_TIME.stringVal().equals(s))
	                df = DateFieldType.DATE_TIME;
	        }

	        return df;
	    }

	    /**
	     * returns date display format:
	     * @return string
	     */
	    public String getDateDisplayFormat() {
	        String s = null;
	        Object result = get("DATE_DISPLAY_FORMAT");
	        // A non-String value is ignored and reads as no format.
	        if (result instanceof String) {
	            s = (String)result;
	        }
	        return s;
	    }

	    /**
	     * returns how to render default values. Uses the stored value if set,
	     * otherwise the cached or looked up preference.
	     * @return DefaultValueDisplayMode
	     */
	    public DefaultValueDisplayMode getDefaultValueDisplayMode() {
	        // Precedence is the value stored in this summary, then the cached preference, then a
	        // remote lookup. A null or unknown string keeps this default.
	        DefaultValueDisplayMode dvdm = DEFAULT_VALUE_DISPLAY_MODE_PREF_DEFAULT;
	        String s = null;
	        Object result = get("DEFAULT_VALUE_DISPLAY_MODE");
	        if (result instanceof String) {
	            s = (String)result;
	        }
	        else if (pref_default_value_display_mode != null) {
	            s = pref_default_value_display_mode;
	        }
	        else {
	            logger.debug("looking up defaultValueDisplayMode preference");

	            Map prefs = null;
	            ArrayList a = new ArrayList(1);
	            final String LOOKUP_KEY = "/com/lorlevik/core/components/rendering/defaultValueDisplayMode";
	            a.add(LOOKUP_KEY);
	            try {
	                // A result that is not a Map throws ClassCastException here, which is caught
	                // below and leaves s null.
	                Object val = (Map)RemoteWorkerHandler.handleRemoteWorker(
	                                "com.lorlevik.core.foundation.util.common.impl.GetPreferenceRemoteWorker",
	                                a
	                                );
	            prefs = (Map)val;
	            s = (String)prefs.get(LOOKUP_KEY);
	            // This static field is shared by all instances. A lookup that finds no value
	            // caches null, so the next call repeats it; a lookup that throws leaves the field
	            // unchanged.
	            pref_default_value_display_mode = s;
	        }
	            catch (Exception e) {
	                logger.debug(e.getLocalizedMessage(), e);

	            }
	        }
	        // unknown values keep the default mode
	        if (DefaultValueDisplayMode.NONE.stringVal().equals(s))
	            dvdm = DefaultValueDisplayMode.NONE;
	        else if (DefaultValueDisplayMode.PREPOPULATE.stringVal().equals(s))
	            dvdm = DefaultValueDisplayMode.PREPOPULATE;
	        else if (DefaultValueDisplayMode.BUTTON.stringVal().equals(s))
	            dvdm = DefaultValueDisplayMode.BUTTON;

	        return dvdm;
	    }

	    /*
	     * returns the number of chars to use when reducing a string to show a part of it
	     */
	    public int getDisplayLengthInInfoPage(){
	        Object result = get("DISPLAY_LENGTH_IN_INFOPAGE");
	        // A stored value is used only when it is an Integer; any other type falls through to
	        // the preference lookup.
	        if (result instanceof Integer) {
	            return ((Integer) result).intValue();
	        }

	        String lookup_key = "/com/lorlevik/core/components/rendering/valueDisplayLengthInInfopage";
	        // 30 is returned when the lookup throws, the key is missing, or its value is not a
	        // parsable String. Nothing is cached, so each call without a stored Integer repeats
	        // the remote lookup.
	        int val = 30;
	        logger.debug("looking up Display Length In Info Page preference");
	        ArrayList a = new ArrayList(3);
	        a.add(lookup_key);
	        try {

	            Object obj = RemoteWorkerHandler.handleRemoteWorker(
	                            "com.lorlevik.core.foundation.util.common.impl.GetPreferenceRemoteWorker",
	                            a
	                            );

	            Map prefs = (Map)obj;
	            // A missing key makes parseInt throw, and the default 30 is kept.
	            val = Integer.parseInt((String)(prefs.get(lookup_key)));
	        }
	        catch (Exception ex) {
	            logger.debug(ex.getLocalizedMessage(), ex);
	        }
	        return val;
	    }

	    /*
	     * returns the number of chars to use when reducing a string to show a part of it
	     */
	    public int getDisplayLengthInTables(){
	        Object result = get("DISPLAY_LENGTH_IN_TABLES");
	        // A stored value is used only when it is an Integer; a String stored under this key is
	        // ignored.
	        if (result instanceof Integer) {
	            return ((Integer) result).intValue();
	        }

	        // check local copy
	        result = (Integer)local.get("DISPLAY_LENGTH_IN_TABLES");
	        if (result != null)
	            return ((Integer) result).intValue();

	        String lookup_key = "/com/lorlevik/core/components/rendering/valueDisplayLengthInTables";
	        int val = 30;
	        logger.debug("looking up Display Length In Tables preference");
	        ArrayList a = new ArrayList(3);
	        a.add(lookup_key);
	        try {

	            Object obj = RemoteWorkerHandler.handleRemoteWorker(
	                            "com.lorlevik.core.foundation.util.common.impl.GetPreferenceRemoteWorker",
	                            a
	                            );

	            Map prefs = (Map)obj;
	            val = Integer.parseInt((String)(prefs.get(lookup_key)));
	        }
	        catch (Exception ex) {
	            logger.debug(ex.getLocalizedMessage(), ex);

	        }
	        // The result is cached for the whole class, including the fallback 30 after a failed
	        // lookup. Once the cache holds a value, no further lookups happen and later changes to
	        // the preference are not seen.
	        local.put("DISPLAY_LENGTH_IN_TABLES", new Integer(val));
	        return val;
	    }

	    /*
	     * returns if string values should be turned into links or not
	     */
	    public boolean isCreateHyperlinks(){
	        Object result = get("CREATE_HYPERLINKS");
	        if (result instanceof String) {
	            // The stored value must be a String, not a Boolean. Boolean.valueOf returns true
	            // only for "true" in any case, so values such as "yes" or "1" mean false.
	            return Boolean.valueOf((String)result).booleanValue();
	        }

	        // check local copy
	        result = local.get("CREATE_HYPERLINKS");
	        if (result != null)
	            return ((Boolean) result).booleanValue();

	        String lookup_key = "/com/lorlevik/core/components/rendering/createHyperlinks";
	        boolean val = true;
	        logger.debug("looking up Create Hyperlinks preference");
	        ArrayList a = new ArrayList(3);
	        a.add(lookup_key);
	        try {

	            Object obj = RemoteWorkerHandler.handleRemoteWorker(
	                            "com.lorlevik.core.foundation.util.common.impl.GetPreferenceRemoteWorker",
	                            a
	                            );

	            Map prefs = (Map)obj;
	            // The preference value must be a Boolean. A missing key or a value of another type
	            // throws here, and the default true is kept.
	            val = ((Boolean)(prefs.get(lookup_key))).booleanValue();
	        }
	        catch (Exception ex) {
	            logger.debug(ex.getLocalizedMessage(), ex);

	        }
	        // The result is cached for the whole class like the table length, including the
	        // fallback true after a failed lookup.
	        local.put("CREATE_HYPERLINKS", new Boolean(val));
	        return val;

	    }

	    /**
	     * @return boolean, if the constraint to format this attribute's value as currency value is added or not
	     */
	    public boolean isCurrencyFormat() {
	        Object result = get("CURRENCY");
	        if (result instanceof Boolean) {
	            return ((Boolean) result).booleanValue();
	        } else {
	            return false;
	        }
	    }

	    /**
	     * @return boolean, if the constraint to format this attribute's value as percent value is added or not
	     */
	    public boolean isPercentFormat() {
	        Object result = get("PERCENT");
	        if (result instanceof Boolean) {
	            return ((Boolean) result).booleanValue();
	        } else {
	            return false;
	        }
	    }

	    /**
	     *
	     * returns the selection list style
	    * @return SelectionListStyle
	    */
	    public SelectionListStyle getSelectionListStyle(){
	        // The preference is looked up on every call that finds no stored String; nothing is
	        // cached.
	        SelectionListStyle slStyle = SELECTION_LIST_STYLE_PREF_DEFAULT;
	        String s = null;
	        Object result = get("SELECTION_LIST_STYLE");
	        if (result instanceof String) {
	            s = (String)result;
	        }
	        else {
	            logger.debug("looking up selectionListStyle preference");

	            Map prefs = null;
	            ArrayList a = new ArrayList(3);

	            final String LOOKUP_KEY = "/com/lorlevik/core/components/rendering/selectionListStyle";
	            a.add(LOOKUP_KEY);
	            try {
	                Object obj = RemoteWorkerHandler.handleRemoteWorker("com.lorlevik.core.foundation.util.common.impl.GetPreferenceRemoteWorker", a);
	                prefs = (Map)obj;
	                // A missing key leaves s null, which keeps the default style.
	                s = (String)prefs.get(LOOKUP_KEY);
	            }
	            catch (Exception ex) {
	                logger.debug(ex.getLocalizedMessage(), ex);

	            }
	        }
	        // A null or unknown string keeps SELECTION_LIST_STYLE_PREF_DEFAULT.
	        if (SelectionListStyle.BUTTONS.stringVal().equals(s))
	            slStyle = SelectionListStyle.BUTTONS;
	        else if (SelectionListStyle.DROPDOWNLIST.stringVal().equals(s))
	            slStyle = SelectionListStyle.DROPDOWNLIST;
	        return slStyle;
	    }

	    /**
	     *
	     * returns how Boolean attributes should be displayed
	     * @return SelectionListStyle
	     */
	    public SelectionListStyle getBooleanStyle(){
	        SelectionListStyle slStyle = BOOLEAN_STYLE_PREF_DEFAULT;
	        String s = null;
	        Object result = get("SELECTION_LIST_STYLE");
	        if (result instanceof String) {
	            s = (String)result;
	        }
	        else {
	            logger.debug("looking up booleanStyle preference");

	            Map prefs = null;
	            ArrayList a = new ArrayList(3);

	            // Looks up the booleanStyle preference. Nothing is cached, and a null or unknown
	            // value keeps BOOLEAN_STYLE_PREF_DEFAULT.
	            final String LOOKUP_KEY = "/com/lorlevik/core/components/rendering/booleanStyle";
	            a.add(LOOKUP_KEY);

	            try {
	                Object obj = RemoteWorkerHandler.handleRemoteWorker(
	                                "com.lorlevik.core.foundation.util.common.impl.GetPreferenceRemoteWorker",
	                                a
	                                );

	                prefs = (Map)obj;
	                s = (String)prefs.get(LOOKUP_KEY);
	            }
	            catch (Exception ex) {
	                logger.debug(ex.getLocalizedMessage(), ex);

	            }
	        }
	        if (SelectionListStyle.BUTTONS.stringVal().equals(s))
	            slStyle = SelectionListStyle.BUTTONS;
	        else if (SelectionListStyle.DROPDOWNLIST.stringVal().equals(s))
	            slStyle = SelectionListStyle.DROPDOWNLIST;
	        return slStyle;
	    }

	    public int getStringLengthThreshholdForMultilineInput() {

	        // use the stored value, otherwise look up the preference

	        String lookup_key = "/com/lorlevik/core/ui/StringLengthThresholdForMultilineInput";
	        // A value stored in this summary takes precedence. The preference is looked up only
	        // when nothing is stored, and the result is not cached, so each such call repeats the
	        // lookup.
	        Object pref_value = get("STRING_LENGTH_THRESHHOLD_FOR_MULTILINE_INPUT");
	        if (pref_value == null) {

	            logger
	                    .debug("looking up String Length Threshhold for MultiLine Input preference");
	            java.util.ArrayList a = new java.util.ArrayList(3);
	            a.add(lookup_key);

	            try {

	                Object obj = RemoteWorkerHandler.handleRemoteWorker("com.lorlevik.core.foundation.util.common.impl.GetPreferenceRemoteWorker", a);
	                Map prefs = (Map)obj;
	                pref_value = prefs.get(lookup_key);
	            }
	            catch (Exception ex) {
	                logger.debug(ex.getLocalizedMessage(), ex);

	            }
	        }


	        // fall back to the default value if the value cannot be parsed
	        int val = Integer.parseInt("60");

	        try {
	            // Both Integer and String values are accepted, e.g. "80" gives 80. Null or any
	            // other type keeps 60, and an unparsable String such as "abc" falls back to 60.
	            if (pref_value instanceof Integer) {
	                val = ((Integer) pref_value).intValue();
	            } else if (pref_value instanceof String) {
	                val = Integer.parseInt((String) pref_value);
	            }

	            if (logger.isDebugEnabled()) {
	                logger
	                        .debug("preference value = "
	                                + val);
	            }

	        } catch (NumberFormatException e) {

	            val = Integer.parseInt("60");
	            logger.debug("DefaultAttributeTypeSummary.useMultilineInputField():The value for preference com/lorlevik/core/ui/StringLengthThresholdForMultilineInput must be a positive integer.", e);
	        }

	        return val;
	    }

	    /** {@inheritDoc}
	     */
	    public AttributeTypeIdentifier getSourceTextAttribute(){
	         return (AttributeTypeIdentifier)get("SOURCE_TEXT_ATI");
	    }

}
