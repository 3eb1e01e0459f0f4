/*
 * Lets a Jep formula run a business algorithm named by its first argument. eval checks that the
 * name resolves to a class assignable to BusinessAlgorithm, finds its execute(context, Object[])
 * method, fetches a context from the current MethodContext and invokes execute on a new instance
 * with the remaining arguments. getSampleValue resolves the class the same way but calls the
 * class's no-argument getSampleValue instead. All Class and Method handles are looked up by name
 * on first use and kept in static fields shared by every instance.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.NaryFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.ClassCache;
import wt.util.WTContext;
import wt.util.WTMessage;

public final class LWCExecuteBusinessAlgorithm extends NaryFunction {

  private static final String EXECUTE_METHOD_NAME = "execute";
  private static final String GET_SAMPLE_VALUE_METHOD_NAME = "getSampleValue";
  private static final String GET_METHOD_NAME = "get";
  private static final String GET_CONTEXT_METHOD_NAME = "getContext";

  private static final String BUSINESS_ALGORITHM = "com.lorlevik.core.businessfield.server.businessObject.BusinessAlgorithm";
  private static final String BUSINESS_ALGORITHM_CONTEXT = "com.lorlevik.core.businessfield.server.businessObject.BusinessAlgorithmContext";
  private static final String METHOD_CONTEXT = "wt.method.MethodContext";

  /**
   * Each of these caches stays null until its first successful lookup; a failed lookup leaves it
   * null, so the next call tries again.
   */
  private static Class<?> businessAlgorithm = null;
  private static Class<?> businessAlgorithmContextClass = null;
  private static Class<?> methodContextClass = null;
  
  private static Method get = null;
  private static Method getContext = null;
  
  private static final long serialVersionUID = 1L;

  private static final Logger logger = LogR.getLogger(LWCExecuteBusinessAlgorithm.class.getName());

  
  @Override
  public Object eval(Object[] args) throws EvaluationException {

    // A null or empty argument array skips straight to the final exception.
    if(args != null && args.length >= 1) {
      Object possibleClass = args[0];
      try {
        //we verify that possibleClass is a valid class name by the call to validateAlgorithmClass
        Class<?> c = validateAlgorithmClass(possibleClass);
        
        if (businessAlgorithmContextClass == null) {
          businessAlgorithmContextClass = ClassCache.getClass(BUSINESS_ALGORITHM_CONTEXT);
        }
        // The algorithm must have a public execute taking the context class and an Object array;
        // getMethod finds only public methods, inherited ones included.
        Method method = c.getMethod(EXECUTE_METHOD_NAME, businessAlgorithmContextClass, Object[].class);
        
        // Get business algorithm context from the method context
        Object context = getBusinessAlgorithmContext();
        
        // A new instance is made on each call, so the class needs an accessible no-argument
        // constructor. Arguments after the name are copied into the array: ("a.B", 1, 2) calls
        // execute(context, [1, 2]), and ("a.B") passes an empty array. An EvaluationException from
        // validateAlgorithmClass is not in this catch list and propagates directly.
        return method.invoke(c.newInstance(), context, Arrays.copyOfRange(args, 1, args.length));
      } catch (InstantiationException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
          | ClassNotFoundException e) {
        // Reflective failures, including exceptions thrown inside execute and wrapped in
        // InvocationTargetException, are logged here and then reported by the exception after the
        // if.
        logger.error("An Invalid BusinessAlorithm was provided: " + Arrays.toString(args), e);
      }
    } else {
      logger.error("No class name parameter found. The execute method requires that the classname be the first param.");
    }
    throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(),
        "EXECUTE_WITH_NO_BUSINESS_ALGORITHM", null, WTContext.getContext().getLocale()));
    
  }
  
  /**
   * Get business algorithm context from the method context
   * 
   * @return business algorithm context object, or null if none is available
   */
  Object getBusinessAlgorithmContext() {
    try {
      if(methodContextClass == null){
        methodContextClass = ClassCache.getClass(METHOD_CONTEXT);
      }
      if (getContext == null) {
        getContext = methodContextClass.getMethod(GET_CONTEXT_METHOD_NAME);
      }
      if (get == null) {
        get = methodContextClass.getMethod(GET_METHOD_NAME, Object.class);
      }
      // getContext is invoked with a null receiver, as for a static method, and the context is
      // then read from its result under the key businessAlgorithmContext.
      Object methodContext = getContext.invoke(null);
      Object context = get.invoke(methodContext, "businessAlgorithmContext");
      return context;
    } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
        | InvocationTargetException e) {
      //Log exception and continue without a context
      logger.error("Unable to retrieve BusinessAlgorithmContext. Will attempt to execute the algorithm without the context but there "
          + "may be errors. ", e);
      // A failed lookup returns null, and eval still invokes execute with that null context.
      return null;
    }
  }

  /**
   * 
   * Takes a possible class name as a parameter and check's to see if it is a class that
   * is an instance of BusinessAlgorithm. If it is a valid class then it is returned.
   * 
   * @param possibleClass String as possible classname
   * @return Class representing a Business Algorithm
   * @throws EvaluationException if possibleClass does not name a BusinessAlgorithm class
   */
  Class validateAlgorithmClass(Object possibleClass) throws EvaluationException {
    try {
      if (possibleClass != null) {
        // A non-String argument fails the cast and lands in the ClassCastException catch, ending
        // in the same exception as an unknown class name.
        Class<?> c = ClassCache.getClass((String) possibleClass);
        
        if(businessAlgorithm == null){
          businessAlgorithm = ClassCache.getClass(BUSINESS_ALGORITHM);
        }
        
        // isAssignableFrom accepts BusinessAlgorithm itself and any subtype or implementer of it.
        if (businessAlgorithm.isAssignableFrom(c)) {
          return c;
        } else {
          logger.error("Class indicated by the first argument does not implment BusinessAlgorithm: " + possibleClass);
        }
      } else {
        logger.error("No classname parameter found. The execute method requires that the classname be the first param.");
      }
    } catch (ClassNotFoundException | ClassCastException e) {
      logger.error("An Invalid BusinessAlorithm was provided: " + possibleClass, e);
    }
    throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(),
        "EXECUTE_WITH_NO_BUSINESS_ALGORITHM", null, WTContext.getContext().getLocale()));
  }

  public Object getSampleValue(Object possibleClass) throws EvaluationException {

    try {
      Class<?> c = validateAlgorithmClass(possibleClass);
      Method method = c.getMethod(GET_SAMPLE_VALUE_METHOD_NAME);
      // The sample value comes from a new instance; unlike eval, this method attaches the
      // reflective exception as the cause of the one it throws.
      return method.invoke(c.newInstance());
    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException e) {
      logger.error("An Invalid BusinessAlorithm was provided: " + possibleClass, e);
      throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(),
          "EXECUTE_WITH_NO_BUSINESS_ALGORITHM", null, WTContext.getContext().getLocale()), e);
    }

  }


}
