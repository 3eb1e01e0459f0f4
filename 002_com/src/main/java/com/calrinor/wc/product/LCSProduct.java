package com.calrinor.wc.product;


import com.calrinor.wc.part.LCSPart;
import com.calrinor.wc.part.LCSPartMaster;

/**
 * A product: a part whose master (an {@link LCSPartMaster}) is shared by its versions.
 */
public class LCSProduct extends LCSPart
{
	private static final long serialVersionUID = 1L;

	public LCSPartMaster getMaster()
	{
		return (LCSPartMaster) super.getMaster();
	}
}
