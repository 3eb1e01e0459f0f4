/*
 * FloatingPointWithUnits is an immutable snapshot of a Unit: the constructor copies its value,
 * which is already in base units, its significant figures and its base-unit text. valueOf builds a
 * Unit from text and wraps it, and toString rebuilds a Unit only to format the number.
 */
package wt.units;

/**
 * A number with significant figures and units, held in the base units of its dimension (see
 * {@link Unit}).
 */
public class FloatingPointWithUnits extends Number {

    private static final long serialVersionUID = 1L;

    private final double value;
    private final int precision;
    private final String units;

    public FloatingPointWithUnits(Unit unit) {
        this.value = unit.getValue();
        this.precision = unit.getSigFigs();
        this.units = unit.getUnits();
    }

    public double getValue() {
        return value;
    }

    /**
     * @return the number of significant figures, or -1 when unknown
     */
    public int getPrecision() {
        return precision;
    }

    public String getUnits() {
        return units;
    }

    /**
     * @param text "value units", "value:sigFigs units" or "value" alone, e.g. "2.50:3 mm"
     */
    public static FloatingPointWithUnits valueOf(String text) throws UnitFormatException, WTNumberFormatException {
        // Trace of "2.50:3 mm": blank is 4, number "2.50:3", unitText "mm", colon 4, sig 3, number
        // "2.50"; the Unit then holds 0.0025 with units "m". Without a blank, unitText is empty
        // and the value is dimensionless.
        String t = text.trim();
        int blank = t.indexOf(' ');
        String number = blank < 0 ? t : t.substring(0, blank);
        String unitText = blank < 0 ? "" : t.substring(blank + 1);
        int colon = number.indexOf(':');
        int sig = Unit.UNKNOWN_SIG_FIGS;
        if (colon >= 0) {
            try {
                sig = Integer.parseInt(number.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new WTNumberFormatException(e, "Not a number of significant figures: " + text);
            }
            number = number.substring(0, colon);
        }
        return new FloatingPointWithUnits(new Unit(number, sig, unitText));
    }

    public double doubleValue() {
        return value;
    }

    public float floatValue() {
        return (float)value;
    }

    public int intValue() {
        return (int)value;
    }

    public long longValue() {
        return (long)value;
    }

    /**
     * Precision takes part in equality but not in hashCode; equal objects still share a hash.
     */
    public boolean equals(Object o) {
        return o instanceof FloatingPointWithUnits && ((FloatingPointWithUnits)o).value == value
                && ((FloatingPointWithUnits)o).precision == precision && ((FloatingPointWithUnits)o).units.equals(units);
    }

    public int hashCode() {
        return Double.hashCode(value) * 31 + units.hashCode();
    }

    public String toString() {
        try {
            // Since units is already a base-unit string, its factor is 1 and value is unchanged,
            // e.g. 0.0025 with 3 figures prints "0.00250 m".
            return new Unit(value, precision, units).toString();
        } catch (UnitFormatException e) {
            return value + " " + units;
        }
    }
}
