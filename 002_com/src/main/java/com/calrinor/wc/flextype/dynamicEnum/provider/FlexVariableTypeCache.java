package com.calrinor.wc.flextype.dynamicEnum.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * Variable types of attributes by attribute type identifier (external form).
 */
public class FlexVariableTypeCache extends HashMap<String, String>
{
	private static final long serialVersionUID = 1L;
}
