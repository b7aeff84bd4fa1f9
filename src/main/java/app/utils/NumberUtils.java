package app.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;

/**
 * Provides a number of utilities and helper functions when
 * dealing with numbers.
 */
public final class NumberUtils {

    /**
     * A number format which will always produce a plain number format,
     * never an exponent one.
     */
    private static final ThreadLocal<DecimalFormat> plainFormat = ThreadLocal.withInitial(() -> {
        // Locale.US fixes the decimal separator to '.' whatever the default locale, so output
        // stays the same across machines.
        DecimalFormatSymbols decimalFormatPlainSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decimalFormat = new DecimalFormat("#.#", decimalFormatPlainSymbols);
        decimalFormat.setMinimumIntegerDigits(1);
        decimalFormat.setMinimumFractionDigits(1);
        // 340 digits on each side is enough to print any double in full without rounding, since
        // the largest double has 309 integer digits.
        decimalFormat.setMaximumIntegerDigits(340);
        decimalFormat.setMaximumFractionDigits(340);
        return decimalFormat;
    });

    /**
     * A number format which will always produce an exponent format.
     */
    private static final ThreadLocal<DecimalFormat> exponentFormat = ThreadLocal.withInitial(() -> {
        DecimalFormatSymbols decimalFormatExponentialSymbols = new DecimalFormatSymbols(Locale.US);
        // Setting the separator to "E" lets formatWithinLimit strip a trailing "E0" reliably.
        decimalFormatExponentialSymbols.setExponentSeparator("E");
        DecimalFormat decimalFormat = new DecimalFormat("0.#E0", decimalFormatExponentialSymbols);
        decimalFormat.setMinimumIntegerDigits(1);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumIntegerDigits(1);
        decimalFormat.setMaximumFractionDigits(340);
        return decimalFormat;
    });

    /**
     * Private constructor to prevent instantiation.
     */
    private NumberUtils() {

    }

    /**
     * Clears temporary thread locals used in this utility
     * when no longer necessary.
     */
    public static void clearThreadLocals() {
        // Pool threads outlive their tasks, so the per-thread formatters are kept until removed
        // here. The next get() builds fresh ones.
        plainFormat.remove();
        exponentFormat.remove();
    }

    /**
     * Converts the number to an optimal form based on the type.
     * @param type A class reference, such as Integer.class
     * @param number The existing Number to coerce into the given type.
     * @return The coerced version of the original number.
     */
    public static Number coerceNumber(Class type, Number number) {

        // Order matters: Integer is tried first, then Long, then a floating type. Each step falls
        // through only when the narrower conversion would lose data.
        if (type.equals(Integer.class)) {   // requesting an integer
            number = convertNumber(Integer.class, number);
            if (number instanceof Integer) {
                return number;
            }
        }

        // An Integer request that did not fit as int lands here, so 3000000000 comes back as a
        // Long instead of failing.
        if (type.equals(Long.class) || type.equals(Integer.class)) { // requesting a long (or an integer when an int wasn't quite right)
            number = convertNumber(Long.class, number);
            if (number instanceof Long) {
                return number;
            }
        }

        // Every request that is not Decimal128Number ends up as Double, including a widened
        // Integer or Long that fit neither integer type.
        if (!type.equals(Decimal128Number.class)) { // requesting a floating point number. Long or integer wouldn't match at this point prior, so it must be double (a floating point)
            return convertNumber(Double.class, number);
        } else { // requesting a decimal128 number
            return convertNumber(Decimal128Number.class, number);
        }

    }

