package com.lorvitec.object.factory;

import com.lorvitec.object.IeAssociationIdentifier;
import com.lorvitec.object.IeAtt;
import com.lorvitec.object.IeDatum;
import com.lorvitec.object.IeInstanceIdentifier;
import com.lorvitec.object.IeNode;
import com.lorvitec.object.IeTypeIdentifier;
import com.lorvitec.object.IeTypeInstanceIdentifier;
import com.lorvitec.object.XML;
import com.lorvitec.object.util.Structure;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.ComparisonImpossibleException;
import com.lorlevik.core.meta.common.Definition;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.AttributeContainerSet;
import com.lorlevik.core.meta.container.common.AttributeTypeSummary;
import com.lorlevik.core.meta.container.common.ConstraintContainer;
import com.lorlevik.core.meta.container.common.ConstraintException;
import com.lorlevik.core.meta.container.common.ContentChangedListener;
import com.lorlevik.core.meta.container.common.DescriptorContainer;
import com.lorlevik.core.meta.container.common.IllegalContentException;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
Implementation of the TypeInstance interface from the MetaModel.
*/
public class Element implements TypeInstance, Cloneable, Serializable
{
   public static final String IDENTIFIER_KEY             = "com.lorvitec.element.id";
   public static final String PERSISTENCE_ID_KEY         = "com.lorvitec.element.persistence.id";

       private ElementIdentifier identifier = null;

   // This is the AttributeContainer - the data.

   private IeNode             myNode            = null;

   public static final String SELF_ASSOCIATION_ROLE      = "this";

   /** Constructor.
   */
   public Element()
   {
      this(newStructure());
   }

   public Element(String name, Att att)
   {
      this(newStructure(name, att));
   }

   public Element(String name)
   {
      this(newStructure(name));
   }

   public Element(IeNode structure)
   {
      setNode(structure);
   }

   /** Uses an object implementing the AttributeContainer interface as the
    * backing to the Element.  If the AttributeContainer is a IeNode then that
    * is the backing.  Otherwise, it is converted to a IeNode.
    */
   public Element(AttributeContainer ac)
   {
      // An IeNode is used as the backing directly, so changes through this element and through ac
      // are the same changes; other containers are converted.
      if( ac instanceof IeNode )
         setNode((IeNode)ac);
      else
         setNode(new IeNode(ac));
   }

   public Element(TypeInstance instance, IeNode.AttributeContainerTranslator translator)
      throws Exception
   {
      // The node must be set first because setIdentifier and setPersistenceIdentifier write into
      // its meta. The instance's identifier must be a TypeInstanceIdentifier.
      setNode(new IeNode(instance, translator));
      setIdentifier((TypeInstanceIdentifier)instance.getIdentifier());
      setPersistenceIdentifier(instance.getPersistenceIdentifier());
   }

   public Element(TypeInstance instance)
   {
      // The node must be set first because setIdentifier and setPersistenceIdentifier write into
      // its meta.
      setNode(new IeNode(instance));
      setIdentifier((TypeInstanceIdentifier)instance.getIdentifier());
      setPersistenceIdentifier(instance.getPersistenceIdentifier());
   }

   public Element(TypeInstanceIdentifier identifier)
   {
      // this() creates the node that setIdentifier writes into; identifier must be non-null.
      this();
      setIdentifier(identifier);
   }

   public void setIdentifier(String type, String ufid)
   {
   setIdentifier(
       new IeTypeInstanceIdentifier(
       new IeTypeIdentifier(type),
       new IeInstanceIdentifier(ufid)));
   }
   /** Returns a Map version of this instance.  Attribute names become the keys
    * of the map and the values are of type List.  This method is guaranteed to
    * not return null.
    * @return A map version of this instance.
    */
   public Map<String, List> getMap()
   {
      // Attributes sharing a name overwrite each other here and the last one in node order wins,
      // unlike getValues which joins them.
      Map<String, List> returnValue = new HashMap<String, List>();

      Enumeration enm = getAtts();
      while( enm.hasMoreElements() )
      {
         Att eachAtt = (Att)enm.nextElement();
         List<Object> list = new ArrayList<Object>(eachAtt.getValueCount());
         Enumeration values = eachAtt.getValues();
         while( values.hasMoreElements() )
            list.add(values.nextElement());
         returnValue.put(eachAtt.getName(), list);
      }

      return(returnValue);
   }

/*******************************************************************************
**   IDENTIFIER METHODS
*******************************************************************************/

   public void setIdentifier(TypeInstanceIdentifier u2oIdentifier)
   {
      myNode.setMetaValue(IDENTIFIER_KEY, u2oIdentifier);
      identifier = u2oIdentifier;
      TypeIdentifier tif = (TypeIdentifier)u2oIdentifier.getDefinitionIdentifier();
      myNode.setFti(tif.getTypename());
      InstanceIdentifier ufid = u2oIdentifier.getInstanceIdentifier();
      // Only an IeInstanceIdentifier carries a ufid directly; for other kinds the persistence
      // identifier stands in, and when that is null the existing ufid is left unchanged.
      if( ufid instanceof IeInstanceIdentifier )
         myNode.setUfid(((IeInstanceIdentifier)ufid).getId());
      else
      {
         String persistenceIdentifier = u2oIdentifier.getPersistenceIdentifier();
         if( persistenceIdentifier != null )
       myNode.setUfid(persistenceIdentifier);
      }
   }

/*******************************************************************************
**   STRUCTURE METHODS
*******************************************************************************/

   /** Get the ufid directly */
   public String getUfid()
   {
      if( myNode==null ) return(null);
      return(myNode.getUfid());
   }

   /**
    * The cached identifier is not rebuilt here; once getIdentifier has cached one, changing ufid
    * or fti no longer changes equals or hashCode.
    */
   public void setUfid(String u)
   {
      if( myNode==null ) return;
      myNode.setUfid(u);
   }

   /** Get the fti directly */
   public String getFti()
   {
      if( myNode==null ) return(null);
      return(myNode.getFti());
   }

   public void setFti(String u)
   {
      if( myNode==null ) return;
      myNode.setFti(u);
   }

   public void toXML(PrintWriter s)
   {
      toXML(s, false);
   }

