package com.lorlevik.core.lwc.common.view;

/**
 * An entry of an enumeration: its key (name) and properties (displayName, ...).
 */
public interface EnumerationEntryReadView extends PropertyHolder
{
}
