package com.lorvitec.object;

import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.ComparisonImpossibleException;
import com.lorlevik.core.meta.common.InstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This implementation of InstanceIdentifier represents the identifier of any 
 * Lorvitec instance. The external form is the instance Id prefixed with
 * the protocol and a "|" separator.
 * 
 */
public class IeInstanceIdentifier implements InstanceIdentifier, Externalizable {

    protected static String RESOURCE = "com.lorvitec.util.IEResource";
    
    public static final String PROTOCOL = "IE";

    private String externalForm = null;
    private int hashcode = 0;
    private static final String _serialVersion = "6.0"; 
    
	/**
     * Default Constructor
	 */
    public IeInstanceIdentifier() {
    }
	
	/**
	 * Constructor wraps the Lorvitec object instance Id, adding the
	 * protocol prefix when the Id has no "|" separator.
	 * @param instanceId
	 */
    public IeInstanceIdentifier(String instanceId) {
        // The prefix is added only when no "|" is present. "abc" becomes "IE|abc", while "X|abc"
        // is kept unchanged. A null Id throws NullPointerException.
        externalForm = (instanceId.indexOf("|") == -1) ?(PROTOCOL + "|" + instanceId) : instanceId;
        // Interned so that equal external forms share one String instance.
        externalForm = externalForm.intern();
        // The hash is cached from the external form, which keeps it consistent with equals.
        hashcode = externalForm.hashCode();
    }
    
	/**
	 * Method to get the wrapped Lorvitec Object instance Id from the wrapper
	 * identifier. 
	 * @return Lorvitec Object instance Id String
	 */
    public String getId() {
         // Returns the text after the first "|". "IE|abc" gives "abc" and "X|a|b" gives "a|b". A
         // default-constructed instance has a null form and throws here.
         int index = externalForm.indexOf("|");
        return externalForm.substring(index + 1); 
    }

    public int compareFreshness(InstanceIdentifier instanceidentifier)throws ComparisonImpossibleException {
        // Always reports equal freshness.
        return 0;
    }

    public String toExternalForm() { 
        return externalForm;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof IeInstanceIdentifier))
            return false;
        return externalForm.equals(((IeInstanceIdentifier)obj).externalForm);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return hashcode;
    }
 
    public boolean isInitialized() {
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("\n");
        stringbuffer.append(com.lorvitec.object.IeInstanceIdentifier.class.getName());
        stringbuffer.append("%");
        // The identity hash tells apart separate instances that hold the same Id.
        stringbuffer.append(Integer.toHexString(super.hashCode()));
        stringbuffer.append("\n   [ID=");
        stringbuffer.append(getId());
        stringbuffer.append(";");
        stringbuffer.append("\n   HASHCODE=");
        stringbuffer.append(Integer.toHexString(hashCode()));
        stringbuffer.append("]\n");
        return stringbuffer.toString();
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {

    	String version = (String) input.readObject();
    	if (!version.equals(_serialVersion))
    		throw new IOException(new IEMessage(RESOURCE, "191", new Object[]{
    											"IeInstanceIdentifier", version, _serialVersion
    											}).getLocalizedMessage());
    	this.externalForm = (String)input.readObject();
    	this.externalForm = this.externalForm.intern();
    	// The cached hash comes from the stream rather than being recomputed. Field order must
    	// match writeExternal.
    	this.hashcode = input.readInt();
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput output) throws IOException {
    	 output.writeObject(_serialVersion);
    	 output.writeObject(this.externalForm);
    	 output.writeInt(this.hashcode);
   
    }   

}