   public void toXML(PrintWriter s, boolean showMeta)
   {
      boolean useEsi = false;
      boolean validClassTag = false;

      String xmlClass = getClassName();
      // The "com.lorvitec.xml.esi" meta is preferred; "com.lorvitec.xml.class" is read only
      // when esi is null or empty, and either one overrides the Class meta.
      String esi = (String)getMeta("com.lorvitec.xml.esi");
      if( (esi==null) || ("".equals(esi)) )
    esi = (String)getMeta("com.lorvitec.xml.class");

      if( (esi!=null) && (!esi.equals(""))
      )
      {
    useEsi = true;
    xmlClass = esi;
      }

      // A meta-supplied name becomes the tag itself only if XML.validTag accepts it; otherwise,
      // and always for the plain Class meta, it goes into the CLASS attribute of wc:INSTANCE.
      if( xmlClass!=null )
      {
    validClassTag = XML.validTag(xmlClass);
         if( (useEsi)
             && (validClassTag)
         )
    s.println("<"+xmlClass+">");
         else
    s.println("<wc:INSTANCE CLASS=\""+xmlClass+"\">");
      }
      else
    s.println("  <wc:INSTANCE>");

      byte[] content;
      // A stream replaces the attributes in the output: when content is present no attribute is
      // written. LENGTH is the byte count, not the length of the hex text.
      if( (content = getStream()) != null )
      {
         s.println("    <wc:MIMETYPE VALUE=\""+getMimeType()+"\"/>");
         s.println("    <wc:DATA LENGTH=\""+content.length+"\" ");
         s.print("VALUE=\"");
         s.print(XML.byteToHex(content));
         s.println("\"/>");
      }
      else
      {
         Enumeration enm = getAtts();
         while( enm.hasMoreElements() )
         {
            Att att = (Att)enm.nextElement();

            att.toXML(s, showMeta);
         }
      }
      if( showMeta )
         XML.toXMLMetas(myNode, 2, s);

      // The closing tag is chosen by the same two flags as the opening one so the output stays
      // balanced.
      if( (useEsi)
    && (validClassTag)
      )
    s.println("</"+xmlClass+">");
      else
                  s.println("  </wc:INSTANCE>");
      // Flushed here so the writer holds the complete instance without the caller flushing.
      s.flush();
   }

    public void printTree()
    {
      Structure.printTree(getNode());
    }

   public Object clone()
   {
      // The cached identifier field is not copied; the clone rebuilds it from the cloned node's
      // meta on first use.
      return(new Element((IeNode)myNode.clone()));
   }

   public Element deepClone()
   {
      Element copy = (Element)clone();
      if( copy != null )
              copy.setNode((IeNode)myNode.deepClone());
      return(copy);
   }

   /** Returns the name of the element
   */
   public String getName()
   {
      return(myNode.getName());
   }

   /** Sets the name of the instance.
   */
   public void setName(String name)
   {
      myNode.setName(name);
   }

   /**
    * Returns the class of the element, null if it doesn't have one.
    *
    * @return The Class value as a String.
    */
   public String getClassName()
   {
      Object o = myNode.getMetaValue("Class");
      if( o != null )
      {
         return o.toString();
      }
      else
    return(null);
   }

   /**
    * Sets the class of the element.
    *
    * @param cls The new Class value as a String.
    */
   public void setClassName(String cls)
   {
      myNode.setMetaValue("Class", cls);
   }

   /**
   **   A stream is not an attribute. All attributes on an instance must
   **   be of persistable type. A stream is a collection of data that is
   **   not necessarily persistable.
   **/

   public void setStream(byte[] content)
   {
      myNode.setMetaValue("STREAM", content);
   }

   public void setStream(String content)
   {
      // getBytes() encodes with the platform default charset.
      setStream(content.getBytes());
   }

   public void setStream(File f)
      throws IOException
   {
      ByteArrayOutputStream os = new ByteArrayOutputStream();

      // Reads in 1024-byte chunks; the whole file is held in memory as one array.
      byte[] buffer = new byte[1024];
      int len;
      InputStream is = new FileInputStream(f);

      try
      {
         while( (len=is.read(buffer)) != -1 )
    os.write(buffer, 0, len);
      }
      finally
      {
         is.close();
      }
      setStream(os.toByteArray());
      os.close();
   }

   public byte[] getStream()
   {
        // The STREAM meta must be a byte array or absent, or the cast throws.
        return (byte[])myNode.getMetaValue("STREAM");
   }

   public void setErrorStream(byte[] content)
   {
      myNode.setMetaValue("ERROR_STREAM", content);
   }

   public byte[] getErrorStream()
   {
      return (byte[])myNode.getMetaValue("ERROR_STREAM");
   }

   /**
   **   Set the stream mimetype. This metadata attribute is valid only
   **   if the element has a stream (of course). It should be one of the
   **   standard mime types (but we don't enforce that).
   **/

   public void setMimeType(String mime)
   {
      myNode.setMetaValue("MIMETYPE", mime);
   }

   public String getMimeType()
   {
        return (String)myNode.getMetaValue("MIMETYPE");
   }

/*******************************************************************************
**   ATTRIBUTE MANIPULATION METHODS
*******************************************************************************/

   /** Returns an Enumeration of the attributes in this instance.
   */
   public Enumeration getAtts()
   {
      Vector atts = new Vector();
      Enumeration enm = myNode.getAtts();
      while( enm.hasMoreElements() )
      {
         IeAtt eachAtt = (IeAtt)enm.nextElement();
         atts.addElement(new Att(eachAtt));
      }
      return(atts.elements());
   }

   /** Gets an instance attribute with the given name. The name is case-insensitive.
   */
   public com.lorvitec.object.factory.Att getAtt(String attribute)
   {
      return(getAtt(attribute, true));
   }

   /** Gets an instance attribute with the given name and matching case sensitivity.
   */
   public Att getAtt(String attribute, boolean ignoreCase)
   {
      IeAtt returnValue = myNode.getAtt(attribute, ignoreCase);
      if( returnValue != null )
        return(new Att(returnValue));
      else
        return(null);
   }

   /** Get an attribute via its full identifier.  This will work for any mechanical
    * attribute.
    * @param id The attribute type identifier.
    * @return An Att object.
    */
   public Att getAtt(AttributeTypeIdentifier id)
   {
      IeAtt att = myNode.getAtt(id);
      if( att != null )
       return(new Att(att));
      else
       return(null);
   }

   public Att getAttByMeta(String key, Object value)
   {
      IeAtt returnValue = myNode.getAttByMeta(key, value);
      if( returnValue != null )
        return(new Att(returnValue));
      else
        return(null);
   }

   /**
   **   Convenience method. Equivalent to getValue(name,true); returns the
   **   first value of the given attribute.
   **/

   public Object getValue(String name)
   {
      return(getValue(name,true));
   }

   public Object getValue(String name, boolean ic)
   {
      Vector values = getValues(name, ic);
      // Returns null if no values.
      return((values.size() > 0) ? values.elementAt(0) : (Object)null);
   }

   /*
   **   Use this method for multi-valued attributes to get a particular
   **   value. Note that this method will return null if the value position
   **   is *beyond* the last value. If there are no values then it also
   **   returns null.
   */

