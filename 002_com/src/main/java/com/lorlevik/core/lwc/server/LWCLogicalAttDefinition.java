package com.lorlevik.core.lwc.server;

/**
 * The kind of attribute definition of a logical attribute (values kept outside the object's row,
 * e.g. multi-object attributes).
 */
public final class LWCLogicalAttDefinition
{
	private LWCLogicalAttDefinition()
	{
	}
}
