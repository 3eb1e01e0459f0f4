package com.calrinor.wc.util;

import com.calrinor.wc.client.web.TableColumn;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.placeholder.Placeholder;

import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * Writes objects, table rows and type definitions as XML elements into a DOM document and
 * serializes it; {@link XMLHelper} drives it.
 * <ul>
 * <li>An object: <code>&lt;object versionID objClass flexTypePath&gt;</code> holding one
 * <code>&lt;flexAttribute key type display&gt;&lt;value&gt;..&lt;/value&gt;&lt;/flexAttribute&gt;</code>
 * per enabled attribute (the form the forms XML reader reads back).</li>
 * <li>A table row: <code>&lt;row&gt;&lt;value name&gt;..&lt;/value&gt;..&lt;/row&gt;</code>.</li>
 * <li>A type: <code>&lt;flextype&gt;</code> with its <code>&lt;attribute&gt;</code> definitions.</li>
 * </ul>
 */
public class XMLWriter
{
    /**
     * The attributes every revision controlled object carries, as
     * "element tag|attribute key|default label|type".
     */
    private static final Object[] WC_ATTRS = {
        "state|statestate|State|string", //$NON-NLS-1$
        "createStamp|CREATESTAMPA2|Created On|date", //$NON-NLS-1$
        "creator|iterationInfo.creator|Created By|string", //$NON-NLS-1$
        "modifier|iterationInfo.modifier|Modified By|string", //$NON-NLS-1$
        "modifyStamp|MODIFYSTAMPA2|Last Updated|date", //$NON-NLS-1$
        "branchId|iterationInfo.branchId|Branch|string", //$NON-NLS-1$
        "checkoutState|statecheckoutinfo|Check Out Status|string", //$NON-NLS-1$
        "version|versionInfo.identifier.versionId|Version|string" //$NON-NLS-1$
    };

    /**
     * Keys of the attributes that hold an object's name; they are written even when hidden.
     */
    static final Collection<?> NAME_ATTRIBUTES = FormatHelper.commaSeparatedListToList(
        LCSProperties.get("com.calrinor.wc.util.XMLWriter.nameAttributes", "name,ptcdocumentName")); //$NON-NLS-1$ //$NON-NLS-2$

    public boolean adobeFormXML = false;
    public boolean cognosXML = false;

    private Document xmlDoc = null;
    private boolean includeHidden = false;
    private String scope = null;
    private Placeholder placeholder = null;

    private String colorDimId = null;
    private String sourceDimId = null;
    private String size1 = null;
    private String size2 = null;
    private String timestamp = null;

    public XMLWriter()
    {
    }

    public XMLWriter(boolean includeHidden)
    {
        this.includeHidden = includeHidden;
    }

    public XMLWriter(Document doc)
    {
        xmlDoc = doc;
    }

