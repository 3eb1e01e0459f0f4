package com.calrinor.wc.flextype.dynamicEnum.provider;

/**
 * Tells a dynamic enumeration provider that its data changed: its entries are made again on the
 * next request.
 */
public class EnumerationInfoProviderEventHandler
{
	private final StandardEnumerationInfoProvider<?> provider;

	public EnumerationInfoProviderEventHandler(StandardEnumerationInfoProvider<?> provider)
	{
		this.provider = provider;
	}

	public StandardEnumerationInfoProvider<?> getProvider()
	{
		return provider;
	}

	public void dataChanged()
	{
		provider.entries = null;
	}
}
