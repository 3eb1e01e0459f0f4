package com.calrinor.wc.flextype;

import wt.fc.WTObject;

/**
 * A rule granting or denying access to an attribute of a type for some groups, optionally only
 * for some of its values. Groups and values are MOA strings.
 */
public class AttributeAccessRule extends WTObject
{
	private static final long serialVersionUID = 1L;
	private String typeId;
	private String attributeKey;
	private String ruleType;
	private String accessType;
	private String applicableGroups;
	private String attributeValues;

	public AttributeAccessRule(FlexType type, String attributeKey, String accessType, String ruleType, String applicableGroups, String attributeValues)
	{
		this.typeId = type.getIdNumber();
		this.attributeKey = attributeKey;
		this.accessType = accessType;
		this.ruleType = ruleType;
		this.applicableGroups = applicableGroups;
		this.attributeValues = attributeValues;
	}

	public String getTypeId() { return typeId; }
	public String getAttributeKey() { return attributeKey; }
	/** "VIEW_ACCESS" or "UPDATE_ACCESS". */
	public String getAccessType() { return accessType; }
	/** "GRANT" or "DENY". */
	public String getRuleType() { return ruleType; }
	public String getApplicableGroups() { return applicableGroups; }
	public String getAttributeValues() { return attributeValues; }
}
