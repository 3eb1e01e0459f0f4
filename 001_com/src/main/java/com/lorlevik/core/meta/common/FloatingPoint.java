/*
 * Holds a double together with its number of significant figures, capped at 14, and acts as a
 * Number, a Comparable and an Externalizable value. valueOf parses text of the form
 * value:precision, or a bare value whose significant figures are counted, and toString formats
 * through the context locale. The serialized form is a version UID followed by precision and
 * value; reading checks that UID and accepts the current and one older identifier, which share the
 * layout. Ordering tolerates a tiny relative difference, while equality also requires the
 * US-locale formatted strings to match, and hashCode hashes that same string.
 */
package com.lorlevik.core.meta.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.IncompatibleUnitsException;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.Evolvable;
import wt.util.WTContext;

public final class FloatingPoint extends Number implements Comparable, Evolvable, Externalizable {

    private static final String CLASSNAME = FloatingPoint.class.getName();
    private static final Logger LOGGER = LogR.getLogger(CLASSNAME);

    static final long serialVersionUID = 1L;

    static public final long EXTERNALIZATION_VERSION_UID = 3707432395616241051L;

    protected static final long OLD_FORMAT_VERSION_UID = -1120929042451435896L;

    /**
     * The constructor only caps the upper end, so this -1 value passes through unchanged.
     */
    public static final int UNKNOWN_SIG_FIGS = -1;
    public static final int MAX_SIG_FIGS = 14;
    private static final String separator = ":";

    private double value;
    private int precision;

    /**
     * Field order must match readCurrentVersion: UID, then precision as int, then value as double.
     */
    public void writeExternal(ObjectOutput out) throws java.io.IOException {
	out.writeLong(EXTERNALIZATION_VERSION_UID);
	out.writeInt(precision);
	out.writeDouble(value);
    }

    public void readExternal(ObjectInput in)
	    throws IOException, ClassNotFoundException {
	long incomingVersionUID = in.readLong();
	readVersion(this, in, incomingVersionUID,
		false, // externalized
		false); // persistent
    }

    // call the appropriate method for reading information for current or old
    // versions
    protected boolean readVersion(FloatingPoint myObj, ObjectInput in,
	    long incomingVersionUID, boolean isExternalizable, boolean readCache)
	    throws IOException, ClassNotFoundException {
	boolean ok = false;

	// Only the UID picks the reader, and both readers fill this instance's fields.
	if (incomingVersionUID == EXTERNALIZATION_VERSION_UID) {
	    ok = readCurrentVersion(in, incomingVersionUID, readCache);
	} else {
	    ok = readOldVersion(in, incomingVersionUID, isExternalizable,
		    readCache);
	}
	return ok;
    }

    private boolean readOldVersion(ObjectInput in, long extVersionUID,
	    boolean isExternalizable, boolean iBAContent)
	    throws java.io.IOException, ClassNotFoundException {
	boolean ok = true;

	if (extVersionUID == OLD_FORMAT_VERSION_UID) {
	    // old format has the same layout, so can read it here
	    precision = in.readInt();
	    value = in.readDouble();
	} else {
	    // Any other UID is rejected before more of the stream is read.
	    throw new InvalidClassException(CLASSNAME,
		    "Local class not compatible: stream classdesc externalizationVersionUID="
			    + extVersionUID
			    + " local class externalizationVersionUID="
			    + EXTERNALIZATION_VERSION_UID);
	}

	return ok;
    }

    public FloatingPoint() {
	value = 0.0;
	precision = MAX_SIG_FIGS;
    }

    /**
     * Precision above 14 is clamped, e.g. 20 becomes 14; lower values, negative ones included, are
     * kept.
     */
    public FloatingPoint(double value, int precision) {
	this.value = value;
	this.precision = precision <= MAX_SIG_FIGS ? precision : MAX_SIG_FIGS;

    }

    public double getValue() {
	return value;
    }

    public int getPrecision() {
	return precision;
    }

    /**
     * Divides by this value, or by the other when this one is zero or the smallest subnormal, e.g.
     * 1.0 against 1.000000000000001 gives a relative difference of about 1e-15 and compares equal,
     * while 1.0 against 1.00000000000001 falls through to Double ordering. A non-FloatingPoint
     * argument throws ClassCastException.
     */
    public int compareTo(Object object) {
	double value2 = ((FloatingPoint) object).getValue();
	double denominator = value;
	if (Math.abs(value) <= Double.MIN_VALUE) {
	    if (Math.abs(value2) <= Double.MIN_VALUE) {
		return 0;
	    }
	    denominator = value2;
	}
	double relDiff = Math.abs((value - value2) / denominator);
	if (relDiff < 2e-15) {
	    // values within this relative difference are treated as equal
	    return 0;
	}
	return ((Double) value).compareTo(Double.valueOf(value2));

    }

