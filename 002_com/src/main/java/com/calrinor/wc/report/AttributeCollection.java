/*
 * Keeps a persistable set of report columns and type choices, storing each column as
 * "persistedType~@~attributeName" and each type choice as a map from a persisted root name to a
 * persisted type name. Callers pass user-facing keys such as "Root.att". addAttribute and addType
 * turn these into persisted form through the flex type cache, type definitions and the query
 * definition's hard attributes. getAttributes and getTypes turn them back. The query definition is
 * looked up once by relevantActivity and cached, and so are the two hard-attribute maps derived
 * from it and the default type namespace. Those caches live only on the instance, and copyState
 * does not carry them over.
 */
package com.calrinor.wc.report;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.calrinor.wc.flextype.TypeDefinitionPersistedString;
import com.calrinor.wc.flextype.WTSFlexType;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.mgmt.server.impl.TypeDomainHelper;
import com.lorlevik.windchill.annotations.metadata.Cardinality;
import com.lorlevik.windchill.annotations.metadata.ColumnProperties;
import com.lorlevik.windchill.annotations.metadata.ColumnType;
import com.lorlevik.windchill.annotations.metadata.ForeignKeyRole;
import com.lorlevik.windchill.annotations.metadata.GenAsPersistable;
import com.lorlevik.windchill.annotations.metadata.GeneratedForeignKey;
import com.lorlevik.windchill.annotations.metadata.GeneratedProperty;
import com.lorlevik.windchill.annotations.metadata.MyRole;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import wt.enterprise.Simple;
import wt.fc.ObjectReference;
import wt.log4j.LogR;
import wt.org.WTPrincipal;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * <code>AttributeCollection</code> is an abstract class that defines a collection of attributes
 * by persist type.
 * 
 */
@GenAsPersistable(superClass=Simple.class,
extendable = true,
versions={-1689468114503259112L},
properties = {
	@GeneratedProperty(name = "relevantActivity",
                             type = String.class,
                             javaDoc = "The activity associated with the given collection."),
	@GeneratedProperty(name = "displayName",
                             type = String.class),
	@GeneratedProperty(name = "attributes",
                             type = Collection.class,
                             columnProperties = @ColumnProperties(columnType = ColumnType.BLOB)),
	@GeneratedProperty(name = "types",
                             type = HashMap.class, 
                             columnProperties = @ColumnProperties(columnType = ColumnType.BLOB)),
	@GeneratedProperty(name = "additionalParameters",
                             type = Map.class,
                             columnProperties = @ColumnProperties(columnType = ColumnType.BLOB)),
    @GeneratedProperty(name = "persistedType",
                             type = String.class)
    },

foreignKeys = {
	@GeneratedForeignKey(myRole = @MyRole(name ="theAttributeCollection", cardinality = Cardinality.ONE),
	                      myRoleIsRoleA = false, 
	             foreignKeyRole = @ForeignKeyRole(name = "principal", type = WTPrincipal.class))
}
)
public abstract class AttributeCollection extends _AttributeCollection {
	static final long serialVersionUID = 1L;

	// Root and type names starting with SGSKU, SGPROD or SGGRP carry a numeric type id after the
	// prefix. Such names skip path and namespace resolution throughout this class and are stored
	// as given.
	private static final String SGSKU = "SGSKU";

	private static final String SGPROD = "SGPROD";

	private static final String SGGRP = "SGGRP";

	// Loaded lazily by getDefinition from relevantActivity. It is reused by validate,
	// getColumnAttMap and the hard-attribute maps.
	private QueryDefinition definition = null;

	// Cached domain of the default container, filled on first use by getDefaultNamespace.
	private String defaultNamespace = null;

    protected static boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.report.AttributeCollection.verbose");

    // Joins the persisted type name and the attribute name in each stored attribute entry, for
    // example "myType~@~desc".
    public static String ATTRIBUTE_SEPARATOR = "~@~";

    // Keys under which the boolean flags below are kept in additionalParameters as the strings
    // "true" or "false".
    public static final String USE_HIDDEN_ATTS = "USE_HIDDEN_ATTS";
    public static final String EXPAND_MOA = "EXPAND_MOA";
	  public static final String USE_MOA_ATTS = "USE_MOA_ATTS";
    public static final String EXPAND_OBJ_REF = "EXPAND_OBJ_REF";

    private static final Logger logger = LogR.getLogger(AttributeCollection.class.getName());

	public AttributeCollection () {
		super();
	}

	// Cache of the user-facing attribute list built by getAttributes. Every method that changes
	// the attributes field sets it back to null so the list is rebuilt.
	private Collection processedAttributes;

	// Copies field references rather than contents, so target shares the attributes collection and
	// the type and parameter maps with this instance. The processed-attribute, hard-attribute and
	// namespace caches are not copied and are rebuilt on the target.
	public AttributeCollection copyState(AttributeCollection target) throws WTPropertyVetoException {
		target.relevantActivity = this.relevantActivity;
		target.attributes = this.attributes;
        target.persistedType = this.persistedType;
		target.principalReference = this.principalReference;
		target.displayName = this.displayName;
		target.types = this.types;
		target.additionalParameters = this.additionalParameters;
		target.definition = this.definition;
		return target;
	}

