/*
 * Guards the ternary operator so that both result branches have the same runtime class before the
 * inherited evaluation runs. It inspects the two topmost stack entries and restores them
 * unchanged.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.misc.javaops.TernaryConditional;

import java.util.Stack;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class LWCTernaryConditional extends TernaryConditional {

  private static final long serialVersionUID = 3794065910773837877L;

  private static final Logger logger =
      LogR.getLogger(LWCTernaryConditional.class.getName());

  @Override
  public void run(Stack<Object> s) throws EvaluationException {
    Object obj2 = s.pop();
    Object obj1 = s.pop();

    // Classes must match exactly, so Long against FloatingPoint fails; a null branch skips the
    // check.
    if ((obj1 != null && obj2 != null) && (obj1.getClass() != obj2.getClass())) {
      //return an exception if the classes do not match types
      logger.debug("Params found on the stack are: " + obj2.getClass()
          + "  and  " + obj1.getClass() + "  types do not match.");
      throw new EvaluationException("Operand types for both cases must match when using the ternary operator (?:). " +
          "Params are " + obj2.getClass() + "  and  " + obj1.getClass() +
          ". To fix this formula make both results match the attribute type.");
    }

    logger.debug("Params found on the stack are: " + obj2 + "  and  " + obj1
        + "  types match. Calling super");
    
    // Pushed back in reverse pop order so super.run sees the stack as it was.
    s.push(obj1);
    s.push(obj2); 
    super.run(s);
    
  }

}
