/*
 * Holds a pair of doubles with no setters and converts it to and from the text
 * "numerator:denominator". valueOf and toString share the SEPARATOR constant, so text that one
 * writes the other can read.
 */
package com.lorlevik.core.meta.common;

import java.io.Serializable;

/**
 * A ratio of two numbers, e.g. 3:4.
 */
public class Ratio implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String SEPARATOR = ":";

    private double numerator;
    private double denominator;

    public Ratio(double numerator, double denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public double getNumerator() {
        return numerator;
    }

    public double getDenominator() {
        return denominator;
    }

    /**
     * @return the text between numerator and denominator
     */
    public static String getSeparator() {
        return SEPARATOR;
    }

    /**
     * @param value "numerator:denominator", e.g. "3:4"
     */
    public static Ratio valueOf(String value) {
        int i = value.indexOf(SEPARATOR);
        // Splits at the first colon and trims each side, so "3 : 4" gives 3.0 and 4.0. Without a
        // colon, indexOf returns -1 and substring throws; a side that is not a number throws
        // NumberFormatException.
        return new Ratio(Double.parseDouble(value.substring(0, i).trim()), Double.parseDouble(value.substring(i + SEPARATOR.length()).trim()));
    }

    public boolean equals(Object o) {
        return o instanceof Ratio && ((Ratio)o).numerator == numerator && ((Ratio)o).denominator == denominator;
    }

    public int hashCode() {
        return Double.hashCode(numerator) * 31 + Double.hashCode(denominator);
    }

    public String toString() {
        // Ratio(3, 4) prints as "3.0:4.0", which valueOf reads back.
        return numerator + SEPARATOR + denominator;
    }
}