	// Converts a user key to persisted form before storing it, so two keys that resolve to the
	// same persisted entry are stored once. A null result from getPersistedAttribute is not added.
	public void addAttribute(String att) {

		String persistedAttribute = getPersistedAttribute(att);
		if (attributes == null) {
			attributes = new ArrayList();
		}
		if (persistedAttribute != null && !attributes.contains(persistedAttribute)) {
			attributes.add(persistedAttribute);
		}
		processedAttributes = null;
	}

	public void removeAttribute(String att) {

		// Uses the same conversion as addAttribute so the lookup matches the stored entry. A
		// missing entry leaves the collection unchanged, but the cache is still cleared.
		String persistedAttribute = getPersistedAttribute(att);
		if (attributes == null) {
			return;
		}
		if(attributes.contains(persistedAttribute)){
			attributes.remove(persistedAttribute);
		}
		processedAttributes = null;

	}


	/** ATTRIBUTES **/
	public void setAttributes(Collection attrs) throws WTPropertyVetoException {

		// Replaces the whole collection. Each element goes through addAttribute, so the stored
		// values are persisted forms with duplicates removed, not the strings passed in.
		attributesValidate(attrs);
		attributes = null;

		Iterator i = attrs.iterator();
		while(i.hasNext()) {
			addAttribute((String)i.next());
		}

	}

	public Collection getAttributes() {
		return getAttributes(false);
	}

	// Converts each persisted entry back to a user-facing key and caches the list. An entry whose
	// conversion throws WTException is dropped from the result and only logged. A null attributes
	// field gives null, not an empty list.
	public Collection getAttributes(boolean useAlias) {

		if(processedAttributes!=null) {
			return processedAttributes;
		}

		if (attributes == null) {
			return null;
		}

		Collection atts= new ArrayList();
		Iterator i = attributes.iterator();
		while(i.hasNext()) {
			String attribute= (String)i.next();
			try {
				atts.add(getAttributeFromPersisted(attribute, useAlias));
			} catch (WTException e) {
				logger.debug(e.getStackTrace().toString());
			}
		}

		processedAttributes = atts;
		return processedAttributes;

	}

	// Returns the raw persisted entries, "type~@~att", without conversion, for export.
	public Collection getExportAttributes() {
		return attributes;
	}

	/**
     * Used by the loader
     */

	public void setLoadAttributes(Collection attributes) {
        // Stores the entries exactly as given, with no conversion or duplicate check, so they must
        // already be in persisted form.
        this.attributes = attributes;
		processedAttributes = null;
	}


	// Finds the root whose object id in getTypes equals the id of the given type, then keeps the
	// user-facing attributes that start with that root and a dot. For example, if "Product" maps
	// to the type's id, "Product.name" is kept and "ProductLine.x" is not. Null is returned when
	// no root matches or when either map is unset.
	public Collection getAttributes(FlexType type) {
		if( types == null)
			return null;
		if(attributes == null)
			return null;
		String id = FormatHelper.getObjectId(type);
	    String root = "";
	    boolean found = false;
    	
		Iterator i = getTypes().keySet().iterator();
		while(i.hasNext()) {
			root = (String)i.next();
			String tId = (String)getTypes().get(root);
			if(id.equals(tId)) {
				found = true;
				break;
			}
			else continue;
		}
		// no root matched the given type
		if(!found)
			root = "";
	
		// The second check also catches a matching root key that is itself empty.
		if(!FormatHelper.hasContent(root))
			return null;
			
		Collection atts = new ArrayList();
		Iterator i1 = getAttributes().iterator();
		while(i1.hasNext()) {
			String att = (String)i1.next();
			if(att.startsWith(root + "."))
				atts.add(att);
		}
		return atts;
	}

    /*

    The Columns used for the report is expressed as an MultiObject.
    Convert this to an Attribute Collection
    */
    public void setColumns ( String atts ) throws WTException {
		// atts is a multi-object string that MOAHelper splits into single keys. Each key is added
		// through addAttribute, so it is converted and checked for duplicates, and existing
		// columns are kept.
		Iterator columns = MOAHelper.getMOACollection ( atts ).iterator() ;

        while ( columns.hasNext() ) {
            this.addAttribute ( (String) columns.next() ) ;
        }
    }

	private String getAttributeFromPersisted(String persisted) throws WTException {
		return getAttributeFromPersisted(persisted, false);
	}

	// Reverses getPersistedAttribute. Example: "myType~@~desc" splits into "myType" and "desc".
	// The type part is resolved to a root type name R, giving "R.desc", and that key is then
	// mapped to its hard attribute lookup key if one exists. A string without the separator is
	// returned unchanged.
	private String getAttributeFromPersisted(String persisted, boolean useAlias) throws WTException {

        int separator = persisted.indexOf(ATTRIBUTE_SEPARATOR);

        if(separator != -1){    //Must find separator to run
            String persisted_type = persisted.substring(0, separator);
            String persisted_attribute = persisted.substring(separator + ATTRIBUTE_SEPARATOR.length());

            logger.debug("persisted_type " + persisted_type);
            logger.debug("persisted_attribute " + persisted_attribute);
            String root_type = null;
            // Prefixed type names are used as the root as they are and are not looked up in the
            // types map.
            if (
                    persisted_type.startsWith(SGGRP) ||
                    persisted_type.startsWith(SGPROD) ||
                    persisted_type.startsWith(SGSKU)) {

                root_type = persisted_type;

            } else {
                root_type = getRootTypeNameFromPersistedType(persisted_type, useAlias);
            	}
            
            return getFlexAttributeName(root_type + "." + persisted_attribute);
        }

        return persisted;
	}

