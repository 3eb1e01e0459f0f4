package com.lorvitec.object.factory;

import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeGroup;
import com.lorvitec.object.IeRequest;
import com.lorvitec.util.IEException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

/**
 * A request sent to a service. A client signs it with the secret it shares with the service
 * (the property "&lt;service&gt;.secret.text", and for privileged callers
 * "&lt;service&gt;.secret.text2"); the service checks the signature, and only a request
 * signed with one of its secrets is trusted to name its user.
 */
public class Request
{
   public static final String SIGNATURE_KEY = "com.lorvitec.request.signature";

   private IeRequest myRequest;
   private String secret;
   private String superSecret;

   public Request(IeRequest request)
   {
      myRequest = request;
   }

   public Request(String name)
   {
      this(new IeRequest(name));
   }

   public IeRequest getRequest()
   {
      return(myRequest);
   }

   public Task getTask()
   {
      return(new Task(myRequest));
   }

   /** Returns the context group with the name (such as "SERVER" or "FORM"), or null. */
   public Group getContextGroup(String name)
   {
      IeCollection context = myRequest.getCollection(Task.CONTEXT_NAME);
      IeGroup group = (context != null) ? context.getGroup(name) : null;
      return((group != null) ? new Group(group) : null);
   }

   /**
    * Signs the request for the service with the secret shared with it, the privileged one
    * when it is set. Without a secret the request goes unsigned.
    */
   public void sign(String serviceName) throws IEException
   {
      myRequest.removeMeta(SIGNATURE_KEY);
      String key = System.getProperty(serviceName + ".secret.text2");
      if( key == null )
         key = System.getProperty(serviceName + ".secret.text");
      if( key != null )
         myRequest.setMeta(SIGNATURE_KEY, digest(key));
   }

   /**
    * Checks the signature of the request against the secrets of the service. A request
    * without a signature is accepted unsigned; a signature that matches neither secret is
    * rejected. Afterwards getSecret or getSuperSecret returns the secret that matched.
    * @throws IEException if the signature does not match
    */
   public void validateSignature(String serviceName) throws IEException
   {
      secret = null;
      superSecret = null;
      String signature = (String)myRequest.getMetaValue(SIGNATURE_KEY);
      if( signature == null )
         return;
      myRequest.removeMeta(SIGNATURE_KEY);
      String key2 = System.getProperty(serviceName + ".secret.text2");
      String key = System.getProperty(serviceName + ".secret.text");
      if( key2 != null && signature.equals(digest(key2)) )
         superSecret = key2;
      else if( key != null && signature.equals(digest(key)) )
         secret = key;
      else
         throw new IEException("Request \"" + myRequest.getName() + "\" has an invalid signature for service " + serviceName);
   }

   /** The service secret the request was signed with, or null. */
   public String getSecret()
   {
      return(secret);
   }

   /** The privileged service secret the request was signed with, or null. */
   public String getSuperSecret()
   {
      return(superSecret);
   }

   /** The hex SHA-256 digest of the key and the canonical form of the request's collections. */
   private String digest(String key) throws IEException
   {
      StringBuffer sb = new StringBuffer(key).append(myRequest.getName());
      Enumeration collections = myRequest.getCollections();
      while( collections.hasMoreElements() )
         ((IeCollection)collections.nextElement()).canonicalize(sb);
      try
      {
         byte[] hash = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
         StringBuffer hex = new StringBuffer();
         for( byte b : hash )
            hex.append(String.format("%02x", b));
         return(hex.toString());
      }
      catch( NoSuchAlgorithmException e )
      {
         throw new IEException(e);
      }
   }
}
