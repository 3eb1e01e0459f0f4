/*
 * A master with no fields of its own beyond the serialVersionUID.
 */
package com.calrinor.wc.flexbom;

import wt.enterprise.Master;

/**
 * A master (FlexBOMPartMaster).
 */
public class FlexBOMPartMaster extends Master
{
	private static final long serialVersionUID = 1L;
}