    /**
     * Converts the number to the type specified in <code>klass</code>
     * when this can be done without loss.
     * @param klass the class reference, such as Integer.class to convert the number to.
     * @param number The Number to convert to a different object.
     * @return the converted value, or the normalized number if it cannot be converted.
     */
    public static Number convertNumber(Class klass, Number number) {

        // Both sides are normalized first so that only the four types Integer, Long, Double and
        // Decimal128Number need handling below.
        Class classToConvert = normalizeClass(klass);
        Number reference = normalizeNumber(number);

        if (classToConvert.equals(Double.class)) {
            if (reference instanceof Integer) { // any integer fits inside a double
                return reference.doubleValue();
            }
            if (reference instanceof Long) {
                // A long can fit inside a double, but may be lossy. Ensuring that
                // it's lossless here before permitting it.
                if (reference.longValue() == (long)reference.doubleValue()) {
                    return reference.doubleValue();
                }
            }
            if (reference instanceof Double) {
                return reference.doubleValue();
            }
            if (reference instanceof Decimal128Number) {
                // The decimal numbers used natively by MongoDB behave a little differently.
                // For it to be perfectly safe, it's better to convert the raw number to
                // see that two numbers match.
                Decimal128Number mongoReference = (Decimal128Number)reference;
                // The value is compared after a round trip through double. A decimal such as 0.1
                // only converts if equalsNumber accepts the double form.
                if (mongoReference.equalsNumber(reference.doubleValue())) {
                    return reference.doubleValue();
                }
            }
        }

        if (classToConvert.equals(Long.class)) {
            if (reference instanceof Integer) {
                return reference.longValue();
            }
            if (reference instanceof Long) {
                return reference.longValue();
            }
            if (reference instanceof Double) {
                // Double can fit a Long, but it may be lossy. Ensuring
                // that the data is still exactly the same prior to converting.
                if (reference.longValue() == reference.doubleValue()) {
                    return reference.longValue();
                }
            }
            if (reference instanceof Decimal128Number) {
                // The decimal128 type behaves differently.
                Decimal128Number mongoReference = (Decimal128Number)reference;
                if (mongoReference.equalsNumber(reference.longValue())) {
                    return reference.longValue();
                }
            }
        }

        if (classToConvert.equals(Integer.class)) {
            if (reference instanceof Integer) {
                return reference.intValue();
            }
            if (reference instanceof Long) {
                if (reference.intValue() == reference.longValue()) {
                    return reference.intValue();
                }
            }
            if (reference instanceof Double) {
                // Values outside the int range saturate. For example 3e9 becomes
                // Integer.MAX_VALUE, which differs from the double, so it is rejected.
                if (reference.intValue() == reference.doubleValue()) {
                    return reference.intValue();
                }
            }
            if (reference instanceof Decimal128Number) {
                Decimal128Number mongoReference = (Decimal128Number)reference;
                if (mongoReference.equalsNumber(reference.intValue())) {
                    return reference.intValue();
                }
            }
        }

        if (classToConvert.equals(Decimal128Number.class)) {
            // The Decimal128Number target is reached for any input and never checks for loss.
            return new Decimal128Number(reference);
        }

        // When nothing fits losslessly, the caller gets the normalized input back in its own type,
        // so it must check the type of the result.
        return reference;

    }

    /**
     * Formats a number without scientific notation unless the plain form would exceed 310 digits.
     * NaN and infinities are spelled out by name.
     */
    public static String formatNumber(final Number number)
    {
        Number specificNumber = normalizeNumber(number);


        // In general, for short number types, there is no need
        // to invoke the number formatter. This is because it will
        // simply produce the correct output. In the case of Doubles and decimals there may be scientific notation, however.
        if (specificNumber instanceof Integer || specificNumber instanceof Long) {
            // toString of Integer and Long never uses an exponent.
            return specificNumber.toString();
        }

        // The floating points will have to be handled separately.
        // NaN and Infinity are written out by name, everything
        // else goes through the plain format.
        if (specificNumber instanceof Double) {
            Double dbl = (Double)specificNumber;
            if (Double.isNaN(dbl)) {
                return "NaN";
            } else if (Double.isInfinite(dbl)) {
                if (dbl < 0) {
                    return "-Infinity";
                } else {
                    return "Infinity";
                }
            }
            return plainFormat.get().format(dbl);
        }

        // Remaining types should be converted to BigDecimal
        // and then formatted.
        Decimal128Number mongoNumber = new Decimal128Number(specificNumber);
        Number candidateD128 = mongoNumber.toNumber();

        // Values that have no BigDecimal form, like NaN or infinity,
        // come back as Double and are printed directly.
        if (candidateD128 instanceof Double) {
            return candidateD128.toString();
        }
        BigDecimal bigDecimal = (BigDecimal)candidateD128;

        // Get the plain formatted number. If it's too many
        // characters, then instead send the exponent format.
        // There is some subtlety here. If the exponent format
        // is actually not better, such as 1.23456789e+100,
        // then just choose the plain format instead.
        String plainFormatNumber = plainFormat.get().format(bigDecimal);

        // The exponent format is built only when it is needed, because the Supplier delays the
        // call.
        return formatWithinLimit(310, plainFormatNumber, () -> exponentFormat.get().format(bigDecimal));

    }

