package com.lorlevik.core.lwc.server;

import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;

/**
 * Whether a type definition is a flex type.
 */
public class LWCFlexTypeHelper
{
	public static boolean isFlexType(TypeDefinitionReadView view)
	{
		return TypeDefinitionHelper.isFlexType(view);
	}
}
