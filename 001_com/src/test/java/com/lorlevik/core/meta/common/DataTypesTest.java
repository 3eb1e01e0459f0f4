/*
 * Checks the meta layer's data-type conversions in both directions. DataTypesExternalizer turns
 * values into a pipe-separated external form and back. DataTypesUtility parses and formats values
 * as locale text, and Unit does the unit arithmetic. Each round trip compares the value read back
 * with the original by equals, so every value type here needs a working equals. The date test
 * changes the JVM default time zone and restores it in finally, because every test in the JVM
 * shares that setting.
 */
package com.lorlevik.core.meta.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.meta.MetaFixture;

import wt.units.FloatingPointWithUnits;
import wt.units.IncompatibleUnitsException;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.range.Range;

class DataTypesTest {

    /** Values go to "DATA|class|form" (identifiers: their own form) and back, and are read from and written as locale text. */
    @Test
    void externalizesParsesAndFormats() throws Exception {
        // Holds one value of each kind the externalizer handles, from plain Boolean and Long to
        // sets, ranges, timestamps and meta identifiers; indexes 4 and 13 are read again below, so
        // reordering the array breaks those assertions.
        Object[] values = { Boolean.TRUE, 7L, "text", new FloatingPoint(1.50, 3), new FloatingPointWithUnits(new Unit(12.5, 3, "mm")),
                new Hyperlink("http://x.test/a", "A"), new Ratio(3, 4), NumberRange.parseNumberRange("[1..10)2", Integer.class),
                new AnalogSet(Range.newParameterized(1.0, true, 3.0, false)), new DiscreteSet(new Object[] { "a", "b" }),
                new WildcardSet("ab*", WildcardSet.ENDS_WITH, false), new Timestamp(86400000L), MetaFixture.type(), MetaFixture.attribute("weight") };
        for (Object v : values) {
            // The value's toString is the assertion message, so a failure names the value that did
            // not survive the round trip.
            assertEquals(v, DataTypesExternalizer.fromExternalForm(DataTypesExternalizer.toExternalForm(v)), v.toString());
        }
        // The external form keeps the value in base units: 12.5 mm is written as 0.0125 with unit
        // m, and its precision of 3 sits between them.
        assertEquals("DATA|wt.units.FloatingPointWithUnits|0.0125|3|m", DataTypesExternalizer.toExternalForm(values[4]));
        assertEquals("IETYPE|wt.part.WTPart~IEA|weight", DataTypesExternalizer.toExternalForm(values[13]));
        // Text without a recognized external prefix comes back unchanged rather than failing.
        assertEquals("no form", DataTypesExternalizer.fromExternalForm("no form"));

        Locale us = Locale.US;
        assertEquals(Boolean.TRUE, DataTypesUtility.toBoolean(DataTypesUtility.toString(Boolean.TRUE, us), us));
        assertEquals(1234L, DataTypesUtility.toLong("1234", us));
        // The German locale reads the comma as the decimal separator, and the written trailing
        // zero is kept as precision: "2,50" gives value 2.5 and precision 3.
        FloatingPoint fp = DataTypesUtility.toFloatingPoint("2,50", Locale.GERMANY);
        assertEquals(2.5, fp.getValue());
        assertEquals(3, fp.getPrecision());
        FloatingPointWithUnits mm = DataTypesUtility.toFloatingPointWithUnits("12.5 mm", us);
        // getDisplayPrecision supplies the precision for showing the value in mm, so formatting
        // reproduces the parsed text exactly.
        assertEquals("12.5 mm", DataTypesUtility.toString(mm, "mm", DataTypesUtility.getDisplayPrecision(mm, "mm"), us));
        // A leading dollar sign parses as the currency unit USD.
        assertEquals("USD", DataTypesUtility.toFloatingPointWithUnits("$5.00", us).getUnits());
        assertEquals("3:4", DataTypesUtility.toString(DataTypesUtility.toRatio("3:4", us), us));
        Timestamp ts = DataTypesUtility.toTimestamp("2024-05-06 07:08:09 UTC", "yyyy-MM-dd HH:mm:ss z", us, TimeZone.getTimeZone("UTC"));
        assertEquals("2024-05-06 07:08:09 UTC", DataTypesUtility.toString(ts, null, us, TimeZone.getTimeZone("UTC")));
        // With a null pattern and zone, text lacking seconds and a zone gives null rather than an
        // exception.
        assertNull(DataTypesUtility.toTimestamp("2024-05-06 07:08", null, us, null));
    }

    /** A date keeps its day through the external form in a time zone east of GMT. */
    @Test
    void dateKeepsItsDayEastOfGmt() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Tokyo is ahead of GMT, so local midnight of the date falls on the previous day in
            // GMT; the round trip must still give back the same day.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            java.sql.Date day = java.sql.Date.valueOf("2024-05-10");
            assertEquals(day, DataTypesExternalizer.fromExternalForm(DataTypesExternalizer.toExternalForm(day)));
        } finally {
            // Restores the zone even when an assertion fails, so later tests see the original
            // default.
            TimeZone.setDefault(zone);
        }
    }

    /** Units: conversion, significant figures of arithmetic, and the errors of unknown or mixed units. */
    @Test
    void unitsConvertAndKeepSignificantFigures() throws Exception {
        // One inch is 25.4 mm; the delta allows for floating-point error.
        assertEquals(25.4, new Unit(1, 3, "in").convert("mm"), 1e-9);
        assertEquals(1000.0, new Unit(1, "kN").convert("N"), 1e-9);
        Unit speed = new Unit(10, 2, "m");
        // 10 with 2 significant figures divided by 4.00 gives 2.5, shown with the combined unit
        // m/s.
        speed.divide(new Unit(4.00, 3, "s"));
        assertEquals("2.5 m/s", speed.toString());
        Unit sum = new Unit(12.11, 4, "m");
        sum.add(new Unit(0.3, 1, "m"));
        // The sum keeps decimal places, not figures: 12.11 + 0.3 = 12.41, limited to one decimal
        // by 0.3, so 12.4 with 3 significant figures.
        assertEquals(3, sum.getSigFigs());
        assertThrows(IncompatibleUnitsException.class, () -> new Unit(1, "m").add(new Unit(1, "s")));
        assertThrows(IncompatibleUnitsException.class, () -> new Unit(1, "m").convert("kg"));
        // An unknown unit name already fails in the constructor, not at first use.
        assertThrows(UnitFormatException.class, () -> new Unit(1, "furlong"));
    }

    /** Amounts in the currencies the program maps parse as currency units and show in their currency again. */
    @Test
    void currenciesParseAndShow() throws Exception {
        // The German format puts the euro sign after the amount and uses a comma decimal.
        FloatingPointWithUnits euros = DataTypesUtility.toFloatingPointWithUnits("12,50 \u20ac", Locale.GERMANY);
        assertEquals(12.5, euros.getValue());
        assertEquals("12,50 \u20ac", DataTypesUtility.toString(euros, "EUR", Locale.GERMANY));
        assertEquals(euros, DataTypesUtility.toFloatingPointWithUnits(DataTypesUtility.toString(euros, "EUR", Locale.GERMANY), Locale.GERMANY));
        // A currency code written after the number also parses, here in the US locale.
        assertEquals(12.0, DataTypesUtility.toFloatingPointWithUnits("12 EUR", Locale.US).getValue());
    }
}
