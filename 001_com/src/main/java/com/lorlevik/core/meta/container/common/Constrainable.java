package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.DataSet;

/**
 * Receives constraints to add to a constraint set, one method per constraint kind. The DataSet
 * parameters carry the permitted values or bounds, and the no-argument methods add a constraint
 * that needs no data.
 */
public interface Constrainable {

	/**
	 * Adds a cardinality constraint, limiting how many values the attribute may hold, as described
	 * by the given DataSet.
	 */
	void constrainCardinality(DataSet cardinality);

	/**
	 * Adds a legal value set constraint, limiting values to those the given DataSet describes.
	 */
	void constrainLegalValueSet(DataSet legalValueSet);

	/**
	 * adds a suggested values constraint to the constraint set.
	 * 
	 * @param suggestedValues
	 *            as a dataset
	 */
	void constrainSuggestedValueSet(DataSet suggestedValues);

	/**
	 * adds a Editability constraint to the constraint set.
	 */
	void constrainEditability();

	/**
	 * adds a Visibility constraint to the constraint set.
	 */
	void constrainVisibility();

	/**
	 * adds a Server assigned constraint to the constraint set.
	 */
	void constrainServerAssigned();

	/**
	 * adds a pattern constraint to the constraint set.
	 * 
	 * @param pattern
	 *            as a String
	 */
	void constrainFormatPattern(String pattern);

	/**
	 * adds a constraint comprised of renderer impl to the constraint set.
	 * 
	 * @param impl
	 *            as a String
	 */
	void constrainRenderer(String impl);

	/**
	 * adds a string length constraint to the constraint set.
	 * 
	 * @param enterpriseLengths
	 *            as a DataSet
	 */
	void constrainStringLength(DataSet enterpriseLengths);

	/**
	 * adds a value visibility constraint to the constraint set.
	 */
	void constrainValueVisibility();

	/**
	 * adds a constraint NoDuplicateValues to the constraint set.
	 */
	void constrainNoDuplicateValues();

	/**
	 * adds a string byte length constraint to the constraint set.
	 * 
	 * @param stringByteLengths
	 *            as a DataSet
	 */
	void constrainStringByteLength(DataSet stringByteLengths);

}
