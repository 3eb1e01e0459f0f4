package com.lorlevik.core.meta.container.common;

import java.io.Serializable;

import org.apache.log4j.Logger;

import wt.introspection.PropertyDisplayName;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * AttributeContainerSet which is created to wrap a single criterion. Criteria for this set is specified using objects which implement the <code>ACF</code> interface. The
 * attribute container is tested against the inferred set criteria by calling the boolean method <code>isValid()</code>.
 *
 */
public class SingleCriterionAttributeContainerSet implements AttributeContainerSet, Serializable
{
	/** name of class for logging. */
	private static final String CLASSNAME = SingleCriterionAttributeContainerSet.class.getName();

	/** logger. */
	private static final Logger logger = LogR.getLogger(CLASSNAME);

	private static final long serialVersionUID = 4350774235505459320L;

	/**
	 * Never null once constructed.
	 */
	private BooleanAttributeContainerFunction criterion;

	public BooleanAttributeContainerFunction getCriterion()
	{
		return criterion;
	}

	/**
	 * Returns a new AttributeContainerSet object which evaluates the inferred set criteria by calling the boolean method <code>isValid()</code>
	 *
	 * @param crit an object which implements the BooleanAttributeContainerFunction interface.
	 */
	public SingleCriterionAttributeContainerSet(BooleanAttributeContainerFunction crit) throws WTException
	{
		// A null criterion is rejected with key "98" before any field is set.
		criterionValidate(crit);
		this.criterion = crit;
	}

	/**
	 * Determine whether the attributes specified by the given AttributeContainer match a criterion
	 *
	 * @param container the specified AttributeContainer
	 */
	@Override
	public boolean contains(AttributeContainer container)
	{
		return criterion.isValid(container);
	}

	/**
	 * The complement of this AttributeContainerSet
	 *
	 * @return the complement of this AttributeContainerSet
	 */
	@Override
	public AttributeContainerSet getInverse()
	{
		try
		{
			// Collapses double negation: the inverse of NOT x wraps x itself, so repeated
			// inversion does not nest. Returns null if construction fails, and that failure is
			// logged only at trace level.
			if (criterion instanceof ACFNot)
				return new SingleCriterionAttributeContainerSet(((ACFNot) criterion).getArgument());
			return new SingleCriterionAttributeContainerSet(new ACFNot(criterion));
		}
		catch (InvalidFunctionArgumentException ex)
		{
			logger.trace(ex.getLocalizedMessage(), ex);
		}
		catch (WTException ex)
		{
			logger.trace(ex.getLocalizedMessage(), ex);
		}
		return null;
	}

	/**
	 * The intersection of this AttributeContainerSet with another
	 *
	 * @param otherSet the AttributeContainerSet with which to intersect this AttributeContainerSet
	 * @return the intersection of this AttributeContainerSet with another
	 */
	@Override
	public AttributeContainerSet getIntersection(AttributeContainerSet otherSet)
	{
		// An empty set decides the intersection by its own rule. Otherwise the false flag builds
		// an intersection, and a construction failure returns null.
		if (otherSet instanceof EmptyAttributeContainerSet)
			return otherSet.getIntersection(this);
		try
		{
			return new CompositeAttributeContainerSet(this, otherSet, false);
		}
		catch (WTException ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
		}
		return null;
	}

	/**
	 * The union of this AttributeContainerSet with another
	 *
	 * @param otherSet the AttributeContainerSet with which to unionize this AttributeContainerSet
	 * @return the union of this AttributeContainerSet with another
	 */
	@Override
	public AttributeContainerSet getUnion(AttributeContainerSet otherSet)
	{
		// An empty set decides the union by its own rule. Otherwise the true flag builds a union,
		// and a construction failure returns null.
		if (otherSet instanceof EmptyAttributeContainerSet)
			return otherSet.getUnion(this);
		if (logger.isTraceEnabled())
		{
			logger.trace("if AttributeContainerSet is not an instance of EmptyAttributeContainerSet and can be ignored");
		}
		try
		{
			return new CompositeAttributeContainerSet(this, otherSet, true);
		}
		catch (WTException ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
		}
		return null;
	}

	@Override
	public String toString()
	{
		return "Single criterion: " + criterion;
	}

	private void criterionValidate(BooleanAttributeContainerFunction crit) throws WTException
	{
		if (crit == null)
		{
			// The message argument is the display name of this class's attribute_container
			// property.
			Object[] arguments =
			{ new PropertyDisplayName(SingleCriterionAttributeContainerSet.CLASSNAME, "attribute_container") };
			throw new WTException("com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB", "98", arguments);
		}
	}

}
