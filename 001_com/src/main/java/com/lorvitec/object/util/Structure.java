/*
 * Prints an object tree to System.out for debugging. The public method starts at a node with no
 * indent. The private method prints a line with the object's node name and name, then a line for
 * each meta value and each attribute, and then recurses into the child nodes with a deeper indent.
 */
package com.lorvitec.object.util;

import com.lorvitec.object.IeAtt;
import com.lorvitec.object.IeDatum;
import com.lorvitec.object.IeNode;
import com.lorvitec.object.IeObject;

import java.util.Enumeration;

/**
 * Prints the structure of objects for debugging.
 */
public class Structure
{
   /** Prints the node, its meta data, attributes and child nodes as an indented tree to System.out. */
   public static void printTree(IeNode node)
   {
      printTree(node, "");
   }

   private static void printTree(IeObject object, String indent)
   {
      System.out.println(indent + object.getNodeName() + " " + object.getName());
      Enumeration names = object.getMetaNames();
      while( names.hasMoreElements() )
      {
         String name = (String)names.nextElement();
         System.out.println(indent + "  meta " + name + " = " + object.getMetaValue(name));
      }
      Enumeration atts = object.getAtts();
      while( atts.hasMoreElements() )
      {
         IeAtt att = (IeAtt)atts.nextElement();
         StringBuffer values = new StringBuffer();
         Enumeration datums = att.getDatums();
         // The separator goes only before the second and later datums, so datums a, b, c print as
         // "a, b, c", and an attribute with no datums prints nothing after "=".
         while( datums.hasMoreElements() )
            values.append(values.length() > 0 ? ", " : "").append((IeDatum)datums.nextElement());
         System.out.println(indent + "  att " + att.getName() + " = " + values);
      }
      if( object instanceof IeNode )
      {
         Enumeration nodes = ((IeNode)object).getNodes();
         // Each level adds two spaces, so a grandchild of the root starts with four spaces and its
         // meta and att lines with six.
         while( nodes.hasMoreElements() )
            printTree((IeNode)nodes.nextElement(), indent + "  ");
      }
   }
}
