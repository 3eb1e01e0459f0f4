package com.lorlevik.core.lwc.common.view;

/**
 * A changeable copy of an attribute definition.
 */
public interface AttributeDefinitionWriteView extends AttributeDefinitionReadView, PropertyHolderWriteView
{
}
