/*
 * Declares this Master type and adds no fields of its own.
 */
package com.calrinor.wc.sizing;

import wt.enterprise.Master;

/**
 * A master (ProductSizeCategoryMaster).
 */
public class ProductSizeCategoryMaster extends Master
{
	private static final long serialVersionUID = 1L;
}
