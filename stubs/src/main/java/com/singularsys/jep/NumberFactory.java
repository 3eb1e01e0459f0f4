/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

import com.singularsys.jep.standard.Complex;

/** Makes the number objects of formulas: literals and constants. */
public interface NumberFactory extends JepComponent {
    Object createNumber(String value) throws ParseException;
    Object createNumber(double value) throws ParseException;
    Object createNumber(int value) throws ParseException;
    Object createNumber(short value) throws ParseException;
    Object createNumber(long value) throws ParseException;
    Object createNumber(float value) throws ParseException;
    Object createNumber(boolean value) throws ParseException;
    Object createNumber(Number value) throws ParseException;
    Object createNumber(Complex value) throws ParseException;
    Object getZero();
    Object getOne();
    Object getMinusOne();
    Object getTwo();
}
