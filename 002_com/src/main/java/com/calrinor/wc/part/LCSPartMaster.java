package com.calrinor.wc.part;


import com.calrinor.wc.specification.SpecOwner;

import wt.enterprise.Master;

/**
 * The master of a part (and of a product): its name.
 */
public class LCSPartMaster extends Master implements SpecOwner
{
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