    /*
    Converts an internal attribute name to the lookup key of its hard attribute
    */
    String getFlexAttributeName(String internalAttributeName) {

        // Looks the key up in the hard-attribute map keyed by root plus internal name and returns
        // that attribute's ATT_LOOKUPKEY. The input is returned unchanged when there is no match,
        // no lookup key, or a WTException.
        try {

            Map hardAttribute = getHardAttributeByInternalName(internalAttributeName);

            if(hardAttribute == null){
                return internalAttributeName;
            }

            String flexName = (String)hardAttribute.get("ATT_LOOKUPKEY");

            if(flexName == null){
                return internalAttributeName;
            }

            return flexName;

        } catch(WTException e){
            logger.debug(e.getStackTrace().toString());
        }

        return internalAttributeName;
    }

    // Builds the persisted entry for a user key. The key is first mapped to its internal-name
    // form, then split at the first dot into root and attribute. The root's persisted name selects
    // the chosen type from the types map. The type definition then supplies the attribute's stored
    // name, and an unknown attribute keeps the name as given. Because types.get is called for any
    // dotted key, types must be set through addType or setTypes before dotted attributes are
    // added. Keys without a dot, or a WTException, return the input unchanged.
    private String getPersistedAttribute(String att) {

		String attWithInternalName = getInternalAttributeName(att);

        int dot = attWithInternalName.indexOf('.');
        if (dot != -1) {

            try {

                String type = attWithInternalName.substring(0, dot);
                String attribute = attWithInternalName.substring(dot + 1);

                String rootPersistent = getPersistedTypeFromPath(type);
                String typePersistent = (String)types.get(rootPersistent);

                TypeDefinitionReadView typeDefinition = null;

                // With no type chosen for the root, the root itself is used as the type: a
                // prefixed root through its numeric id, any other root through its namespaced
                // definition.
                if(typePersistent == null &&
                        (rootPersistent.startsWith(SGGRP) ||
                                rootPersistent.startsWith(SGPROD) ||
                                rootPersistent.startsWith(SGSKU))){
                    typeDefinition = this.getTypeDefForSeasonGroup(rootPersistent);
                    typePersistent = rootPersistent;
				} else if(typePersistent == null) {
                    typeDefinition = TypeDefinitionHelper.getTypeDefView(addDomainNamespace(rootPersistent));
                    typePersistent = rootPersistent;
				} else {
                    typeDefinition = TypeDefinitionHelper.getTypeDefView(addDomainNamespace(typePersistent));
				}

                AttributeDefinitionReadView attributeDefinition = typeDefinition.getAttributeByName(attribute);

				if(attributeDefinition == null){
					return typePersistent + ATTRIBUTE_SEPARATOR + attribute;
				}

				return typePersistent + ATTRIBUTE_SEPARATOR + attributeDefinition.getName();


            } catch (WTException e) {
                logger.debug(e.getStackTrace().toString());
            }
        } else {
            return att;
        }

        return att;
    }

    // Strips the SGGRP, SGPROD or SGSKU prefix and loads the type definition from the remaining
    // numeric id. Any failure, including a non-numeric id, is logged and gives null.
    private TypeDefinitionReadView getTypeDefForSeasonGroup(String typeString){

        String id = "";

        if(typeString.startsWith(SGGRP)){
            id = typeString.substring(SGGRP.length());
        }
        else if(typeString.startsWith(SGPROD)){
            id = typeString.substring(SGPROD.length());
        } else if(typeString.startsWith(SGSKU)){
            id = typeString.substring(SGSKU.length());
        }

        TypeDefinitionReadView typeDefinition = null;

        try{
            TypeDefinitionPersistedString tps = new TypeDefinitionPersistedString(Long.valueOf(Long.valueOf(id)));
            typeDefinition = tps.getTypeDefinition();
        } catch(Exception e){
            logger.info(e);
        }


        return typeDefinition;

    }

    // Maps a hard attribute lookup key to the form "root." plus its INTERNALNAME. Example: lookup
    // key "Product.name" with internal name "ptcName" gives "Product.ptcName". If the lookup key
    // has no dot, indexOf returns -1 and the result is the internal name alone. Keys that are not
    // hard attributes, or that have no internal name, are returned unchanged.
    String getInternalAttributeName(String att) {

        try {

			Map hardAttribute = getHardAttribute(att);
			if(hardAttribute == null){
				return att;
			}
			String internalName = (String)hardAttribute.get("INTERNALNAME");
			String lookupKey = (String)hardAttribute.get("ATT_LOOKUPKEY");

			if(internalName == null){
				return att;
			}
			return lookupKey.substring(0, lookupKey.indexOf(".") + 1) + internalName;

		} catch (WTException e) {
            logger.debug(e.getStackTrace().toString());
        }

		return att;

    }

	/** TYPES **/
	public void setTypes( HashMap types ) throws WTPropertyVetoException {

		// Adds each pair through addType, so keys and values are converted to persisted form.
		// Existing entries for other roots stay, and an entry with the same persisted root is
		// overwritten.
		typesValidate(types);
		Iterator i = types.keySet().iterator();
		while(i.hasNext()) {
			String key = (String)i.next();
			addType(key, (String)types.get(key));
		}

	}

