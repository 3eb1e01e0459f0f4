/*
 * A material master that holds only a name, as a plain field with a getter and a setter.
 */
package com.calrinor.wc.material;


import wt.enterprise.Master;

/**
 * The master of a material.
 */
public class LCSMaterialMaster extends Master
{
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
