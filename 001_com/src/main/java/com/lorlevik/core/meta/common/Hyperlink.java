package com.lorlevik.core.meta.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.util.Evolvable;

public class Hyperlink implements Comparable, Externalizable, Evolvable {

    private static final String  CLASSNAME                    = Hyperlink.class.getName();

    private String               link;

    private String               label;

    static final long            serialVersionUID             = 1l;


    /**
     * Version UID for External Form. This value shall be different in each new
     * version for the class.
     */
    public static final long     EXTERNALIZATION_VERSION_UID  = - 5550137182636699246l;

    /**
     * Version UID for older External Form.
     */
    protected static final long  OLD_FORMAT_VERSION_UID       = 6156279245331147414l;

    private static final String  beginDelimiter         = "("; //$NON-NLS-1$
    private static final String  endDelimiter           = ")"; //$NON-NLS-1$

    /**
     * Writes the state of the object to the specified object output.
     * 
     * @param output - ObjectOutput into which data is to be written.
     * @throws IOException - any of the usual exceptions thrown by the underlying
     *                     output stream.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version is written first so readExternal can choose a layout before reading any
        // field. Label precedes link, and both readers rely on that order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        output.writeObject(label);
        output.writeObject(link);

    }

    /**
     * Reads the persistent state of this object from the entry point in the 
     * specified object input.
     * @param input 	the stream to read data from in order to restore the object.
     * @throws IOException 	if I/O errors occur while reading from the underlying stream
     * @throws ClassNotFoundException 	If the class for an object being restored cannot be found.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Neither flag alters what the shown readers do.
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * Reading logic for all formats of {@code Hyperlink} including the ones which have been obsoleted
     */
    protected boolean readVersion(Hyperlink hyperlink, ObjectInput input, long version,
            boolean allowDiffVersion, boolean fromClientSide)
            throws IOException, ClassNotFoundException {
        if (version == EXTERNALIZATION_VERSION_UID) {
            return readVersion_5550137182636699246l(input, version, fromClientSide);
        } else
            return readOldVersion(input, version, allowDiffVersion, fromClientSide);

    }

    private boolean readOldVersion(ObjectInput input, long version, boolean allowDiffVersion,
            boolean fromClientSide) throws IOException,
            ClassNotFoundException {
        // The old format holds the same two strings in the same order and differs only in the
        // leading version. Any other version fails with InvalidClassException.
        if (version == OLD_FORMAT_VERSION_UID) {
            this.label = (String) input.readObject();
            this.link = (String) input.readObject();
            return true;
        } else
            throw new InvalidClassException(CLASSNAME,
                    "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }


    /** Make a clean, empty hyperlink. */
    public Hyperlink() {
        this.link = ""; //$NON-NLS-1$
        this.label = ""; //$NON-NLS-1$
    }


    /**
     * Create a hyperlink with a link and label.
     */
    public Hyperlink(String link, String label) {
        if (link == null)
            this.link = ""; //$NON-NLS-1$
        else
            this.link = link.trim();
        // A null or empty label falls back to the trimmed link. A label of only spaces is not ""
        // and trims to an empty label.
        if (label == null || "".equals(label)) //$NON-NLS-1$
            this.label = this.link;
        else
            this.label = label.trim();
    }

    /**
     * Get the link, the URL information for this hyperlink.
     * 
     * @return the link for this hyperlink.
     */
    public String getLink() {
        return this.link;
    }

    /**
     * Get the label for this hyperlink.
     * 
     * @return the label for this hyperlink.
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Compare two Hyperlink objects based upon their text equivalent, which in
     * this case, is the link String.
     * 
     * @param o an object to be compared.
     * 
     * @return -1, 0, or 1, if this Hyperlink object is less than, equal to, or
     *         greater than the specified Hyperlink object.
     */
    public int compareTo(Object o) {
        // This orders by link only, so links that differ only in label compare as 0 while equals
        // returns false.
        String thisLink = this.getLink();
        Hyperlink other = (Hyperlink) o;
        return thisLink.compareTo(other.getLink());
    }

    /**
     * Gets an instance of Hyperlink based upon its String representation.
     * 
     * @param value - a String representation, in the format "link
     *            (label)", or just "link".
     * 
     * @return a new instance of Hyperlink is returned based upon input value.
     */
    public static Hyperlink valueOf(String value) {
        if (value == null)
            return new Hyperlink();
        int pos1 = value.indexOf(beginDelimiter);
        int pos2 = value.lastIndexOf(endDelimiter);
        // With no "(", no ")", or the last ")" before the first "(", the whole value becomes the
        // link, e.g. "a) (b".
        if (-1 == pos1 || -1 == pos2 || pos2 <= pos1)
            return new Hyperlink(value, ""); //$NON-NLS-1$

        // Example: "page.html (Home)" gives link "page.html " (trimmed by the constructor) and
        // label "Home". Text after the last ")" is dropped.
        String link = value.substring(0, pos1);
        String label = value.substring(pos1 + 1, pos2);
        return new Hyperlink(link, label);
    }


    /**
     * Returns a String representation of the object.
     * 
     * @return String representation of the Hyperlink object.
     */
    public synchronized String toString() {
        if (label.equals("")) //$NON-NLS-1$
            return link;
        else
            return link + " " + beginDelimiter + label + endDelimiter; //$NON-NLS-1$
    }


    private boolean readVersion_5550137182636699246l(ObjectInput input, long version,
            boolean fromClientSide) throws IOException, ClassNotFoundException {
        this.label = (String) input.readObject();
        this.link = (String) input.readObject();
        return true;
    }

    /**
     * Compares this Hyperlink with the specified object for equality.
     * @param obj the object to be compared
     * @return true or false depending on whether the two objects are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof Hyperlink) {
           final Hyperlink other = (Hyperlink) obj;
           equal = other.link.equals(this.link) && other.label.equals(this.label);
        }
        return equal;
    }

    /**
     * Returns the integer representation of this object.
     * @return the integer representation of this object.
     */
    @Override
    public int hashCode() {
        // toString covers both link and label, so equal objects get equal hashes.
        String s = this.toString();       
        return s.hashCode();
    }

}