	/**
	  * Returns the types keyed by root type name, with the type object ids as values
	  */
	public HashMap getTypes() {
		// Rebuilds the caller-facing map: each persisted type value is resolved to a FlexType
		// through its namespaced definition, or directly from the cache when there is no
		// definition. Each persisted root becomes the root type's name. Prefixed roots, or roots
		// the cache cannot resolve, keep their persisted key. An entry that throws WTException is
		// left out. This assumes types is not null.
		HashMap ret_types = new HashMap() ;
		Iterator i = types.keySet().iterator();

		while(i.hasNext()) {
			String persisted_root= (String)i.next();
			String persisted_value = (String) types.get(persisted_root);

			try {
				TypeDefinitionReadView typeDefinition = TypeDefinitionHelper.getTypeDefView(addDomainNamespace(persisted_value));

				FlexType type;

				if(typeDefinition == null){
					type = FlexTypeCache.getFlexType(persisted_value);
				} else {
					type = FlexTypeCache.getFlexType(new TypeDefinitionPersistedString(typeDefinition).getTypeDefinitionBranchId());
				}

                if (persisted_root.startsWith(SGGRP) ||
                        persisted_root.startsWith(SGPROD) ||
                        persisted_root.startsWith(SGSKU)) {
					ret_types.put(persisted_root, FormatHelper.getObjectId(type));

				} else {
					typeDefinition = TypeDefinitionHelper.getTypeDefView(persisted_root);

					if(typeDefinition == null){
						FlexType root_type= FlexTypeCache.getFlexType(persisted_root);
						if(root_type != null){
							ret_types.put(root_type.getTypeName(), FormatHelper.getObjectId(type));
						}else{
							ret_types.put(persisted_root, FormatHelper.getObjectId(type));
						}
					} else {
						FlexType root_type= FlexTypeCache.getFlexType(new TypeDefinitionPersistedString(typeDefinition).getTypeDefinitionBranchId());
						ret_types.put(root_type.getTypeName(), FormatHelper.getObjectId(type));
					}

				}
			} catch (WTException e) {
				logger.debug(e.getStackTrace().toString());
			}
		}
		return ret_types;
	}

	// Returns the stored map of persisted root to persisted type without conversion.
	public HashMap getExportTypes() {
		return types;
	}

    /**
	  * Used by the loader
	  */
	public void setLoadTypes( HashMap types) {
		// Stores the map as given, with no conversion, so its keys and values must already be
		// persisted names.
		this.types = types;
	}

	/**
	  * gets the collection of type objects (instances of FlexType)
	  * associated with this collection of attributes and types for the collection
	  * of type that have been loaded into it.
	  */
	public Collection getTypeObjects() throws WTException {

		// Gives one FlexType per stored root, resolved from the root name rather than from the
		// chosen type value. An empty list is returned when no types are set.
		ArrayList typesList = new ArrayList();
		if( types == null) {
			return typesList;
		}

		Iterator i = types.keySet().iterator();
		while(i.hasNext()) {
			String root = (String)i.next();
			TypeDefinitionReadView typeDefinition = TypeDefinitionHelper.getTypeDefView(root);
			TypeDefinitionPersistedString tdps = new TypeDefinitionPersistedString(typeDefinition);
			FlexType root_type = tdps.getFlexType();
			typesList.add(root_type);
		}
		return typesList;
	}

	/**
	  * Initial setter used to transfer object from client
	  */
	public void setTypes(String typeString) {
		// Each multi-object entry must be "root|id". The tokenizer takes the first two tokens
		// split on "|", and they go through addType.
		this.debug("setTypes: " + typeString);
		StringTokenizer parser = null;
		Iterator types = MOAHelper.getMOACollection(typeString).iterator();
		while(types.hasNext()) {
			String iType = (String)types.next();
			parser = new StringTokenizer(iType, "|");
			String root = parser.nextToken();
			String id = parser.nextToken();
			addType(root, id);
		}
	}

	/**
	  * adds a type object.
	  */
	public void addType(String rootPrefix, String typeId)
	{
		// The root path is stored by its persisted internal name and the type oid by its type's
		// persisted name. getPersistedTypeFromOid returns null on WTException, in which case null
		// is stored as the value.
		if (types == null) {
			types = new HashMap();
		}

		String persisted_root = getPersistedTypeFromPath(rootPrefix);
		String persisted_type = getPersistedTypeFromOid(typeId);


		this.debug("addType: " + persisted_root + "   typeId: " + persisted_type);
		types.put(persisted_root, persisted_type);
	}

	/**
	  * Validate the type collection against the types of the query definition
	  */
	public boolean validate() throws WTException {

		// Requires a type mapping, a query definition and a type list in that definition. Every
		// TYPE_ROOT of the definition must resolve to a persisted root that has a non-null entry
		// in types. The first failure throws WTException naming the activity; otherwise the result
		// is true.
		QueryDefinition def = getDefinition();

		if(types == null){
			throw new WTException("No types defined in AttributeCollection: - Activity:" + relevantActivity + "     type: " + getFlexType().getFullName(true));
		}

		if(def == null){
			throw new WTException("No def found for AttributeCollection: - Activity:" + relevantActivity + "     type: " + getFlexType().getFullName(true));
		}

		Collection deftypes = def.getTypes();
		if(deftypes == null){
			throw new WTException("No Types found in def for AttributeCollection: - Activity:" + relevantActivity + "     type: " + getFlexType().getFullName(true));
		}

		Iterator i = deftypes.iterator();
		while(i.hasNext()){

			Map type = (Map)i.next();
			String root = (String) type.get("TYPE_ROOT");

			String rootPersistent = getPersistedTypeFromPath(root);

			if(types.get(rootPersistent) == null) {
				throw new WTException("Type " + root + " not found in view as defined in def for AttributeCollection: - Activity:" + relevantActivity + "     type: " + getFlexType().getFullName(true));
			}
		}
  		return true;
	}

