package com.lorvitec.object;

import com.lorvitec.util.IEMessage;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The IeMeta Object.
 */
public class IeMeta implements Externalizable, Cloneable {

	private static final long serialVersionUID = -1848912980220824085L;
	protected static final String RESOURCE = "com.lorvitec.util.IEResource";
    /**
     * Written on output. readExternal also accepts "6.0".
     */
    private static final String _serialVersion = "9.0";
    private String name;
    /**
     * Stays null after the no-argument constructor until readExternal sets it. Datum methods throw
     * NullPointerException on such an instance.
     */
    private List<IeDatum> child_v;


    /**
     * This method is used to for formatting the serialized object into a stream of bytes.
     * This method just stores just the basic data.
     * @param output the specified object.
     * @exception IOException Can be thrown when unable to write output.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
         output.writeObject(_serialVersion);
         output.writeObject(name);
         output.writeObject(child_v);
         // Keeps the stream layout that readExternal expects. The value is read and discarded.
         output.writeInt(-1);//trailing placeholder int, ignored on read
    }


    /**
     * This method is used for reading Externalized data.
     * @param input  This should be the output from the other process.
     * @exception IOException Can be thrown when unable to read input.
     * @exception ClassNotFoundException Can be thrown when a class in the stream cannot be found.
     * @see java.io.ObjectOutput
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        String version = (String) input.readObject();
        // Both "9.0" and "6.0" streams are read with the same field layout.
        if (!version.equals(_serialVersion) && !version.equals("6.0")) {
        	throw new IOException(new IEMessage(RESOURCE, "191", new Object[]{
        										"IeMeta", version, _serialVersion
        										}).getLocalizedMessage());
        }
        name = (String)input.readObject();
        // The list keeps whatever List type was written.
        child_v = (List)input.readObject();
        input.readInt(); //skip the trailing int
    }


    /**
     * IeMeta
     * Default constructor for the IeMeta object.
     */
    public IeMeta() {
    }


    /**
     * IeMeta
     * Constructor specifying this object's name.
     */
    public IeMeta(String name) {
        child_v = IeObject.newList();
        this.name = name;
    }


    /**
     * addDatum
     * Add a datum to the Meta element within the IeMeta object.
     * @param datum  The datum to add.
     */
    public void addDatum(IeDatum datum) {
        child_v.add(datum);
    }


    /**
     * addDatums
     * Add a Vector of datums to the Meta element within the IeMeta object.
     * @param datums  The Vector of datums to add.
     */
    public void addDatums(Vector datums) {
        // Each element is cast. A non-IeDatum throws ClassCastException after the earlier elements
        // have already been added.
        for(Enumeration e = datums.elements(); e.hasMoreElements(); ) {
             addDatum((IeDatum)e.nextElement());
        }
    }


    /**
     * firstDatum
     * Get the first datum in the Meta element within the IeMeta object.
     * @return the datum.
     */
    public IeDatum firstDatum(){
        // Throws IndexOutOfBoundsException on an empty list, whereas lastDatum returns null.
        return child_v.get(0);
    }


    /**
     * getDatum
     * Get the first datum in the Meta element within the IeMeta object.
     * @return the datum.
     */
    public IeDatum getDatum(){
        // Same as firstDatum, including the exception on an empty list.
        return child_v.get(0);
    }


    /**
     * getDatums
     * Get an enumeration of all the datum.
     * @return An enumeration of all the datum in the Meta element.
     */
    public Enumeration<IeDatum> getDatums() {
    	// Enumerates the live list. Changing the list while enumerating makes the underlying
    	// iterator fail.
    	return Collections.enumeration(child_v);
    }


    /**
     * getDatumAt
     * get the n'th datum from the list
     * @param n The index of the datum to retrieve.
     * @return the datum retrieved from the list.
     */
    public IeDatum getDatumAt(int n){
        return child_v.get(n);
    }


    /**
     * getDatumCount
     * Get the number of datum in the Meta element.
     * @return The number of datum found.
     */
    public int getDatumCount(){
        return child_v.size();
    }


    /**
     * indexOfDatum
     * Get the index of the datum.
     * @param Datum  The identifier of the datum to get the index of. 
     * @return The index of the datum. -1 is returned if it doesn't exist.
     */
    public int indexOfDatum(IeDatum Datum){
        return child_v.indexOf(Datum);
    }


    /**
     * lastDatum
     * Get the last datum in the list.
     * @return The last datum in the list, or null if the list is empty.
     */
    public IeDatum lastDatum(){
    	if (child_v.isEmpty())
    		return null;
        return child_v.get(child_v.size() - 1);
    }


    /**
     * removeAllDatums
     * Remove all datums in the list.
     */
    public void removeAllDatums(){
        child_v.clear();
    }


    /**
     * removeDatum
     * Remove the datum from the list.
     * @param Datum  The Datum to remove, uniquely identified.
     */
    public void removeDatum(IeDatum Datum){
        // Calls remove(Object), so it removes only the first equal datum and not an index.
        child_v.remove(Datum);
    }


    /**
     * removeDatumAt
     * Remove the datum from the list.
     * @param n index of the Datum to remove.
     */
    public void removeDatumAt(int n){
        // Calls remove(int). Throws IndexOutOfBoundsException for an out-of-range n.
        child_v.remove(n);
    }


    /**
     * setDatum
     * Replace all the datums in the Meta element with this new IeDatum.
     * @param datum  The value to replace all the datums with.
     */
    public void setDatum(IeDatum datum) {
        // Clear comes first, so the list ends with exactly this one entry, even when datum is
        // null.
        removeAllDatums();
        addDatum(datum);
    }


    /**
     * setDatumAt
     * Replace the IeDatum in the list at the given index.
     * @param Datum      The new value.
     * @param index      The index of the datum to be replaced.
     */
    public void setDatumAt(IeDatum Datum, int index) {
        // Replaces in place and never appends. An index outside 0..size-1 throws.
        child_v.set(index, Datum);
    }


    /**
     * getName
     * Get the name of the IeMeta object.
     * @return The name of this object, as it appears in an IE data tree.
     */
    public String getName(){
        return name;
    }


    /**
     * getNodeName
     * Return the name of this Object, "META".
     * @return The name of this object, simply as an XML element.
     */
    public String getNodeName(){
        return "META";
    }


    /**
     * hasChildNodes
     * Tells whether this IeMeta holds any datums.
     * @return True if the Meta element contains at least one datum.
     */
    public boolean hasChildNodes(){
        return !child_v.isEmpty();
    }


} /* End class */