   public Object getValueAt(String name, int pos)
   {
      return(getValueAt(name,true,pos));
   }

   public Object getValueAt(String name, boolean ic, int pos)
   {
      Vector values = getValues(name, ic);
      // A pos at or beyond the value count gives null; a negative pos throws from
      // Vector.elementAt.
      return((values.size() <= pos) ? (Object)null : values.elementAt(pos));
   }

   /**
   **   Returns the number of values of the given attribute.
   **/
   public int getValueCount(String name)
   {
      return(getValueCount(name,true));
   }

   public int getValueCount(String name, boolean ic)
   {
      Vector values = getValues(name, ic);
      return(values.size());
   }

   /** Returns the value of an attribute using the passed in attribute identifier.
   */
   public Object getValue(AttributeIdentifier id)
   {
      return myNode.getContent(id);
   }


    /**
     * Convenience method for getting ahold of all the values of the
     * attribute with the name passed in to it.  Same as getValues(name, true).
     * This method does an ignore case search on the name being passed in.
     * If case sensitivity is required, then use the <code>getValues(String name, boolean ignoreCase)</code>
     * method. <br>
     *
     * @param name The name of the attribute.
     * @return     A <code>Vector</code> of values.
     */
    public Vector getValuesIc(String name)
    {
      return(getValues(name, true));
    }

    /**
     * Convenience method for getting ahold of all the values of the
     * attribute with the name passed in to it.  Same as getValues(name, true).
     *
     * @param name The name of the attribute.
     * @return     A <code>Vector</code> of values.
     */
    public Vector getValues(String name)
    {
      return(getValues(name, true));
    }

    /**
     * Convenience method for getting ahold of all the values of the
     * attributes with the name passed in to it.
     *
     * @param name The name of the attribute.
     * @param ignoreCase Flag to determine if case is ignored during the search.
     * @return     A <code>Vector</code> of values.
     */
    public Vector getValues(String name, boolean ignoreCase)
    {
      Vector returnVector = new Vector();
      int count = 0;

      // A null name yields an empty Vector, never null.
      if( name == null )
      return(returnVector);

      // Values of every attribute with a matching name are joined in node order, so duplicate
      // names contribute together.
      Enumeration enm = myNode.getAtts();
      while( enm.hasMoreElements() )
      {
         IeAtt testAtt = (IeAtt)enm.nextElement();

         if( ignoreCase )
       {
             if( testAtt.getName().equalsIgnoreCase(name) )
             {
           Enumeration values = testAtt.getDatums();
             while( values.hasMoreElements() )
                  returnVector.addElement(((IeDatum)values.nextElement()).rawValueOf());
             }
       }
       else
       {
             if( testAtt.getName().equals(name) )
             {
           Enumeration values = testAtt.getDatums();
             while( values.hasMoreElements() )
                  returnVector.addElement(((IeDatum)values.nextElement()).rawValueOf());
             }
       }
      }
      return(returnVector);
    }

   /** Replaces all attributes of this instance with the given attribute.
    * @param att The attribute to set.
    */
   public void setAtt(Att att)
   {
      // Afterwards the node holds exactly this one attribute.
      myNode.removeAllAtts();
      myNode.addAtt(att.getAtt());
   }

   /** Add the att - if it already exists, adds the value to the existing att.
   */
   public void addAtt(Att att)
   {
      addAtt(att, true);
   }

    /**
     * Adds an attribute; if it is already present, its values are added
     * to the existing attribute.
     *
     * @param att       The attribute to add.
     * @param ignoreCase Ignore the case of the att when checking if it exists.
     */
    public void addAtt(Att att, boolean ignoreCase)
    {

    IeAtt a = null;

    // A type identifier takes precedence over the name, and ignoreCase is then unused. A match
    // gets the new datums appended; otherwise the attribute is added as a new one.
    if( att.getAttributeTypeIdentifier() != null )
       a = myNode.getAtt(att.getAttributeTypeIdentifier());
    else
       a = myNode.getAtt(att.getName(), ignoreCase);

        if( a != null )
        {
           Enumeration values = att.getAtt().getDatums();
           while( values.hasMoreElements() )
            a.addDatum((IeDatum)values.nextElement());
        }
        else
      myNode.addAtt(att.getAtt());
    }

   /** Removes the attribute passed in.
   */
   public void removeAtt(Att att)
   {
       myNode.removeAtt(att.getAtt());
   }

    public void removeAtt(String name)
    {
    myNode.removeAtt(name, true);
    }

    public void removeAtt(String name, boolean ic)
    {
    myNode.removeAtt(name, ic);
    }

   /** Removes all attributes from this instance.
   */
   public void removeAtts()
   {
        myNode.removeAllAtts();
   }

/*******************************************************************************
**  META DATA METHODS
*******************************************************************************/

   /** Returns true if the mech element has the key value pair associated with it.
   */
   public boolean containsMetaValue(String metaName, Object value)
   {
      return(myNode.containsMetaValue(metaName, value));
   }

   /** Returns an enumeration containing all of the metas associated with this
   * instance
   */
   public Enumeration getMetaNames()
   {
        return (myNode.getMetaNames());
   }

   /** Returns an enumeration containing all of the meta values associated with
   * the meta string
   */
   public Enumeration getMetaValues(String metaName)
   {
        return(myNode.getMetaValues(metaName));
   }

   /** Returns the value of the metaData string passed into this method.
   */
   public Object getMeta(String metaName)
   {
      // The meta value wins. Only when it is absent do these two keys, matched ignoring case, fall
      // back to fti and ufid, so asking for "com.lorvitec.object.id" returns the ufid even when
      // no such meta was set. metaName must be non-null on that path.
      Object returnValue = myNode.getMetaValue(metaName);
      if( returnValue == null)
      {
         if (metaName.equalsIgnoreCase("com.lorvitec.object.type"))
            returnValue = (Object) myNode.getFti();
         else if (metaName.equalsIgnoreCase("com.lorvitec.object.id"))
            returnValue = (Object) myNode.getUfid();
      }
        return returnValue;
   }

   /** Add metadata into this instance.
   */
   public void addMeta(String metaName, String metaValue)
   {
      myNode.addMeta(metaName, metaValue);
   }

   public void setMeta(String metaName, String metaValue)
   {
      myNode.setMeta(metaName, metaValue);
   }

   /** Add metadata into this instance.
   */
   public void addMeta(String metaName, Date metaValue)
   {
      myNode.addMeta(metaName, metaValue);
   }

   public void setMeta(String metaName, Date metaValue)
   {
      myNode.setMeta(metaName, metaValue);
   }

   /** Add metadata into this instance.
   */
   public void addMeta(String metaName, Number metaValue)
   {
        myNode.addMeta(metaName,metaValue);
      }

