package app.utils;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * A wrapper for Mongo Decimal128.
 */
public final class Decimal128Number extends Number implements Comparable<Object> {

    /**
     * The wrapped value is never null and never reassigned; equals, hashCode and every conversion
     * read it directly.
     */
    private final Decimal128 decimal128;

    /**
     * Create a Decimal128Number from "raw" Decimal128.
     *
     * @param decimal128 The value to wrap; must not be null
     */
    public Decimal128Number(Decimal128 decimal128) {
        Preconditions.checkNotNull(decimal128);
        this.decimal128 = decimal128;
    }

    /**
     * Convert a Number to Decimal128Number.
     *
     * @param item The object to convert;
     *             must be a supported numeric type or a
     *             Decimal128Number
     */
    public Decimal128Number(Number item) {
        Preconditions.checkNotNull(item);
        // The branches below cover only Integer, Long, Double and Decimal128Number after
        // normalization; any other result becomes zero rather than failing.
        Number squishd = NumberUtils.normalizeNumber(item);
        if (squishd instanceof Integer) {
            decimal128 = new Decimal128((Integer) squishd);
        }
        else if (squishd instanceof Long) {
            decimal128 = new Decimal128((Long) squishd);
        }
        else if (squishd instanceof Double) {
            // Parsing the shortest decimal string of the double keeps 0.1 as 0.1 instead of its
            // exact binary expansion 0.1000000000000000055511151231257827.
            decimal128 = Decimal128.parse(squishd.toString());
        }
        else if (squishd instanceof Decimal128Number) {
            decimal128 = ((Decimal128Number) squishd).getDecimal128();
        }
        else {
            decimal128 = new Decimal128((long) 0);
        }
    }

    /**
     * Create a Decimal128Number from Integer.
     *
     * @param item The value to convert; must not be null
     */
    public Decimal128Number(Integer item) {
        Preconditions.checkNotNull(item);
        decimal128 = new Decimal128(item);
    }

    /**
     * Create a Decimal128Number from Long.
     *
     * @param item The value to convert; must not be null
     */
    public Decimal128Number(Long item) {
        Preconditions.checkNotNull(item);
        decimal128 = new Decimal128(item);
    }

    /**
     * Create a Decimal128Number from Double.
     *
     * @param item The value to convert; must not be null
     */
    public Decimal128Number(Double item) {
        Preconditions.checkNotNull(item);
        // Going through toString makes 2.5 parse as 2.5 exactly and 0.1 as 0.1, matching what the
        // double prints.
        decimal128 = Decimal128.parse(item.toString());
    }

    /**
     * Create from BigDecimal.
     *
     * @param item The value to convert; must not be null
     */
    public Decimal128Number(BigDecimal item) {
        Preconditions.checkNotNull(item);
        decimal128 = new Decimal128(item);
    }

    /**
     * Convert the Decimal128 value represent to a number.
     *
     * Because the values ±Infinity, ±NaN and ±0
     * do not map to a {@link java.math.BigDecimal}, they must
     * be handled as special values. This method converts
     * them to {@link Double} values as follows:
     *
     * <ul>
     *     <li>
     *         {@link Decimal128#NaN} is converted to
     *         {@link Double#NaN}.
     *     </li>
     *     <li>
     *         {@link Decimal128#POSITIVE_INFINITY} and
     *         {@link Decimal128#NEGATIVE_INFINITY} are
     *         are converted, respectively, to
     *         {@link Double#POSITIVE_INFINITY} and
     *         {@link Double#NEGATIVE_INFINITY}.
     *     </li>
     *     <li>
     *         {@link Decimal128#POSITIVE_ZERO} is converted to
     *         {@link BigDecimal#ZERO}
     *     </li>
     *     <li>
     *         {@link Decimal128#NEGATIVE_ZERO} is converted to
     *         {@link Double} for <code>-0.0d</code>.
     *     </li>
     * </ul>
     *
     * @return The closest {@link BigDecimal} or {@link Double}
     * representation of this number
     */
    public Number toNumber() {
        // The try guards bigDecimalValue, which throws for negative zero because BigDecimal has no
        // signed zero; that case falls through to the catch and returns -0.0d.
        try {
            Number anum;
            if (decimal128.isNaN()) {
                anum = Double.NaN;  // true for both positive and negative NaN ("positive" and "negative" NaN are not meaningful concepts)
            }
            else if (decimal128.isInfinite()) {
                // Infinity has to be checked before bigDecimalValue, which cannot represent it.
                anum = decimal128.isNegative() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            }
            else {
                anum = decimal128.bigDecimalValue();
            }
            return anum;
        }
        catch (Exception x) {
            // Only negative zero is expected to reach here, so the fallback value is the signed
            // double zero.
            return -0.0d;
        }
    }

    /**
     * Convert for Integer.
     *
     * @see #toNumber()
     *
     * @return The closest Integer representation
     * or the default value if no conversion possible
     */
    @Override
    public int intValue() {
        // NaN becomes 0 and infinities clamp to Integer.MIN_VALUE or MAX_VALUE through
        // Double.intValue; a BigDecimal keeps only its low 32 bits, so 2^32 + 5 gives 5.
        return toNumber().intValue();
    }

    /**
     * Convert for Long.
     *
     * @see #toNumber()
     *
     * @return The closest Long representation
     * or the default value if no conversion possible
     */
    @Override
    public long longValue() {
        return toNumber().longValue();
    }

    /**
     * Convert to Float.
     *
     * @see #toNumber()
     *
     * @return The closest Float representation
     * or the default value if no conversion possible
     */
    @Override
    public float floatValue() {
        return toNumber().floatValue();
    }

