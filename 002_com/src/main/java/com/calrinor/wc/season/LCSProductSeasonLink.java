package com.calrinor.wc.season;

/**
 * A season link of a product.
 */
public class LCSProductSeasonLink extends LCSSeasonProductLink
{
	private static final long serialVersionUID = 1L;
}
