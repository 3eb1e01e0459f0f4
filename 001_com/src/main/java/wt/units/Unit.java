package wt.units;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

/**
 * A quantity: a value with a number of significant figures and units. The value is held in the
 * base units of its dimension (m, kg, s, A, K, mol, cd, r for radian, USD for currency), which
 * {@link #getUnits()} names; {@link #convert(String)} gives it in other units. The other currency
 * codes (EUR, GBP, JPY, CHF, KRW, CNY) are currency units too, one to one: no exchange rates are
 * kept, the display units name the currency.
 * <p>
 * A unit expression is a list of symbols, each optionally with an SI prefix (k, m, u, ...) and an
 * exponent ("m2" or "m^2"), joined by "*" or a blank; the symbols after a "/" divide, e.g.
 * "kg*m/s2". The empty expression is dimensionless.
 * <p>
 * add, subtract, multiply, divide and pow change this quantity in place. Significant figures follow
 * the usual rules: a product or quotient keeps the fewest significant figures, a sum or difference
 * keeps the coarsest last significant decimal place. {@link #UNKNOWN_SIG_FIGS} means exact.
 */
public class Unit {

    public static final int UNKNOWN_SIG_FIGS = -1;

    private static final String[] BASES = { "kg", "m", "s", "A", "K", "mol", "cd", "r", "USD" };

    /** symbol -> { factor to base units, exponents of BASES } */
    private static final Map<String, double[]> SYMBOLS = new HashMap<String, double[]>();
    private static final Map<String, Double> PREFIXES = new HashMap<String, Double>();

    static {
        String[] p = { "T", "G", "M", "k", "h", "da", "d", "c", "m", "u", "\u00b5", "n", "p" };
        double[] f = { 1e12, 1e9, 1e6, 1e3, 1e2, 1e1, 1e-1, 1e-2, 1e-3, 1e-6, 1e-6, 1e-9, 1e-12 };
        for (int i = 0; i < p.length; i++) {
            PREFIXES.put(p[i], f[i]);
        }
        base("m", 1, 1);
        base("g", 0.001, 0);
        base("s", 1, 2);
        base("A", 1, 3);
        base("K", 1, 4);
        base("mol", 1, 5);
        base("cd", 1, 6);
        base("r", 1, 7);
        base("USD", 1, 8);
        derived("rad", 1, "r");
        derived("deg", Math.PI / 180, "r");
        derived("in", 0.0254, "m");
        derived("ft", 0.3048, "m");
        derived("yd", 0.9144, "m");
        derived("mi", 1609.344, "m");
        derived("lb", 0.45359237, "kg");
        derived("oz", 0.028349523125, "kg");
        derived("t", 1000, "kg");
        derived("min", 60, "s");
        derived("h", 3600, "s");
        derived("d", 86400, "s");
        derived("Hz", 1, "/s");
        derived("N", 1, "kg*m/s2");
        derived("lbf", 4.4482216152605, "kg*m/s2");
        derived("J", 1, "kg*m2/s2");
        derived("W", 1, "kg*m2/s3");
        derived("Pa", 1, "kg/m*s2");
        derived("psi", 6894.757293168, "kg/m*s2");
        derived("V", 1, "kg*m2/s3*A");
        derived("L", 0.001, "m3");
        for (String currency : new String[] { "EUR", "GBP", "JPY", "CHF", "KRW", "CNY" }) {
            derived(currency, 1, "USD");
        }
    }

    private double value;
    private int sigFigs;
    private int[] dimension;

    public Unit(double value, String units) throws UnitFormatException {
        this(value, UNKNOWN_SIG_FIGS, units);
    }

    public Unit(double value, int sigFigs, String units) throws UnitFormatException {
        double[] parsed = parse(units);
        this.value = value * parsed[0];
        this.sigFigs = sigFigs;
        this.dimension = toDimension(parsed);
    }

    public Unit(String value, int sigFigs, String units) throws UnitFormatException, WTNumberFormatException {
        this(toDouble(value), sigFigs, units);
    }

