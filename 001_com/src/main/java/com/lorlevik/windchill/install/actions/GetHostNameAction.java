package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.psi.DefaultCalculatorContext;

import java.lang.reflect.Method;
import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * Custom action which retrieves the fully qualified domain name (FQDN) of the
 * host being installed onto and sets the host name variable to that name
 * for use by other installer actions. If the host name cannot be determined,
 * localhost will be used.
 */
public class GetHostNameAction extends InstallAction
{
   static final Logger log = Logger.getLogger(GetHostNameAction.class);
   
   // The variable name is obtained through VariableNaming.getWcVariableName("hostname").
   public static final String HOSTNAME_VARIABLE_NAME = VariableNaming.getWcVariableName("hostname");

   /**
    * Used for rules processing.
    */
   public String getHostName(DefaultCalculatorContext context)
   {
      // The context is ignored; the result is the same as getHostName().
      return getHostName();
   }


   /**
    * Returns the name lower-cased, or null when no name could be found. process() maps null to
    * "localhost".
    */
   public String getHostName()
   {
      String hostName = getHostNameInternal();
      if(null != hostName)
      {
         hostName = hostName.toLowerCase();
      }
      return hostName;
   }

   /**
    * Tries the canonical name first, then the plain host name if it contains a dot, then a reverse
    * lookup of the local address. Any exception is logged and yields null.
    */
   private String getHostNameInternal()
   {
      try
      {
         // First, get the InetAddress.
         InetAddress localMachine = InetAddress.getLocalHost();
         
         if (localMachine == null)
         {
            return null;
         }
         else
         {
            Method method = null;

            try
            {
               logNonLocalizedDebugMessage("Looking for 1.4 getCanonicalHostName method.");
               // Looked up by reflection so that a missing method is caught and the older calls
               // below are used instead.
               method = InetAddress.class.getMethod("getCanonicalHostName");
               if (method != null)
               {
                  logNonLocalizedDebugMessage("getCanonicalHostName is a valid method.  Let's try to use it.");
                  String name = (String)(method.invoke(localMachine));
           
                  // A null canonical name falls through to getHostName().
                  if (name != null)
                  {
                     logNonLocalizedDebugMessage("getCanonicalHostName returned " + name);
                     return name;
                  }
               }
            }
            catch (NoSuchMethodException ex)
            {
               logNonLocalizedDebugMessage("Error trying to invoke getCanonicalHostName on InetAddress.  Let's try the 1.3 methods.");
            }

            String hostname = localMachine.getHostName();

            logNonLocalizedDebugMessage("getHostName()="+hostname);
            
            // A dot is taken to mean the name is already qualified, e.g. "host.domain".
            if (hostname.indexOf('.') >= 0)
            {
               // If the returned name has a "." in it, then we'll be OK.
               return hostname;
            }
            else
            {
               logNonLocalizedDebugMessage("Host name doesn't contain any dots.  Let's try to rederived it from our IP.");

               // If not, we can try to do a reverse lookup with our IP to get the proper name.
               String ip = localMachine.getHostAddress();
               // InetAddress.getHostName() on an address built from a literal IP does the reverse
               // lookup. If that lookup fails, it returns the IP text itself.
               InetAddress localMachineByIP = InetAddress.getByName(ip);
               String actualLocalHostName = localMachineByIP.getHostName();
               logNonLocalizedDebugMessage("getHostName() derived from IP="+actualLocalHostName);

               return actualLocalHostName;
            }
         }
      }
      catch (Exception ex)
      {
         logException(ex);
         return null;
      }
   }
   
   @Override
   public void process()
   {
      String hostname = getHostName();
      // Null only arises when the lookup threw or getLocalHost returned null.
      if (hostname == null)
      {
         logNonLocalizedDebugMessage("Host cannot be determined...defaulting to localhost.");
         hostname = "localhost";
      }

      // The stored value is always lower case, since "localhost" already is.
      setVariable(HOSTNAME_VARIABLE_NAME, hostname);
   }



   /**
    * Allows this class to be invoked from the command line for testing.
    */

   public static void main(String[] args)
   {
      new GetHostNameAction().processCustomAction(args);
   }
}
