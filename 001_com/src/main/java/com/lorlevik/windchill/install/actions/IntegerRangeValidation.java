package com.lorlevik.windchill.install.actions;

import java.lang.reflect.Field;

import org.apache.log4j.Logger;

/**
 * This class is used for restricting an integer type value between two bounds.
 * The bounds as well as the value that needs to be checked are provided by the
 * caller as variables. In case the value provided is non-integer type, a
 * message is displayed to the user.
 * <p>
 * <b>Action Mode Usage</b>: must be invoked as the component of rules within an
 * action file. This class uses the following variables for evaluating rules:
 * <ul>
 * <li>name="$WC.ifw.IntRangeValid.RANGE_BOTTOM$" - Name of the variable
 * storing the value of the bottom of the range</li>
 * <li>name="$WC.ifw.IntRangeValid.RANGE_TOP$" - Name of the variable storing
 * the value of the upper limit of the range</li>
 * <li>name="$WC.ifw.IntRangeValid.TEST_VALUE$" - Name of the variable storing
 * the value to test</li>
 * </ul>
 * </p>
 */
public class IntegerRangeValidation extends AbstractValidationAction
{
    static final Logger log = Logger.getLogger(IntegerRangeValidation.class);

    /**
     * Site.xml variable which will store the value of the bottom of the range
     */
    public static final String RANGE_BOTTOM_VAR_NAME = "WC.ifw.IntRangeValid.RANGE_BOTTOM";

    /**
     * Site.xml variable which will store the value of the upper limit of the
     * range
     */
    public static final String RANGE_TOP_VAR_NAME = "WC.ifw.IntRangeValid.RANGE_TOP";

    /**
     * Site.xml variable whose value will be examined by this action
     */
    public static final String TEST_VALUE_VAR_NAME = "$WC.ifw.IntRangeValid.TEST_VALUE$";

    public IntegerRangeValidation()
    {
    }

    /**
     * Evaluates whether a test value provided by the caller is an integer and
     * within a bounded range.
     * 
     * @return evaluation of the logic.
     */
    @Override
    protected boolean evaluateRules()
    {
        // The bounds are inclusive: bottom 1 and top 10 accept 1 and 10 but reject 0 and 11. A
        // null, padded (" 5") or non-numeric value makes parseInt throw NumberFormatException,
        // which gives the generic message 72. If bottom is greater than top, no value passes.
        try
        {
            Integer rangeBottomVal = Integer
                    .parseInt(getVariableAsStringWithNullAsNullRef(RANGE_BOTTOM_VAR_NAME));
            Integer rangeTopVal = Integer
                    .parseInt(getVariableAsStringWithNullAsNullRef(RANGE_TOP_VAR_NAME));
            Integer testValueVal = Integer
                    .parseInt(getVariableAsStringWithNullAsNullRef(TEST_VALUE_VAR_NAME));
            boolean ret = testValueVal.compareTo(rangeBottomVal) >= 0
                    && testValueVal.compareTo(rangeTopVal) <= 0;
            if (!ret)
            {
                prepareErrorMessage(rangeBottomVal, rangeTopVal, testValueVal);
            }
            return ret;
        }
        catch (NumberFormatException e)
        {
            prepareErrorMessage();
            return false;
        }
    }

    /**
     * When passed arguments cannot be parsed into integers.
     */
    private void prepareErrorMessage()
    {
        // A message that at least one of the the passed variables is not an
        // integer
        addMessage(actionsResource.class, "72", null);
    }

    /**
     * Prepare an error message if the passed variables can be parsed as
     * integers.
     * 
     * @param rangeBottomVal
     *            bottom value of the range
     * @param rangeTopVal
     *            top value of the range
     * @param testValueVal
     *            value to test whether is in the range or not
     */
    private void prepareErrorMessage(Integer rangeBottomVal,
            Integer rangeTopVal, Integer testValueVal)
    {
        // When both the bundle name and the key constant variables are set and the bundle class
        // can be found, they replace the
        // default message, and their arguments come from the arg list variable, which may be null.
        // Otherwise message 71 is used with the arguments test, bottom, top, in that order.
        String resourceBundleName = getVariableAsStringWithNullAsNullRef(ProcessValidationFailure.ERROR_MESSAGE_BUNDLE_NAME_VAR);
        String resourceKeyConstant = getVariableAsStringWithNullAsNullRef(ProcessValidationFailure.ERROR_MESSAGE_KEY_CONSTANT_VAR);
        Object[] messageIds = getVariableArray(ProcessValidationFailure.ERROR_MESSAGE_ARG_LIST_VAR);
        Class resClass = null;
        String actualMessageId = null;
        if (resourceBundleName != null && resourceKeyConstant != null
                && (resClass = getClass(resourceBundleName)) != null)
        {
            // See if a message file and resource key constant were passed in
            // called by customer's custom action.
            actualMessageId = getValueOfConstant(resClass, resourceKeyConstant);
        }
        else
        {
            resClass = actionsResource.class;
            actualMessageId = "71";
            messageIds = new Object[] { testValueVal, rangeBottomVal, rangeTopVal };
        }
        if (messageIds != null)
        {
            logNonLocalizedDebugMessage("[" + IntegerRangeValidation.class.getSimpleName() + "] " + "Resource key: " + actualMessageId + ", Passed Args: " + messageIds);
        }
        else
        {
            logNonLocalizedDebugMessage("[" + IntegerRangeValidation.class.getSimpleName() + "] " + "Resource key: " + actualMessageId);
        }
        // Unlike ProcessValidationFailure, the array entries are passed as separate message
        // arguments.
        addMessage(resClass, actualMessageId, messageIds);
    }
    
    /**
     * Get Class object by passing its fully qualified name.
     * 
     * @param aResourceBundleName Fully qualified name of the class.
     * @return Class object.
     */
    private Class getClass(String aResourceBundleName)
    {
        // Returns null after logging when the class cannot be found.
        Class retVal = null;
        try
        {
            retVal = Class.forName(aResourceBundleName);
        }
        catch (ClassNotFoundException e)
        {
            logException(e);
        }
        return retVal;
    }   

    /**
     * Get the value of a constant from a Class by passing the constant's name.
     * 
     * @param aResClass Class containing the constant.
     * @param aResourceKeyConstant Constant's name.
     * @return Constant's value.
     */
    private String getValueOfConstant(Class aResClass, String aResourceKeyConstant)
    {
        // The field is read with get(null), so the constant must be a public static field. For
        // example, a constant ERROR_X holding "12" gives the key "12". If there is no such field,
        // or it cannot be read, "ERROR_X" itself is used as the key.
        String actualResourceKey = aResourceKeyConstant;
        Field idField = null;
        try
        {
            idField = aResClass.getField(aResourceKeyConstant);
            Object obj = idField.get(null);
            if (obj != null)
            {
                actualResourceKey = obj.toString();
            }
        }
        catch (NoSuchFieldException e)
        {
            // Log the exception - we'll return the passed in string
            logException(e);
        }
        catch (IllegalAccessException e)
        {
            // Log the exception - we'll return the passed in string
            logException(e);
        }
        return actualResourceKey;
    }        
}
