package com.lorvitec.object.factory;

import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeGroup;
import com.lorvitec.object.IeNode;
import com.lorvitec.object.XML;
import com.lorvitec.util.IEException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A group of elements, kept in an IeGroup. A group has a name, a class, a type (1 for output
 * groups, 4 for exception groups), a status (0 unless an error is reported) and a message.
 */
public class Group
{
   public static final String STATUS_KEY    = "Status";
   public static final String MESSAGE_KEY   = "Message";
   public static final String CLASS_KEY     = "Class";
   public static final String EXCEPTION_KEY = "com.lorvitec.exceptionObject";

   /** The type of a group that reports an exception. */
   public static final int EXCEPTION_GROUP = 4;

   private IeGroup myGroup;

   public Group()
   {
      this(new IeGroup());
   }

   public Group(String name)
   {
      this(new IeGroup(name));
   }

   public Group(IeGroup group)
   {
      myGroup = group;
   }

   /** Returns the IeGroup holding this group. */
   public IeGroup getGroup()
   {
      return(myGroup);
   }

   public String getName()
   {
      return(myGroup.getName());
   }

   public void setName(String name)
   {
      myGroup.setName(name);
   }

   /** Returns the type of the group, 0 when none is set. */
   public int getType()
   {
      String type = myGroup.getType();
      return((type == null || type.length() == 0) ? 0 : Integer.parseInt(type));
   }

   public void setType(int type)
   {
      myGroup.setType(Integer.toString(type));
   }

   public String getClassName()
   {
      Object o = myGroup.getMetaValue(CLASS_KEY);
      return((o != null) ? o.toString() : null);
   }

   public void setClassName(String cls)
   {
      myGroup.setMetaValue(CLASS_KEY, cls);
   }

   /** Returns the status of the group, 0 when none is set. */
   public int getStatus()
   {
      Object value = myGroup.getMetaValue(STATUS_KEY);
      if( value instanceof Number )
         return(((Number)value).intValue());
      return((value != null) ? Integer.parseInt(value.toString()) : 0);
   }

   public String getMessage()
   {
      Object value = myGroup.getMetaValue(MESSAGE_KEY);
      return((value != null) ? value.toString() : null);
   }

   /** Returns the element at the index, or null when there is none. */
   public Element getElementAt(int index)
   {
      if( index < 0 || index >= myGroup.getNodeCount() )
         return(null);
      return(new Element(myGroup.getNodeAt(index)));
   }

   public int getElementCount()
   {
      return(myGroup.getNodeCount());
   }

   public Enumeration getElements()
   {
      Vector elements = new Vector();
      Enumeration enm = myGroup.getNodes();
      while( enm.hasMoreElements() )
         elements.addElement(new Element((IeNode)enm.nextElement()));
      return(elements.elements());
   }

   public void addElement(Element element)
   {
      myGroup.addNode(element.getNode());
   }

   /** Replaces all elements of the group with the given one. */
   public void setElement(Element element)
   {
      myGroup.removeAllNodes();
      myGroup.addNode(element.getNode());
   }

   public Group deepClone()
   {
      return(new Group((IeGroup)myGroup.deepClone()));
   }

   /** Returns the first value of the named attribute of the element at the index, or null. */
   public Object getAttributeValue(int index, String name)
   {
      Element element = getElementAt(index);
      return((element != null) ? element.getValue(name) : null);
   }

   /**
    * Sets the named attribute of the element at the index to the single value, adding empty
    * elements up to the index when the group has fewer.
    */
   public void setAttributeValue(int index, String name, Object value)
   {
      while( myGroup.getNodeCount() <= index )
         addElement(new Element());
      Element element = getElementAt(index);
      element.removeAtt(name);
      element.addAtt(new Att(name, value));
   }

   public static Group newExceptionGroup(String name, IEException e)
   {
      return(newExceptionGroup(name, e, false));
   }

   /**
    * Creates the group that reports an exception: type 4, status 1 and the exception's message.
    * Its element holds the message and, in "hierarchy", the names of the exception's classes
    * from its own down to IEException, so a client can rebuild the most specific one it knows.
    * With javaSerialized the exception object itself goes along in the group's
    * "com.lorvitec.exceptionObject" meta; otherwise that meta holds "class:message".
    */
   public static Group newExceptionGroup(String name, IEException e, boolean javaSerialized)
   {
      Group group = new Group(name);
      group.setType(EXCEPTION_GROUP);
      String message = e.getLocalizedMessage();
      IeGroup ieGroup = group.getGroup();
      ieGroup.setMetaValue(STATUS_KEY, "1");
      if( message != null )
         ieGroup.setMetaValue(MESSAGE_KEY, message);
      if( javaSerialized )
         ieGroup.setMetaValue(EXCEPTION_KEY, e);
      else
         ieGroup.setMetaValue(EXCEPTION_KEY, e.getClass().getName() + ":" + message);
      Element element = new Element();
      element.setClassName("Exception");
      Att hierarchy = new Att("hierarchy");
      for( Class c = e.getClass(); c != null && IEException.class.isAssignableFrom(c); c = c.getSuperclass() )
         hierarchy.addValue(c.getName());
      element.addAtt(hierarchy);
      if( message != null )
         element.addAtt(new Att("message", message));
      group.addElement(element);
      return(group);
   }

   /** Returns the collection written as XML. */
   public static String toXML(IeCollection collection)
   {
      StringWriter sw = new StringWriter();
      toXML(collection, sw);
      return(sw.toString());
   }

   /**
    * Writes the collection as XML: a wc:COLLECTION holding a wc:GROUP for each group, each
    * holding its elements (see Element.toXML).
    */
   public static void toXML(IeCollection collection, Writer writer)
   {
      PrintWriter s = new PrintWriter(writer);
      s.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      s.print("<wc:COLLECTION xmlns:wc=\"" + XML.NAMESPACE + "\"");
      if( collection.getName() != null )
         s.print(" NAME=\"" + XML.escape(collection.getName()) + "\"");
      s.println(" STATUS=\"" + collection.getStatus() + "\">");
      Enumeration groups = collection.getGroups();
      while( groups.hasMoreElements() )
      {
         Group group = new Group((IeGroup)groups.nextElement());
         s.print("<wc:GROUP NAME=\"" + XML.escape(group.getName()) + "\"");
         if( group.getClassName() != null )
            s.print(" CLASS=\"" + XML.escape(group.getClassName()) + "\"");
         s.println(" TYPE=\"" + group.getType() + "\" STATUS=\"" + group.getStatus() + "\">");
         if( group.getMessage() != null )
            s.println("  <wc:MESSAGE>" + XML.escape(group.getMessage()) + "</wc:MESSAGE>");
         for( int i = 0; i < group.getElementCount(); i++ )
            group.getElementAt(i).toXML(s);
         s.println("</wc:GROUP>");
      }
      s.println("</wc:COLLECTION>");
      s.flush();
      // PrintWriter keeps a failed write to itself, so it is reported here.
      if( s.checkError() )
         throw new RuntimeException("cannot write collection " + collection.getName() + " as XML");
   }
}
