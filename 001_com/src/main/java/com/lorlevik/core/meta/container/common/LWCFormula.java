package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.CalculatableDatatype;
import com.lorlevik.core.meta.common.DataTypesUtility;
import com.lorlevik.core.meta.common.Hyperlink;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.container.common.jep.LWCComponents;
import com.singularsys.jep.Jep;
import com.singularsys.jep.JepException;
import com.singularsys.jep.ParseException;
import com.singularsys.jep.Variable;
import com.singularsys.jep.standard.StandardEvaluator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTContext;
import wt.util.WTStandardDateFormat;
import wt.util.WrappedTimestamp;

/**
 * An attributeContainer function that calculates a formula expressed by a string value.
 *
 */
public class LWCFormula implements Serializable, AttributeContainerFunction
{
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -1061950411466830085L;

	/** logger. */
	private static final Logger logger = LogR.getLogger(LWCFormula.class.getName());

	/**
	 * Bundle that supplies the date-time display pattern used when a timestamp argument is
	 * converted to text.
	 */
	private static final String COMPONENT_RB = "com.lorlevik.core.ui.componentRB";

	private AttributeTypeIdentifier ati;
	/**
	 * Maps each argument's identifier to the variable name used in the formula text. Filled only
	 * by getFormula.
	 */
	private final Map<AttributeTypeIdentifier, String> args = new HashMap<AttributeTypeIdentifier, String>(3);
	private String formula = "";
	private String datatype = null;
	/**
	 * Cleared when getFormula cannot resolve the variables. calculate then returns null without
	 * parsing.
	 */
	private boolean valid = true;

	public static final IdentifierFactory IDENTIFIER_FACTORY = (IdentifierFactory) DefaultServiceProvider.getService(IdentifierFactory.class, "logical");

	/**
	 * Calculate the value of the function using the <code>AttributeContainer</code> as an argument list.
	 *
	 * @param container - the container to query.
	 * @return - the calculated value, or <code>null</code> if the formula is invalid or cannot be evaluated.
	 */
	@Override
	public Object calculate(AttributeContainer container) throws InvalidFunctionArgumentException
	{
		return calculate(container, null);
	}