	// Resolves the oid to a FlexType. A type that is not a WTSFlexType returns the oid unchanged.
	// Otherwise its persisted internal name is returned without the default namespace. A
	// WTException gives null.
	String getPersistedTypeFromOid(String oid) {
		try {

            FlexType flexType = FlexTypeCache.getFlexType(oid);

            if(!(flexType instanceof WTSFlexType)){
                return oid;
            }

            String persisted_type= ((WTSFlexType)flexType).getTypePersistedString().getTypeInternalName();

            return removeDomainNamespace(persisted_type);

		} catch (WTException e) {
			logger.debug(e.getStackTrace().toString());
		}

		return null;
	}


	/**
	  * Find the persisted type internal name for the given type path
	  */
	private String getPersistedTypeFromPath(String typePath) {
		// Prefixed names are returned as given. Other paths are resolved through the flex type
		// cache and reduced to the persisted internal name without the default namespace. A path
		// whose type is not a WTSFlexType is returned as given, and a WTException gives null.
		try {

			if (typePath.startsWith(SGGRP) ||
					typePath.startsWith(SGPROD) ||
					typePath.startsWith(SGSKU)) {
				return typePath;
			}

            FlexType flexType = FlexTypeCache.getFlexTypeFromPath(typePath);

            if(!(flexType instanceof WTSFlexType)){
                return typePath;
            }

            String persisted_type= ((WTSFlexType)flexType).getTypePersistedString().getTypeInternalName();

            return removeDomainNamespace(persisted_type);

		} catch (WTException e) {
			logger.debug(e.getStackTrace().toString());
		}

		return null;
	}


	private String getRootTypeNameFromPersistedType(String persisted_type){
		return getRootTypeNameFromPersistedType (persisted_type, false);
	}

	// First looks for a stored root whose chosen type equals persisted_type and returns that
	// root's name, or the root itself if it is prefixed. Otherwise it resolves the type directly.
	// For prefixed types this returns the prefixed name when useAlias is set, or else loads the
	// definition from the numeric id. A WTException returns the input.
	private String getRootTypeNameFromPersistedType(String persisted_type, boolean useAlias) {
		try {
			Iterator i = types.keySet().iterator();

			while(i.hasNext()) {
				String persisted_root= (String)i.next();
				String persisted_value = (String) types.get(persisted_root);

				if(persisted_type.equals(persisted_value)) {

                    if (persisted_root.startsWith(SGGRP) ||
                            persisted_root.startsWith(SGPROD) ||
                            persisted_root.startsWith(SGSKU)) {

						return persisted_root;

					} else {
						TypeDefinitionReadView typeDefinition = TypeDefinitionHelper.getTypeDefView(persisted_root);
						TypeDefinitionPersistedString tdps = new TypeDefinitionPersistedString(typeDefinition);

						return tdps.getFlexTypeName();
					}
				}
			}

			TypeDefinitionReadView typeDefinition =  TypeDefinitionHelper.getTypeDefView(persisted_type);

			if (persisted_type.startsWith(SGGRP) ||
					persisted_type.startsWith(SGPROD) ||
					persisted_type.startsWith(SGSKU)) {

				if ( useAlias ) {
					return persisted_type;
				}

				// The substring offsets 5, 6 and 5 are the lengths of SGGRP, SGPROD and SGSKU,
				// leaving only the numeric id.
				String oid = persisted_type.startsWith(SGGRP)? persisted_type.substring(5): persisted_type.startsWith(SGPROD)? persisted_type.substring(6): persisted_type.startsWith(SGSKU)? persisted_type.substring(5): persisted_type;
				typeDefinition = new TypeDefinitionPersistedString(new Long(oid)).getTypeDefinition();
			}

			TypeDefinitionPersistedString tdps = new TypeDefinitionPersistedString(typeDefinition);
			return tdps.getFlexTypeName();

		} catch (WTException e) {
			logger.debug(e.getStackTrace().toString());
		}

		return persisted_type;
	}

	// A null result is not cached, so the cache lookup is tried again on the next call.
	public QueryDefinition getDefinition() throws WTException {
		if(definition == null) {
			definition = QueryDefinitionCache.getQueryDefintion(relevantActivity);
			this.debug("definition found: " + definition);
		}
		return definition;
	}

	/**
	  * Used for general debug statements
	  */
	void debug(String msg) {
		// Logs only when the verbose property was true at class load.
		if(DEBUG)
			logger.debug(msg);
	}

	/**
	  * Get a fully populated Map of display names with attribute internal names
	  * as keys.
	  */
	public Map getColumnAttMap() throws WTException {
		// Defaults to including hard attributes. The chain of overloads below adds, in order:
		// hidden false, expand multi-object false, multi-object attributes false, mode null, and
		// expand object references true.
		return getColumnAttMap(true);
	}

	/**
	  * Get a fully populated Map of display names with attribute internal names
	  * as keys.
	  */
	public Map getColumnAttMap( boolean includeHardAtts ) throws WTException {
		return getColumnAttMap(includeHardAtts, false);
	}

