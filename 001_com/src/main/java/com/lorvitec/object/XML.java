package com.lorvitec.object;

import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import org.w3c.dom.Node;

/**
 * Helpers for writing objects as XML.
 */
public class XML
{
   /** The namespace of the wc: elements. */
   public static final String NAMESPACE = "http://www.lorvitec.com/ie";

   /**
    * Returns a code for the kind of a value: 1 String, 2 Number, 3 Date, 4 byte[], 5 Boolean,
    * 6 Identifier, 7 Element, 8 TypeInstance, 9 Group, 10 Character, 0 anything else.
    */
   public static int javaType(Object value)
   {
      if( value instanceof String ) return(1);
      if( value instanceof Number ) return(2);
      if( value instanceof Date ) return(3);
      if( value instanceof byte[] ) return(4);
      if( value instanceof Boolean ) return(5);
      if( value instanceof Identifier ) return(6);
      if( value instanceof Element ) return(7);
      if( value instanceof TypeInstance ) return(8);
      if( value instanceof Group ) return(9);
      if( value instanceof Character ) return(10);
      return(0);
   }

   /**
    * Tells whether the name can stand as an XML tag: a letter or '_' first, then letters,
    * digits, '_', '-' and '.', with at most one ':' and not beginning with "xml".
    */
   public static boolean validTag(String name)
   {
      if( name == null || name.length() == 0 )
         return(false);
      if( name.toLowerCase().startsWith("xml") )
         return(false);
      char first = name.charAt(0);
      if( !Character.isLetter(first) && first != '_' )
         return(false);
      int colons = 0;
      for( int i = 1; i < name.length(); i++ )
      {
         char c = name.charAt(i);
         if( c == ':' )
         {
            if( ++colons > 1 || i == name.length() - 1 )
               return(false);
         }
         else if( !Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.' )
            return(false);
      }
      return(true);
   }

   /** Returns the bytes as hex text, two lower-case digits a byte. */
   public static String byteToHex(byte[] bytes)
   {
      StringBuffer sb = new StringBuffer(bytes.length * 2);
      for( int i = 0; i < bytes.length; i++ )
      {
         sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
         sb.append(Character.forDigit(bytes[i] & 0xf, 16));
      }
      return(sb.toString());
   }

   /** Escapes the characters that cannot stand in XML text or attribute values. */
   public static String escape(String text)
   {
      if( text == null )
         return("");
      StringBuffer sb = new StringBuffer(text.length());
      for( int i = 0; i < text.length(); i++ )
      {
         char c = text.charAt(i);
         switch( c )
         {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
         }
      }
      return(sb.toString());
   }

   /**
    * Returns a value as XML text: dates in ISO 8601 (UTC), byte arrays in hex, identifiers in
    * their external form, anything else through toString, all escaped.
    */
   public static String toXMLValue(Object value)
   {
      switch( javaType(value) )
      {
         case 3:
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return(format.format((Date)value));
         case 4:
            return(byteToHex((byte[])value));
         case 6:
            return(escape(((Identifier)value).toExternalForm()));
         default:
            return(escape((value != null) ? value.toString() : ""));
      }
   }

   /** Writes the meta data of the object as wc:META elements, indented by two spaces a level. */
   public static void toXMLMetas(IeObject object, int indent, PrintWriter s)
   {
      StringBuffer pad = new StringBuffer();
      for( int i = 0; i < indent; i++ )
         pad.append("  ");
      Enumeration names = object.getMetaNames();
      while( names.hasMoreElements() )
      {
         String name = (String)names.nextElement();
         Enumeration values = object.getMetaValues(name);
         while( values.hasMoreElements() )
            s.println(pad + "<wc:META NAME=\"" + escape(name) + "\">" + toXMLValue(values.nextElement()) + "</wc:META>");
      }
   }

   /**
    * Reads a collection from its XML form (see Group.toXML): the groups are the wc:GROUP
    * children of the element.
    */
   public static IeCollection readCollection(org.w3c.dom.Element node)
   {
      IeCollection collection = node.hasAttribute("NAME") ? new IeCollection(node.getAttribute("NAME")) : new IeCollection();
      for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() )
      {
         if( n.getNodeType() == Node.ELEMENT_NODE && "wc:GROUP".equals(n.getNodeName()) )
            collection.addGroup(readGroup((org.w3c.dom.Element)n, null).getGroup());
      }
      if( node.hasAttribute("STATUS") && !"0".equals(node.getAttribute("STATUS")) )
         collection.setStatus(Integer.parseInt(node.getAttribute("STATUS")));
      return(collection);
   }

   /**
    * Reads a group from its XML form: NAME, CLASS, TYPE and STATUS from the element's
    * attributes, the message from wc:MESSAGE, and an element from each other child element.
    * The attributes of an element are its child elements, named by their tag (or by NAME on
    * wc:ATT), each holding one value as text.
    */
   public static Group readGroup(org.w3c.dom.Element node, String defaultName)
   {
      Group group = new Group(node.hasAttribute("NAME") ? node.getAttribute("NAME") : defaultName);
      if( node.hasAttribute("CLASS") )
         group.setClassName(node.getAttribute("CLASS"));
      if( node.hasAttribute("TYPE") )
         group.setType(Integer.parseInt(node.getAttribute("TYPE")));
      if( node.hasAttribute("STATUS") && !"0".equals(node.getAttribute("STATUS")) )
         group.getGroup().setMetaValue(Group.STATUS_KEY, node.getAttribute("STATUS"));
      for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() )
      {
         if( n.getNodeType() != Node.ELEMENT_NODE )
            continue;
         if( "wc:MESSAGE".equals(n.getNodeName()) )
            group.getGroup().setMetaValue(Group.MESSAGE_KEY, n.getTextContent());
         else
            group.addElement(readElement((org.w3c.dom.Element)n));
      }
      return(group);
   }

   private static Element readElement(org.w3c.dom.Element node)
   {
      Element element = new Element();
      if( node.hasAttribute("CLASS") )
         element.setClassName(node.getAttribute("CLASS"));
      for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() )
      {
         if( n.getNodeType() != Node.ELEMENT_NODE || "wc:META".equals(n.getNodeName()) || "wc:ATTMETA".equals(n.getNodeName()) )
            continue;
         org.w3c.dom.Element att = (org.w3c.dom.Element)n;
         String name = "wc:ATT".equals(att.getNodeName()) ? att.getAttribute("NAME") : att.getNodeName();
         Att existing = element.getAtt(name, false);
         if( existing != null )
            existing.addValue(att.getTextContent());
         else
            element.addAtt(new Att(name, att.getTextContent()), false);
      }
      return(element);
   }
}
