package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCBinding;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.BinaryFunction;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * Jep "bind" function. Encodes a trimmed String name and any value, including null, with
 * LWCBinding.encode.
 */
public class LWCBind extends BinaryFunction {
    private static final Logger logger = LogR.getLogger(LWCBind.class.getName());
    private static final long serialVersionUID = 1L;

    private Locale locale;

    public LWCBind(Locale locale) {
        super();

        this.locale = locale;
        // A null locale falls back to the locale of the current WTContext.
        if (locale == null)
            this.locale = WTContext.getContext().getLocale();

        // Declares exactly two arguments to Jep.
        this.numberOfParameters = 2;
    }

    /**
     * Evaluates the "bind" command by encoding a name and value pair.
     * 
     * @param obj0
     *            the first argument which should be a string and the key name
     *            of the binding.
     * @param obj1
     *            the second argument, which may be any object.
     * @return the encoded binding.
     * @throws EvaluationException
     *             thrown if obj0 is not a String.
     */
    public Object eval(Object obj0, Object obj1) throws EvaluationException {
        if (logger.isDebugEnabled()) {
            logger.debug("IN: LWCBind.eval() - obj0: " + obj0 + " ::: obj1: " + obj1);
        }

        return bind(obj0, obj1, this.locale);
    }

    private static Object bind(Object obj0, Object obj1, Locale locale) throws EvaluationException {

        if (logger.isDebugEnabled()) {

            logger.debug("IN: LWCBind.bind() - obj0 : " + obj0 + " and obj1 : " + obj1 + " locale: " + locale);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("obj0 class: " + ((obj0 == null) ? "<null>" : obj0.getClass().getName()) + " and obj1 class: "
                    + (obj1 == null ? "<null>" : obj1.getClass().getName()));
        }

        // The name is trimmed first, so " a " and "a" give the same key. A null or non-String name
        // is rejected.
        if (obj0 instanceof String) {
            return LWCBinding.encode(((String) obj0).trim(), obj1);
        } else {
            logger.error("First agument of Bind() must be a string");
            // The message uses the WTContext locale, not this.locale.
            throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(
                    ConstraintDisplayNamesRB.class.getName(), "INVALID_BIND_NAME_PARAM", null,
                    WTContext.getContext().getLocale()));
        }

    }

    public Locale getLocale() {
        return this.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

}