    /**
     * Returns the plain form when it has at most limit digits, otherwise the exponent form, unless
     * that form is longer than the plain form.
     */
    private static String formatWithinLimit(int limit, String plainFormatNumber, Supplier<String> exponentFormatNumber)
    {
        // Only digits are counted, so the sign, the decimal point and separators do not count
        // toward the limit.
        int count = (int)plainFormatNumber.chars().filter(c -> Character.isDigit(c)).count();
        if (count <= limit) {
            return plainFormatNumber;
        }

        String withinLimit = exponentFormatNumber.get();
        // A zero exponent adds nothing. For example "1.5E0" becomes "1.5".
        if (withinLimit.endsWith("E0")) {
            withinLimit = withinLimit.substring(0, withinLimit.length() - 2);
        }

        if (withinLimit.length() > plainFormatNumber.length()) {
            return plainFormatNumber;
        }

        return withinLimit;
    }

    /**
     * Converts an unknown number into a number object if the original type
     * was number-like in nature.
     * @param originalQuery The original query object retrieved from MongoDB
     * @return a result which {@link Optional#isPresent()} if original query
     * is number-like.
     */
    public static Optional<Number> toOptionalNumber(Object originalQuery) {

        // A raw BSON Decimal128 is not a java.lang.Number, so it has to be wrapped explicitly.
        if (originalQuery instanceof Decimal128) {
            return Optional.of(new Decimal128Number((Decimal128)originalQuery));
        }

        if (originalQuery instanceof Number) {
            return Optional.of(normalizeNumber((Number)originalQuery));
        }

        return Optional.empty();

    }

    /**
     * Converts an decimal as a normalized number into a native
     * representation, such as Decimal128.
     * @param reference The number of standard types such as Double, Int, Long, etc
     * @return The native Decimal128 type if applicable, or the reference type.
     */
    public static Object unwrapNumber(Number reference) {

        Number normalizedReference = normalizeNumber(reference);

        // Decimal128Number is unwrapped to the BSON type. Every other type is returned normalized.
        if (normalizedReference instanceof Decimal128Number) {
            return ((Decimal128Number)normalizedReference).getDecimal128();
        }

        return normalizedReference;

    }

    /**
     * Converts a number into a known handler-specific number type.
     */
    public static Number normalizeNumber(Number number) {

        // Null passes through; callers of other methods here may still fail on it.
        if (number == null) {
            return null;
        }

        if (number instanceof Integer ||
            number instanceof Long ||
            number instanceof Double ||
            number instanceof Decimal128Number) {
            return number;
        }

        // Only BigDecimal keeps its precision. Float, Short, Byte, BigInteger and other types
        // become double, and BigInteger can lose digits.
        if (number instanceof BigDecimal) {
            return new Decimal128Number((BigDecimal)number);
        }

        // Any other Number falls back to double.
        return number.doubleValue();

    }

    /**
     * Converts a class type into a normalized class type if applicable.
     */
    public static Class normalizeClass(Class klass) {

        if (klass == null) {
            return null;
        }

        if (klass.equals(Integer.class) ||
            klass.equals(Long.class) ||
            klass.equals(Double.class) ||
            klass.equals(Decimal128Number.class)) {
            return klass;
        }

        if (klass.equals(BigDecimal.class)) {
            return Decimal128Number.class;
        }

        // Unrecognized classes, Float or BigInteger among them, are treated as Double.
        return Double.class;

    }

    /**
     * Converts a (normalized) class type into a FieldType.
     */
    public static FieldType fieldTypeOf(Class klass) {

        if (klass == null) {
            return null;
        }

        Class normalizedClazz = normalizeClass(klass);

        if (normalizedClazz.equals(Integer.class)) {
            return FieldType.NUMBER_INT;
        }

        if (normalizedClazz.equals(Long.class)) {
            return FieldType.NUMBER_LONG;
        }

        if (normalizedClazz.equals(Double.class)) {
            return FieldType.NUMBER;
        }

        if (normalizedClazz.equals(Decimal128Number.class)) {
            return FieldType.NUMBER_DECIMAL;
        }

        // Reached only for classes that normalize to Double; the normalized result is always one
        // of the four checked above.
        return FieldType.NUMBER;

    }

