package com.lorvitec.object.factory;

import com.lorvitec.object.IeAtt;
import com.lorvitec.object.IeDatum;
import com.lorvitec.object.XML;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An attribute of an element: a name and its values. The attribute is kept in an IeAtt, whose
 * datums hold the values.
 */
public class Att
{
   private IeAtt myAtt;

   public Att(String name)
   {
      this(new IeAtt(name));
   }

   public Att(String name, Object value)
   {
      this(name);
      addValue(value);
   }

   public Att(IeAtt att)
   {
      myAtt = att;
   }

   /** Returns the IeAtt holding this attribute. */
   public IeAtt getAtt()
   {
      return(myAtt);
   }

   public String getName()
   {
      return(myAtt.getName());
   }

   public void setName(String name)
   {
      myAtt.setName(name);
   }

   public AttributeTypeIdentifier getAttributeTypeIdentifier()
   {
      return(myAtt.getAttributeTypeIdentifier());
   }

   /** Returns the first value as its IeDatum, or null when there is no value. */
   public Object getValue()
   {
      return(myAtt.getDatumCount() > 0 ? myAtt.getDatumAt(0) : null);
   }

   /** Returns the raw values. */
   public Enumeration getValues()
   {
      Vector values = new Vector();
      Enumeration enm = myAtt.getDatums();
      while( enm.hasMoreElements() )
         values.addElement(((IeDatum)enm.nextElement()).rawValueOf());
      return(values.elements());
   }

   public int getValueCount()
   {
      return(myAtt.getDatumCount());
   }

   /** Adds a value after the existing ones. */
   public void addValue(Object value)
   {
      myAtt.addDatum(IeDatum.newIeDatum(value));
   }

   /** Replaces all values with the given one. */
   public void setValue(Object value)
   {
      myAtt.setDatum(IeDatum.newIeDatum(value));
   }

   public Enumeration getMetaNames()
   {
      return(myAtt.getMetaNames());
   }

   public Enumeration getMetaValues(String name)
   {
      return(myAtt.getMetaValues(name));
   }

   public boolean containsMetaValue(String name, Object value)
   {
      return(myAtt.containsMetaValue(name, value));
   }

   /**
    * Writes each value as an element named after the attribute, or as wc:ATT with a NAME
    * when the name is no valid tag. With showMeta the attribute's meta data follow.
    */
   public void toXML(PrintWriter s, boolean showMeta)
   {
      String name = getName();
      boolean validTag = XML.validTag(name);
      String open = validTag ? "<" + name + ">" : "<wc:ATT NAME=\"" + XML.escape(name) + "\">";
      String close = validTag ? "</" + name + ">" : "</wc:ATT>";
      Enumeration enm = myAtt.getDatums();
      while( enm.hasMoreElements() )
      {
         IeDatum datum = (IeDatum)enm.nextElement();
         s.println("    " + open + XML.toXMLValue(datum.rawValueOf()) + close);
      }
      if( showMeta && myAtt.getMetaNames().hasMoreElements() )
      {
         s.println("    <wc:ATTMETA NAME=\"" + XML.escape(name) + "\">");
         XML.toXMLMetas(myAtt, 3, s);
         s.println("    </wc:ATTMETA>");
      }
   }
}
