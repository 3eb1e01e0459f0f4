package com.calrinor.wc.supplier;


import wt.enterprise.Master;

/**
 * The master of a supplier; the placeholder supplier stands for "supplier not yet known".
 */
public class LCSSupplierMaster extends Master
{
	private static final long serialVersionUID = 1L;
	private String name;
	private boolean placeholder;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public boolean isPlaceholder() { return placeholder; }
	public void setPlaceholder(boolean b) { placeholder = b; }
}
