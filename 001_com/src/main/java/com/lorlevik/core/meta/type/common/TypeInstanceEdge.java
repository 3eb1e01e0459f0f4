/*
 * Directed edge of a TypeInstanceGraph, holding the origin and neighbor nodes passed to the
 * constructor. toString names both ends and returns null when either end is not a
 * TypeInstanceNode.
 */
package com.lorlevik.core.meta.type.common;

import java.io.Serializable;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTPropertyVetoException;
import wt.util.graph.GraphEdgeModel;
import wt.util.graph.GraphNodeModel;

public class TypeInstanceEdge
  implements GraphEdgeModel, Serializable
{
  private static final long serialVersionUID = 6883915323992220233L;
  private static final String CLASSNAME = TypeInstanceEdge.class.getName();
  private static final Logger logger = LogR.getLogger(CLASSNAME);
  private GraphNodeModel origin;
  private GraphNodeModel neighbor;

  public GraphNodeModel getOrigin()
  {
    return this.origin;
  }

  public void setOrigin(GraphNodeModel origin)
    throws WTPropertyVetoException
  {
    this.origin = origin;
  }

  public GraphNodeModel getNeighbor()
  {
    return this.neighbor;
  }

  public void setNeighbor(GraphNodeModel neighbor)
    throws WTPropertyVetoException
  {
    this.neighbor = neighbor;
  }

  /**
   * The setters only assign the field, so the veto catch is never reached here.
   */
  public TypeInstanceEdge(GraphNodeModel origin, GraphNodeModel neighbor)
  {
    try
    {
      setOrigin(origin);
      setNeighbor(neighbor);
    }
    catch (WTPropertyVetoException we)
    {
      logger.error(we.getLocalizedMessage(), we);
    }
  }

  public Object clone()
  {
    return null;
  }

  /**
   * A null result matters: TypeInstanceGraph.printGraphContents stops listing edges at the first
   * edge whose toString returns null.
   */
  public String toString()
  {
    String originName = null;String neighborName = null;
    try
    {
      originName = ((TypeInstanceNode)getOrigin()).toString();

      neighborName = ((TypeInstanceNode)getNeighbor()).toString();
    } catch (ClassCastException cce) {
      logger.trace(cce.getLocalizedMessage(), cce);

      return null;
    }

    return new String("origin = " + originName + ", neighbor = " + neighborName);
  }
}
