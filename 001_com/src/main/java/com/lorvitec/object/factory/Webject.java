package com.lorvitec.object.factory;

import com.lorvitec.object.IeAtt;
import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeDatum;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A webject: a named action of a given type (such as "ACT", "GRP", "OBJ" or "ADM") with its
 * parameters. It travels in its request as the collection named "Webject"; the name and type
 * are its meta, each parameter an attribute whose values are the parameter values.
 */
public class Webject
{
   public static final String COLLECTION_NAME = "Webject";
   public static final String NAME_KEY = "Name";
   public static final String TYPE_KEY = "Type";

   private IeCollection myWebject;

   public Webject(String name)
   {
      this(new IeCollection(COLLECTION_NAME));
      myWebject.setMeta(NAME_KEY, name);
   }

   public Webject(IeCollection webject)
   {
      myWebject = webject;
   }

   /** Returns the collection holding the webject. */
   public IeCollection getWebject()
   {
      return(myWebject);
   }

   public String getName()
   {
      return((String)myWebject.getMetaValue(NAME_KEY));
   }

   /** Returns the type of the webject, "" when none is set. */
   public String getType()
   {
      Object type = myWebject.getMetaValue(TYPE_KEY);
      return((type != null) ? type.toString() : "");
   }

   public void setType(String type)
   {
      myWebject.setMeta(TYPE_KEY, type);
   }

   /** Adds a value to the named parameter. */
   public void addParam(String name, String value)
   {
      IeAtt att = myWebject.getAtt(name, false);
      if( att == null )
      {
         att = new IeAtt(name);
         myWebject.addAtt(att);
      }
      att.addDatum(IeDatum.newIeDatum(value));
   }

   /** Returns the first value of the named parameter, or null when it has none. */
   public Param getParam(String name)
   {
      String value = paramValue(name, null);
      return((value != null) ? new Param(value) : null);
   }

   /** Returns the first value of the named parameter, "" when it has none. */
   public String paramValue(String name)
   {
      return(paramValue(name, ""));
   }

   /** Returns the first value of the named parameter, or the default when it has none. */
   public String paramValue(String name, String dflt)
   {
      IeAtt att = myWebject.getAtt(name, false);
      if( att == null || att.getDatumCount() == 0 )
         return(dflt);
      Object value = att.getDatumAt(0).rawValueOf();
      return((value != null) ? value.toString() : dflt);
   }

   /** Returns all values of the named parameter. */
   public Enumeration paramValues(String name)
   {
      Vector values = new Vector();
      IeAtt att = myWebject.getAtt(name, false);
      if( att != null )
      {
         Enumeration enm = att.getDatums();
         while( enm.hasMoreElements() )
            values.addElement(((IeDatum)enm.nextElement()).toString());
      }
      return(values.elements());
   }

   /** Removes the named parameter with all its values. */
   public void removeParams(String name)
   {
      IeAtt att = myWebject.getAtt(name, false);
      if( att != null )
         myWebject.removeAtt(att);
   }
}