	/**
	 * @see com.lorlevik.core.meta.container.common.AttributeContainerFunction#calculate(com.lorlevik.core.meta.container.common.AttributeContainer, com.lorlevik.core.meta.common.AssociationIdentifier)
	 */
	@Override
	public Object calculate(AttributeContainer container, AssociationIdentifier assoc) throws InvalidFunctionArgumentException
	{
		if (!valid) { return null; }
		try
		{
			// Each call builds its own Jep, so variable values from one container never carry over
			// into another evaluation.
			Jep jep = getLWCFormulaJep();
			Iterator i = args.keySet().iterator();

			while (i.hasNext())
			{
				AttributeTypeIdentifier argATI = (AttributeTypeIdentifier) i.next();
				Object value = AttributeContainerFunctionUtility.resolveArgument(container, assoc, argATI);
				// Calculatable values are unwrapped. Exact Timestamp, WrappedTimestamp and
				// Hyperlink values become strings. Anything else, including null, is passed to Jep
				// unchanged.
				if (value instanceof CalculatableDatatype)
				{
					value = ((CalculatableDatatype) value).getCalculatableValue();
				}
				else
				{
					if ((null != value) && isValidNonNativeJepDataType(value.getClass()))
					{
						value = resolveValueOfNonNativeDataTypeVariable(value);
					}
				}
				jep.addVariable(args.get(argATI), value);
			}
			jep.parse(formula);
			return jep.evaluate();
		}
		catch (Exception e)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("The following exception is being ignored.", e);
			}
			// Any failure, such as a parse error or an unresolvable argument, yields null and is
			// logged only at debug level.
			return null;
		}
	}


	/**
	 * Cloning is not supported; returns this function unchanged.
	 *
	 * @param arguments ignored.
	 */
	@Override
	public AttributeContainerFunction cloneWithNewArguments(HashMap arguments) throws InvalidFunctionArgumentException
	{
		// The arguments are ignored and the same instance is returned.
		return this;
	}


	/**
	 * delegates to <code>getArgumentsRecursive()</code>
	 */
	@Override
	public Object[] getArguments()
	{
		return this.getArgumentsRecursive();
	}


	/**
	 * Returns the list of arguments used by this function as an array of <code>AttributeTypeIdentifier</code> objects.
	 */
	@Override
	public Object[] getArgumentsRecursive()
	{
		// Order follows the HashMap, so it is not fixed.
		return args.keySet().toArray();
	}


	/**
	 * @see com.lorlevik.core.meta.container.common.AttributeContainerFunction#getArgumentsRecursive(com.lorlevik.core.meta.container.common.AttributeContainer, com.lorlevik.core.meta.common.AssociationIdentifier)
	 */
	@Override
	public AttributeIdentifier[] getArgumentsRecursive(AttributeContainer container, AssociationIdentifier assoc)
	{
		return AttributeContainerFunctionUtility.resolveArgumentsRecursive(this.getArgumentsRecursive(), container, assoc);
	}


	/**
	 * Return the <i>primary</i> argument of the function, i.e., the <code>AttributeTypeIdentifier</code> that identifies the attribute to which the function value should be
	 * installed.
	 *
	 * @return the <code>AttributeTypeIdentifier</code> this formula was created for.
	 */
	@Override
	public Object getPrimaryArgument()
	{
		return ati;
	}


	/**
	 * Not supported.
	 *
	 * @throws InvalidFunctionArgumentException always.
	 */
	@Override
	public AttributeContainerFunction valueOf(String stringValue) throws InvalidFunctionArgumentException
	{
		throw new InvalidFunctionArgumentException();
    }

    /**
     * Get a LWCFormula function
     *
     * @param ati -
     *            the attribute the formula value belongs to
     * @param formula -
     *            the expression, e.g. A1 * (A2 + 50) - 27.5
     * @param ldatatype -
     *            the data type of the result
     * @return the formula; marked invalid if its variables cannot be resolved
     */
    public static LWCFormula getFormula(AttributeTypeIdentifier ati, String formula, String ldatatype)
    {
        LWCFormula lwcFormula = new LWCFormula();
        lwcFormula.ati = ati;
        lwcFormula.formula = formula;
        lwcFormula.datatype = ldatatype;

        try
        {
            // For an attribute on an association, the variables are resolved against the
            // association's data type.
            TypeIdentifier typeID = ati.getContext();
            if (typeID instanceof AssociationTypeIdentifier)
            {
                typeID = ((AssociationTypeIdentifier) typeID).getDataType();
            }
            Set variables = getVariables(formula);
            Iterator it = variables.iterator();
            while (it.hasNext())
            {
                String attName = (String) it.next();
                // Every formula variable must name an attribute of typeID. One failure marks the
                // whole formula invalid and may leave args partly filled.
                AttributeTypeIdentifier arg = (AttributeTypeIdentifier) IDENTIFIER_FACTORY.get(attName, typeID);
                lwcFormula.args.put(arg, attName);
            }
        }
        catch (Exception e)
        {
            logger.error(e, e);
            lwcFormula.valid = false;
        }
        // Returned even when invalid, so callers get a function that always calculates null.
        return lwcFormula;
    }


    /**
     * Returns the non-constant names in the formula; for example, "A1 * (A2 + 50) - 27.5" gives
     * {A1, A2}. The boolean constants are excluded. A syntax error throws ParseException.
     */
    public static Set<String> getVariables(final String FORMULA) throws com.singularsys.jep.ParseException
    {
        final Jep jep = getLWCFormulaJep();
        jep.parse(FORMULA);
        final Iterator itVar = jep.getVariableTable().getVariables().iterator();

        Set<String> retval = new HashSet<String>();
        while (itVar.hasNext())
        {
            Variable v = (Variable) itVar.next();
            if (!v.isConstant())
            {
                retval.add(v.getName());
            }
        }
        return retval;
    }

    public static Jep getLWCFormulaJep()
    {
        if (logger.isDebugEnabled())
            logger.debug("IN: LWCFormula.getLWCFormulaJep()");

        return getLWCFormulaJep(null);
    }

    public static Jep getLWCFormulaJep(Locale locale)
    {
        String sLocale = (locale == null) ? "" : locale.toString();

        if (logger.isDebugEnabled())
            logger.debug("IN: LWCFormula.getLWCFormulaJep(Locale) using Locale: " + sLocale);

        final Jep jep = new Jep(new LWCComponents(locale));
            // Need to set trappingNullValues to false for this evaluator
        ((StandardEvaluator) jep.getEvaluator()).setTrapNullValues(false);
        jep.reinitializeComponents();
        // Lets parse accept unknown names as variables, which getVariables and calculate both rely
        // on.
        jep.setAllowUndeclared(true);
        // Clears predefined entries, so only the boolean constants added below are known names.
        jep.getVariableTable().clear();

        // Register the boolean constants in both lowercase and uppercase.
        try
        {
            jep.addConstant("true", Boolean.TRUE);
            jep.addConstant("TRUE", Boolean.TRUE);
            jep.addConstant("false", Boolean.FALSE);
            jep.addConstant("FALSE", Boolean.FALSE);
        }
        catch (JepException e)
        {
            if (logger.isDebugEnabled())
                logger.debug("Error adding boolean constants to Jep, ignoring error and continuing with Jep intialization - " + e.getMessage());
        }

        if (logger.isDebugEnabled())
            logger.debug("OUT: LWCFormula.getLWCFormulaJep(Locale) using Locale: " + sLocale);

        return jep;
    }

    // support evaluation of WrappedTimestamp, Timestamp, and Hyperlink data types
    // accept Object
    Object resolveValueOfNonNativeDataTypeVariable(Object obj)
    {
        Object rtnval = null;

        if (null == obj)
        {
            return rtnval;
        }

        // WrappedTimestamp or Timestamp
        if (obj instanceof WrappedTimestamp || obj instanceof Timestamp)
        {
            rtnval = getValueOfTimestampVariable(obj);
        }
        else
        {
            // Hyperlink
            if (obj instanceof Hyperlink)
            {
                rtnval = getValueOfHyperlinkVariable(obj);
            }
        }

        return rtnval;
    }

    // accept Object (WrappedTimestamp or Timestamp)
    // return String
    Object getValueOfTimestampVariable(Object obj)
    {
        Timestamp TStamp = null;
        if (obj instanceof WrappedTimestamp)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("have a WrappedTimestamp");
            }
            // build a Timestamp from the wrapped time
            TStamp = new Timestamp(((WrappedTimestamp) obj).getTime());
        }
        else
        {
            if (obj instanceof Timestamp)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("have a Timestamp");
                }
                TStamp = (Timestamp) obj;
            }
        }
        if (null != TStamp)
        {
            ResourceBundle rb = ResourceBundle.getBundle(COMPONENT_RB, WTContext.getContext().getLocale());
            String date = WTStandardDateFormat.format(TStamp, new SimpleDateFormat(rb.getString("STANDARD_DATE_TIME_ZONE_DISPLAY_FORMAT")).toPattern());
            if (logger.isDebugEnabled())
            {
                logger.debug("return time: " + date);
            }
            return date;
        }
        else
        {
            return TStamp;
        }
    }

    // accept Object (Hyperlink)
    // return String (localized Hyperlink)
    String getValueOfHyperlinkVariable(Object obj)
    {
        String rtnString = null;
        if (!(obj instanceof Hyperlink))
        {
            throw new IllegalArgumentException("Input value must be a Hyperlink");
        }
        else
        {
            Hyperlink val = (Hyperlink) obj;

            rtnString = DataTypesUtility.toString(val, WTContext.getContext().getLocale());
        }

        return rtnString;
    }

    // detect if Class is WrappedTimestamp, Timestamp or Hyperlink
    // accept Class
    // return Boolean
    private static boolean isValidNonNativeJepDataType(Class cls)
    {
        boolean rtnval = false;
        if ((null != cls) && (cls.equals(WrappedTimestamp.class) || cls.equals(Timestamp.class) || cls.equals(Hyperlink.class)))
        {
            rtnval = true;
        }
        return rtnval;
    }

}
