/*
 * Builds XML strings for wc objects, search results, table rows, flex type definitions and trees,
 * document status flags, error traces and single properties. Every document comes from a builder
 * that rejects DOCTYPE declarations, and most per-object serialization is handed to XMLWriter. The
 * instance keeps xmlDoc and rootObject between calls. The collection, table, search and type
 * generators write under a supplied parent into the document already held, while the status,
 * error, property and flexTyped generators always replace it. Flags such as the BOM dimension,
 * hidden attributes, image pages, create-only, scope, placeholder and search are set before a
 * generate call and copied onto the XMLWriter it builds. The flexTyped paths for a
 * RevisionControlled or a product build attribute elements here through getElement and
 * buildAttribute, then serialize through XMLWriter.createXMLString.
 */
package com.calrinor.wc.util;

import com.calrinor.wc.client.web.TableColumn;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.document.LCSDocumentLogic;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.part.LCSPartMaster;
import com.calrinor.wc.placeholder.Placeholder;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.season.LCSSeasonProductLink;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectIdentifier;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * @see XMLWriter
 */
public class XMLHelper
{
    /**
     * Document the next generate call writes into. buildAttribute, addTextNode and the other
     * private builders create their nodes from it, so they only work once a generate method has
     * created or replaced it.
     */
    private Document xmlDoc = null;
    /**
     * Element that generated content goes under. The collection, table and type generators append
     * it to xmlDoc as their last step. It stays null until the first generate call.
     */
    private Element rootObject = null;

    /**
     * Set only by setBOMDimension and never cleared. While true, the collection overload of
     * generateXML passes the five dimension values below to every XMLWriter it creates.
     */
    private boolean bomDimensionSet = false;
    private String colorDimId = "";
    private String sourceDimId = "";
    private String size1 = "";
    private String size2 = "";
    private String timestamp = "";

    /**
     * Forwarded only to getXmlFlexTypeDefinition. It defaults to true until setUseHiddenAttr
     * changes it.
     */
    private boolean useHiddenAttr = true;

    /**
     * Forwarded only to getXmlFlexTypeList. Set by setSkipImagePages or setBooleans.
     */
    private boolean skipImagePages = false;

    /**
     * Forwarded to both the type list and the type definition writer. Set by setBooleans or
     * setCreate.
     */
    private boolean isCreateOnly = false;

    /**
     * Overwritten on every generateXMLForTypeDefinition call, with null if no scope is given.
     * generateXml passes it to the writer only when it is non-null.
     */
    private String scope = null;

    /**
     * Copied onto each writer by the collection overload of generateXML. Other overloads ignore
     * it.
     */
    public boolean adobeFormXML = false;

    private Placeholder placeholder = null;
    /**
     * Set by the three-argument generateXMLFromTableData. The two-argument form does not reset it,
     * so the last value sticks for later table calls on the same instance.
     */
    private boolean includeHidden = false;

    /**
     * Defaults to true and is overwritten by each generateXMLForTypeDefinition call before it
     * reaches the type definition writer.
     */
    private boolean includeObjectRefList = true;

    boolean isSearch = false;

    /**
     * Prefix used by generateXMLFromQueryResults to rebuild a full object id from a type and a
     * numeric value.
     */
    static final String OR = "OR:"; //$NON-NLS-1$
    static final String FLEX_TYPED = "flexTypedAttributes"; //$NON-NLS-1$
    static final String FLEX_TYPE_OID = "flexTypeOID"; //$NON-NLS-1$
    static final String FLEX_ATTRIBUTES = "flexAttributes";  //$NON-NLS-1$
    static final String TAG_WC_ATTRIBUTES = "wcAttributes"; //$NON-NLS-1$
    static final String TAG_MASTER_ID = "MasterID"; //$NON-NLS-1$

    static final String TAG_SEASON_MASTER_ID = "seasonMasterID"; //$NON-NLS-1$

    static final String NAME = "name"; //$NON-NLS-1$
    static final String MOA = "moa";  //$NON-NLS-1$
    static final String CURRENCY = "currency";  //$NON-NLS-1$
    static final String SEQUENCE = "sequence";  //$NON-NLS-1$
    static final String INTEGER = "integer";  //$NON-NLS-1$
    static final String OBJECT_REF = "object_ref";  //$NON-NLS-1$
    static final String OBJECT_REF_LIST = "object_ref_list";  //$NON-NLS-1$
    static final String CHOICE = "choice";  //$NON-NLS-1$
    static final String DRIVEN = "driven";  //$NON-NLS-1$
    static final String USER_LIST = "userList";  //$NON-NLS-1$
    static final String ATTRIBUTE_TAG = "attribute";  //$NON-NLS-1$
    /**
     * SimpleDateFormat is not thread-safe. Because this instance is static and public, getElement
     * formats under a lock on it, and any other user should lock it too.
     */
    public static final SimpleDateFormat S_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

    static final String FLEX_TYPE_NAME = "flexTypeName"; //$NON-NLS-1$

