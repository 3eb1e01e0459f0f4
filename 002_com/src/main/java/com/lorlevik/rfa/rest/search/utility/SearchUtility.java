package com.lorlevik.rfa.rest.search.utility;

import com.calrinor.wc.flextype.AttributeDefinitionHelper;
import com.calrinor.wc.flextype.ColumnAllocationInfo;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.calrinor.wc.flextype.scope.ScopeDefinition;
import com.calrinor.wc.flextype.scope.ScopeFactory;
import com.calrinor.wc.flextype.variabletype.VariableType;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.lwc.server.LWCLogicalAttDefinition;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeInstanceIdentifier;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.introspection.ClassInfo;
import wt.introspection.ColumnDescriptor;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * This is a utility to get the search index information for an attribute definition.
 */
public class SearchUtility {

	private static final Logger logger = LogR.getLogger(SearchUtility.class.getName());
	/**
	 * Hard attributes are not attribute definitions found in the type definition.
	 * Each of them is mapped to the column descriptor used for it.
	 */
	private static final Map<String, String> HARD_ATTRIBUTES_MAP = new HashMap<String, String>();
	static {
		// Keys are attribute names as requested by callers. Values are column descriptors resolved
		// against the class's base table.
		HARD_ATTRIBUTES_MAP.put("iterationInfo.creator", "iterationInfo.creator.key.id");
		HARD_ATTRIBUTES_MAP.put("creator", "creator.key.id");
		HARD_ATTRIBUTES_MAP.put("iterationInfo.modifier", "iterationInfo.modifier.key.id");
		HARD_ATTRIBUTES_MAP.put("modifier", "modifier.key.id");
		HARD_ATTRIBUTES_MAP.put("state.state", "state.state");
		HARD_ATTRIBUTES_MAP.put("thePersistInfo.createStamp", "thePersistInfo.createStamp");
		HARD_ATTRIBUTES_MAP.put("thePersistInfo.modifyStamp", "thePersistInfo.modifyStamp");
		HARD_ATTRIBUTES_MAP.put("versionInfo.identifier.versionId", "versionInfo.identifier.versionId");
		HARD_ATTRIBUTES_MAP.put("versionInfo.identifier.versionSortId", "versionInfo.identifier.versionSortId");
	}
	
	private static final String SEARCH_CRITERIA_SEPARATOR = "_";
	private static final String SEARCH_RESULT_SEPARATOR= ".";
	/**
	 * Separator for attribute name that shows multi-layer relationship chain
	 */
	private static final String ATT_SPLIT = "->";
	
	/**
	 * Table prefix used when hashing the join alias for MOA references.
	 */
	private static final String LCSMOAOBJECT_TABLE = "LCSMOAOBJECT";
	
	public SearchUtility() {

	}
	
	/**
	 * Get the Indexed column used for search criteria.
	 * @param type TypeDefinitionReadView
	 * @param attributeName String - the name of the attribute
	 * @throws WTException
	 */
	public String getAttributeSearchCriteriaIndex(TypeDefinitionReadView type, String attributeName) throws WTException {
		String attributeSearchCriteria = getAttributeSearchIndex(type, attributeName, SEARCH_CRITERIA_SEPARATOR);
		AttributeDefinitionReadView attribute = type.getAttributeByName(attributeName);
		if (attributeSearchCriteria != null && attribute != null && !attribute.isModeled()) {
			// For non-modeled attributes, only the text before the first "_" (the table part) is
			// upper-cased and the rest keeps its case. For example, "lcsproduct_att1" becomes
			// "LCSPRODUCT_att1".
			int index = attributeSearchCriteria.indexOf("_"); 
			String table = attributeSearchCriteria.substring(0, index);
			table = table.toUpperCase();
			return table + attributeSearchCriteria.substring(index, attributeSearchCriteria.length());
		}
		return attributeSearchCriteria;
	}
	
	/**
	 * Get the Indexed column used for search result.
	 * @param type TypeDefinitionReadView
	 * @param attributeName String - the name of the attribute
	 * @throws WTException
	 */
	public String getAttributeSearchResultIndex(TypeDefinitionReadView type, String attributeName) throws WTException {
		return getAttributeSearchIndex(type, attributeName, SEARCH_RESULT_SEPARATOR);
	}
	
