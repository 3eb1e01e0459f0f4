package com.lorvitec.object.factory;

import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeGroup;
import com.lorvitec.object.IeRequest;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A task: a request with its webject, its virtual database (the collection "VirtualDataBase"
 * of groups the webjects work on) and its context groups (the collection "Context", holding
 * groups such as SERVER and FORM).
 */
public class Task
{
   public static final String VDB_NAME = "VirtualDataBase";
   public static final String CONTEXT_NAME = "Context";

   private IeRequest myRequest;

   public Task()
   {
      this(new IeRequest());
   }

   public Task(IeRequest request)
   {
      myRequest = request;
   }

   /** Returns the request holding the task. */
   public IeRequest getRequest()
   {
      return(myRequest);
   }

   /** Returns the webject of the task, or null when it has none. */
   public Webject getWebject()
   {
      IeCollection webject = myRequest.getCollection(Webject.COLLECTION_NAME);
      return((webject != null) ? new Webject(webject) : null);
   }

   /** Makes the webject the one of the task. */
   public void setWebject(Webject webject)
   {
      myRequest.removeCollection(Webject.COLLECTION_NAME);
      myRequest.addCollection(webject.getWebject());
   }

   /** Returns the virtual database of the task, adding an empty one when it has none. */
   public IeCollection getVdb()
   {
      IeCollection vdb = myRequest.getCollection(VDB_NAME);
      if( vdb == null )
      {
         vdb = new IeCollection(VDB_NAME);
         myRequest.addCollection(vdb);
      }
      return(vdb);
   }

   /** Makes the collection the virtual database of the task. */
   public void setVdb(IeCollection vdb)
   {
      myRequest.removeCollection(VDB_NAME);
      if( !VDB_NAME.equals(vdb.getName()) )
         vdb.setName(VDB_NAME);
      myRequest.addCollection(vdb);
   }

   /** Adds the group to the virtual database. */
   public void addVdb(Group group)
   {
      getVdb().addGroup(group.getGroup());
   }

   /** Adds the group to the context groups of the task. */
   public void addContext(Group group)
   {
      IeCollection context = myRequest.getCollection(CONTEXT_NAME);
      if( context == null )
      {
         context = new IeCollection(CONTEXT_NAME);
         myRequest.addCollection(context);
      }
      context.addGroup(group.getGroup());
   }

   /** Returns the first input group (see getInputGroups), or null. */
   public Group getGroupIn()
   {
      Enumeration groups = getInputGroups();
      return(groups.hasMoreElements() ? (Group)groups.nextElement() : null);
   }

   /** Returns the group of the virtual database with the name, else the context group, or null. */
   public Group getGroupIn(String name)
   {
      IeCollection vdb = myRequest.getCollection(VDB_NAME);
      IeGroup group = (vdb != null) ? vdb.getGroup(name) : null;
      if( group == null )
         return(new Request(myRequest).getContextGroup(name));
      return(new Group(group));
   }

   /**
    * Returns the groups of the virtual database that the GROUP_IN parameters of the webject
    * name, in the order of the parameters. Names of missing groups are skipped.
    */
   public Enumeration getInputGroups()
   {
      Vector groups = new Vector();
      Webject webject = getWebject();
      if( webject != null )
      {
         Enumeration names = webject.paramValues("GROUP_IN");
         while( names.hasMoreElements() )
         {
            Group group = getGroupIn((String)names.nextElement());
            if( group != null )
               groups.addElement(group);
         }
      }
      return(groups.elements());
   }
}