   public void setMeta(String metaName, Number metaValue)
   {
        myNode.setMeta(metaName,metaValue);
   }

   /** Add metadata into this instance.
   */
   public void addMeta(String metaName, byte[] metaValue)
   {
      myNode.addMeta(metaName, metaValue);
   }

   public void setMeta(String metaName, byte[] metaValue)
   {
      myNode.setMeta(metaName, metaValue);
   }

   public void removeMeta(String key)
   {
      myNode.removeMeta(key);
   }

   /**
   * Removes the specified metadata from the object.
   *
   * @param  key key of metadata to remove.
   * @param  value value of metadata to remove.
   */
   public void removeMetaValue(String key, Object value)
   {
      myNode.removeMetaValue(key, value);
   }

   /*************************************************************
    * STATIC METHODS                                             *
    **************************************************************/

   /** static method for generating a base node for the class.
   */
   protected static IeNode newStructure(String name, Att att)
   {
      IeNode node;

      // A null name gives an unnamed node and a null att a node with no attributes.
      if( name != null )
         node = new IeNode(name);
      else
         node = new IeNode();

      if( att != null )
    node.addAtt(att.getAtt());

      return(node);
   }

   /** static method for generating a base node for the class.
   */
   protected static IeNode newStructure(String name)
   {
      return(newStructure(name, (Att)null));
   }

   /** static method for generating a base node for the class.
   */
   protected static IeNode newStructure()
   {
      return(newStructure((String)null, (Att)null));
   }

   /**
    * Returns the internal data object.
    *
    * @return  node the data object.
    */
   public IeNode getNode(      )
   {
      return myNode;
   }

   /**
    * Sets the internal data object. Any previous data object will be discarded.
    *
    * @param  node the data object.
    */
   protected void setNode(      IeNode node)
   {
      myNode = node;
   }

   /************************************
    * TYPE INSTANCE METHODS
    ************************************/
   public AttributeContainer getAttributeContainer()
   {
      return(myNode);
   }


   public void setAttributeContainer(AttributeContainer ac)
   {
      if( ac instanceof IeNode )
        myNode = (IeNode)ac;
      else
        myNode = new IeNode(ac);
   }

   /**
    * Gets the persistence identifier.
    */
   public String getPersistenceIdentifier()
   {
      if( myNode == null )
       return(null);
      // Meta first; otherwise derived from the identifier and written to meta when non-null, so
      // the next call reads it directly. Null when there is no node.
      String id = (String)myNode.getMetaValue(PERSISTENCE_ID_KEY);
      if( id == null )
      {
         TypeInstanceIdentifier tii = (TypeInstanceIdentifier)getIdentifier();
         if( tii != null )
          {
              id = tii.getPersistenceIdentifier();
              if( id != null )
                 myNode.setMetaValue(PERSISTENCE_ID_KEY, id);
      }
      }
      return(id);
   }

    /**
     * Sets the persistence identifier
     */
    public void setPersistenceIdentifier(String id)
    {
      if( myNode != null )
       myNode.setMetaValue(PERSISTENCE_ID_KEY, id);
    }

    /**
     * Compare the freshness of two instances.
     * Returns 0 unless both this element and the given element have
     * identifiers to compare.
     * @param other the instance to compare against
     * @return the result of comparing the identifiers' freshness, or 0.
     */
    public int compareFreshness(com.lorlevik.core.meta.common.Element other) throws
       ComparisonImpossibleException
    {
      // Returns 0 when either side lacks an identifier or other is not an Element of this class;
      // other's identifier may still be null when passed on.
      ElementIdentifier myI = getIdentifier();
      if( (other != null) && (myI != null) && (other instanceof Element) )
      {
         ElementIdentifier oI = ((Element)other).getIdentifier();
         return(myI.compareFreshness(oI));
      }
      return(0);
    }

    /**
     * Determine if the instance is an instance of the indicated definition.
     *
     * @param  definition definition to check against
     * @return true if the instance is an instance of the definition, false if not.
     */
    public boolean isInstanceOf(Definition definition     )
    {
       ElementIdentifier myId = getIdentifier();
       if( myId == null )
          return(false);

       // Accepts descendant definitions, whereas isDefinitionEquivalent requires equal definition
       // identifiers.
       return(myId.getDefinitionIdentifier().isDescendedFrom(definition.getIdentifier()));
    }

    /**
     * Returns true if the given element has the same definition identifier
     * as this element.
     */
    public boolean isDefinitionEquivalent(com.lorlevik.core.meta.common.Element other)
    {
       ElementIdentifier myObjId = getIdentifier();
       if( (other == null) || (myObjId == null) || (other.getIdentifier() == null) )
          return(false);

       return(myObjId.getDefinitionIdentifier().equals(other.getIdentifier().getDefinitionIdentifier()));
    }

    /**
     * Compares this type instance to the passed object.  The result is <code>true</code> if and only if the argument is a <code>Element</code>
     * object and the ElementIdentifier associated with this element is the same as the ElementIdentifier in the other object.
     *
     * @param  other the object this <code>Element</code> is compared with.
     * @return <code>true</code> if the <code>ElementIdentifier</code> of the
     *         objects are equal; <code>false</code> otherwise.
     */
    public boolean equals(Object other)
    {
       // Identity comes from the identifier: an element without one is equal only to itself, as
       // its hashCode falls back to the identity hash.
       if( (other == null) || (!(other instanceof Element)) )
          return(false);

       ElementIdentifier myObjId = getIdentifier();
       if( myObjId != null )
         return myObjId.equals(((Element) other).getIdentifier());
           else
      return this == other;
    }

    /**
     * Returns a hashcode for the object.
     */
    public int hashCode()
    {
       ElementIdentifier id = getIdentifier();
       // Use identifier.hashCode.
       if( id != null )
       {
      return(id.hashCode());
       }
       else
          // Fall back to the identity hash code.
      return(super.hashCode());
    }

    public boolean isInitialized()
    {
       return(getIdentifier() != null);
    }

   /**
    * Lazily resolves and caches the identifier. The IDENTIFIER_KEY meta may hold a String form,
    * which is parsed once and written back as an object so later reads skip the parse; an object
    * found there is used as is. With no such meta, an identifier is built from ufid and fti, and
    * only when both are present; if either is missing nothing is cached and the next call tries
    * again. Because of these side effects, equals, hashCode and toString can change the node's
    * meta.
    */
   public ElementIdentifier getIdentifier()
   {
      if( identifier == null )
      {
         Object o = myNode.getMetaValue(IDENTIFIER_KEY);
         if( o != null )
         {
            if( o instanceof String )
            {
               identifier = new IeTypeInstanceIdentifier((String)o);
               myNode.setMetaValue(IDENTIFIER_KEY, identifier);
            }
            else
           identifier = (ElementIdentifier)o;
         }
         else
         {
            String ufid = getUfid();
            String fti = getFti();
            if( (ufid != null) && (fti != null) )
            {
               IeTypeIdentifier ieTypeId = new IeTypeIdentifier(fti);
               IeInstanceIdentifier ieInstanceId = new IeInstanceIdentifier(ufid);
               // Goes through the TypeInstanceIdentifier overload, so the built identifier is
               // cached, stored as meta, and fti and ufid are rewritten from it.
               setIdentifier(new IeTypeInstanceIdentifier(ieTypeId, ieInstanceId));
            }
      }
      }
      return(identifier);
   }

