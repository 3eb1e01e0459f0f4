package com.calrinor.wc.revise;

import com.calrinor.wc.flextype.FlexType;

import wt.enterprise.RevisionControlled;

/**
 * Revising (new versions) of flex-typed objects.
 */
public class ReviseLogic {

	/** True when the objects of the type are kept in versions (their class is revision controlled). */
	public static boolean isFlexTypeRevisable(FlexType type) {
		if (type == null || type.getTypeClass() == null) {
			return false;
		}
		try {
			return RevisionControlled.class.isAssignableFrom(Class.forName(type.getTypeClass()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
