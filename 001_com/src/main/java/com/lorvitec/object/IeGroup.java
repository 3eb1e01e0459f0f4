package com.lorvitec.object;

import java.util.Enumeration;

/**
 * IeGroup
 * An IE Group object represents a grouping of Nodes.
 */

public class IeGroup extends IeObject implements Cloneable {

	static final long serialVersionUID = 1201506765505598778L;    
    
    /**
     * IeGroup
     * Default constructor for the IeGroup object.
     */
    public IeGroup() {
    }


    /**
     * IeGroup
     * Constructor specifying the name of the IeGroup.
     * @param name the name of this IeGroup.
     */
    public IeGroup(String name) {
        super(name);
    }


    /**
     * addNode
     * Add a node to the group object. Same as addChild, except for the Ie
     * objects.
     * @param node  The node to add.
     */
    public void addNode(IeNode node) {
        // Delegates to addChild, so ordering and the child list are whatever IeObject keeps.
        addChild(node);
    }


    /**
     * firstNode
     * Get the first node in the Group. Same as firstChild, except for
     * the Ie Objects.
     * @return The IeNode object which is the first node in the Group.
     */
    public IeNode firstNode() {
        // The cast throws ClassCastException if the first child is not an IeNode.
        return (IeNode)firstChild();
    }


    /**
     * getNode
     * Get the specified IeNode from the Group.
     * @param name  The name of the IeNode this method returns.
     * @return The IeNode object with the given name.
     */
    public IeNode getNode(String name) {
        return (IeNode)findChild(name);
    }



    /**
     * getNodes
     * Get an Enumeration of the IeNodes in the IeGroup.
     * @return an Enumeration of IeNodes in the IeGroup.
     */
    public Enumeration<IeNode> getNodes() {
        // Only the children returned by getChildrenAs for IeNode appear in this enumeration.
        return getChildrenAs(IeNode.class);
    }


    /**
     * getNodeAt
     * Get the IeNode in the IeGroup at the given index.
     * @param index The index which is used to determine which IeNode to return.
     * @return The IeNode at the given index.
     */
    public IeNode getNodeAt(int index) {
        return (IeNode)getChildAt(index);
    }


    /**
     * getNodeCount
     * Get the number of IeNodes that are in the IeGroup.
     * @return The number of IeNodes in the IeGroup.
     */
    public int getNodeCount() {
        return getChildCount();
    }


    /**
     * lastNode
     * Get the last IeNode in the IeGroup.
     * @return the last IeNode in the IeGroup.
     */
    public IeNode lastNode() {
        return (IeNode)lastChild();
    }


    /**
     * removeAllNodes
     * Remove all nodes from the Group.
     */
    public void removeAllNodes(){
        removeAllChildren();
    }


    /**
     * removeNode
     * Remove the node with the given name from the Group.
     * @param name  The name of the node to remove.
     */
    public void removeNode(String name) {
        // The name is not checked first. removeChild receives findChild's result as is.
        removeChild(findChild(name));
    }


    /**
     * removeNode
     * Remove the given node from the Group.
     * @param node The node to remove.
     */
    public void removeNode(IeNode node) {
         removeChild(node);
    }


    /**
     * setNodeAt
     * Set the IeNode in the IeGroup at the given index.
     * @param node the new IeNode to occupy the given index.
     * @param index the int uniquely identifying the IeNode to overwrite.
     */
    public void setNodeAt(IeNode node, int index) {
        setChildAt(node, index);
    }


    /**
     * getNodeName
     * Return the name of this Object, the "G".
     * @return The string "G", which represents an IeGroup object.
     */
    public String getNodeName(){
        // Fixed tag that identifies a group node.
        return "G";
    }


    /**
     * deepClone
     * Clone this object.
     * @return  A copy of this IeGroup.
     */
    public final Object deepClone() {

        // The copy starts from a fresh IeGroup so it keeps this type. The name is passed only when
        // set, so a null name goes through the no-argument constructor.
        if( _name == null) {
            return(deepCopy(new IeGroup()));
        } else {
            return(deepCopy(new IeGroup(_name)));
        }
    }

}