    /**
     * Examples: "3.14:2" gives 3.14 with 2 figures, ":5" gives 0.0 with 5, "2.5:" keeps 14 because
     * nothing follows the colon, and null or "" gives 0.0 with 14; a non-numeric part throws
     * NumberFormatException.
     */
    public static FloatingPoint valueOf(String str) {
	if (str == null || str.equals("")) {
	    return new FloatingPoint();
	}
	int cIndex = str.indexOf(separator);
	int precision = MAX_SIG_FIGS;
	String numPortion = null;
	if (-1 != cIndex) {
	    if (cIndex + 1 < str.length()) {
		String sigs = str.substring(cIndex + 1);
		// An explicit precision is not capped here; the constructor clamps it.
		precision = Integer.parseInt(sigs.trim());
	    }
	    if (cIndex == 0) {
		numPortion = "0.0";
	    } else {
		numPortion = str.substring(0, cIndex).trim();
	    }
	} else {
	    // no precision given: count the significant figures of the value

	    precision = NumericToolkit.countSigFigs(str, WTContext.getContext().getLocale());

	    if (precision > MAX_SIG_FIGS) {
		precision = MAX_SIG_FIGS;
	    }

	    numPortion = str.trim();
	}

	return new FloatingPoint(Double.parseDouble(numPortion), precision);
    }

    public synchronized String toString() {
	// Output depends on the current context's locale; equals and hashCode use a fixed US locale
	// instead.
	return (NumericToolkit.doubleToString(getValue(), getPrecision(), WTContext.getContext().getLocale()));

    }


    private boolean readCurrentVersion(ObjectInput in, long extVersionUID,
	    boolean iBAContent) throws java.io.IOException,
	    ClassNotFoundException {
	precision = in.readInt();
	value = in.readDouble();
	return true;
    }

    public boolean equals(Object o) {
        boolean isEqual;
        if (this == o) {
            isEqual = true;
        } else if (o instanceof FloatingPoint) {
            FloatingPoint otherValue = (FloatingPoint) o;
            // Values inside the compareTo tolerance are still unequal when their formatted strings
            // differ, which keeps equals consistent with hashCode, built from the same string.
            isEqual = otherValue.compareTo(this) == 0 &&
                          otherValue._toStringForComparison().equals(this._toStringForComparison());
        } else {
            isEqual = false;
        }
        return isEqual;
    }


  public int hashCode() {
      return _toStringForComparison().hashCode();
  }

    /**
     * Implementation detail:
     * Formats the value to its precision in the US locale.
     * @return A string value suitable for comparing as equal or not equal (not for ordering).
     */
    private String _toStringForComparison() {
        return NumericToolkit.doubleToString(value, precision, java.util.Locale.US);
    }

  public double doubleValue() {
	return value;
  }

  public float floatValue() {
	return ((Double)value).floatValue();
  }
  /**
   * These narrowing conversions truncate toward zero, e.g. -2.9 gives -2.
   */
  public int intValue() {
	return ((Double)value).intValue();
  }
  public long longValue() {
	return ((Double)value).longValue();
  }





  /**
   * Add two FloatingPoints together, return the result as a new FloatingPoint
   * instance.
   * 
   * @param p1 first value
   * @param p2 second value
   * 
   * @return new FloatingPoint with result
   */
  public static FloatingPoint add(FloatingPoint p1, FloatingPoint p2) {

    // With one operand null the other is returned as the same instance, not a copy; both null
    // gives null.
    FloatingPoint result = null;

    // add test for nulls.
    if (p1 == null)
      result = p2;
    else if (p2 == null)
      result = p1;
    else {
      try{
        Unit u1 = new Unit(p1.getValue(), p1.getPrecision(), "");
        Unit u2 = new Unit(p2.getValue(), p2.getPrecision(), "");
        // add changes u1 in place, so the sum and its significant figures are read from u1
        // afterwards.
        u1.add(u2);
        result =  new FloatingPoint(u1.getValue(), u1.getSigFigs());
      }catch(UnitFormatException ufe){
        // After a format or unit error is logged, result stays null and null is returned.
        LOGGER.error(ufe, ufe);
      }catch(IncompatibleUnitsException iue){
        LOGGER.error(iue, iue);
      }
    }

    return result;
  }  

}
