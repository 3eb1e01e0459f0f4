package com.lorlevik.core.lwc.server;

/**
 * The kind of attribute definition of a flex attribute (its class name names the kind).
 */
public final class LWCFlexAttDefinition
{
	private LWCFlexAttDefinition()
	{
	}
}
