package com.lorlevik.core.meta.common;

/**
 * Declares only getters. The source and translated text attributes come back as further views of
 * this same type.
 */
public interface AttributeDefinitionReadViewInterface {
    /**
     * Gets the name of this AttributeDefinition object.
     */
    public String getName();

    /**
     * Gets the Translation Dictionary
     */
    public String getTranslationDictionary();

    /**
     * Gets the attribute that serves as the source text.
     *
     * @return the SourceTextAttribute
     */
    public AttributeDefinitionReadViewInterface getSourceTextAttribute();

    /**
     * Gets the attribute that holds the translated text.
     *
     * @return the TranslatedTextAttribute
     */
    public AttributeDefinitionReadViewInterface getTranslatedTextAttribute();

    public AttributeTypeIdentifier getAttributeTypeIdentifier();

	public TypeIdentifier getSourceTypeIdentifier();
}