    private static double toDouble(String value) throws WTNumberFormatException {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new WTNumberFormatException(e, "Not a number: " + value);
        }
    }

    public double getValue() {
        return value;
    }

    public int getSigFigs() {
        return sigFigs;
    }

    public void setSigFigs(int sigFigs) {
        this.sigFigs = sigFigs;
    }

    /**
     * @return the base units of the value, e.g. "m" or "kg*m/s2"; "" when dimensionless
     */
    public String getUnits() {
        StringBuilder num = new StringBuilder();
        StringBuilder den = new StringBuilder();
        for (int i = 0; i < BASES.length; i++) {
            int e = dimension[i];
            if (e != 0) {
                StringBuilder sb = e > 0 ? num : den;
                sb.append(sb.length() > 0 ? "*" : "").append(BASES[i]).append(Math.abs(e) > 1 ? Integer.toString(Math.abs(e)) : "");
            }
        }
        return den.length() == 0 ? num.toString() : num + "/" + den;
    }

    /**
     * @return the value expressed in the given units
     */
    public double convert(String units) throws UnitFormatException, IncompatibleUnitsException {
        double[] parsed = parse(units);
        checkCompatible(toDimension(parsed), units);
        return value / parsed[0];
    }

    public void add(Unit other) throws IncompatibleUnitsException {
        checkCompatible(other.dimension, other.getUnits());
        addValue(other.value, other.sigFigs);
    }

    public void subtract(Unit other) throws IncompatibleUnitsException {
        checkCompatible(other.dimension, other.getUnits());
        addValue(-other.value, other.sigFigs);
    }

    public void multiply(Unit other) {
        value *= other.value;
        sigFigs = fewest(sigFigs, other.sigFigs);
        for (int i = 0; i < dimension.length; i++) {
            dimension[i] += other.dimension[i];
        }
    }

    public void divide(Unit other) {
        value /= other.value;
        sigFigs = fewest(sigFigs, other.sigFigs);
        for (int i = 0; i < dimension.length; i++) {
            dimension[i] -= other.dimension[i];
        }
    }

    public void pow(int exponent) {
        value = Math.pow(value, exponent);
        for (int i = 0; i < dimension.length; i++) {
            dimension[i] *= exponent;
        }
    }

    public String toString() {
        String v = sigFigs > 0 && value != 0 && !Double.isInfinite(value) && !Double.isNaN(value)
                ? new BigDecimal(value).round(new MathContext(sigFigs)).toString() : Double.toString(value);
        String u = getUnits();
        return u.length() == 0 ? v : v + " " + u;
    }

    private void addValue(double otherValue, int otherSigFigs) {
        double result = value + otherValue;
        if (sigFigs == UNKNOWN_SIG_FIGS || otherSigFigs == UNKNOWN_SIG_FIGS) {
            sigFigs = sigFigs == UNKNOWN_SIG_FIGS ? otherSigFigs : sigFigs;
            if (sigFigs != UNKNOWN_SIG_FIGS && result != 0) {
                int lsd = lastDigit(sigFigs == otherSigFigs ? otherValue : value, sigFigs);
                sigFigs = Math.max(1, magnitude(result) - lsd + 1);
            }
        } else {
            int lsd = Math.max(lastDigit(value, sigFigs), lastDigit(otherValue, otherSigFigs));
            sigFigs = result == 0 ? 1 : Math.max(1, magnitude(result) - lsd + 1);
        }
        value = result;
    }

    private static int magnitude(double v) {
        return v == 0 ? 0 : (int)Math.floor(Math.log10(Math.abs(v)));
    }

    /** decimal exponent of the last significant digit */
    private static int lastDigit(double v, int sig) {
        return magnitude(v) - sig + 1;
    }

    private static int fewest(int a, int b) {
        return a == UNKNOWN_SIG_FIGS ? b : b == UNKNOWN_SIG_FIGS ? a : Math.min(a, b);
    }

    private void checkCompatible(int[] otherDimension, String units) throws IncompatibleUnitsException {
        for (int i = 0; i < dimension.length; i++) {
            if (dimension[i] != otherDimension[i]) {
                throw new IncompatibleUnitsException("Units \"" + getUnits() + "\" and \"" + units + "\" are incompatible");
            }
        }
    }

    private static int[] toDimension(double[] parsed) {
        int[] d = new int[BASES.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = (int)parsed[i + 1];
        }
        return d;
    }

    private static void base(String symbol, double factor, int index) {
        double[] d = new double[BASES.length + 1];
        d[0] = factor;
        d[index + 1] = 1;
        SYMBOLS.put(symbol, d);
    }

    private static void derived(String symbol, double factor, String expression) {
        try {
            double[] d = parse(expression);
            d[0] *= factor;
            SYMBOLS.put(symbol, d);
        } catch (UnitFormatException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * @return { factor to base units, exponents of BASES }
     */
    private static double[] parse(String units) throws UnitFormatException {
        double[] result = new double[BASES.length + 1];
        result[0] = 1;
        if (units == null) {
            return result;
        }
        int sign = 1;
        StringBuilder term = new StringBuilder();
        String text = units.trim() + " ";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '*' || c == ' ' || c == '/') {
                if (term.length() > 0) {
                    addTerm(result, term.toString(), sign, units);
                    term.setLength(0);
                }
                if (c == '/') {
                    sign = -1;
                }
            } else {
                term.append(c);
            }
        }
        return result;
    }

    private static void addTerm(double[] result, String term, int sign, String units) throws UnitFormatException {
        int end = term.length();
        while (end > 0 && (Character.isDigit(term.charAt(end - 1)) || term.charAt(end - 1) == '-' || term.charAt(end - 1) == '^')) {
            end--;
        }
        String symbol = term.substring(0, end);
        String exp = term.substring(end).replace("^", "");
        int exponent;
        try {
            exponent = exp.length() == 0 ? 1 : Integer.parseInt(exp);
        } catch (NumberFormatException e) {
            throw new UnitFormatException("Bad exponent in units \"" + units + "\"");
        }
        double[] d = SYMBOLS.get(symbol);
        double prefix = 1;
        if (d == null) {
            for (int n = 2; n >= 1 && d == null; n--) {
                if (symbol.length() > n && PREFIXES.containsKey(symbol.substring(0, n)) && SYMBOLS.containsKey(symbol.substring(n))) {
                    prefix = PREFIXES.get(symbol.substring(0, n));
                    d = SYMBOLS.get(symbol.substring(n));
                }
            }
        }
        if (d == null) {
            throw new UnitFormatException("Unknown unit \"" + symbol + "\" in \"" + units + "\"");
        }
        result[0] *= Math.pow(d[0] * prefix, sign * exponent);
        for (int i = 1; i < result.length; i++) {
            result[i] += d[i] * sign * exponent;
        }
    }
}