  /**
   * Sets this elements identifier.
   *
   * @param id the identifier.
   */
  public void setIdentifier(ElementIdentifier id)
  {
    // Unlike the TypeInstanceIdentifier overload, this leaves fti and ufid as they are, and with
    // no node the identifier is kept only in the cached field.
    identifier = id;
    if( myNode != null )
      myNode.setMetaValue(IDENTIFIER_KEY, identifier);
  }

  /**
   * Gets all the attribute types of this element.
   *
   * @return An <code>AttributeTypeIdentifer[]</code> with all this element's attribute identifiers.
   */
  public AttributeTypeIdentifier[] getAttributeTypeIdentifiers()
  {
    if( myNode != null )
       return(myNode.getAttributeTypeIdentifiers());
        return(new AttributeTypeIdentifier[0]);
      }

    /**
    **    Get all the attributes with the given name. There may be
    **    multiple such attributes given that the name uniquely
    **    identifies an attribute within a definition but not within
    **    and element._And_ that an element may have attributes whose
    **    names aren't resolvable
    **/

    public AttributeTypeIdentifier[] getAttributeTypeIdentifiers(String name)
    {
      if( myNode != null )
         return(myNode.getAttributeTypeIdentifiers(name));
        return(new AttributeTypeIdentifier[0]);
      }

    /**
     * Gets all the attribute identifiers of this element.
     *
     * @return An <code>AttributeIdentifer[]</code> with all this element's attribute identifiers.
     */
    public AttributeIdentifier[] getAttributeIdentifiers()
    {
      if( myNode != null )
       return(myNode.getAttributeIdentifiers());
        return(new AttributeIdentifier[0]);
      }

    /**
    **   Same as getAttributeIdentifiers(AttributeTypeIdentifier)
    **   but only those of a given name are returned.
    **/

    public AttributeIdentifier[] getAttributeIdentifiers(String name)
    {
      if( myNode != null )
         return(myNode.getAttributeIdentifiers(name));
        return(new AttributeIdentifier[0]);
      }

    /**
     * Returns all the attribute identifiers that correspond to content that is in the specified state.
     */
    public AttributeIdentifier[] getAttributeIdentifiers(State state     )
    {
      // Returns null, not an empty array, when there is no node, unlike most overloads here;
      // callers must handle both.
      if( myNode != null )
         return(myNode.getAttributeIdentifiers(state));
      return(null);
    }

    /**
     * Gets the attribute identifiers for an <code>AttributeTypeIdentifier</code>
     *
     * @param id The given AttributeTypeIdentifier
     * @return An array of AtributeIdentifiers for the given AttributeTypeIdentifier
     */
    public AttributeIdentifier[] getAttributeIdentifiers(AttributeTypeIdentifier id)
    {
    if( isSelfAssociation(id) )
      return(new AttributeIdentifier[]{new IeAssociationIdentifier((AssociationTypeIdentifier)id, null, (TypeInstanceIdentifier)getIdentifier())});

      if( myNode != null )
    return(myNode.getAttributeIdentifiers(id));
      else
        return(new AttributeIdentifier[0]);
    }

    /**
     * Returns all the attribute identifiers that correspond to content that is in the specified state.
     */
    public AttributeIdentifier[] getAttributeIdentifiers(AttributeTypeIdentifier tii, State state     )
    {
      // Null without a node, as in getAttributeIdentifiers(State).
      if( myNode != null )
         return(myNode.getAttributeIdentifiers(tii, state));
      return(null);
    }

    public AttributeIdentifier[] getAttributeIdentifiers(AssociationIdentifier id)
    {
      if( myNode != null )
         return(myNode.getAttributeIdentifiers(id));
      else
        return(new AttributeIdentifier[0]);
      }

    public AttributeIdentifier[] getAttributeIdentifiers(AssociationIdentifier id, State state)
    {
      if( myNode != null )
         return(myNode.getAttributeIdentifiers(id, state));
      else
        return(new AttributeIdentifier[0]);
      }

    public AttributeIdentifier[] getAttributeIdentifiers(AssociationIdentifier role, AttributeTypeIdentifier id, boolean includeDerived)
    {
      if( myNode != null )
         return(myNode.getAttributeIdentifiers(role, id, includeDerived));
      else
        return(new AttributeIdentifier[0]);
      }

    public AttributeIdentifier[] getAttributeIdentifiers(AssociationIdentifier role, AttributeTypeIdentifier id, boolean derived, State state)
    {
      if( myNode != null )
         return(myNode.getAttributeIdentifiers(role, id, derived, state));
      else
        return(new AttributeIdentifier[0]);
      }

    public AssociationIdentifier[] getAssociationIdentifiers(TypeInstanceIdentifier id)
    {
      if( myNode != null )
    return(myNode.getAssociationIdentifiers(id));
      else
        return(new AssociationIdentifier[0]);
    }

    public AssociationIdentifier[] getAssociationIdentifiers(TypeInstanceIdentifier id, State state)
    {
      if( myNode != null )
    return(myNode.getAssociationIdentifiers(id, state));
      else
        return(new AssociationIdentifier[0]);
    }

    public AssociationIdentifier[] getAssociationIdentifiers(TypeIdentifier tItId)
    {
      if( myNode != null )
    return(myNode.getAssociationIdentifiers(tItId));
      else
        return(new AssociationIdentifier[0]);
    }

    public AssociationIdentifier[] getAssociationIdentifiers(TypeIdentifier tItId, State state)
    {
      if( myNode != null )
    return(myNode.getAssociationIdentifiers(tItId, state));
      else
        return(new AssociationIdentifier[0]);
    }

    /**
     * Returns the content of the attribute, or null if there is none.
     * For the self association this element's identifier is returned.
     * @param aId an AttributeIdentifier
     * @return the content or null
     */

    public Object get(AttributeIdentifier aId)
    {
    if (isSelfAssociation((AttributeTypeIdentifier)aId.getDefinitionIdentifier()))
      return(getIdentifier());

      if( myNode != null )
    return(myNode.get(aId));
      else
        return(null);
    }

