/*
 * Graph node that wraps one TypeInstance, used as the root and the ends of edges in
 * TypeInstanceGraph. The setter rejects null with a property veto, and toString gives the external
 * form of the wrapped instance's identifier.
 */
package com.lorlevik.core.meta.type.common;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;

import org.apache.log4j.Logger;

import wt.introspection.PropertyDisplayName;
import wt.log4j.LogR;
import wt.util.WTPropertyVetoException;
import wt.util.graph.GraphNodeModel;

public class TypeInstanceNode
  implements GraphNodeModel, Serializable
{
  private static final long serialVersionUID = 1132728725103194843L;
  private static final String CLASSNAME = TypeInstanceNode.class.getName();
  private static final Logger logger = LogR.getLogger(CLASSNAME);
  private TypeInstance nodeTypeInstance;

  public TypeInstance getNodeTypeInstance()
  {
    return this.nodeTypeInstance;
  }

  public void setNodeTypeInstance(TypeInstance nodeTypeInstance)
    throws WTPropertyVetoException
  {
    nodeTypeInstanceValidate(nodeTypeInstance);
    this.nodeTypeInstance = nodeTypeInstance;
  }

  private void nodeTypeInstanceValidate(TypeInstance nodeTypeInstance)
    throws WTPropertyVetoException
  {
    if (nodeTypeInstance == null) {
      Object[] args = { new PropertyDisplayName(CLASSNAME, "nodeTypeInstance") };
      throw new WTPropertyVetoException("wt.introspection.introspectionResource", 
        "22", 
        args, new PropertyChangeEvent(this, "nodeTypeInstance", 
        this.nodeTypeInstance, nodeTypeInstance));
    }
  }

  /**
   * A null instance is vetoed and only logged, so the node is still built but holds null, and a
   * later toString call then fails with NullPointerException.
   */
  public TypeInstanceNode(TypeInstance nodeTypeInstance)
  {
    try
    {
      setNodeTypeInstance(nodeTypeInstance);
    } catch (WTPropertyVetoException we) {
      logger.error(we.getLocalizedMessage(), we);
    }
  }

  public Object clone() {
    return null;
  }

  /**
   * This string is what TypeInstanceEdge and TypeInstanceGraph print for each node.
   */
  public String toString()
  {
    return getNodeTypeInstance().getIdentifier().toExternalForm();
  }
}
