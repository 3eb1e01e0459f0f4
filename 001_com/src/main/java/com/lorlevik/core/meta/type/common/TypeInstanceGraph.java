/*
 * Holds a root TypeInstanceNode, arrays of nodes and edges supplied through setters, and two
 * implementation-name strings limited to 200 characters. traverse does nothing, so the arrays hold
 * only what callers set. printGraphContents logs every node and then the edges through their own
 * toString methods, and toString names the root's type instance.
 */
package com.lorlevik.core.meta.type.common;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;

import org.apache.log4j.Logger;

import wt.introspection.PropertyDisplayName;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.graph.GraphEdgeModel;
import wt.util.graph.GraphModel;
import wt.util.graph.GraphNodeModel;

public class TypeInstanceGraph
  implements GraphModel, Serializable
{
  private static final long serialVersionUID = 6215741699247296603L;
  private static final String CLASSNAME = TypeInstanceGraph.class.getName();
  private static final Logger logger = LogR.getLogger(CLASSNAME);

  private TypeInstanceNode root = null;
  private GraphNodeModel[] nodeList = null;
  private GraphEdgeModel[] edgeList = null;
  private String nodeImpl = null;
  private String edgeImpl = null;

  public TypeInstanceNode getRoot()
  {
    return this.root;
  }

  public void setRoot(TypeInstanceNode root) throws WTPropertyVetoException {
    this.root = root;
  }

  /**
   * A root that is not a TypeInstanceNode throws ClassCastException here, which the veto catch
   * does not handle.
   */
  public TypeInstanceGraph(GraphNodeModel root) {
    try {
      setRoot((TypeInstanceNode)root);
    } catch (WTPropertyVetoException we) {
      logger.error(we.getLocalizedMessage(), we);
    }
  }

  public GraphNodeModel[] getNodeList()
  {
    return this.nodeList;
  }

  public void setNodeList(GraphNodeModel[] nodeList)
    throws WTPropertyVetoException
  {
    this.nodeList = nodeList;
  }

  public GraphEdgeModel[] getEdgeList()
  {
    return this.edgeList;
  }

  public void setEdgeList(GraphEdgeModel[] edgeList)
    throws WTPropertyVetoException
  {
    this.edgeList = edgeList;
  }

  public String getNodeImpl()
  {
    return this.nodeImpl;
  }

  public void setNodeImpl(String nodeImpl)
    throws WTPropertyVetoException
  {
    nodeImplValidate(nodeImpl);
    this.nodeImpl = nodeImpl;
  }

  /**
   * Null is allowed; a value of 201 or more characters is rejected with a veto carrying the old
   * and new values, and because validation runs before assignment the field keeps its old value.
   */
  private void nodeImplValidate(String val)
    throws WTPropertyVetoException
  {
    if ((val != null) && (val.length() > 200)) {
      Object[] args = { new PropertyDisplayName(CLASSNAME, "nodeImpl"), 
        "200" };
      throw new WTPropertyVetoException("wt.introspection.introspectionResource", 
        "20", 
        args, new PropertyChangeEvent(this, "nodeImpl", this.nodeImpl, 
        val));
    }
  }

  public String getEdgeImpl()
  {
    return this.edgeImpl;
  }

  public void setEdgeImpl(String edgeImpl)
    throws WTPropertyVetoException
  {
    edgeImplValidate(edgeImpl);
    this.edgeImpl = edgeImpl;
  }

  /**
   * Same 200-character rule as nodeImpl, applied to edgeImpl.
   */
  private void edgeImplValidate(String val)
    throws WTPropertyVetoException
  {
    if ((val != null) && (val.length() > 200)) {
      Object[] args = { new PropertyDisplayName(CLASSNAME, "edgeImpl"), 
        "200" };
      throw new WTPropertyVetoException("wt.introspection.introspectionResource", 
        "20", 
        args, new PropertyChangeEvent(this, "edgeImpl", this.edgeImpl, 
        val));
    }
  }

  /**
   * If cloning is refused, the error is logged and null is returned.
   */
  public Object clone()
  {
    Object obj = null;
    try {
      obj = super.clone();
    } catch (CloneNotSupportedException e) {
      logger.error(e.getLocalizedMessage(), e);
    }
    return obj;
  }

  public void traverse() throws WTException
  {
  }

  /**
   * Both arrays must be set before this is called, every node must be a TypeInstanceNode and every
   * edge a TypeInstanceEdge; edge logging stops at the first edge whose ends are not
   * TypeInstanceNodes, so edges after it are not printed.
   */
  public void printGraphContents()
  {
    GraphNodeModel[] nodeList = getNodeList();
    GraphEdgeModel[] edgeList = getEdgeList();
    logger.info("");
    for (int i = 0; i < nodeList.length; i++) {
      logger.info("node[ " + i + " ] = " + 
        ((TypeInstanceNode)nodeList[i]).toString());
    }
    logger.info("");
    for (int i = 0; i < edgeList.length; i++) {
      String edgeVal = ((TypeInstanceEdge)edgeList[i]).toString();
      if (edgeVal == null) {
        break;
      }
      logger.info("edge[ " + i + " ] = " + edgeVal);
    }

    logger.info("");
  }

  /**
   * Requires a root whose type instance is set, and prints that instance identifier's external
   * form.
   */
  public String toString()
  {
    return new String("root = " + 
      getRoot().getNodeTypeInstance().getIdentifier().toExternalForm());
  }
}