    public Object get(AttributeTypeIdentifier aId)
    {
    if (isSelfAssociation(aId))
      return(getIdentifier());

      if( myNode != null )
    return(myNode.get(aId));
      else
        return(null);
    }

    public Object getSingle(AttributeTypeIdentifier aId)
    {
    if (isSelfAssociation(aId))
      return(getIdentifier());

      if( myNode != null )
    return(myNode.getSingle(aId));
      else
        return(null);
    }

    /**
     * Accesses by instance
     * Follows depth rules
     * Single, but could be a reference
     */
    public Object getSingle(String id)
    {
      if( myNode != null )
    return(myNode.getSingle(id));
      else
        return(null);
    }

    public Object getInternal(AttributeIdentifier aId)
    {
      return(null);
    }

    /**
     * Sets the attribute. If the attribute already exists its contents are
     * discarded and it is populated with the new value.
     * @param aId an AttributeIdentifier
     * @throws IllegalContentException if the data object is not legal
     *  (e.g. an IValue)
     * @throws ConstraintException if the data object does not conform
     *  with constraints.
     */
    public AttributeIdentifier put(AttributeIdentifier aId, Object o)
    throws IllegalContentException, ConstraintException
    {
       // Writes to the self association are dropped, but aId is still returned as if stored.
       if (isSelfAssociation((AttributeTypeIdentifier)aId.getDefinitionIdentifier()))
       return(aId);

       // The node is created on demand, so writing to a purged element works again.
       if( myNode == null )
       myNode = newStructure((String)null, (Att)null);

    // A TypeInstance placed under an association is merged into this node as associated content
    // rather than stored as a single value.
    if( o instanceof TypeInstance && aId instanceof AssociationIdentifier )
    {
      merge((AttributeContainer)o, (AssociationIdentifier)aId);
      return(aId);
    }
    else
    {
      return(myNode.put(aId,o));
    }
    }

    public AttributeIdentifier put(AttributeIdentifier aId, Object o, ConstraintContainer constraints)
    throws IllegalContentException, ConstraintException
    {
      return(put(aId, o));
    }

    /**
     * Removes the attribute.
     * @throws ConstraintException if the data object is attached
     *  and has no current reference count.
     */
    public void remove(AttributeIdentifier id)
    throws ConstraintException
    {
    if (isSelfAssociation((AttributeTypeIdentifier)id.getDefinitionIdentifier()))
      return;

      if( myNode != null )
    myNode.remove(id);
    }

    public void remove(AttributeTypeIdentifier id)
    throws ConstraintException
    {
    if (isSelfAssociation(id))
      return;

      if( myNode != null )
    myNode.remove(id);
    }

    public void remove(AttributeIdentifier id, ConstraintContainer constraints)
    throws ConstraintException
    {
    }

    public void remove(AttributeTypeIdentifier id, ConstraintContainer constraints)
    throws ConstraintException
    {
    }


    /**
    * Describes the capabilities of an attribute. Returns null for the
    * self association or when there is no node.
    * @param id an AttributeTypeIdentifier (or subinterface)
    * @return a DefinitionDescriptor
    */
    public DefinitionDescriptor getDescriptor(DefinitionIdentifier id)
    {
      if( (id instanceof AttributeTypeIdentifier) && (isSelfAssociation((AttributeTypeIdentifier)id)) )
         return(null);

    if( myNode != null )
      return(myNode.getDescriptor(id));
      else
        return(null);
    }

    /**
    **   If we have such an attribute in the container then return
    **   a summary. Otherwise null.
    **/
    public AttributeTypeSummary getAttributeTypeSummary(AttributeTypeIdentifier tii)
    {
        // Null for a null tii, a missing node or the self association.
        if ((tii != null) && (myNode != null) && (!isSelfAssociation(tii)))
            return(myNode.getAttributeTypeSummary(tii));
        return(null);
    }

    public AttributeTypeSummary getAttributeTypeSummary(String name)
    {
        // The found name is resolved to a type identifier relative to this element's fti.
        IeAtt a = myNode.getAtt(name);
        if (a == null)
            return(null);
        else
            return(getAttributeTypeSummary(a.getAttributeTypeIdentifier(getFti())));
    }

    public AttributeTypeSummary getAttributeTypeSummary(AttributeTypeIdentifier tii, ConstraintContainer constraints, DescriptorContainer descriptors)
    {
        return(null);
    }

    public AttributeTypeSummary getAttributeTypeSummary(AssociationIdentifier role, AttributeTypeIdentifier id, boolean includeDerived)
    {
        return(null);
    }

    public AttributeTypeSummary getAttributeTypeSummary(AssociationIdentifier role, AttributeTypeIdentifier id, boolean includeDerived, ConstraintContainer constraints, DescriptorContainer descriptors)
    {
        return(null);
    }

    /**
    **   Returns true if the node holds dirty content.
    **/
    public boolean isDirty()
    {
      if( myNode != null )
        return(myNode.isDirty());
      else
        return(false);
    }

    public boolean isContentOfState(AttributeIdentifier id, State state)
    {
      if( myNode != null )
        return(myNode.isContentOfState(id, state));
      else
        return(false);
    }

    public State getState(AttributeIdentifier id)
    {
      if( myNode != null )
         return(myNode.getState(id));
        else
        return(null);
    }

    /**
    **   Returns State.UNINITIALIZED if the attribute does not have a value.
    **   It will always return the state of the 1st datum if it has more than one.
    **/
    public State getState(String name)
    {
        IeAtt a = myNode.getAtt(name);

        if (a == null)
            return(State.UNINITIALIZED);
        // Only the first datum is consulted; a missing attribute and a missing datum both give
        // UNINITIALIZED.
        IeDatum d = a.firstDatum();
        if (d == null)
            return(State.UNINITIALIZED);
        return(d.getState());
    }

    public State getStateAt(String name, int position)
    {
        IeAtt a = myNode.getAtt(name);
        if (a == null)
            return(State.UNINITIALIZED);
        IeDatum d = a.getDatumAt(position);
        if (d == null)
            return(State.UNINITIALIZED);
        return(d.getState());
    }

    public void acceptDefaultContent()
    {
      if( myNode != null )
        myNode.acceptDefaultContent();
    }

    public AttributeContainer clone(boolean cloneGraph)
    {
      // new Element(id) writes the identifier into a fresh node, which setAttributeContainer then
      // replaces. The clone keeps the identifier in its cached field, while fti, ufid and other
      // meta come from the swapped-in node.
      TypeInstanceIdentifier cloneId = (TypeInstanceIdentifier)getIdentifier();
      Element clone = (cloneId != null) ? new Element(cloneId) : new Element();
      if( myNode != null )
        clone.setAttributeContainer(myNode.clone(cloneGraph));
      return(clone);
    }

