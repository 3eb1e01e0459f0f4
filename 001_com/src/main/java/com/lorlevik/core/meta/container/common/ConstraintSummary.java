package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.DataSet;

/**
 * Provides the ability to query a Constraints to data type net constraint summary.
 */
public interface ConstraintSummary {

	/**
	 * The cardinality limits on the number of allowed values an attribute may have.
	 */
	DataSet getCardinalitySet();

	/**
	 * @see #getCardinalitySet()
	 */
	int getMinCardinality();

	/**
	 * @see #getCardinalitySet()
	 */
	int getMaxCardinality();

	/**
	 * The valid total legal value set.
	 */
	DataSet getLegalValueSet();

	/**
	 * The suggested values for this attribute.
	 */
	DataSet getSuggestedValueSet();

	/**
	 * The mandatory requirement for this attribute.
	 */
	boolean isRequired();

	/**
	 * The editable state of this attribute.
	 */
	boolean isEditable();

	/**
	 * The hidden state of this attribute.
	 */
	boolean isHidden();

	/**
	 * The server assigned state of this attribute.
	 */
	boolean isServerAssigned();

	/**
	 * The value hidden state of this attribute.
	 */
	boolean isValueHidden();

	/**
	 * Whether the values held by this attribute must all differ from one another. The other
	 * methods here report the net result of all constraints on the attribute, and this one does
	 * the same for the no-duplicate-values rule.
	 */
	boolean requiresNoDuplicateValues();

	/**
	 * The string length limits on string type attributes.
	 */
	DataSet getStringLengthSet();

	/**
	 * @see #getStringLengthSet()
	 */
	int getMinStringLength();

	/**
	 * @see #getStringLengthSet()
	 */
	int getMaxStringLength();

	/**
	 * The string byte length limits on string type attributes.
	 */
	DataSet getStringByteLengthSet();

	/**
	 * @see #getStringByteLengthSet()
	 */
	int getMinStringByteLength();

	/**
	 * @see #getStringByteLengthSet()
	 */
	int getMaxStringByteLength();
}
