package com.calrinor.wc.material;


import wt.enterprise.Master;

/**
 * The master of a material-supplier link.
 */
public class LCSMaterialSupplierMaster extends Master
{
	private static final long serialVersionUID = 1L;
}