    /**
     * Obtains the Java class which represents a FieldType
     * @param fieldType the field type
     * @return the normalized Number class, or if not applicable Optional.empty().
     */
    public static Optional<Class<? extends Number>> classOfFieldType(FieldType fieldType) {

        if (fieldType == null) {
            return Optional.empty();
        }

        switch (fieldType) {
            case NUMBER: return Optional.of(Double.class);
            case NUMBER_INT: return Optional.of(Integer.class);
            case NUMBER_LONG: return Optional.of(Long.class);
            case NUMBER_DECIMAL: return Optional.of(Decimal128Number.class);
            default: return Optional.empty();
        }

    }

    /**
     * Checks if a number type is floating.
     */
    public static boolean isFloating(Class klass) {

        Class normalizedClazz = normalizeClass(klass);

        // Decimal128Number counts as floating. A null klass throws here, because normalizeClass
        // returns null.
        return !normalizedClazz.equals(Integer.class) &&
               !normalizedClazz.equals(Long.class);

    }

    /**
     * Checks if string cannot be fit into integer representation.
     * Note: this does not mean its invalid but rater it should be
     * interpreted explicitly as a floating point number. This
     * function tries to preserve the precision for things like
     * "1234.0" being read back as Double 1234.0 when possible.
     *
     * @param value The raw value to test.
     * @return true if the value isn't an integer (normalized form).
     */
    public static boolean isNotIntegerString(String value) {

        // Heuristic: anything besides digits and minus signs is not an integer
        return !value.chars().allMatch((c) -> Character.isDigit(c) || c == '-');

    }

    /**
     * Given a collection of string cells, determine the containing number
     * type.
     * @param stringCells the string cells
     * @return a number class reference able to hold all cells, or empty if a cell is not numeric.
     */
    public static Optional<Class<? extends Number>> inferType(String[] stringCells) {

        // Starts at the narrowest type and only ever widens. An empty array yields Integer.
        Class currentType = Integer.class;

        try {

            for (String stringCell: stringCells) {

                // A non-numeric cell throws here and turns the whole result into empty.
                Decimal128Number currentCellReference = Decimal128Number.parseDecimal(stringCell);

                // When a cell has a fraction or exponent, a column that was Long becomes
                // Decimal128Number so large longs keep their precision. A column that was Integer
                // becomes Double.
                if (isNotIntegerString(stringCell) && !isFloating(currentType)) {
                    if (currentType.equals(Long.class)) {
                        currentType = Decimal128Number.class;
                    } else {
                        currentType = Double.class;
                    }
                }

                // Widen the current type if the current cell
                // doesn't fit into it.
                currentType = coerceNumber(currentType, currentCellReference).getClass();

            }

            return Optional.of(currentType);

        } catch (Exception e) {
            return Optional.empty();
        }

    }

    /**
     * For a number reference in <code>value</code>, given a target normalized
     * type, assign a value from minimum to maximum values that the type supports.
     *
     * Note: Infinity values are clamped to the type's bounds, NaN gives null.
     *
     * @param clazz The normalized class, one of Integer, Long, Double or Decimal128Number.
     */
    public static Number clampToType(Class clazz, Number value) {

        // The value is wrapped before the class is checked, so a null value fails before the
        // argument check.
        Decimal128Number extendedBound = new Decimal128Number(normalizeNumber(value));

        // Only classes that normalize to themselves are accepted. For example BigDecimal.class
        // normalizes to Decimal128Number.class and is rejected.
        if (!normalizeClass(clazz).equals(clazz)) {
            throw new IllegalArgumentException("Given target type '" + clazz.getSimpleName() + "' is not permitted here. "
                    + "Use a normalized number type.");
        }

        if (clazz.equals(Double.class)) {

            // NaN gives null, infinities give ±MAX_VALUE, and finite values come from the
            // BigDecimal form.
            return clampValue(extendedBound,
                              null,
                              -Double.MAX_VALUE,
                              Double.MAX_VALUE,
                              0.0D,
                              (finite) -> finite.doubleValue());
        }

        if (clazz.equals(Long.class)) {

            return clampValue(extendedBound,
                              null,
                              Long.MIN_VALUE,
                              Long.MAX_VALUE,
                              0L,
                              (finite) -> finite.longValue());

        }

        if (clazz.equals(Integer.class)) {

            return clampValue(extendedBound,
                              null,
                              Integer.MIN_VALUE,
                              Integer.MAX_VALUE,
                              0,
                              (finite) -> finite.intValue());

        }

        // A decimal128Number is returned as is and never truncated.
        if (clazz.equals(Decimal128Number.class)) {
            // Decimal128Number is returned unchanged, with no bounds applied.
            return extendedBound;
        }

        throw new IllegalArgumentException("Unknown normalized number type. This shouldn't happen here!");

    }