	/**
	  * Get a fully populated Map of display names with attribute internal names
	  * as keys.
	  */
	public Map getColumnAttMap( boolean includeHardAtts, boolean includeHidden ) throws WTException {
		return getColumnAttMap(includeHardAtts, includeHidden, false);
	}
	/**
	  * Convenience method
	  *
	  * Get a fully populated Map of display names with attribute internal names
	  * as keys.
	  */
	public Map getColumnAttMap( boolean includeHardAtts, boolean includeHidden, boolean expandMultiObject ) throws WTException {
		return getColumnAttMap(includeHardAtts, includeHidden, expandMultiObject, false);
	}


	/**
	  * Convenience method
	  *
	  * Get a fully populated Map of display names with attribute internal names
	  * as keys.
	  */
	public Map getColumnAttMap( boolean includeHardAtts, boolean includeHidden, boolean expandMultiObject, boolean includeMOAtt ) throws WTException {
		return getColumnAttMap(includeHardAtts, includeHidden, expandMultiObject, includeMOAtt, null);
	}

	/**
	  * Convenience method
	  *
	  * Get a fully populated Map of display names with attribute internal names
	  * as keys.
	  */
	public Map getColumnAttMap( boolean includeHardAtts, boolean includeHidden, boolean expandMultiObject, boolean includeMOAtt, String mode ) throws WTException {
		return getColumnAttMap(includeHardAtts, includeHidden, expandMultiObject, includeMOAtt, mode, true);
	}

	/**
	  * Get a fully populated Map of display names with attribute internal names
	  * as keys.
	  */
	public Map getColumnAttMap( boolean includeHardAtts, boolean includeHidden, boolean expandMultiObject, boolean includeMOAtt, String mode , boolean expandObjRef) throws WTException {

		// For each root in the query definition, finds the type chosen in types and asks
		// ReportQuery to add that type's columns to one shared map. The columns are added once per
		// scope/level pair in TYPE_SCOPELEVELS. For example, "A/B,C" gives the calls (A,B) and
		// (C,""), and an empty value gives a single call with empty scope and level. Hard
		// attributes are then added keyed by lookup key with a localized display name. Later puts
		// overwrite earlier ones for the same key.
		QueryDefinition def = getDefinition();
		if(def == null) {
			throw new WTException("No defintion found for view - " + this.getDisplayName());
		}
		ReportQuery q = new ReportQuery();
		HashMap attMap = new HashMap();

		if(def.getTypes() == null) {
			throw new WTException("Bad definition for view - " + this.getDisplayName());
		}
		Iterator roots = def.getTypes().iterator();
		while(roots.hasNext()) {
			Map rootMap = (Map)roots.next();
			String root = (String)rootMap.get("TYPE_ROOT");
			String rootPersistent = getPersistedTypeFromPath(root);
			String typePersistent = (String)types.get(rootPersistent);

			TypeDefinitionReadView typeDefinition = TypeDefinitionHelper.getTypeDefView(addDomainNamespace(typePersistent));
			TypeDefinitionPersistedString tdps = new TypeDefinitionPersistedString(typeDefinition);
			FlexType type = tdps.getFlexType();
			if(type == null) {
				throw new WTException(CLASSNAME + ".getColumnAttMap() No type defined for root: " + root);
			}
			String scopeLevels = (String)rootMap.get("TYPE_SCOPELEVELS");
			if(FormatHelper.hasContent(scopeLevels)) {
				scopeLevels = scopeLevels.trim();
			}
			String filterOnly = (String)rootMap.get("FILTERONLY");
			// FILTERONLY takes effect only when this instance is a ColumnList. Those roots then
			// add no columns, and for every other subclass each root adds columns.
			if(this instanceof ColumnList && FormatHelper.hasContent(filterOnly) && "true".equals(filterOnly))
				filterOnly = "true";
			else
				filterOnly = "false";
			if("false".equals(filterOnly)) {
				if( FormatHelper.hasContent(scopeLevels)) {
					StringTokenizer parser = new StringTokenizer(scopeLevels, ",");
					while(parser.hasMoreTokens()) {
						String scpLvl = parser.nextToken();
						String scope, level;
						if(scpLvl.indexOf("/") > -1) {
							StringTokenizer p2 = new StringTokenizer(scpLvl, "/");
							scope = p2.nextToken();
							level = p2.nextToken();
						}
						else {
							scope = scpLvl;
							level = "";
						}
						q.getColumnAttMapForType(type, attMap, scope, level, false, null, includeHidden, expandMultiObject, includeMOAtt, mode, expandObjRef);
					}
				}
				else {
					q.getColumnAttMapForType(type, attMap, "", "", false, null, includeHidden, expandMultiObject, includeMOAtt, mode, expandObjRef);
				}
			}
		}
		if(includeHardAtts) {
			Collection hardAtts = def.getHardAttributes();
			if(hardAtts != null) {
				Iterator i = hardAtts.iterator();
				while(i.hasNext()) {
					Map hardAtt = (Map)i.next();
					String filterOnly = (String)hardAtt.get("FILTERONLY");
					// The same ColumnList-only FILTERONLY rule as for roots, applied to each hard
					// attribute.
					if(this instanceof ColumnList && FormatHelper.hasContent(filterOnly) && "true".equals(filterOnly))
						filterOnly = "true";
					else
						filterOnly = "false";
					if("false".equals(filterOnly)) {
						attMap.put(hardAtt.get("ATT_LOOKUPKEY"), WTMessage.getLocalizedMessage("com.calrinor.wc.resource.QueryDefinitionRB", (String)hardAtt.get("ATT_DISPLAY"), RB.objA));
					}
				}
			}
		}
		return attMap;
	}