    /**
     * Convert to Double.
     *
     * @see #toNumber()
     *
     * @return The closest Double representation
     * or the default value if no conversion possible
     */
    @Override
    public double doubleValue() {
        return toNumber().doubleValue();
    }

    /**
     * Get delegate.
     *
     * @return The wrapped Decimal128
     */
    public Decimal128 getDecimal128() {
        return decimal128;
    }

    /**
     * Convenience to create a {@link Decimal128Number} from string.
     *
     * @param item The value to parse
     *
     * @return A new Decimal128Number
     */
    public static Decimal128Number parseDecimal(String item) {
        Decimal128 d128 = Decimal128.parse(item);
        return new Decimal128Number(d128);
    }

    /**
     * Compare to another number.
     *
     * @param item The number to compare with
     * @return true if numeric values are equivalent; false if not or if the comparison fails
     */
    public boolean equalsNumber(Number item) {
        try {
            // Wrapping the argument first converts any supported Number, so equalsNumber(5) and
            // equalsNumber(5.0d) both compare equal to a Decimal128 of 5.
            int comp = compareDecimal(new Decimal128Number(item));
            return comp == 0;
        }
        catch (Exception x) {
            return false;
        }
    }

    /**
     * Render as string for human consumption.
     *
     * @return String represent
     */
    @Override
    public String toString() {
        return "Decimal128Number(" + decimal128.toString() + ")";
    }

    // Methods to supports comparisons

    /**
     * Compare to another decimal128.
     *
     * @param checkMe - Must not be null
     *
     * @return negative, zero or positive as this value is less than, equal to or greater than checkMe
     */
    public int compareDecimal(Decimal128Number checkMe) {
        // Comparison goes through toNumber, so each side is either a BigDecimal or one of the
        // Double special values NaN, ±Infinity or -0.0.
        return compareNumbers(toNumber(), checkMe.toNumber());
    }

    /**
     * Compare given numbers.
     *
     * @param candidate - may not be null
     * @param checkMe - may not be null
     *
     * @return -1 if candidate is less than checkMe; 0 if the values are equal; 1 if candidate is greater than checkMe
     */
    private static int compareNumbers(Number candidate, Number checkMe) {
        if (candidate instanceof Double) {
            if (checkMe instanceof Double) {
                // cases involve ±0; be sure that 0.0d != -0.0d
                return Double.compare((Double) candidate, (Double) checkMe);
            }
            else {
                // When only the right side is a BigDecimal, the arguments are swapped so the mixed
                // case is handled once below, and the result is negated.
                int flipSign = compareNumbers(checkMe, candidate);
                return -flipSign;
            }
        }
        else {
            BigDecimal candi = (BigDecimal) candidate;
            if (checkMe instanceof Double) {
                double checkMeDouble = (Double) checkMe;
                if (Double.isNaN(checkMeDouble)) {
                    // Double.compare against NaN yields -1, so every finite value sorts below NaN.
                    return Double.compare(0.0d, Double.NaN);  // NaN counts as greater than any number
                }
                else if (Double.isInfinite(checkMeDouble)) {
                    if (checkMeDouble < 0) {
                        return +1;  // any finite number is greater than negative infinity
                    }
                    else {
                        return -1;  // any finite number is less than positive infinity
                    }
                }
                else {
                    // The only finite double that reaches here is -0.0, so this compares the value
                    // with zero; a positive zero compares as 0.
                    return candi.compareTo(BigDecimal.ZERO); // comparisons for NaN, -∞ and +∞ done above
                }
            }
            else {
                BigDecimal cecky = (BigDecimal) checkMe;
                // Stripping trailing zeros makes the scale-insensitive compareTo explicit, so 1.50
                // and 1.5 compare as 0.
                candi = candi.stripTrailingZeros();
                cecky = cecky.stripTrailingZeros();
                return candi.compareTo(cecky);
            }
        }
    }

    /**
     * Return the negative of this number.
     *
     * @return The negative of the value
     */
    public Decimal128Number negate2() {
        // bigDecimalValue throws for NaN, infinities and negative zero, so this method only works
        // on values that map to BigDecimal.
        BigDecimal bdec = decimal128.bigDecimalValue();
        bdec = bdec.negate();
        return new Decimal128Number(bdec);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Decimal128Number that = (Decimal128Number) o;

        // Equality uses the Decimal128 encoding, so 1.5 and 1.50 are not equal even though
        // compareTo returns 0 for them.
        return decimal128.equals(that.decimal128);
    }

    @Override
    public int hashCode() {
        return decimal128.hashCode();
    }

    /**
     * The argument must be a Decimal128Number; anything else throws ClassCastException.
     */
    @Override
    public int compareTo(Object coh) {
        // should probably not do blind typecast to Decimal128Number
        return compareDecimal((Decimal128Number) coh);
    }

    /** The value with the opposite sign (NaN stays NaN, infinities swap). */
    public Decimal128Number negate() {
        if (decimal128.isNaN()) {
            return this;
        }
        if (decimal128.isInfinite()) {
            return new Decimal128Number(decimal128.isNegative() ? Decimal128.POSITIVE_INFINITY : Decimal128.NEGATIVE_INFINITY);
        }
        if (decimal128.equals(Decimal128.NEGATIVE_ZERO)) {
            return new Decimal128Number(Decimal128.POSITIVE_ZERO);
        }
        if (decimal128.equals(Decimal128.POSITIVE_ZERO)) {
            return new Decimal128Number(Decimal128.NEGATIVE_ZERO);
        }
        try {
            return new Decimal128Number(new Decimal128(decimal128.bigDecimalValue().negate()));
        } catch (ArithmeticException negativeZero) {
            return new Decimal128Number(Decimal128.POSITIVE_ZERO);
        }
    }
}
