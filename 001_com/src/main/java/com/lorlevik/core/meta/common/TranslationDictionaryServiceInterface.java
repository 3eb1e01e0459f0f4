package com.lorlevik.core.meta.common;

import wt.util.WTException;

/**
 * A service interface providing dictionary utility functions.
 **/
public interface TranslationDictionaryServiceInterface {

	/**
	 * For convenience of use when creating LocalizationDefinitions.
	 * This can be referenced when instantiating a second sub type
	 * of LocalizationDefinition to associate it with the same
	 * dictionary instance as an existing LocalizationDefinition
	 * object.
	 *
	 * @param key the value of a
	 *        {@link TranslationDictionary#getName()}
	 *        property of a previously created dictionary instance.
	 *
	 * @return the id of the specified dictionary instance.
	 *
	 * @throws WTException if no dictionary yet exists whose 'name' property equals
	 *        the specified value.
	 */
	public Long getId(final String key)
	throws WTException;

	/**
	 * true if there is an existing dictionary whose 'name' property value equals the
	 * specified String.
	 */
	public boolean exists(final String key)
	throws WTException;

	/**
	 * @param key a non-null/non-empty String value
	 *
	 * @return an existing dictionary instance if such can be found whose 'name' property equals
	 *         the specified String. Otherwise, a newly created, not-yet-persisted instance with
	 *         a 'name' property having the specified String is returned.
	 *
	 * @throws WTException if the specified key argument is null or an empty String.
	 */
	public TranslationDictionaryInterface get(final String key) throws WTException;

	/**
	 * @param name an identifier of the new dictionary's 'name' property.
	 *
	 * @return a newly created, not-yet-persisted dictionary instance.
	 *
	 * @throws WTException if the specified name argument is null or an empty String, or if a
	 *         dictionary instance already exists whose 'name' property matches the specified
	 *         value.
	 **/
	public TranslationDictionaryInterface create(String name) throws WTException;

}
