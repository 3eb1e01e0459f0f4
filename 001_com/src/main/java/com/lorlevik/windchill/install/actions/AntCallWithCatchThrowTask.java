/*
 * Runs a named target of the current Ant project through CallTarget, inheriting all properties and
 * references, and reports any failure as a BuildException. When both a resource bundle class and a
 * resource key are set, that BuildException wraps a NonfatalInstallException whose message is
 * localized from the bundle, with arguments split from params by delim. Otherwise the original
 * BuildException is rethrown, checked exceptions are wrapped, and other runtime exceptions pass
 * through unchanged.
 */
package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.CallTarget;

public class AntCallWithCatchThrowTask extends Task
{
   /** The Logger for this class */
   static final Logger log =
         Logger.getLogger( AntCallWithCatchThrowTask.class );

   private String target;
   private String resourceBundle;
   private String resourceKey;
   private String params;

   public void setTarget(String target)
   {
      this.target = target;
   }

   public void setResourceBundle(String resourceBundle)
   {
      // An empty string is stored as null, so an empty attribute acts as if it were not set.
      this.resourceBundle = (resourceBundle == null || resourceBundle.length() > 0) ? resourceBundle : null;
   }

   public void setResourceKey(String resourceKey)
   {
      this.resourceKey = (resourceKey == null || resourceKey.length() > 0) ? resourceKey : null;
   }

   public void setParams(String params)
   {
      this.params = params;
   }

   public void setDelim(String delim)
   {
      this.delim = (delim == null || delim.length() > 0) ? delim : null;
   }

   public void execute() throws BuildException
   {
      if (target == null)
      {
         throw new BuildException("Must specify target for AntCallWithCatchThrowTask!");
      }

      try
      {
         CallTarget callTarget = new CallTarget();

         callTarget.setProject(getProject());
         callTarget.setOwningTarget( getOwningTarget() );
         callTarget.setInheritAll(true);
         callTarget.setInheritRefs(true);
         callTarget.setTarget(this.target);
         
         callTarget.perform();
      }
      catch (Exception e)
      {
         // BuildException is itself a RuntimeException, so it must be tested first; any other
         // runtime exception is rethrown unconverted.
         if (e instanceof BuildException || (e instanceof Exception && !(e instanceof RuntimeException)))
            handleException(e);
         else
            throw (RuntimeException)e;
      }
   }

   private void handleException(Exception e) throws BuildException
   {
      NonfatalInstallException nie = createNonFatalInstallException(e);

      // The original stack trace goes to standard error here, because the thrown BuildException
      // carries only the localized exception as its cause.
      if (nie != null)
      {
         e.printStackTrace(System.err);
         throw new BuildException(nie);
      }

      if (e instanceof BuildException)
      {
         throw (BuildException)e;
      }
      else
      {
         throw new BuildException(e);
      }
   }
   
   private NonfatalInstallException createNonFatalInstallException(Throwable cause)
   {
      // Null comes back unless both resourceBundle and resourceKey are set; a failure while
      // loading the class or localizing is logged and also yields null, so the caller falls back
      // to the plain exception.
      if (resourceBundle == null) return null;
      if (resourceKey == null) return null;

      NonfatalInstallException nie = null;

      try
      {
         Class bundleClass = Class.forName(resourceBundle);
         String bundleKey = getValueOfConstant(bundleClass, resourceKey);

         Object[] paramsObjs;

         // With params "a,b,,c" and the default comma delimiter the arguments are a, b and c,
         // since StringTokenizer skips empty tokens; with delim null the whole string is one
         // argument, and without params the argument array is empty.
         if (params != null)
         {
            if (delim != null)
            {
               List paramsList = new ArrayList();

               StringTokenizer st = new StringTokenizer(params, delim);

               while (st.hasMoreTokens())
               {
                  paramsList.add(st.nextToken());
               }

               paramsObjs = paramsList.toArray();
            }
            else
            {
               paramsObjs = new Object[]{params};
            }
         }
         else
         {
            paramsObjs = new Object[]{};
         }

         String localizedMessage = LocaleUtilities.localize(bundleClass, bundleKey, paramsObjs);

         nie = new NonfatalInstallException(localizedMessage);
      }
      catch (Throwable t)
      {
         log("Could not create appropriate non-fatal install exception!");
      }

      return nie;

   }

   /**
    * constantName is looked up as a public static field of the bundle class, and the field's value
    * is used as the bundle key; if the field is missing, inaccessible or null, the name itself is
    * the key.
    */
   private String getValueOfConstant(Class theClass, String constantName)
   {
      String value = constantName;

      try
      {
         Field myField = theClass.getField(constantName);

         Object constantValue = myField.get(null);

         if (constantValue != null)
         {
            value = constantValue.toString();
         }
      }
      catch (NoSuchFieldException nsfe)
      {
         log(theClass.getName() + ": No such resource bundle constant - " + constantName);
      }
      catch (IllegalAccessException iae)
      {
         log(theClass.getName() + ": Non-public resource bundle constant (?) - " + constantName);
      }

      return value;
   }

   /**
    * Defaults to a comma; setDelim with an empty string clears it.
    */
   private String delim = ",";
}
