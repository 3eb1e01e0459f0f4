package com.calrinor.wc.flextype.dynamicEnum.provider;

/**
 * The event handler of the "Attribute Mapping" enumeration (changed types change its entries).
 */
public class AttributeMappingEventHandler extends EnumerationInfoProviderEventHandler
{
	public AttributeMappingEventHandler(StandardEnumerationInfoProvider<?> provider)
	{
		super(provider);
	}
}