    public static final String DEFAULT_ENCODING = LCSProperties.get("com.calrinor.wc.util.CharsetFilter.Charset","UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * When true, getElement prints the attribute key, type, value and owner of each element it
     * builds to standard output.
     */
    public static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.util.XMLHelper.verbose"); //$NON-NLS-1$

    /**
     * Filled once by the static block below. It stays null if the type lookup fails, because that
     * failure is only printed.
     */
    static String PRODUCT_TYPE_OID;

    /**
     * Parser feature that, when set on a factory, makes its builders reject any input with a
     * DOCTYPE declaration. noDTDBuilder sets it.
     */
    static final String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl"; //$NON-NLS-1$

    static
    {
        // The exception is only printed, so the class still loads and later calls run with
        // PRODUCT_TYPE_OID left null.
        try
        {
            FlexType prodType = FlexTypeCache.getFlexTypeFromPath("Product"); //$NON-NLS-1$
            PRODUCT_TYPE_OID = FormatHelper.getNumericObjectIdFromObject(prodType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setBOMDimension(String aColorDim,
                                String aSourceDim,
                                String aSize1,
                                String aSize2,
                                String aTimestamp)
    {
        // The values are stored as given and sent with every later collection call on this
        // instance, since bomDimensionSet is never reset.
        colorDimId = aColorDim;
        sourceDimId = aSourceDim;
        size1 = aSize1;
        size2 = aSize2;
        timestamp = aTimestamp;
        bomDimensionSet = true;
    }

    public String generateXML(String id, boolean expandReferences)
    {
        // Wraps one looked-up object and passes a null parent, so the collection overload always
        // starts a new document. A failed lookup or a result that is not a WTObject prints the
        // trace and returns an empty string.
        Vector<WTObject> v = new Vector<WTObject>(1);
        try
        {
            WTObject obj = (WTObject) LCSQuery.findObjectById(id);
            v.add(obj);
            return generateXML(v, expandReferences, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return ""; //$NON-NLS-1$
        }
    } // end generateXML

    /**
     * Outputs XML for a single object
     * @param obj WTObject - A wc object
     * @return String - an XML document for the provided object
     */
    public String generateXML(WTObject obj, boolean expandReferences)
    {
        Vector<WTObject> v = new Vector<WTObject>(1);
        // Passing a null parent makes the collection overload start a new COLLECTION document even
        // if this helper already holds one.
        v.add(obj);
        return generateXML(v, expandReferences, null, null);
    }

    /**
     * Provides the ability to build xml from an iterator of objects.  Used internally by
     * classes that encapsulate collections and objects, i.e. Tables, QueryResults, etc
     * @param aList the objects to write
     * @return String - an XML document for the results
     */
    public String generateXML(Collection<?> aList, boolean expandReferences, Document aDoc, Element parentItem)
    {
        try
        {
            // Initialize the DocumentBuilder
            // When using a  non DTD Builder requires use of builder directly
            DocumentBuilder docBuilder = noDTDBuilder();

            // The helper keeps xmlDoc and rootObject between calls. Once a document exists, later
            // calls on the same instance that pass a parentItem write into it under that item;
            // calls without one start a new document.
            if(xmlDoc != null && parentItem != null)
            {
                rootObject = parentItem;
            }
            else
            {
                // Implement a new W3C Document
                // and a common root item called collection
                xmlDoc = docBuilder.newDocument();
                rootObject = xmlDoc.createElement("COLLECTION"); //$NON-NLS-1$
            }
            int counter = 1;
            Iterator<?> it = aList.iterator();
            XMLWriter writer = new XMLWriter(xmlDoc);
            while(it.hasNext())
            {
                // Each element must be a WTObject. Anything else throws ClassCastException, which
                // the catch below turns into an empty string.
                WTObject obj = (WTObject) it.next();
                // Process object
                writer = new XMLWriter();
                writer.adobeFormXML = adobeFormXML;
                if(bomDimensionSet)
                {
                	writer.setBOMDimension(colorDimId, sourceDimId, size1, size2, timestamp);
                }
                writer.toXml(obj, expandReferences, xmlDoc, rootObject);
                xmlDoc = writer.getXMLDoc();
                counter++;
            }

            // writer holds the last writer built in the loop. With an empty collection the writer
            // made before the loop serializes the document with an empty root.
            xmlDoc.appendChild(rootObject);
            return writer.getXMLString();
        }
        catch (Exception e)
        {
            // No exception leaves this method. Any failure gives an empty string, with only a
            // message printed.
            System.out.println("Error " + e); //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Provides the ability to build xml from an iterator of objects.  Used internally by
     * classes that encapsulate collections and objects, i.e. Tables, QueryResults, etc
     * @param aList the table rows to write
     * @return String - an XML document for the results
     */
    public String generateXML(Collection<?> aList, Collection<TableColumn> columns, Document aDoc, Element parentItem)
    {
        // Table rows are always written without expanding references.
        boolean expandReferences = false;
        try
        {
            // Initialize the DocumentBuilder
            // When using a  non DTD Builder requires use of builder directly
            DocumentBuilder docBuilder = noDTDBuilder();

            // Unlike the collection overload, this reuses the held document whenever one exists,
            // whatever parentItem is. A null parentItem then leaves rootObject null, and the
            // setAttribute call below throws, which ends in an empty string.
            if(xmlDoc != null)
            {
                rootObject = parentItem;
            }
            else
            {
                // Implement a new W3C Document
                // and a common root item called dataset
                xmlDoc = docBuilder.newDocument();
                rootObject = xmlDoc.createElement("dataset"); //$NON-NLS-1$
            }

            // The namespace attributes are set on the root whether it is new or reused.
            rootObject.setAttribute("xmlns", "http://developer.cognos.com/schemas/xmldata/1/"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$

            XMLWriter writer = new XMLWriter();

            // The column metadata is built and appended before any row, so it comes ahead of the
            // data element in the output.
            Element metaDataItem = xmlDoc.createElement("metadata"); //$NON-NLS-1$
            writer.columnMetaDataXML(columns, xmlDoc, metaDataItem, includeHidden);
            rootObject.appendChild(metaDataItem);

            Element dataItem = xmlDoc.createElement("data"); //$NON-NLS-1$

            int counter = 1;
            Iterator<?> it = aList.iterator();
            while(it.hasNext())
            {
                // Rows must be FlexObject instances. Any other element aborts the whole output
                // through the catch below.
                FlexObject obj = (FlexObject) it.next();
                // Process object
                writer = new XMLWriter(includeHidden);
                writer.cognosXML = true;
                writer.toXml(obj, expandReferences, xmlDoc, dataItem, columns);
                xmlDoc = writer.getXMLDoc();
                counter++;
            }

            // The data element is appended after the loop, so the root holds metadata followed by
            // data.
            rootObject.appendChild(dataItem);

            xmlDoc.appendChild(rootObject);
            return writer.getXMLString();
        }
        catch (Exception e)
        {
            System.out.println("Error " + e); //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Provides the ability to build xml from search results.  Used internally by
     * classes that encapsulate collections and objects, i.e. Tables, QueryResults, etc
     * @param results the search results to write
     * @return String - an XML document for the results.
     */
    public String generateXML(SearchResults results, Document aDoc, Element parentItem)
    {
        // A null column list makes each row use the column-less flexObjectToXml.
        return generateXML(results, aDoc, parentItem, null);
    }

    /**
     * Provides the ability to build xml from search results.  Used internally by
     * classes that encapsulate collections and objects, i.e. Tables, QueryResults, etc
     * @param results the search results to write
     * @return String - an XML document for the results.
     */
    public String generateXML(SearchResults results, Document aDoc, Element parentItem, Collection<TableColumn> columns)
    {
        try
        {
            // Initialize the DocumentBuilder
            // When using a  non DTD Builder requires use of builder directly
            DocumentBuilder docBuilder = noDTDBuilder();

            // Same reuse rule as the table overload: once a document exists, the given parentItem
            // becomes the root, and a null parentItem fails at the appendChild calls below.
            if(xmlDoc != null)
            {
                rootObject = parentItem;
            }
            else
            {
                // Implement a new W3C Document
                // and a common root item called dataset
                xmlDoc = docBuilder.newDocument();
                rootObject = xmlDoc.createElement("dataset"); //$NON-NLS-1$
            }

            int counter = 1;
            XMLWriter writer = new XMLWriter(xmlDoc);

            // This overload writes no metadata element, only a data element that holds one child
            // per result row.
            Element dataItem = xmlDoc.createElement("data"); //$NON-NLS-1$

            Iterator<?> it = results.getResults().iterator();
            while(it.hasNext())
            {
                FlexObject obj = (FlexObject) it.next();
                // Process object
                writer = new XMLWriter();
                // With columns, each row is written against that column list. Without them,
                // flexObjectToXml decides what to output from the row itself.
                if(columns != null)
                {
                    writer.flexObjectToXml(obj, dataItem, xmlDoc, columns);
                }
                else
                {
                    writer.flexObjectToXml(obj, dataItem, xmlDoc);
                }
                xmlDoc = writer.getXMLDoc();
                counter++;
            }

            rootObject.appendChild(dataItem);

            xmlDoc.appendChild(rootObject);
            return writer.getXMLString();
        }
        catch (Exception e)
        {
            System.out.println("Error " + e); //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Builds the XML for a flex type, either as a type list or as a type definition.
     */
    public String generateXml(String type, Locale locale, Document aDoc, Element parentItem, boolean typeList) throws WTException
    {
        // type may be null when generateXMLForTypeDefinition could not resolve the oid. It is
        // passed on unchanged.
        String xml = null;
        try
        {
            // Initialize the DocumentBuilder
            // When using a  non DTD Builder requires use of builder directly
            DocumentBuilder docBuilder = noDTDBuilder();

            if(xmlDoc != null)
            {
                rootObject = parentItem;
            }
            else
            {
                // Implement a new W3C Document
                // with a type list or type definition root item
                xmlDoc = docBuilder.newDocument();
                // For a new document the root name depends on the request: flextypelist for a
                // tree, flextypedefinition for a single definition.
                if(typeList)
                {
                    rootObject = xmlDoc.createElement("flextypelist"); //$NON-NLS-1$
                }
                else
                {
                    rootObject = xmlDoc.createElement("flextypedefinition"); //$NON-NLS-1$
                }
            }
            rootObject.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.setAttribute("xsi:noNamespaceSchemaLocation","flextypedefinition.xsd"); //$NON-NLS-1$ //$NON-NLS-2$

            XMLWriter writer = new XMLWriter();
            // The placeholder is passed even when null, but the scope is passed only when one was
            // set.
            writer.setPlaceholder(placeholder);

            if(scope != null)
            {
                writer.setScope(scope);
            }
            // Type lists use skipImagePages and isCreateOnly. Definitions use the
            // hidden-attribute, create-only, object-ref-list and search flags instead.
            if(typeList)
            {
                writer.getXmlFlexTypeList(type, locale, xmlDoc, rootObject, skipImagePages, isCreateOnly);
            }
            else
            {
                writer.getXmlFlexTypeDefinition(type, locale, xmlDoc, rootObject, useHiddenAttr, isCreateOnly, includeObjectRefList, isSearch);
            }
            xmlDoc.appendChild(rootObject);
            xml = writer.getXMLString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            xml = ""; //$NON-NLS-1$
            // Unlike the object generators, this one rethrows. A WTException passes through
            // unchanged, and any other exception is wrapped in one.
            WTException ex = (e instanceof WTException) ? (WTException)e : new WTException(e);
            throw ex;
        }
        return xml;
    }

    public String generateXMLFromIdList(Vector<String> oids, boolean expandReferences)
    {
        // Ids are looked up in list order. The first lookup that fails or returns a non-WTObject
        // stops the whole call, which then returns an empty string.
        Vector<WTObject> v = new Vector<WTObject>(oids.size());
        try
        {
            for(String id : oids)
            {
                WTObject obj = (WTObject) LCSQuery.findObjectById(id);
                v.add(obj);
            }
            // Passes the held document and root. On a new helper both are null and a COLLECTION
            // document is created; otherwise the objects go under the current root.
            return generateXML(v, expandReferences, xmlDoc, rootObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return ""; //$NON-NLS-1$
        }
    }

    public String generateXMLFromQueryResults(Collection<FlexObject> results, String type, String index, boolean expandReferences)
    {
        Vector<WTObject> v = new Vector<WTObject>(results.size());
        String xmlStr = null;
        try
        {
            for(FlexObject row : results)
            {
                // index names the row key holding the numeric id. The value must be a String, or
                // the cast fails and the method returns an empty string.
                String id = (String) row.get(index);
                // The id is rebuilt as "OR:" + type + ":" + value. For example, type
                // "com.calrinor.wc.product.LCSProduct" and value "123" give
                // "OR:com.calrinor.wc.product.LCSProduct:123".
                WTObject obj = (WTObject) LCSQuery.findObjectById(OR + type + ":" + id); //$NON-NLS-1$
                v.add(obj);
            }
            xmlStr = generateXML(v, expandReferences, xmlDoc, rootObject);
        }
        catch (Exception e)
        {
            xmlStr = ""; //$NON-NLS-1$
            e.printStackTrace();
        }
        return xmlStr;
    }

    public String generateXMLFromTableData(Collection<?> results, Collection<TableColumn> columns, boolean includeHidden)
    {
        // The flag is kept on the instance, so later two-argument table calls also use it.
        this.includeHidden = includeHidden;
        return generateXMLFromTableData(results, columns);
    }


    public String generateXMLFromTableData(Collection<?> results, Collection<TableColumn> columns)
    {
        String xmlStr = null;
        try
        {
            // Passes the held document and root, so on a helper that already built a document the
            // rows are written under the current root.
            xmlStr = generateXML(results, columns, xmlDoc, rootObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            xmlStr = ""; //$NON-NLS-1$
        }
        return xmlStr;
    }

    /**
     * Builds the type definition XML for the given type id.
     */
    public String generateXMLForTypeDefinition(String oid, Locale locale) throws WTException
    {
        // The defaults are no scope, no placeholder and object reference lists included.
        return generateXMLForTypeDefinition(oid, locale, null, null, true);
    }

    /**
     * Builds the type definition XML for the given type id, using the given scope and placeholder.
     */
    @SuppressWarnings("boxing")
	public String generateXMLForTypeDefinition(String oid, Locale locale, String scope, Placeholder placeholder, boolean includeObjectRefList) throws WTException
    {
        try
        {
            // All three settings are overwritten on every call, including with null, so no value
            // carries over from an earlier definition request.
            this.scope = scope;
            this.placeholder = placeholder;
            this.includeObjectRefList = includeObjectRefList;
            FlexType flexType = FlexTypeCache.getFlexType(oid);
            // A type id with no cached type gives a null name, which generateXml passes on as the
            // type.
            String name = flexType == null ? null : flexType.getFullName(true);
            return generateXml(name, locale,xmlDoc,rootObject,false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            WTException ex = (e instanceof WTException) ? (WTException)e : new WTException(e);
            throw ex;
        }
    }

    public String generateXMLForTypeTree(String type, Locale locale)
    {
        boolean typeList = true;
        try
        {
            // Failures here are printed and give an empty string, while the definition path throws
            // a WTException.
            return generateXml(type, locale,xmlDoc,rootObject, typeList);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return ""; //$NON-NLS-1$
        }
    }

    public String generateXMLForDocumentStatus(boolean isCheckedOut, boolean isCheckedOutByUser, boolean isLocked)
    {
        String xmlStr = null;
        try
        {
            DocumentBuilder docBuilder = noDTDBuilder();
            // This always starts a new document, replacing whatever the helper held before.
            xmlDoc = docBuilder.newDocument();
            rootObject = xmlDoc.createElement("CheckDocumentStatus"); //$NON-NLS-1$
            rootObject.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.setAttribute("xsi:noNamespaceSchemaLocation","checkdocstatus.xsd"); //$NON-NLS-1$ //$NON-NLS-2$

            XMLWriter writer = new XMLWriter(xmlDoc);

            Element el = writer.createAttributeItem("isCheckedOut", isCheckedOut, "STRING_FORMAT"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.appendChild(el);
            el = writer.createAttributeItem("isCheckedOutByUser", isCheckedOutByUser, "STRING_FORMAT"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.appendChild(el);

            // Derived flag: checked out and not by this user. For example, isCheckedOut true and
            // isCheckedOutByUser false gives true.
            el = writer.createAttributeItem("isCheckedOutByAnotherUser", (isCheckedOut && (!isCheckedOutByUser)), "STRING_FORMAT"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.appendChild(el);
            // Editable when free (not checked out and not locked) or when the current user holds
            // the checkout. For example, (false, false, false) gives true, (true, true, true)
            // gives true, and (true, false, false) gives false.
            el = writer.createAttributeItem("isEditable", (((!isCheckedOut && !isLocked) || isCheckedOutByUser)), "STRING_FORMAT"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.appendChild(el);

            xmlDoc.appendChild(rootObject);
            xmlStr = writer.getXMLString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A failure anywhere leaves xmlStr null, so the caller gets an empty string instead of
        // null.
        return (xmlStr == null ? "" : xmlStr); //$NON-NLS-1$
    }

    /**
     * This method is identical to the method above except for the addition of the boolean "isEditable", which is
     * also required for the reported "isEditable" value.
     */
    public String generateXMLForDocumentStatus(boolean isCheckedOut, boolean isCheckedOutByUser, boolean isLocked, boolean isEditable) throws WTException
    {
            // This version has no catch, so any WTException from the builder or writer reaches the
            // caller.
            DocumentBuilder docBuilder = noDTDBuilder();
            xmlDoc = docBuilder.newDocument();
            rootObject = xmlDoc.createElement("CheckDocumentStatus"); //$NON-NLS-1$
            rootObject.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.setAttribute("xsi:noNamespaceSchemaLocation","checkdocstatus.xsd"); //$NON-NLS-1$ //$NON-NLS-2$

            XMLWriter writer = new XMLWriter(xmlDoc);

            Element el = writer.createAttributeItem("isCheckedOut", isCheckedOut, "STRING_FORMAT"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.appendChild(el);
            el = writer.createAttributeItem("isCheckedOutByUser", isCheckedOutByUser, "STRING_FORMAT"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.appendChild(el);

            el = writer.createAttributeItem("isCheckedOutByAnotherUser", (isCheckedOut && (!isCheckedOutByUser)), "STRING_FORMAT"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.appendChild(el);
            // The same rule as the other overload, ANDed with the caller's isEditable. For
            // example, (false, false, false, false) gives false even though the object is neither
            // checked out nor locked.
            el = writer.createAttributeItem("isEditable", ((((!isCheckedOut && !isLocked) || isCheckedOutByUser) && isEditable)), "STRING_FORMAT"); //$NON-NLS-1$ //$NON-NLS-2$
            rootObject.appendChild(el);

            xmlDoc.appendChild(rootObject);
            String xmlStr = writer.getXMLString();
            return (xmlStr == null ? "" : xmlStr); //$NON-NLS-1$
    }

    private void buildFlexAttributes(FlexType flexType, FlexTyped fo, Node node) throws WTException
    {
    	// Attributes are written in the order getAllAttributes returns them, each read from fo
    	// through the attribute itself.
    	Collection<FlexTypeAttribute> attributes = flexType.getAllAttributes(null, null);
    	for (FlexTypeAttribute attr : attributes)
    	{
    		// Hidden or disabled attributes are skipped unless they are the name attribute, which
    		// is always written.
    		if (attr.isAttHidden() || !attr.isAttEnabled()) {
    			if (!XMLWriter.isNameAttr(attr)) {
    				continue;
    			}
    		}
    		String attrType = attr.getAttVariableType();
    		Object value = attr.getValue(fo);
    		Element element = getElement(attr, attrType, value, fo);
    		if (element != null) {
    			node.appendChild(element);
    		}
    	}
    }

    boolean skipAttribute(FlexTypeAttribute attr, FlexType flexType)
    throws WTException {
		// True when the attribute is hidden or disabled and not the name attribute, when it sits
		// at SKU level, or when the type maps it from another attribute. For example, a visible
		// product-level attribute that is not mapped-from gives false.
		return (((attr.isAttHidden() || !attr.isAttEnabled()) && !XMLWriter.isNameAttr(attr)) || attr.getAttObjectLevel().equals("SKU") || FlexTypeCache.isMappedFromAttribute(flexType, attr)); //$NON-NLS-1$
    }


    /**
     * The value source for each attribute depends on its scope. PLACEHOLDER reads from the
     * placeholder, PRODUCT-SEASON from the season link, PRODUCT from the product. A scope whose
     * source is missing, or any other scope, leaves the attribute out.
     */
    private void buildFlexAttributes2(FlexType flexType, LCSProduct product, Placeholder placeholder, LCSSeasonProductLink link, Node node) throws WTException
    {
    	Collection<FlexTypeAttribute> attributes = flexType.getAllAttributes(null, null);
    	Element element = null;
        for (FlexTypeAttribute attr : attributes)
        {
            if (skipAttribute(attr, flexType)) { // This attribute is not output
              continue;
            }
            String attrType = attr.getAttVariableType();
            String scope1 = attr.getAttScope();

            // o tracks the owner the value came from, so getElement can ask the right object for
            // display values.
            Object o = product;
            Object value;
            if (scope1.equals("PLACEHOLDER") && placeholder != null && (FlexTypeCache.isMappedFromAttribute(flexType, attr) || XMLWriter.isNameAttr(attr))) {// The name attribute is always shown
                value = placeholder.getValue(attr.getAttKey());
                o = placeholder;
            }
            else if (scope1.equals("PRODUCT-SEASON") && link != null)
            {
            	value = link.getValue(attr.getAttKey());
            	o = link;
            }
            else if (scope1.equals("PRODUCT"))
            {
            	value = product.getValue(attr.getAttKey());
            }
            else
            {
                continue;
            }

            // Only for types whose full name begins with "Product", when the attribute is mapped
            // to another and a placeholder was given. Such an element is marked not user-editable.
            boolean isMapped = ((flexType.getFullName(true).indexOf("Product") == 0) && FlexTypeCache.isMappedToAttribute(flexType, attr) && placeholder != null); //$NON-NLS-1$
            element = getElement(attr, attrType, value, (FlexTyped)o);
            if (isMapped) {
                element.setAttribute("usereditable", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // With a null node the element is still built, but it is not attached anywhere.
            if (node != null) {
                node.appendChild(element);
            }
        }
    }

    @SuppressWarnings({ "boxing", "null" })
	private Element getElement(FlexTypeAttribute attr, String attrType, Object obj, FlexTyped attributeOwner) throws WTException
    {
    	if(DEBUG)
    	{
    		System.out.println("getElement: attr = " + attr.getAttKey() + " attrType = " + attrType + " obj (att string value ) = " + obj + " attributeOwner = " + attributeOwner); //$NON-NLS-1$ //$NON-NLS-2$
    	}
        Element element = null;
        // The name attribute is always placed in the general group, whatever group the type
        // assigns it.
        String attrGroup = XMLWriter.isNameAttr(attr) ? "General Attributes" : attr.getAttGroup(); //$NON-NLS-1$
    	String attDisplayValue = null;
        // A null value of any type gives an element with empty value and display strings, so no
        // type branch below sees null.
        if (obj == null) // output an empty attribute value
        {
            element = buildAttribute(attr, "", "", attrGroup, attrType); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else if (attrType.indexOf(MOA) > -1)
        {
            // The stored value keeps the raw delimited string. The display value is that string
            // parsed against the attribute's value list with "," as the delimiter, in the US
            // locale.
            String attrs = MOAHelper.parseOutDelimsLocalized((String)obj, ",", attr.getAttValueList(), Locale.US); //$NON-NLS-1$
            element = buildAttribute(attr, (String)obj, attrs, attrGroup, attrType);
        }
        else if (attrType.equals(CURRENCY))
        {
            // Currency values must be Doubles. String.valueOf always gives a decimal form, so 3
            // becomes "3.0" and 12.5 becomes "12.5", and value and display match.
            Double cost = (Double) obj;
            String attValue = String.valueOf(cost.doubleValue());
            element = buildAttribute(attr, attValue, attValue, attrGroup, attrType);
        }
        else if (attrType.equals(SEQUENCE))
        {
            Long c = (Long) obj;
            // The display goes through intValue, so a sequence beyond int range differs from its
            // value. For example, 4294967297 is stored as "4294967297" but displayed as "1".
            attDisplayValue = String.valueOf(c.intValue());
            element = buildAttribute(attr, c.toString(), attDisplayValue, attrGroup, attrType);
        }

        else if (attrType.equals(OBJECT_REF) || attrType.equals(OBJECT_REF_LIST) || attrType.equals(USER_LIST))
        {
            String attValue = null;
            // Iterated is tested first, so an object that is both Iterated and a WTObject reports
            // its branch identifier, not its persisted row id. An owner of none of the three kinds
            // leaves attValue null.
            if (obj instanceof Iterated) {
                Iterated wtObj = (Iterated) obj;
                attValue = Long.toString(wtObj.getBranchIdentifier());
            }
            else if (obj instanceof WTObject) {
                WTObject wtObj = (WTObject) obj;
                attValue = Long.toString(wtObj.getPersistInfo().getObjectIdentifier().getId());
            }
            else if (obj instanceof FlexObject) {
                attValue = (String)((FlexObject) obj).get("OID");
            }
            // The display text comes from the owning object, not from the referenced value.
            attDisplayValue = attr.getDisplayValue(attributeOwner);
            if(DEBUG)
        	{
                System.out.println("getElement: str1 = " + attValue + " str2 = " + attDisplayValue); //$NON-NLS-1$ //$NON-NLS-2$
        	}
            element = buildAttribute(attr, attValue, attDisplayValue, attrGroup, attrType);
        }
        else if (attrType.equals(INTEGER))
        {
            // Integer values must be Longs. Another type throws ClassCastException, which is
            // unchecked and passes out through the attribute builders to the generate caller.
            Long d = (Long)obj; // throws cast exception
            long e = d.longValue();
            String attValue = String.valueOf(e);
            element = buildAttribute(attr, attValue, attValue, attrGroup, attrType);
        }
        else if (attrType.equals(CHOICE) || attrType.equals(DRIVEN))
        {
            // The stored value is the raw choice key. The display text is looked up from that key.
            attDisplayValue = attr.getDisplayValue((String)obj);
            element = buildAttribute(attr, obj.toString(), attDisplayValue, attrGroup, attrType);
        }
        else if (attrType.equals("date")) { //$NON-NLS-1$
            synchronized (S_DATE_FORMAT)
            {
                // Only the date part is kept, and it is used for both value and display. For
                // example, any time on 5 March 2021 gives "2021-03-05".
                attDisplayValue = S_DATE_FORMAT.format((Date)obj);
            }
            if(DEBUG)
        	{
            	System.out.println("\t date str 2 " + attDisplayValue); //$NON-NLS-1$
        	}
            element = buildAttribute(attr, attDisplayValue, attDisplayValue, attrGroup, attrType);
        }
        else if (attrType.equals("boolean")) //$NON-NLS-1$
        {
            // The value is "true" or "false". The display text is asked of the owning object.
            element = buildAttribute(attr, obj.toString(), attr.getDisplayValue(attributeOwner), attrGroup, attrType);
        }
        else
        {
            // Any other type, including plain strings, uses toString for both value and display.
            element = buildAttribute(attr, obj.toString(), obj.toString(), attrGroup, attrType);
        }
        return element;
    }


    private Element buildAttribute(FlexTypeAttribute att, String value, String displayValue, String attrGroup,
                                   String variableType) throws WTException {

        // The element is created from xmlDoc but not attached. Each caller appends it where it
        // belongs.
        Element anAttribute = xmlDoc.createElement(ATTRIBUTE_TAG);
        anAttribute.setAttribute("attdisplay", att.getAttDisplay(true));
        anAttribute.setAttribute("attValue", value);
        anAttribute.setAttribute("attDisplayValue", displayValue);
        anAttribute.setAttribute("attGroup", attrGroup);
        anAttribute.setAttribute("attvariabletype", variableType);

        String attLevel = att.getAttObjectLevel();
        // XMLWriter adds the attribute's ordering information, based on its object level.
        XMLWriter.addOrderInfo(anAttribute, att, attLevel);
        return anAttribute;

    }


    private void buildProductAttributes(RevisionControlled document, Element root) throws WTException
    {
        // A Product element is added only when the document is a flexTyped LCSDocument that is an
        // image page and has a non-empty owner reference. In every other case nothing is added.
        if (document instanceof FlexTyped && document instanceof LCSDocument) {
            if (!LCSDocumentLogic.isImagePage((LCSDocument)document)) return;
            String owner = (String) ((LCSDocument)document).getValue("ownerReference"); //$NON-NLS-1$
            if (!FormatHelper.hasContent(owner)) return;
            // The owner reference must resolve to an LCSPartMaster, or the cast throws.
            LCSPartMaster master = (LCSPartMaster) LCSQuery.findObjectById(owner);
            Element product = xmlDoc.createElement("Product"); //$NON-NLS-1$
            addTextNode(product, "masterId", owner); //$NON-NLS-1$
            addTextNode(product, NAME, master.getName());
            // The specification element is always written empty.
            addTextNode(product, "specification", ""); //$NON-NLS-1$ //$NON-NLS-2$
            root.appendChild(product);
        }
    }





    private Element buildWCAttributes(RevisionControlled document) throws WTException
    {
        Element wcAttributes = xmlDoc.createElement(TAG_WC_ATTRIBUTES);
        Object[] wcAtts = XMLWriter.getWCAttrs();
        HashMap<String, String> labels = new XMLWriter().getWCAttributeLabels();

        // Each entry is a pipe-delimited string: tag, attribute key, display label, then a fourth
        // field that is not read. For example,
        // "version|versionInfo.identifier.versionId|Version|string" gives tag "version", key
        // "versionInfo.identifier.versionId" and label "Version".
        for (int i = 0; i < wcAtts.length; i++) {
            String s = (String)wcAtts[i];
            // The version entry is skipped for image pages. When that entry is present, the check
            // casts the document to LCSDocument.
            if (s.equals("version|versionInfo.identifier.versionId|Version|string") && LCSDocumentLogic.isImagePage((LCSDocument) document)) continue; //$NON-NLS-1$
            StringTokenizer st = new StringTokenizer(s, "|"); //$NON-NLS-1$
            String tag = st.nextToken();
            String attKey = st.nextToken();
            String attDisplay = st.nextToken();
            String label = labels.get(attKey);
            // A label from getWCAttributeLabels overrides the label given in the entry string.
            attDisplay = label == null ? attDisplay : label;
            Element att = xmlDoc.createElement(tag);
            att.setAttribute("attkey", attKey); //$NON-NLS-1$

            String value = null;
            String displayValue = null;

            // The lifecycle-state key is matched without regard to case. All the other keys must
            // match exactly.
            if (attKey.equalsIgnoreCase("statestate")) { //$NON-NLS-1$
                value = document.getLifeCycleState().toString();
                displayValue = document.getLifeCycleState().getDisplay();
            }
            else if (attKey.equals("CREATESTAMPA2")) { //$NON-NLS-1$
                value = document.getPersistInfo().getCreateStamp().toString();
                displayValue = value;
            }
            else if (attKey.equals("iterationInfo.creator")) { //$NON-NLS-1$
                value = document.getCreator().getFullName();
                displayValue = value;
            }
            else if (attKey.equals("iterationInfo.modifier")) { //$NON-NLS-1$
                value = document.getModifier().getFullName();
                displayValue = value;
            }
            else if (attKey.equals("iterationInfo.branchId")) { //$NON-NLS-1$
                // For a checked-out document the version id is taken from the original copy, so
                // the working copy reports the same branch as the object it came from.
                if (VersionHelper.isCheckedOut(document)) {
                    RevisionControlled orig = (RevisionControlled) VersionHelper.getOriginalCopy(document);
                    value = FormatHelper.getVersionId(orig);
                }
                else {
                    value = FormatHelper.getVersionId(document);
                }
                displayValue = value;
            }
            else if (attKey.equals("MODIFYSTAMPA2")) { //$NON-NLS-1$
                value = document.getPersistInfo().getModifyStamp().toString();
                displayValue = value;
            }

            else if (attKey.equals("statecheckoutinfo")) { //$NON-NLS-1$
                value = document.getCheckoutInfo().getState().toString();
                displayValue = document.getCheckoutInfo().getState().getDisplay();
            }
            else if (attKey.equals("versionInfo.identifier.versionId")) { //$NON-NLS-1$
                value = document.getVersionDisplayIdentifier().toString();
                displayValue = document.getVersionDisplayIdentifier().toString();
            }
            else {
                // A key with no branch here throws and stops the whole XML build, not just this
                // attribute.
                throw new WTException("No functionality for attribute key " + attKey); //$NON-NLS-1$
            }
            att.setAttribute("attdisplay", attDisplay); //$NON-NLS-1$
            att.setAttribute("attDisplayValue", displayValue); //$NON-NLS-1$
            att.setAttribute("attValue", value); //$NON-NLS-1$
            // An attribute whose value is null is left out, although its other attributes were
            // already set on the element.
            if (value != null) wcAttributes.appendChild(att);
        }
        return wcAttributes;
    }

    /**
     * Creates a new document from the builder returned by noDTDBuilder.
     * @return Document
     * @throws WTException
     */
    public static Document newNoDTDDocument() throws WTException {
        // Each call builds its own factory and builder, so the returned document is new and empty.
        return noDTDBuilder().newDocument();
    }

    /**
     * Use this method to return a document builder that rejects
     * DOCTYPE declarations.
     *
     * @return DocumentBuilder
     * @throws WTException
     */
    public static DocumentBuilder noDTDBuilder() throws WTException {
        DocumentBuilder builder = null;
        try
        {
            // A new factory is created on every call, so the feature is set on each builder this
            // method returns.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // DocumentBuilderFactory.setFeature throws ParserConfigurationException when the
            // parser does not support the feature. The catch below turns that into a WTException
            // instead of returning a builder without it.
            factory.setFeature(FEATURE, true);
            builder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            throw new WTException(e);
        }
        return builder;
    }


    /**
     * @param document
     * @return XML for the attributes of the RevisionControlled object.
     * @throws WTException If there is a problem creating the XML
     */
    public String generateXML(RevisionControlled document) throws WTException {
        // Replaces any held document. The document must also be FlexTyped, because of the casts
        // below.
        DocumentBuilder builder = noDTDBuilder();
        xmlDoc = builder.newDocument();
        Element root = xmlDoc.createElement(FLEX_TYPED);
        xmlDoc.appendChild(root);
        FlexType flexType = ((FlexTyped)document).getFlexType();
        // Children are written in a fixed order: type OID, type name, flex attributes, wc
        // attributes, then the optional Product element.
        addTextNode(root, FLEX_TYPE_OID, FormatHelper.getNumericObjectIdFromObject(flexType));
        addTextNode(root, FLEX_TYPE_NAME, flexType.getFullName(true));

        /***************************************
         * for each attribute in the flextype write an attribute element
         * into the flexAttributes element.
         */
        Node node1 = xmlDoc.createElement(FLEX_ATTRIBUTES);
        root.appendChild(node1);
        buildFlexAttributes(flexType, (FlexTyped)document, node1);

        /***************************************
         * Build all the WC Attributes
         */
        node1 = buildWCAttributes(document);
        root.appendChild(node1);

        /***************************************
         * Build the product attributes
         */
        buildProductAttributes(document,root);

        // Now create the XML
        return new XMLWriter().createXMLString(xmlDoc);
    }


    public String generateXML(LCSProduct product,
                              Placeholder placeholder,
                              LCSSeasonProductLink link,
                              String productMasterId)
    throws WTException
     {

        // Replaces any held document, so attribute elements built during this call belong to this
        // new document.
        DocumentBuilder builder = noDTDBuilder();
        xmlDoc = builder.newDocument();
        Element root;

        root = xmlDoc.createElement(FLEX_TYPED);
        xmlDoc.appendChild(root);

        addTextNode(root, TAG_MASTER_ID, productMasterId);

        if (link != null)
        {
           // The season master id is the numeric id of the link's role B object. It is written
           // only when a link is given.
           ObjectIdentifier objId = link.getRoleBObjectId();
           long seasonMasterID = objId.getId();
           addTextNode(root, TAG_SEASON_MASTER_ID, String.valueOf(seasonMasterID));
        }

        FlexType flexType = product.getFlexType();
        addTextNode(root, FLEX_TYPE_OID, FormatHelper.getNumericObjectIdFromObject(flexType));
        // This uses the display form of the type name, while the RevisionControlled overload
        // writes getFullName.
        addTextNode(root, FLEX_TYPE_NAME, flexType.getFullNameDisplay(true));

        // The placeholder id element appears only when a placeholder is given, and that same
        // placeholder decides both the placeholder-scoped values and the usereditable marks.
        if (placeholder != null)
            addTextNode(root, "flexPlaceholderID", FormatHelper.getNumericObjectIdFromObject(placeholder));

        /***************************************
         * for each attribute in the flextype write an attribute element
         * into the flexAttributes element.
         */
        Node node1 = xmlDoc.createElement(FLEX_ATTRIBUTES);
        root.appendChild(node1);
        buildFlexAttributes2(flexType, product, placeholder, link, node1);

        return new XMLWriter().createXMLString(xmlDoc);
     }


    /**
     * Depends on xmlDoc existing. It appends an element named by tag whose only child is a text
     * node, and setNodeValue makes that node's content the given value.
     */
    void addTextNode(Element root,
                             String tag,
                             String value) {
        Node node = xmlDoc.createElement(tag);
        Node text = xmlDoc.createTextNode(tag);
        text.setNodeValue(value);
        node.appendChild(text);
        root.appendChild(node);
    }

    /**
     * This method is used for testing and debugging
     * @param argv
     */
    @SuppressWarnings("null")
	public static void main(String[] argv)
    {
        try
        {
            // Test entry point: prints the French type definition for one fixed type id and then
            // exits the JVM.
            XMLHelper wcx = null;
            wcx = new XMLHelper();
            String s = ""; //$NON-NLS-1$
            s = wcx.generateXMLForTypeDefinition("OR:com.calrinor.wc.flextype.FlexType:2937", Locale.FRENCH); //$NON-NLS-1$
            System.out.println(s);
            System.exit(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void setUseHiddenAttr(boolean use) {
        // Read by generateXml only when building a type definition.
        useHiddenAttr = use;
    }

    public boolean getUseHiddenAttr() {
        return useHiddenAttr;
    }

    public void setSkipImagePages(boolean skip) {
        skipImagePages = skip;
    }


    public boolean getSkipImagePages() {
        return skipImagePages;
    }

    /**
     * Sets both the image-page and create-only flags in one call.
     */
    public void setBooleans(boolean skip, boolean create) {
        skipImagePages = skip;
        isCreateOnly = create;
    }

    public String generateErrorMessage(Throwable t) {
        final String ERROR = "error"; //$NON-NLS-1$
        final String MESSAGE = "message"; //$NON-NLS-1$
        final String STACK_TRACE = "stacktrace"; //$NON-NLS-1$
        try {
            DocumentBuilder builder = noDTDBuilder();
            // Replaces any held document. If a later step fails, whatever the document holds at
            // that point is still serialized and returned.
            xmlDoc = builder.newDocument();
            Element root = xmlDoc.createElement(ERROR);
            xmlDoc.appendChild(root);
            addTextNode(root, MESSAGE, t.getLocalizedMessage());
            // The stack trace is printed into a byte buffer, flushed so every byte is there, then
            // decoded into a String for the stacktrace element.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(output);
            t.printStackTrace(writer);
            writer.flush();
            byte[] byteArray = output.toByteArray();
            String stackTrace = new String(byteArray, XMPParser.DEFAULT_ENCODING);
            addTextNode(root, STACK_TRACE, stackTrace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new XMLWriter().createXMLString(xmlDoc);
    }


    public String generateXMLFromProperty(String name) {
        String xml = null;
        try {

            // The property name becomes an element name, so it must be a valid XML name. Otherwise
            // createElement throws a DOMException and the method returns an empty string.
            String value = LCSProperties.get(name);
            DocumentBuilder builder = noDTDBuilder();
            xmlDoc = builder.newDocument();
            this.rootObject = xmlDoc.createElement("System-Property"); //$NON-NLS-1$
            rootObject.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$
            xmlDoc.appendChild(this.rootObject);
            addTextNode(rootObject, name, value);
            XMLWriter writer = new XMLWriter();
            xml = writer.createXMLString(xmlDoc);
        } catch (Exception e) {
            e.printStackTrace();
            xml = ""; //$NON-NLS-1$
        }
        return xml;
    }

    public void setCreate(boolean isCreate) {
        // Sets only the create-only flag, leaving skipImagePages unchanged, unlike setBooleans.
        this.isCreateOnly = isCreate;
    }


    public void setSearch(boolean isSearch) {
       // Forwarded only to the type definition writer.
       this.isSearch = isSearch;
    }




}
