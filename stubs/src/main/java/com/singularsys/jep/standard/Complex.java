/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.standard;

/** A complex number (real and imaginary part). */
public class Complex extends Number {
    private static final long serialVersionUID = 1L;
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double doubleValue() { return re; }
    public float floatValue() { return (float) re; }
    public int intValue() { return (int) re; }
    public long longValue() { return (long) re; }
    public String toString() { return "(" + re + ", " + im + ")"; }
}