	/**
	 * @param type TypeDefinitionReadView
	 * @param attributeName String - the name of the attribute
	 * @param separator String - separator between table and index name
	 * @throws WTException
	 */
	protected String getAttributeSearchIndex(TypeDefinitionReadView type, String attributeName, String separator) throws WTException {
		if(type != null && attributeName != null && !attributeName.isEmpty()) {
			// Only "name" or "ref->name" is resolved. Three or more segments, or a first segment
			// that is neither MOA nor object ref, give null.
			String[] attributes = attributeName.split(ATT_SPLIT);
			if (attributes.length == 1)
				return getAttributeSearchIndexString(type, attributeName, separator);
			if (attributes.length == 2) {
				AttributeDefinitionReadView attribute = type.getAttributeByName(attributes[0]);				
				if (attribute != null) {
					boolean isMOA = isMOA(attribute);
					boolean isObjectRef = isObjectRef(attribute);
					if (isMOA || isObjectRef) {
						// MOA is tested before object ref, so an attribute matching both is
						// resolved against the LCSMOAOBJECT prefix.
						if (isMOA)
							return getAttributeSearchIndexString(type, attribute, attributes[1], LCSMOAOBJECT_TABLE, separator);
						if (isObjectRef) {
							AttributeDefinitionHelper helper = new AttributeDefinitionHelper(attribute);
							ForiegnKeyDefinition fkDef = ForiegnKeyDefinition.getForiegnKeyDefinition(helper.getOtherSideClass());
							if (fkDef != null)
								return getAttributeSearchIndexString(type, attribute, attributes[1], fkDef.getRefTable(), separator);
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * @param type TypeDefinitionReadView
	 * @param attribute AttributeDefinitionReadView
	 * @param refAttName String - name of the attribute in referenced table.
	 * @param refTableName String - name of the referenced table.
	 * @param separator String - separator between table and index name
	 * @throws WTException
	 */
	protected String getAttributeSearchIndexString(TypeDefinitionReadView type, AttributeDefinitionReadView attribute, String refAttName, String refTableName, String separator) throws WTException {
		AttributeDefinitionHelper helper = new AttributeDefinitionHelper(attribute);
		TypeDefinitionReadView refType = helper.getReferencedType();
		String tableName = refType == null ? null : getTableName(type, refType, refTableName, attribute, separator);
		if (tableName == null || tableName.isEmpty() || refType == null)
			return null;
		AttributeDefinitionReadView refAttribute = refType.getAttributeByName(refAttName);
		// Column lookup for the second segment uses the referenced type's table class, not the
		// owning type's.
		ClassInfo refClassinfo = WTIntrospector.getClassInfo(refType.getTypeIdentifier().getTableClassName());
		if (refClassinfo == null || refAttribute == null)
			return null;
		return getAttributeSearchIndexString(tableName, refClassinfo, refAttribute, separator);
	}
	
	
	
	/**
	 * Get the index used for the query or search result.
	 * @param type TypeDefinitionReadView
	 * @param attributeName String
	 * @param separator String - depending on usage as search criteria or result, the separator is different.
	 * @throws WTIntrospectionException
	 */
	protected String getAttributeSearchIndexString(TypeDefinitionReadView type, String attributeName, String separator) throws WTIntrospectionException {
		ClassInfo classinfo = WTIntrospector.getClassInfo(type.getTypeIdentifier().getTableClassName());
		AttributeDefinitionReadView attribute = type.getAttributeByName(attributeName);	
		if (attribute != null)
			return getAttributeSearchIndexString(classinfo, attribute, separator);
		// Names that are not attribute definitions are mapped through the hard-attribute table.
		// Unknown names are used directly as the column descriptor.
		return getSearchIndexString(classinfo, HARD_ATTRIBUTES_MAP.containsKey(attributeName) ? HARD_ATTRIBUTES_MAP.get(attributeName) : attributeName, separator);
	}
	
	
	
	protected String getAttributeSearchIndexString(ClassInfo classinfo, AttributeDefinitionReadView attribute, String separator) {
		return getAttributeSearchIndexString(null, classinfo, attribute, separator);
	}
	
	/**
	 * @param tableName String - user provided table name
	 * @param classinfo ClassInfo
	 * @param attribute AttributeDefinitionReadView
	 * @param separator String 
	 */
	protected String getAttributeSearchIndexString(String tableName, ClassInfo classinfo, AttributeDefinitionReadView attribute, String separator) {
		try {
			ColumnAllocationInfo info = new ColumnAllocationInfo(attribute, classinfo.getBusinessClass());	
			if(info == null)
				return null;
			// A caller-given table name, such as a join alias, takes precedence over the class's
			// base table.
			String table = (tableName == null || tableName.isEmpty()) ? classinfo.getDatabaseInfo().getBaseTableInfo().getTablename() : tableName;
			if(table == null || info.getAttributeName() == null)
				return null;
			String indexName = null;
			/**
			 * for search result, use column name
			 */
			if (SEARCH_RESULT_SEPARATOR.equals(separator)) {
				indexName = info.getColumnName();
			} else {
				/**
				 * For modeled attributes, use column name otherwise, use attribute name.
				 */
				if (attribute.isModeled()) {
					indexName = info.getColumnName();
				} else {
					indexName = info.getAttributeName();
				}
			}
			if (indexName == null)
				return null;
			return new StringBuilder(table).append(separator).append(indexName).toString();
		} catch(WTIntrospectionException e) {
			// Introspection failures are logged only at debug level and turned into null, so
			// callers must treat null as "no index".
			logger.debug("Error getting column Info:" + attribute.getName() + " for:" + classinfo.getClassname(), e);
			return null;
		}
	}
	
	/**
	 * Get the Indices used to query the search result.
	 * For most attributes, the index name is the same as the result column.
	 * For object ref, the value returned would be a map as there are two columns for the object ref: one for the reference id and one for the reference display value
	 * @param type TypeDefinitionReadView
	 * @param classinfo ClassInfo
	 * @param attribute AttributeDefinitionReadView
	 * @throws WTException
	 */
	public Object getAttributeSearchResultIndex(TypeDefinitionReadView type, ClassInfo classinfo, AttributeDefinitionReadView attribute) throws WTException {
		if (type == null)
			return null;
		
		// The return type varies. An object ref gives a Map with keys "id", "refId" and
		// "refDisplay", an MOA gives null, and anything else gives an upper-cased "TABLE.COLUMN"
		// string or null.
		if(isObjectRef(attribute)) {
			AttributeDefinitionHelper helper = new AttributeDefinitionHelper(attribute);
			ForiegnKeyDefinition fkDef = ForiegnKeyDefinition.getForiegnKeyDefinition(helper.getOtherSideClass());
			if (fkDef != null) {
				TypeDefinitionReadView refType = helper.getReferencedType();
				return getObjectRefAttributeSearchResultIndex(type, refType, fkDef, classinfo, attribute);
			}
			
		}
		if(isMOA(attribute)) {
			return null;
		}
		
		String searchResultIndex = getAttributeSearchIndexString(classinfo, attribute, SEARCH_RESULT_SEPARATOR);
		
		if (searchResultIndex != null) {
			searchResultIndex = searchResultIndex.toUpperCase();
		} 
		return searchResultIndex;
	}
	
	
	/**
	 * Determines whether an attribute is an MOA
	 */
	private boolean isMOA(AttributeDefinitionReadView attribute) {
		// Only logical attribute definitions can be MOA. MULTIOBJECT, ITERATEDMULTIOBJECT and
		// DISCUSSION variable types all count.
		if(attribute.getAttDefClass().equals(LWCLogicalAttDefinition.class.getName())) {
			AttributeDefinitionHelper helper = new AttributeDefinitionHelper(attribute);
			String variableType = helper.getVariableType();
			VariableType.VariableTypeEnum flexVariableType = null; 
			if(variableType != null)
				flexVariableType = VariableType.VariableTypeEnum.getVariableTypeEnum(variableType);
			if(flexVariableType != null && (flexVariableType.equals(VariableType.VariableTypeEnum.MULTIOBJECT) || flexVariableType.equals(VariableType.VariableTypeEnum.ITERATEDMULTIOBJECT) || flexVariableType.equals(VariableType.VariableTypeEnum.DISCUSSION)))
				return true;
		}
		return false;
	}
	
	private boolean isObjectRef(AttributeDefinitionReadView attribute) throws WTException {
		// An attribute counts as an object ref only if its datatype is a type instance identifier
		// and a foreign key definition exists for its other-side class.
		if(TypeInstanceIdentifier.class.getName().equals(attribute.getDatatype().getName()) || WCTypeInstanceIdentifier.class.getName().equals(attribute.getDatatype().getName())) {
			AttributeDefinitionHelper helper = new AttributeDefinitionHelper(attribute);
			if(ForiegnKeyDefinition.getForiegnKeyDefinition(helper.getOtherSideClass()) != null)
				return true;
		}
		return false;
	}
	
	/**
	 * Get index for an object ref to query search result.
	 * 
	 * @param type TypeDefinitionReadView of the object.
	 * @param refType TypeDefinitionReadView of the referenced type.
	 * @param fkDef ForiegnKeyDefinition of the referenced objects.
	 * @param classinfo The classinfo for the object.
	 * @param attribute object ref attribute definition.
	 */
	protected Object getObjectRefAttributeSearchResultIndex(TypeDefinitionReadView type, TypeDefinitionReadView refType, ForiegnKeyDefinition fkDef, ClassInfo classinfo, AttributeDefinitionReadView attribute) {
		try {
			
			String tableName = getTableName(type, refType, fkDef.getRefTable(), attribute, SEARCH_RESULT_SEPARATOR);
			
			Map<String, String> objectRefAttInfo = new HashMap<>();
			// "id" is the owning table's column holding the reference. "refId" and "refDisplay"
			// are qualified by the hashed join alias.
			String idIndex = getAttributeSearchIndexString(classinfo, attribute, SEARCH_RESULT_SEPARATOR);
			if (idIndex == null)
				return null;
			objectRefAttInfo.put("id", idIndex.toUpperCase());
			objectRefAttInfo.put("refId", tableName+"."+fkDef.getRefColumn().toUpperCase());
			if(fkDef.getFlexTypeClass() != null) {
				// When the referenced class is flex-typed and names a display attribute, that
				// attribute's allocated column is used. Otherwise the foreign key's fixed display
				// column is used.
				String attName = fkDef.getFlexTypedDisplay();
				if(attName != null) {						
					AttributeDefinitionReadView refAttribute = refType.getAttributeByName(attName);
					ClassInfo refClassinfo = WTIntrospector.getClassInfo(refType.getTypeIdentifier().getTableClassName());		
					ColumnAllocationInfo info = new ColumnAllocationInfo(refAttribute, refClassinfo.getBusinessClass());
					// Unlike the other entries, this column name is not upper-cased.
					objectRefAttInfo.put("refDisplay", tableName+"."+ info.getColumnName() );
					return objectRefAttInfo;
				}
			}
			objectRefAttInfo.put("refDisplay", tableName+"."+fkDef.getRefDisplayColumn().toUpperCase());
			return objectRefAttInfo;
			
		} catch (WTException e) {
			logger.debug("Error getting information for object ref attribute:" + attribute.getName(), e);
		} 
		
		return null;
	}
	
	protected String getTableName(TypeDefinitionReadView type, TypeDefinitionReadView refType, String prefix, AttributeDefinitionReadView attribute, String separator) {
		// In result mode the scope and level come from the owning type, otherwise from the
		// referenced type, so the two modes can give different aliases for one attribute.
		TypeDefinitionReadView typeToUse = refType;
		if (SEARCH_RESULT_SEPARATOR.equals(separator))
			typeToUse = type;
		String scopeDefinition = TypeDefinitionHelper.getTypeScopeDefinition(typeToUse);		   
		ScopeDefinition def = ScopeFactory.getScopeDefinition(scopeDefinition);						
		String rootClassName = typeToUse.getTypeIdentifier().getTableClassName();
		String scope = def.getScope(rootClassName);			    
		String level = def.getLevel(rootClassName);				
							    
		// The alias is the hash of prefix, "OR:", the attribute OID, scope and level, so criteria
		// and result lookups must build this exact string to reach the same join alias.
		String tableName =  prefix+"OR:"+attribute.getOid().getStringValue()+scope+level; 
		tableName = tableName.hashCode()+"";
		// The first character is replaced by "T", which drops the minus sign of a negative hash.
		// For example, -123456 gives "T123456" and 98765 gives "T8765".
		tableName = "T"+tableName.substring(1);
		return tableName;
	}
	
	public String getSearchResultIndexString(ClassInfo classinfo, String columnDescriptor) {		
		return getSearchIndexString(classinfo, columnDescriptor, SEARCH_RESULT_SEPARATOR);
	}
	
	protected String getSearchIndexString(ClassInfo classinfo, String columnDescriptor, String separator) {
		try {
			// Columns are looked up only in the base table. A descriptor absent there gives null.
			ColumnDescriptor col = classinfo.getDatabaseInfo().getBaseTableInfo().getColumnDescriptor(columnDescriptor);	
			if(col == null)
				return null;
			String table = classinfo.getDatabaseInfo().getBaseTableInfo().getTablename();
			return new StringBuilder(String.valueOf(table)).append(separator).append(col.getColumnName()).toString();
		} catch(WTIntrospectionException e) {
			logger.debug("Error getting column Info:" + columnDescriptor + " for:" + classinfo.getClassname(), e);
			return null;
		}
	}
	
	public Set<AttributeDefinitionReadView> getHardAttributeForQuery(TypeDefinitionReadView type) {
		Set<AttributeDefinitionReadView> attributes = new HashSet<>();
		if (type != null) {
			// Only hard attributes the type actually defines are returned. A null type gives an
			// empty set.
			for (String hardAttributeName : HARD_ATTRIBUTES_MAP.keySet()) {
				AttributeDefinitionReadView attribute = type.getAttributeByName(hardAttributeName);
				if (attribute != null)
					attributes.add(attribute);
			}
			return attributes;
		}
		return attributes;
	}
	
	public Collection<String> getHardAttributeNameForQuery(TypeDefinitionReadView type) {
		// The type is ignored. The result is the shared map's key view, so removing from it
		// changes lookups for every caller.
		return HARD_ATTRIBUTES_MAP.keySet();
	}
	
}