	/**
	  * Check to see if a given map of types (loaded off web page) matches
	  * the types already defined for this attribute collection
	  */
	public boolean isMatchingTypeMapping(String typeMapString) {

		// Parses "root|id" entries the same way as setTypes(String). Empty input gives false.
		if(!FormatHelper.hasContent(typeMapString)) {
			return false;
		}
		HashMap map = new HashMap();
		StringTokenizer parser = null;
		Iterator types = MOAHelper.getMOACollection(typeMapString).iterator();
		while(types.hasNext()) {
			String iType = (String)types.next();
			parser = new StringTokenizer(iType, "|");
			String root = parser.nextToken();
			String id = parser.nextToken();
			map.put(root, id);
		}

		return isMatchingTypeMapping(map);
	}

	/**
	  * Check to see if a given map of types (loaded off web page) matches
	  * the types already defined for this attribute collection
	  */
	public boolean isMatchingTypeMapping(HashMap typeMap) {
		// Converts both sides to persisted names and compares with HashMap.equals. The result is
		// true only when the roots and chosen types match exactly, in any order. If types is null
		// the comparison is false.
		if (typeMap == null) {
			return false;
		}
		HashMap persistedMap = new HashMap();
		Iterator i = typeMap.keySet().iterator();
		while(i.hasNext()) {
			String root = (String)i.next();
			persistedMap.put(getPersistedTypeFromPath(root), getPersistedTypeFromOid((String)typeMap.get(root)));
		}
		return persistedMap.equals(this.types);
	}



	// Lazily built map from ATT_LOOKUPKEY to the hard attribute's property map. It is kept for the
	// life of the instance and is not rebuilt if the definition changes.
	private Map attMapByLookupKey = null;

	// Throws when no definition is found, even if the map is already built. A later hard attribute
	// with the same lookup key replaces an earlier one.
	public Map getHardAtts() throws WTException {
		QueryDefinition def = getDefinition();
		if(def == null) {
			throw new WTException("No defintion found for view - " + this.getDisplayName());
		}
		if(attMapByLookupKey == null) {
			attMapByLookupKey = new HashMap();
			Collection hardAtts = def.getHardAttributes();
			if(hardAtts != null) {
				Iterator i = hardAtts.iterator();
				while(i.hasNext()) {
					Map hardAtt = (Map)i.next();
					attMapByLookupKey.put(hardAtt.get("ATT_LOOKUPKEY"), hardAtt);
				}
			}
		}
		return attMapByLookupKey;
	}

	// Lazily built map keyed by the lookup key's root and dot plus INTERNALNAME, as in
	// getInternalAttributeName. Hard attributes without an internal name are left out.
	private Map attMapByInternalName = null;

	public Map getHardAttsByInternalName() throws WTException {
		QueryDefinition def = getDefinition();
		if(def == null) {
			throw new WTException("No defintion found for view - " + this.getDisplayName());
		}
		if(attMapByInternalName == null) {
			attMapByInternalName = new HashMap();
			Collection hardAtts = def.getHardAttributes();
			if(hardAtts != null) {
				Iterator i = hardAtts.iterator();
				while(i.hasNext()) {
					Map hardAtt = (Map)i.next();
					String internalName = (String)hardAtt.get("INTERNALNAME");

					if(internalName != null) {
						String lookupKey = (String)hardAtt.get("ATT_LOOKUPKEY");
						String internalKey = lookupKey.substring(0, lookupKey.indexOf(".") + 1) + internalName;
						attMapByInternalName.put(internalKey, hardAtt);
					}
				}
			}
		}
		return attMapByInternalName;
	}

	// An empty or null key gives null without a lookup, but the map is still built, so a missing
	// definition still throws.
	public Map getHardAttribute(String attKey) throws WTException {
		Map hardAtts = this.getHardAtts();

		if(FormatHelper.hasContent(attKey))
			return (Map)hardAtts.get(attKey);

		return null;
	}

	public Map getHardAttributeByInternalName(String attKey) throws WTException {
		Map hardAtts = this.getHardAttsByInternalName();

		if(FormatHelper.hasContent(attKey))
			return (Map)hardAtts.get(attKey);

		return null;
	}

	// Values are stored as strings. A missing map or key gives null.
	public String getAddtlParam(String param) {

		if(additionalParameters == null) {
			return null;
		}

		return (String)additionalParameters.get(param);
	}

	// Creates the parameter map on first use. A later value for the same parameter replaces the
	// earlier one.
	public void setAddtlParam(String param, String value) {

		if(additionalParameters == null) {
			additionalParameters = new HashMap();
		}
		additionalParameters.put(param, value);
	}

	// Only a WTSFlexType updates persistedType; any other type leaves the current value in place.
	public void setFlexType(FlexType flexType) throws WTPropertyVetoException, WTException {
		if(flexType instanceof WTSFlexType){
			persistedType = ((WTSFlexType)flexType).getPersistedTypeString();
		}
	}

	// Resolves persistedType each call. A WTException gives null.
	public FlexType getFlexType() {

		try{
			TypeDefinitionPersistedString tdps = new TypeDefinitionPersistedString(persistedType);
			return tdps.getFlexType();

		} catch(WTException e){
			logger.debug(e.getStackTrace().toString());
		}

		return null;
	}

