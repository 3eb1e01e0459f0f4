package com.lorlevik.core.meta.common;

/**
 * A translation dictionary.
 */
public interface TranslationDictionaryInterface {
}