    /**
     * Widens the number so that it at least can support a specific class type.
     * A class type in this case is one which has the same precision or more than the given number
     * type in at least one dimension.
     * @param classToWidenTo Determine if the class requested is wider or has more precision based on available number types.
     * @param numberToWiden The number to widen.
     */
    public static Number widenNumber(Class classToWidenTo, Number numberToWiden) {

        // The number is not null-checked, so a null number throws on getClass.
        Class numberClassType = normalizeClass(numberToWiden.getClass());
        Class finalClassType  = normalizeClass(classToWidenTo);

        if (finalClassType.equals(numberClassType)) { // Its identical at this point. Just return
            return numberToWiden;
        }

        // Nothing widens to an integer, keep the number as is
        if (finalClassType.equals(Integer.class)) {
            return numberToWiden;
        }

        // Integers widen to Longs
        if (finalClassType.equals(Long.class) && numberClassType.equals(Integer.class)) {
            // Narrowing is never done: for example, a Double asked to widen to Long is returned
            // unchanged by the last line.
            return clampToType(finalClassType, numberToWiden);
        }

        // Integers and Longs widen to Doubles
        if (finalClassType.equals(Double.class) &&
                (numberClassType.equals(Integer.class) || numberClassType.equals(Long.class))) {
            return clampToType(finalClassType, numberToWiden);
        }

        // Any type widens to decimal128.
        if (finalClassType.equals(Decimal128Number.class)) {
            return clampToType(finalClassType, numberToWiden);
        }

        return numberToWiden;

    }

    /**
     * Maps a decimal onto [min, max]. Values that have no BigDecimal form come back from toNumber
     * as a Double.
     */
    private static Number clampValue(Decimal128Number value,
                                     Number nan,
                                     Number min,
                                     Number max,
                                     Number finite,
                                     Function<BigDecimal, Number> convert) {

        Number decimalBase = value.toNumber();

        if (decimalBase instanceof Double) {

            double baseDouble = (Double)decimalBase;
            if (Double.isNaN(baseDouble)) {
                return nan;
            } else if (Double.isInfinite(baseDouble)) {
                return baseDouble < 0 ? min : max;
            } else {
                // A non-NaN, non-infinite Double from toNumber is treated as the finite
                // placeholder and not clamped.
                return finite;
            }

        }

        // Values at or beyond a bound return the bound object itself. For example 1e20 clamped to
        // Long gives Long.MAX_VALUE.
        if (value.compareDecimal(new Decimal128Number(min)) <= 0) {
            return min;
        }

        if (value.compareDecimal(new Decimal128Number(max)) >= 0) {
            return max;
        }

        // Strictly inside the range, so intValue and longValue cannot wrap around.
        return convert.apply((BigDecimal)decimalBase);

    }

    /**
     * Negate the value of the given {@code Number}.
     *
     * @param n The number to be negated. May be null.
     * @return The negated value as a Number or null
     */
    public static Number negate(Number n) {
        if (n == null) {
            return null;
        }
        else if (n instanceof BigDecimal) {
            return ((BigDecimal) n).negate();
        }
        else if (n instanceof BigInteger) {
            return ((BigInteger) n).negate();
        }
        else if (n instanceof Decimal128Number) {
            return ((Decimal128Number) n).negate();
        }
        else if (n instanceof Double) {
            return -((Double) n);
        }
        else if (n instanceof Float) {
            return -((Float) n);
        }
        else if (n instanceof Integer) {
            // Negating Integer.MIN_VALUE or Long.MIN_VALUE overflows and gives the same value
            // back.
            return -((Integer) n);
        }
        else if (n instanceof Long) {
            return -((Long) n);
        }

        Logger.warn("Unexpected number type {0}. Will convert to double", n.getClass());
        return -(n.doubleValue());
    }

