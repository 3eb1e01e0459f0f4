package com.lorlevik.rfa.rest.type.utility;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTypeException;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;

import wt.util.WTException;

/**
 * Finds type definitions by the names and ids the REST services are given.
 */
public class TypeUtility {

	/**
	 * The type definition named (e.g. "com.calrinor.wc.material.LCSMaterial" or a sub type's
	 * name), or given by its id "OR:com.calrinor.wc.flextype.FlexType:&lt;n&gt;"; null when there
	 * is no such type.
	 */
	public TypeDefinitionReadView getTypeDefinitionFromTypeName(String typeName) throws WTException {
		if (typeName == null || typeName.isEmpty()) {
			return null;
		}
		try {
			if (typeName.startsWith("OR:" + FlexType.class.getName() + ":")) {
				FlexType type = FlexTypeCache.getFlexType(typeName);
				return type == null ? null : TypeDefinitionHelper.getTypeDefView(type);
			}
			return TypeDefinitionHelper.getTypeDefView(typeName);
		} catch (FlexTypeException e) {
			return null;
		}
	}
}