    public AttributeContainer clone(AttributeTypeIdentifier[] ids, boolean excludeInitialized)
    {
      return(null);
    }

    public AttributeContainer cloneWithNewUninitializedIdentifiers(HashMap replacements)
    {
      return(null);
    }

    public AttributeContainer cloneWithNewCenter(TypeInstanceIdentifier newId)
    {
      // As in clone(boolean), newId survives only in the cached field once the node is swapped.
      Element clone = new Element(newId);
      if( myNode != null )
        clone.setAttributeContainer(myNode.cloneWithNewCenter(newId));
      return(clone);
    }

    public void merge(AttributeContainer pc)
    {
      if( (myNode == null) || (pc == null) )
        return;
      // An Element is unwrapped to its node so the node merges raw content; nothing happens
      // without a node or a source.
      if( pc instanceof Element )
        pc = ((Element)pc).getAttributeContainer();
      if( pc != null )
        myNode.merge(pc);
    }

    public void merge(AttributeContainer pc, AssociationIdentifier a)
    {
      if( (myNode == null) || (pc == null) )
        return;
      if( pc instanceof Element )
        pc = ((Element)pc).getAttributeContainer();
      if( pc != null )
        myNode.merge(pc, a);
    }

    public void merge(AttributeContainer pc, boolean excludeInitialized)
    {
      if( (myNode == null) || (pc == null) )
        return;
      if( pc instanceof Element )
        pc = ((Element)pc).getAttributeContainer();
      if( pc != null )
        myNode.merge(pc, excludeInitialized);
    }

    public void merge(AttributeContainer pc, AssociationIdentifier a, boolean excludeInitialized)
    {
      if( (myNode == null) || (pc == null) )
        return;
      if( pc instanceof Element )
        pc = ((Element)pc).getAttributeContainer();
      if( pc != null )
        myNode.merge(pc, a, excludeInitialized);
    }

    public void merge(AttributeContainer pc, boolean excludeInitialized, boolean cloneGraph)
    {
    }

    public void mergeIgnoringState(AttributeContainer pc)
    {
    }

    public void merge(AttributeContainer pc, AssociationIdentifier a, boolean excludeInitialized, boolean ignoreDirty)
    {
    }

    public void merge(AttributeContainer pc, AssociationIdentifier id, boolean fromDataStore, boolean ignoreDirty, boolean excludeInitialized)
    {
    }

    public AttributeContainer extract(TypeInstanceIdentifier tii)
    {
      // As in clone(boolean), tii survives only in the cached field once the node is swapped.
      Element clone = new Element(tii);
      if( myNode != null )
        clone.setAttributeContainer(myNode.extract(tii));
      return(clone);
    }

    public AttributeContainer extract(TypeInstanceIdentifier tii, boolean excludeInitialized)
    {
      Element clone = new Element(tii);
      if( myNode != null )
        clone.setAttributeContainer(myNode.extract(tii, excludeInitialized));
      return(clone);
    }

    public AttributeContainer[] extract(TypeIdentifier tIt)
    {
      if( myNode == null )
        return(new AttributeContainer[0]);

      AttributeContainer[] acs = myNode.extract(tIt);
      AttributeContainer[] returnValue = new AttributeContainer[acs.length];

      for (int i = 0; i < acs.length; i++)
      {
        AttributeIdentifier[] ais = acs[i].getAttributeIdentifiers();
        TypeInstanceIdentifier tii = null;
        if (ais.length > 0)
        {
            AttributeIdentifier ai = ais[0];

            // The extracted container has no identifier of its own, so it is taken from the
            // context of its first attribute, walked out through association contexts to the
            // owning instance. A container with no attributes gets a fresh identifier of the
            // requested type instead.
            tii = ai.getContext();
            // Walk up to the outermost context.
            while (tii instanceof AssociationIdentifier)
                tii = ((AssociationIdentifier)tii).getContext();

        }
        else
        tii = tIt.newTypeInstanceIdentifier();
        returnValue[i] = new Element(tii);
        ((Element)returnValue[i]).setAttributeContainer(acs[i]);
      }

      return(returnValue);
    }

    public AttributeContainer extractCopy(TypeInstanceIdentifier tii, AttributeTypeIdentifier[] atis, boolean excludeInitialized)
    {
      return(null);
    }

    public AttributeContainer[] extract(TypeIdentifier tIt, boolean excludeInitialized)
    {
      if( myNode == null )
        return(new AttributeContainer[0]);

      AttributeContainer[] acs = myNode.extract(tIt, excludeInitialized);
      AttributeContainer[] returnValue = new AttributeContainer[acs.length];

      for (int i = 0; i < acs.length; i++)
      {
        AttributeIdentifier[] ais = acs[i].getAttributeIdentifiers();
        TypeInstanceIdentifier tii = null;
        if (ais.length > 0)
        {
            AttributeIdentifier ai = ais[0];

            tii = ai.getContext();
            // Walk up to the outermost context.
            while (tii instanceof AssociationIdentifier)
                tii = ((AssociationIdentifier)tii).getContext();

        }
        else
          tii = tIt.newTypeInstanceIdentifier();
        returnValue[i] = new Element(tii);
        ((Element)returnValue[i]).setAttributeContainer(acs[i]);
      }

      return(returnValue);
    }

    public AttributeContainer extractCopy(TypeInstanceIdentifier tii, boolean excludeInitialized, boolean deep)
    {
      Element clone = new Element(tii);
      if( myNode != null )
        clone.setAttributeContainer(myNode.extractCopy(tii, excludeInitialized, deep));
      return(clone);
    }

    public AttributeContainer[] extractCopies(TypeIdentifier tIt, boolean excludeInitialized, boolean deep)
    {
      if( myNode == null )
        return(new AttributeContainer[0]);

      AttributeContainer[] acs = myNode.extractCopies(tIt, excludeInitialized, deep);
      AttributeContainer[] returnValue = new AttributeContainer[acs.length];

      for (int i = 0; i < acs.length; i++)
      {
        AttributeIdentifier[] ais = acs[i].getAttributeIdentifiers();
        TypeInstanceIdentifier tii = null;
        if (ais.length > 0)
        {
            AttributeIdentifier ai = ais[0];

            tii = ai.getContext();
            // Walk up to the outermost context.
            while (tii instanceof AssociationIdentifier)
                tii = ((AssociationIdentifier)tii).getContext();

        }
        else
          tii = tIt.newTypeInstanceIdentifier();
        returnValue[i] = new Element(tii);
        ((Element)returnValue[i]).setAttributeContainer(acs[i]);
      }

      return(returnValue);
    }

    public void replace(TypeInstanceIdentifier tii, TypeInstanceIdentifier tii2)
    {
    }