    /**
     * Returns the ULP (Unit in the Last Place) distance between x and y,
     * scaled to the range 0 to 1.
     */
    public static double ulpDistance(final double x, final double y) {

        if (x == y) {
            return 0.0d;
        }

        long bitRep1 = Double.doubleToLongBits(x);
        long bitRep2 = Double.doubleToLongBits(y);

        // An arithmetic shift, so the sign is 0 for positive values and -1 for negative ones.
        long sign1 = (bitRep1 >> 63);
        long sign2 = (bitRep2 >> 63);

        long exp1 = (bitRep1 & 0x7FF0000000000000l) >> 52;
        long exp2 = (bitRep2 & 0x7FF0000000000000l) >> 52;
        long frac1 = bitRep1 & 0x000FFFFFFFFFFFFFl;
        long frac2 = bitRep2 & 0x000FFFFFFFFFFFFFl;

        // Subnormal values are treated like zero
        boolean isSubnormal1 = false;
        if (exp1 == 0l) {
            isSubnormal1 = frac1 != 0l;
            if (isSubnormal1) {
                frac1 = 0l;
            }
        } else {
            // All exponent bits set means NaN or infinity.
            if (exp1 == 2047l) {
                return 1.0d;
            }
            exp1 = exp1 - 1023l;
            // Adds the implicit leading 1 bit, so every normal fraction is non-zero from here on.
            frac1 = frac1 | 0x0010000000000000l;
        }

        boolean isSubnormal2 = false;
        if (exp2 == 0l) {
            isSubnormal2 = frac2 != 0l;
            if (isSubnormal2) {
                frac2 = 0l;
            }
        } else {
            if (exp2 == 2047l) {
                return 1.0d;
            }
            exp2 = exp2 - 1023l;
            frac2 = frac2 | 0x0010000000000000l;
        }

        if (frac1 == 0l && frac2 == 0l) { // if both frac are 0
            if (isSubnormal1 && isSubnormal2) {
                // Subnormals are zeroed above, so opposite-signed subnormals are treated as far
                // apart while ±0 are treated as equal.
                return (sign1 == sign2) ? 0.0d : 1.0d;
            }
            return 0.0d;
        }

        if (frac1 != 0l && frac2 != 0l) { // both frac1 and frac2 are not 0

            if (sign1 != sign2) {
                return 1.0d;
            }

            long exp_diff = Math.abs(exp1 - exp2);
            long big_frac1, big_frac2;
            if (exp1 > exp2) {
                // The larger exponent's mantissa is shifted up 10 bits so bit 62 is the top, and
                // the other mantissa is aligned to it. The result stays below 2^63 and so within
                // [0, 1).
                big_frac1 = (frac1 << 10);
                if (exp_diff < 10) {
                    big_frac2 = (frac2 << (int)(10 - exp_diff));
                } else if (exp_diff > 10 && exp_diff < 53) {
                    big_frac2 = (frac2 >> (int)(exp_diff - 10));
                } else {
                    big_frac2 = 0l;
                }
            } else {
                big_frac2 = (frac2 << 10);
                if (exp_diff < 10) {
                    big_frac1 = (frac1 << (int)(10 - exp_diff));
                } else if (exp_diff > 10 && exp_diff < 53) {
                    big_frac1 = (frac1 >> (int)(exp_diff - 10));
                } else {
                    big_frac1 = 0l;
                }
            }

            // Dividing by 2^63 scales the mantissa difference into the range 0 to 1.
            return Math.abs(big_frac2 - big_frac1) / Math.pow(2.0d, 63.0d);
        }

        // either frac1 or frac2 is 0
        return 1.0d;
    }

    /**
     * Compares first and second arguments and returns true if the difference is smaller or equal to
     * ulpTolerance.
     *
     * If first of second argument is 0 then the check will be absolute to prevent 0 and 1 from 
     * comparing true.
     */
    public static boolean isCloseTo(final double x, final double y, final double ulpTolerance) {

        double ulpDistance = ulpDistance(x, y);

        // Equal values, including ±0 against each other, are always close.
        if (ulpDistance == 0.0d) {
            return true;
        } else if (ulpDistance == 1.0d) {
            // A distance of 1 is also reported for zero against a non-zero value,
            // so comparisons against zero are done on the absolute value.
            if (x == 0.0d) {
                return (Math.abs(y) <= ulpTolerance);
            } else if (y == 0.0d) {
                return (Math.abs(x) <= ulpTolerance);
            } else {
                return false;
            }
        } else {
            return (ulpDistance <= ulpTolerance);
        }


    }


}