    public void setBOMDimension(String aColorDim, String aSourceDim, String aSize1, String aSize2, String aTimestamp)
    {
        colorDimId = aColorDim;
        sourceDimId = aSourceDim;
        size1 = aSize1;
        size2 = aSize2;
        timestamp = aTimestamp;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    public void setPlaceholder(Placeholder placeholder)
    {
        this.placeholder = placeholder;
    }

    public Document getXMLDoc()
    {
        return xmlDoc;
    }

    /**
     * The document this writer wrote into, serialized.
     */
    public String getXMLString()
    {
        return createXMLString(xmlDoc);
    }

    /**
     * Serializes a document, indented, in the configured encoding; "" when it fails.
     */
    public String createXMLString(Document doc)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            transformer.setOutputProperty(OutputKeys.ENCODING, XMLHelper.DEFAULT_ENCODING);
            StringWriter sw = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Appends an object to the parent: its id (the version id of an iteration, so that it names the
     * latest iteration), class, type path and flex attribute values. With expandReferences, an
     * attribute referring to another flex typed object holds that object's element too.
     */
    public void toXml(WTObject obj, boolean expandReferences, Document doc, Element parent) throws WTException
    {
        xmlDoc = doc;
        parent.appendChild(objectElement(obj, expandReferences));
    }

    private Element objectElement(WTObject obj, boolean expandReferences) throws WTException
    {
        Element object = xmlDoc.createElement("object"); //$NON-NLS-1$
        object.setAttribute("versionID", obj instanceof RevisionControlled ? FormatHelper.getVersionId((RevisionControlled) obj) : FormatHelper.getObjectId(obj)); //$NON-NLS-1$
        object.setAttribute("objClass", obj.getClass().getName()); //$NON-NLS-1$
        if (bomDimensionsSet())
        {
            object.setAttribute("colorDimId", colorDimId); //$NON-NLS-1$
            object.setAttribute("sourceDimId", sourceDimId); //$NON-NLS-1$
            object.setAttribute("size1", size1); //$NON-NLS-1$
            object.setAttribute("size2", size2); //$NON-NLS-1$
            object.setAttribute("timestamp", timestamp); //$NON-NLS-1$
        }
        if (!(obj instanceof FlexTyped))
        {
            return object;
        }
        FlexTyped typed = (FlexTyped) obj;
        FlexType type = typed.getFlexType();
        object.setAttribute("flexTypePath", type.getFullName(true)); //$NON-NLS-1$
        for (FlexTypeAttribute att : scope == null ? type.getAllAttributesUsedBy(typed) : type.getAllAttributes(scope, null))
        {
            if ((att.isAttHidden() && !includeHidden || !att.isAttEnabled()) && !isNameAttr(att))
            {
                continue;
            }
            Element flexAttribute = xmlDoc.createElement("flexAttribute"); //$NON-NLS-1$
            flexAttribute.setAttribute("key", att.getAttKey()); //$NON-NLS-1$
            flexAttribute.setAttribute("type", att.getAttVariableType()); //$NON-NLS-1$
            if (!adobeFormXML)
            {
                flexAttribute.setAttribute("display", att.getAttDisplay()); //$NON-NLS-1$
            }
            Element value = xmlDoc.createElement("value"); //$NON-NLS-1$
            value.setTextContent(att.getStringValue(typed));
            flexAttribute.appendChild(value);
            Object ref = att.getValue(typed);
            if (expandReferences && ref instanceof WTObject && ref instanceof FlexTyped)
            {
                flexAttribute.appendChild(objectElement((WTObject) ref, false));
            }
            object.appendChild(flexAttribute);
        }
        return object;
    }

    /**
     * The attributes of the type at the writer's scope; all of them when no scope is set.
     */
    private Collection<FlexTypeAttribute> attributes(FlexType type)
    {
        return scope == null ? type.getAllAttributes() : type.getAllAttributes(scope, null);
    }

    private boolean bomDimensionsSet()
    {
        return colorDimId != null || sourceDimId != null || size1 != null || size2 != null || timestamp != null;
    }

    /**
     * Appends the column metadata of a dataset: one <code>&lt;item name type label&gt;</code> per
     * displayed column (hidden ones too with includeHidden); this writer's rows then hold the same
     * columns.
     */
    public void columnMetaDataXML(Collection<TableColumn> columns, Document doc, Element metaData, boolean includeHidden)
    {
        xmlDoc = doc;
        this.includeHidden = includeHidden;
        for (TableColumn column : columns)
        {
            if (!column.isDisplayed() && !includeHidden)
            {
                continue;
            }
            Element item = xmlDoc.createElement("item"); //$NON-NLS-1$
            item.setAttribute("name", column.getTableIndex()); //$NON-NLS-1$
            item.setAttribute("type", "xs:string"); //$NON-NLS-1$ //$NON-NLS-2$
            item.setAttribute("label", column.getHeaderLabel()); //$NON-NLS-1$
            metaData.appendChild(item);
        }
    }

    /**
     * Appends one dataset row: a <code>&lt;value&gt;</code> per column, in column order, the
     * columns left out as in {@link #columnMetaDataXML}.
     */
    public void toXml(FlexObject row, boolean expandReferences, Document doc, Element data, Collection<TableColumn> columns)
    {
        xmlDoc = doc;
        Element rowElement = xmlDoc.createElement("row"); //$NON-NLS-1$
        for (TableColumn column : columns)
        {
            if (!column.isDisplayed() && !includeHidden)
            {
                continue;
            }
            Element value = xmlDoc.createElement("value"); //$NON-NLS-1$
            String text = row.getData(column.getTableIndex());
            value.setTextContent(text == null ? "" : text); //$NON-NLS-1$
            rowElement.appendChild(value);
        }
        data.appendChild(rowElement);
    }

    /**
     * Appends a search result row: <code>&lt;row&gt;</code> with a <code>&lt;value name&gt;</code>
     * for every column of the row, by name.
     */
    public void flexObjectToXml(FlexObject row, Element data, Document doc)
    {
        xmlDoc = doc;
        Element rowElement = xmlDoc.createElement("row"); //$NON-NLS-1$
        for (Object key : new TreeSet<Object>(row.keySet()))
        {
            rowElement.appendChild(valueElement((String) key, row.getData((String) key)));
        }
        data.appendChild(rowElement);
    }

    /**
     * Appends a search result row holding only the given columns.
     */
    public void flexObjectToXml(FlexObject row, Element data, Document doc, Collection<TableColumn> columns)
    {
        xmlDoc = doc;
        Element rowElement = xmlDoc.createElement("row"); //$NON-NLS-1$
        for (TableColumn column : columns)
        {
            rowElement.appendChild(valueElement(column.getTableIndex(), row.getData(column.getTableIndex())));
        }
        data.appendChild(rowElement);
    }

    private Element valueElement(String name, String text)
    {
        Element value = xmlDoc.createElement("value"); //$NON-NLS-1$
        value.setAttribute("name", name); //$NON-NLS-1$
        value.setTextContent(text == null ? "" : text); //$NON-NLS-1$
        return value;
    }

    /**
     * Appends the definition of the type of the given path: <code>&lt;flextype id name&gt;</code>
     * with one <code>&lt;attribute&gt;</code> per attribute of the writer's scope (hidden ones with
     * useHiddenAttr; object reference lists only with includeObjectRefList; only searchable ones for
     * a search; for create only, those settable), each choice attribute with its
     * <code>&lt;listValue key display&gt;</code> entries in the locale.
     */
    public void getXmlFlexTypeDefinition(String type, Locale locale, Document doc, Element root, boolean useHiddenAttr,
                                         boolean isCreateOnly, boolean includeObjectRefList, boolean isSearch) throws WTException
    {
        xmlDoc = doc;
        FlexType flexType = FlexTypeCache.getFlexTypeFromPath(type);
        Element typeElement = typeElement(flexType, locale);
        for (FlexTypeAttribute att : attributes(flexType))
        {
            if ((att.isAttHidden() && !useHiddenAttr) || !att.isAttEnabled()
                || ("object_ref_list".equals(att.getAttVariableType()) && !includeObjectRefList) //$NON-NLS-1$
                || (isSearch && !att.isAttSearchable()) || (isCreateOnly && !att.isAttSettable()))
            {
                continue;
            }
            Element attribute = xmlDoc.createElement("attribute"); //$NON-NLS-1$
            attribute.setAttribute("attdisplay", att.getAttDisplay()); //$NON-NLS-1$
            attribute.setAttribute("attvariabletype", att.getAttVariableType()); //$NON-NLS-1$
            attribute.setAttribute("attGroup", att.getAttGroup() == null ? "" : att.getAttGroup()); //$NON-NLS-1$ //$NON-NLS-2$
            attribute.setAttribute("required", String.valueOf(att.isAttRequired())); //$NON-NLS-1$
            attribute.setAttribute("usereditable", String.valueOf(att.isAttUpdateable() && !isMappedFromPlaceholder(flexType, att))); //$NON-NLS-1$
            addOrderInfo(attribute, att, att.getAttObjectLevel());
            if (att.getAttValueList() != null)
            {
                for (Object key : att.getAttValueList().getSelectableKeys(locale, true))
                {
                    Element listValue = xmlDoc.createElement("listValue"); //$NON-NLS-1$
                    listValue.setAttribute("key", (String) key); //$NON-NLS-1$
                    listValue.setAttribute("display", att.getAttValueList().getValue((String) key, locale)); //$NON-NLS-1$
                    attribute.appendChild(listValue);
                }
            }
            typeElement.appendChild(attribute);
        }
        root.appendChild(typeElement);
    }

    private boolean isMappedFromPlaceholder(FlexType flexType, FlexTypeAttribute att) throws WTException
    {
        return placeholder != null && FlexTypeCache.isMappedToAttribute(flexType, att);
    }

    /**
     * Appends the type tree below the type of the given path, each type a
     * <code>&lt;flextype id name&gt;</code> holding its children (for create only, the creatable
     * ones; image page types left out with skipImagePages).
     */
    public void getXmlFlexTypeList(String type, Locale locale, Document doc, Element root, boolean skipImagePages, boolean isCreateOnly) throws WTException
    {
        xmlDoc = doc;
        root.appendChild(typeTree(FlexTypeCache.getFlexTypeFromPath(type), locale, skipImagePages, isCreateOnly));
    }

    private Element typeTree(FlexType type, Locale locale, boolean skipImagePages, boolean isCreateOnly) throws WTException
    {
        Element typeElement = typeElement(type, locale);
        for (FlexType child : type.getChildren())
        {
            if ((skipImagePages && child.getFullName(true).startsWith("Document\\Images Page")) //$NON-NLS-1$
                || (isCreateOnly && !type.getAllCreatableChildren().contains(child)))
            {
                continue;
            }
            typeElement.appendChild(typeTree(child, locale, skipImagePages, isCreateOnly));
        }
        return typeElement;
    }

    private Element typeElement(FlexType type, Locale locale)
    {
        Element typeElement = xmlDoc.createElement("flextype"); //$NON-NLS-1$
        typeElement.setAttribute("id", FormatHelper.getObjectId(type)); //$NON-NLS-1$
        typeElement.setAttribute("name", type.getFullName(true)); //$NON-NLS-1$
        typeElement.setAttribute("display", type.toString(locale)); //$NON-NLS-1$
        return typeElement;
    }

    /**
     * An <code>&lt;attribute attkey format attValue&gt;</code> element for a flag.
     */
    public Element createAttributeItem(String name, boolean value, String format)
    {
        Element attribute = xmlDoc.createElement("attribute"); //$NON-NLS-1$
        attribute.setAttribute("attkey", name); //$NON-NLS-1$
        attribute.setAttribute("format", format); //$NON-NLS-1$
        attribute.setAttribute("attValue", String.valueOf(value)); //$NON-NLS-1$
        return attribute;
    }

    /**
     * Adds the attribute's key and its layout position at its object level (attkey, attrow,
     * attcolumn), by which a reader puts the attribute in its place.
     */
    public static void addOrderInfo(Element element, FlexTypeAttribute att, String attLevel)
    {
        element.setAttribute("attkey", att.getAttKey()); //$NON-NLS-1$
        element.setAttribute("attrow", String.valueOf(att.getAttLayoutRow(att.getAttScope(), attLevel))); //$NON-NLS-1$
        element.setAttribute("attcolumn", String.valueOf(att.getAttLayoutColumn(att.getAttScope(), attLevel))); //$NON-NLS-1$
    }

    public static Object[] getWCAttrs()
    {
        return WC_ATTRS.clone();
    }

    /**
     * Labels replacing the default labels of {@link #getWCAttrs()}, keyed by attribute key, set by
     * the properties <code>com.calrinor.wc.util.XMLWriter.wcAttributeLabel.&lt;key&gt;</code>.
     */
    public HashMap<String, String> getWCAttributeLabels()
    {
        HashMap<String, String> labels = new HashMap<String, String>();
        for (Object att : WC_ATTRS)
        {
            StringTokenizer st = new StringTokenizer((String) att, "|"); //$NON-NLS-1$
            st.nextToken();
            String key = st.nextToken();
            String label = LCSProperties.get("com.calrinor.wc.util.XMLWriter.wcAttributeLabel." + key); //$NON-NLS-1$
            if (FormatHelper.hasContent(label))
            {
                labels.put(key, label);
            }
        }
        return labels;
    }

    public static boolean isNameAttr(FlexTypeAttribute att)
    {
        return NAME_ATTRIBUTES.contains(att.getAttKey());
    }
}
