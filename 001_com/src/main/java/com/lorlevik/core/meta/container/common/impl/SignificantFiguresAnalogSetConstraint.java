package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.FloatingPoint;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A range constraint that reads a FloatingPoint value at its significant figures: 10.04 with
 * three significant figures is 10.0, and it is that value that must be in the range.
 */
public class SignificantFiguresAnalogSetConstraint extends RangeConstraint {

    protected boolean isValueValid(Object value, Serializable enforcementData) {
        if (value instanceof FloatingPoint && ((FloatingPoint) value).getPrecision() > 0) {
            FloatingPoint number = (FloatingPoint) value;
            double rounded = BigDecimal.valueOf(number.getValue()).round(new MathContext(number.getPrecision())).doubleValue();
            value = new FloatingPoint(rounded, number.getPrecision());
        }
        return super.isValueValid(value, enforcementData);
    }
}