    /**
	  * Returns the internal name of the persisted type without the default namespace
	  */
	public String getExportFlexType() {

		// Example: with default namespace "ns", the internal name "ns.Foo" is exported as "Foo". A
		// WTException gives null.
		try{

			TypeDefinitionPersistedString tdps = new TypeDefinitionPersistedString(persistedType);
			return removeDomainNamespace(tdps.getTypeInternalName());

		} catch(WTException e){
			logger.debug(e.getStackTrace().toString());
		}

		return null;
	}

	// The extra 1 in the substring skips the dot after the namespace, so "ns.Foo" becomes "Foo".
	// Names without the namespace prefix are returned unchanged.
	private String removeDomainNamespace(String type_name) throws WTException {

		if(type_name.startsWith(this.getDefaultNamespace())){
			return type_name.substring(this.getDefaultNamespace().length() + 1);
		}

		return type_name;
	}

	// Only names without any dot get the namespace, so "Foo" becomes "ns.Foo" and "a.Foo" is left
	// as is. This reverses removeDomainNamespace before definitions are looked up.
	private String addDomainNamespace(String type_name) throws WTException {

		if(type_name.indexOf(".") == -1){
			return this.getDefaultNamespace() + "." + type_name;
		}

		return type_name;
	}

	// Resolved once per instance from the default container's type domain.
	private String getDefaultNamespace() throws WTException {

		if(defaultNamespace == null){
			TypeInstanceIdentifier tii = TypeDomainHelper.getDefaultContainerIdentifier();
			defaultNamespace = TypeDomainHelper.getDomain(tii);
		}

		return defaultNamespace;
	}

    // An absent parameter is passed to FormatHelper.parseBoolean as null. The setters store the
    // flag as "true" or "false" through string concatenation.
    public boolean isUseHiddenAtts() throws WTException {
        return FormatHelper.parseBoolean(getAddtlParam(USE_HIDDEN_ATTS));
    }

    public void setUseHiddenAtts(boolean _useHiddenAtts) throws WTException, WTPropertyVetoException {
        this.setAddtlParam(USE_HIDDEN_ATTS, _useHiddenAtts + "");
    }

    public boolean isExpandMOA() throws WTException {
        return FormatHelper.parseBoolean(getAddtlParam(EXPAND_MOA));
    }

    public void setExpandMOA(boolean _expandMOA) throws WTException, WTPropertyVetoException {
        this.setAddtlParam(EXPAND_MOA, _expandMOA + "");
    }
	 public boolean isUseMOAAtts() throws WTException {
        return FormatHelper.parseBoolean(getAddtlParam(USE_MOA_ATTS));
    }

    public void setUseMOAAtts(boolean _useMOAAtts) throws WTException, WTPropertyVetoException {
        this.setAddtlParam(USE_MOA_ATTS, _useMOAAtts + "");
    }

    public boolean isExpandObjRef() throws WTException {
        return FormatHelper.parseBoolean(getAddtlParam(EXPAND_OBJ_REF));
    }

    public void setExpandObjRef(boolean _expandObjRef) throws WTException, WTPropertyVetoException {
        this.setAddtlParam(EXPAND_OBJ_REF, _expandObjRef + "");
    }

	// Checks the first hard attribute whose lookup key equals key. Its FILTERABLE value decides
	// when present, otherwise the result is true. Keys that are not hard attributes, or a
	// definition with no hard attributes, also give true.
	public boolean isFilterable(String key) throws WTException {
        QueryDefinition def = getDefinition();
        Collection hardAtts = def.getHardAttributes();
        if(hardAtts == null) return true;
        Iterator i = hardAtts.iterator();
        while(i.hasNext()) {
            Map hardAtt = (Map)i.next();
            if(key.equals(hardAtt.get("ATT_LOOKUPKEY"))) {
                if(FormatHelper.hasContent((String)hardAtt.get("FILTERABLE"))) {
                    return FormatHelper.parseBoolean((String)hardAtt.get("FILTERABLE"));
                }
                return true;
            }
        }
        return true;
    }


	// Reads the fields in the fixed order they were written. Changing this order would assign
	// stream values to the wrong fields. The superclass part is read first unless the caller has
	// done it already.
	boolean readVersion_2669087189207579607L( ObjectInput input, long readSerialVersionUID, boolean superDone )
		throws IOException, ClassNotFoundException {
		if ( !superDone ) {
			super_readExternal_AttributeCollection( input );
		}
		additionalParameters = (Map) input.readObject();
		attributes = (Collection) input.readObject();
		displayName = (String) input.readObject();
		persistedType = (String) input.readObject();
		principalReference = (ObjectReference) input.readObject();
		relevantActivity = (String) input.readObject();
		types = (HashMap) input.readObject();
		return true;
	}



    // Same order as the other version, except that an object reference stored between displayName
    // and principalReference is read and not kept. That step keeps the stream aligned, and
    // persistedType is not set by this version.
    boolean readVersion_1689468114503259112L( ObjectInput input, long readSerialVersionUID, boolean superDone )
		throws IOException, ClassNotFoundException {
		if ( !superDone ) {
			super_readExternal_AttributeCollection( input );
		}
		additionalParameters = (Map) input .readObject();
		attributes = (Collection) input .readObject();
		displayName = (String) input .readObject();
		ObjectReference flexTypeReference = (ObjectReference) input .readObject();
		principalReference = (ObjectReference) input .readObject();
		relevantActivity = (String) input .readObject();
		types = (HashMap) input .readObject();
		return true;
	}

}