    public void addReplacement(ElementIdentifier id1, ElementIdentifier id2)
    {
    }

    public HashMap getReplacements()
    {
      return(null);
    }

    public void clearReplacements()
    {
    }

    public void purge(AttributeIdentifier aId)
    {
    if (isSelfAssociation((AttributeTypeIdentifier)aId.getDefinitionIdentifier()))
      return;

      if( myNode != null )
    myNode.purge(aId);
    }

    public void purge(AttributeTypeIdentifier aId)
    {
    if (isSelfAssociation(aId))
      return;

      if( myNode != null )
    myNode.purge(aId);
    }

    public void purge(TypeInstanceIdentifier tii)
    {
      // When this element's own identifier equals tii the whole node is dropped. Methods that
      // check for a node then return null, false or empty arrays, and put or
      // addContentChangedListener create a new empty one.
      ElementIdentifier id = getIdentifier();
      if( (id != null) && (id.equals(tii)) )
        myNode = null;

      if( myNode != null )
        myNode.purge(tii);
    }

    public void purge(TypeInstanceIdentifier[] tiis)
    {
      for (int i = 0; i < tiis.length; i++)
        purge(tiis[i]);
    }

    public void purge(TypeInstanceIdentifier tii, TypeInstanceIdentifier[] excludeTiis)
    {
      ElementIdentifier id = getIdentifier();
      if( (id != null) && (id.equals(tii)) )
        myNode = null;

      if( myNode != null )
        myNode.purge(tii, excludeTiis);
    }

    public boolean containsTii(TypeInstanceIdentifier tii)
    {
      return(false);
    }

    public void purge(TypeIdentifier tIt)
    {
      // Exact equality of the definition identifier, not descent, decides whether the whole node
      // is dropped.
      ElementIdentifier id = getIdentifier();
      if( (id != null) && (id.getDefinitionIdentifier().equals(tIt)) )
        myNode = null;

      if( myNode != null )
        myNode.purge(tIt);
    }

    public void purge(AttributeIdentifier[] aIds)
    {
      for (int i = 0; i < aIds.length; i++)
        purge(aIds[i]);
    }

    public void purgeDefaultContent()
    {
      if( myNode != null )
        myNode.purgeDefaultContent();
    }

    public void purgeNonDirtyContent()
    {
      if( myNode != null )
        myNode.purgeNonDirtyContent();
    }

    public void purgeDuplicateContent()
    {
      if( myNode != null )
    myNode.purgeDuplicateContent();
    }

    public void purgeAllContent()
    {
      if( myNode != null )
        myNode.purgeAllContent();
    }

    public void purgeAllBut(AttributeTypeIdentifier[] id)
    {
      if( myNode != null )
        myNode.purgeAllBut(id);
    }

    public void replaceContent(AttributeContainer ac)
    {
      // Always wraps in a new IeNode, even when ac already is one, unlike setAttributeContainer.
      myNode = new IeNode(ac);
    }

    public void acceptChanges()
    {
    }

    public void addContentChangedListener(ContentChangedListener listener)
    {
      // A node is created on demand so the listener has something to attach to. Listeners belong
      // to the current node; a later setNode, setAttributeContainer or replaceContent installs a
      // node that does not get them from here.
      if( myNode == null )
          myNode = newStructure((String)null, (Att)null);
      myNode.addContentChangedListener(listener);
    }

    public void removeContentChangedListener(ContentChangedListener listener)
    {
      if( myNode == null )
          myNode = newStructure((String)null, (Att)null);
      myNode.removeContentChangedListener(listener);
    }

    public void setState(AttributeIdentifier id, State state)
    {
    }

    public AttributeIdentifier[] getAttributeIdentifiers(TypeInstanceIdentifier context)
    {
      return(new AttributeIdentifier[0]);
    }

    public AttributeIdentifier[] getAttributeIdentifiers(TypeInstanceIdentifier context, State state)
    {
      return(new AttributeIdentifier[0]);
    }

    public AttributeContainer[] decompose(boolean includeMeta)
    {
      if( myNode != null )
        return(myNode.decompose(includeMeta));
      return(null);
    }

    public ConstraintContainer getConstraintContainer()
    {
      if( myNode != null )
        return(myNode.getConstraintContainer());
      else
        return(null);
    }

    public void setConstraintContainer(ConstraintContainer constraints)
    {
      if( myNode != null )
        myNode.setConstraintContainer(constraints);
    }

    public DescriptorContainer getDescriptorContainer()
    {
      if( myNode != null )
        return(myNode.getDescriptorContainer());
      else
        return(null);
    }

    public void setDescriptorContainer(DescriptorContainer descriptors)
    {
      if( myNode != null )
        myNode.setDescriptorContainer(descriptors);
    }

    /**
    **   Applies replace(TypeInstanceIdentifier, TypeInstanceIdentifier)
    **   to each entry of the map.
    **/

    public void replace(HashMap replacements)
    {
    if( replacements == null )
        return;

    // Keys and values must both be TypeInstanceIdentifier, or the casts throw.
    Set<Map.Entry> s = replacements.entrySet();

    Iterator it = s.iterator();

    while( it.hasNext() )
    {
        Map.Entry e = (Map.Entry)(it.next());
        replace((TypeInstanceIdentifier)(e.getKey()), (TypeInstanceIdentifier)(e.getValue()));
    }

    return;
    }

    public TypeInstance[]  find(TypeIdentifier s, AttributeContainerSet t)
    {
      return(new TypeInstance[0]);
    }

    /**
     * Only association types can be the self association, and the role matches
     * SELF_ASSOCIATION_ROLE ignoring case, so "this" and "THIS" both count. Its content is the
     * element's own identifier: reads return it, and put, remove and purge ignore it.
     */
    private boolean isSelfAssociation(AttributeTypeIdentifier attrId)
    {
    if (attrId instanceof AssociationTypeIdentifier &&
        (((AssociationTypeIdentifier)attrId).getRole().equalsIgnoreCase("this")))
      return(true);
    else
      return(false);
    }

    public String toString()
    {
    StringBuffer sb = new StringBuffer();
    sb.append(Element.class.getName());
    sb.append("%");
    // super.hashCode gives the identity hash, while HASHCODE below is the identifier-based value;
    // the two differ once an identifier exists.
    sb.append(Integer.toHexString(super.hashCode()));
    sb.append("\n");
    sb.append("INSTANCEIDENTIFIER");
    sb.append("=");
    sb.append(getIdentifier());
    sb.append("\n");
    sb.append("HASHCODE");
    sb.append("=");
    sb.append(Integer.toHexString(hashCode()));
    sb.append("\n");
    sb.append("NODE");
    sb.append("=");
    if( myNode != null )
        sb.append(myNode.toString());
    return(sb.toString());
    }

}
