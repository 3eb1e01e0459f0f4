/*
 * Generates a 2048-bit RSA key pair and stores it as private.key and public.key in a DistProc
 * subdirectory of a given directory. runAction checks dirpath, creates the subdirectory and calls
 * the static GenKeyPairAction method, which generates the pair and passes it to
 * writePublicPrivateKeys. That method stops when exactly one key file exists, and writeKey writes
 * each key that is not already on disk. main and the Ant task AntImpl both set dirpath and then
 * call runAction.
 */
package com.lorlevik.windchill.install;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GenKeyPairAction { 
	
    private static final Logger log = Logger.getLogger(GenKeyPairAction.class);
    static final String SIGNATURE_ALGORITHM = "RSA";  
    static final String RSA_ALGORITHM = "MD5WithRSA";  
    
    private static Properties properties;
    private static Properties passFileConfiguration = null;
    
    /**
     * Required; runAction throws when it is null or empty.
     */
    private String dirpath;
    private String user_install_dir = "";
    private String super_username = "";
    private String super_password = "";
    
	public void setDirpath( String dirpath ) {
    	this.dirpath = dirpath;
    }
    
		public void runAction() throws Exception {
            if (dirpath == null || dirpath.length() == 0) {
                throw new Exception("GenKeyPairAction:runAction: Missing required variable: dirpath");
            }
            String dir = dirpath+File.separator+"DistProc";
    		File f = new File(dir);
    		// mkdir creates only the DistProc level, so dirpath itself must already exist or
    		// writing the key files later fails.
    		if ( ! f.exists() ) {
    			f.mkdir();
    		}
            GenKeyPairAction(dir);
        }
    
    /**
     * Despite its name, this is a static method, not a constructor. Each call generates a new
     * 2048-bit pair.
     */
    public static void GenKeyPairAction(String dirPath) throws Exception {  
        KeyPairGenerator keyPairGen = null;  
        try {  
            // The algorithm is the RSA name held in SIGNATURE_ALGORITHM; if no provider supplies
            // it, the checked exception is printed and rethrown wrapped in a plain Exception.
            keyPairGen = KeyPairGenerator.getInstance(SIGNATURE_ALGORITHM);  
        } catch (NoSuchAlgorithmException e) {  
        	e.printStackTrace();
        	throw new Exception(e);
        }  
        keyPairGen.initialize(2048, new SecureRandom());  
        KeyPair keyPair = keyPairGen.generateKeyPair();  
        
        writePublicPrivateKeys(keyPair, dirPath);
    }
    
    /**
     * Both key files must exist or both be missing; if only one exists, no file is written and an
     * exception is thrown.
     */
    private static void writePublicPrivateKeys(KeyPair keyPair, String dirPath) throws Exception { 
    	File privFile = new File(dirPath+File.separator+"private.key");
    	File pubFile = new File(dirPath+File.separator+"public.key");
    	// When both files exist the check passes, but writeKey skips both, so the newly generated
    	// pair is not stored.
    	if (privFile.exists() != pubFile.exists()) {
    		throw new Exception("GenKeyPairAction:writePublicPrivateKeys: only one key file exists in " + dirPath);
    	}
    	writeKey(keyPair.getPrivate(), dirPath, "private.key");
    	writeKey(keyPair.getPublic(), dirPath, "public.key");
    }
    
    private static void writeKey(Key key, String dirPath, String filename) throws Exception {
    	FileOutputStream fos = null;  
        ByteArrayOutputStream baos;  
        ObjectOutputStream oos;  
        File f = null;
        
        f = new File(dirPath+File.separator+filename);
        // an existing key file is never overwritten
        if ( ! f.exists() ) {
        	try {
        		fos = new FileOutputStream(f);  
        		baos = new ByteArrayOutputStream(10240);  
        		// The encoded key bytes are written as a serialized Java byte[] object, so the
        		// file holds the serialization header plus the array, not the raw encoding. A
        		// reader must use ObjectInputStream.readObject and cast the result to byte[].
        		oos = new ObjectOutputStream(baos);  
        		byte[] buffer = key.getEncoded();  
        		oos.writeObject(buffer);  
        		oos.close();  
        		fos.write(baos.toByteArray());
        		fos.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        		throw new Exception(e);
        	} finally {
        		if (fos != null) {
        			fos.close();
        		}
        	}
        }
    }
    
    /**
     * Exit codes: -1 for a wrong argument count, -2 when runAction throws, 0 on success.
     */
    public static void main(String args[]){ 
    	if (args.length != 1) {
    		System.out.println("improper usage");
    		System.exit(-1);    		
    	}  
    	
    	GenKeyPairAction genAction = new GenKeyPairAction();
    	genAction.setDirpath(args[0]);
    	try {
    		genAction.runAction();
    	} catch (Exception ex) {
    		ex.printStackTrace();  
    		System.exit(-2);
    	}
    	System.exit(0);		
    } 
    
    /**
     * Lets an Ant build call the generator: Ant passes the task's dirpath attribute to setDirpath,
     * and any failure becomes a BuildException that fails the build.
     */
    public static class AntImpl extends Task
    {
        GenKeyPairAction keyPairGen = new GenKeyPairAction();
        public void setDirpath( String dirpath ) {
        	keyPairGen.setDirpath( dirpath );
        }

        @Override
        public void execute() throws BuildException
        {
            try {
                keyPairGen.runAction();
            } catch (Exception e)
            {
                throw new BuildException(e);
            }
        }
    }
}
