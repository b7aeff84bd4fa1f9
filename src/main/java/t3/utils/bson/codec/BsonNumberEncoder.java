/*
 * Extends the deferred encoder so values are normalised before they are encoded for comparison.
 * Document fields are unwrapped to their values. Depending on the flags, numbers become longs, or
 * doubles are deferred as tolerance values. BSON regular expressions and timestamps are rebuilt as
 * java.util.regex.Pattern and org.bson.types.BSONTimestamp before the superclass encodes them.
 * Each value passes through _putObjectField, which either writes it directly or hands a
 * replacement to the superclass.
 */
package t3.utils.bson.codec;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;

import app.utils.RegexFlags;
import app.utils.document.DocumentField;

class BsonNumberEncoder extends DeferredEncoder
{
    /**
     * When set, Integer values and whole-valued doubles are written as longs, so 3, 3L and 3.0 all
     * encode to the same bytes.
     */
    final boolean integralNumbers;
    /**
     * When set, doubles that were not written as longs are replaced by a ToleranceNumber, which
     * the deferred encoder sets aside instead of writing its value.
     */
    final boolean toleranceDoubles;
    final double tolerance;

    BsonNumberEncoder(boolean integralNumbers, boolean toleranceDoubles, double tolerance)
    {
        this.integralNumbers = integralNumbers;
        this.toleranceDoubles = toleranceDoubles;
        this.tolerance = tolerance;
    }

    @Override
    protected void _putObjectField(String name, Object value)
    {
        // Unwrapping first lets a wrapped value take the same branches below as a bare one.
        if (value instanceof DocumentField)
        {
            value = ((DocumentField) value).getValue();
        }

        if (value instanceof BsonUndefined)
        {
            putUndefined(name);
        }
        else if (integralNumbers && value instanceof Number)
        {
            boolean handled = false;

            if (value instanceof Double)
            {
                double dval = (double) value;
                long lval = (long) dval;

                // Only doubles without a fractional part take this path; 2.5 casts to 2, fails the
                // check and is written as a double below, or deferred when tolerance is enabled.
                if (dval == lval)
                {
                    putNumber(name, lval);
                    handled = true;
                }
            }
            else if (value instanceof Integer)
            {
                // Widening to Long makes an Integer encode like an equal Long, so 7 and 7L produce
                // identical bytes.
                putNumber(name, Long.valueOf((int)value));
                handled = true;
            }

            if (!handled && toleranceDoubles && value instanceof Double)
            {
                super._putObjectField(name, new ToleranceNumber((double) value, tolerance));
            }
            else if (!handled)
            {
                // Reached by fractional doubles when tolerance is off, and by other Number types
                // such as Long, which putNumber writes by its own rules.
                putNumber(name, (Number) value);
            }
        }
        else if (toleranceDoubles && value instanceof Double)
        {
            super._putObjectField(name, new ToleranceNumber((double) value, tolerance));
        }
        else if (value instanceof BsonRegularExpression)
        {
            BsonRegularExpression regex = (BsonRegularExpression) value;
            // The BSON option letters are converted to Pattern flags so the compiled pattern
            // carries the same options.
            int flags = RegexFlags.parseFlags(regex.getOptions());
            super._putObjectField(name, Pattern.compile(regex.getPattern(), flags));
        }
        else if (value instanceof BsonTimestamp)
        {
            BsonTimestamp t = (BsonTimestamp) value;
            // Time and increment are copied unchanged into the org.bson.types timestamp type
            // before being passed on.
            org.bson.types.BSONTimestamp jTime = new org.bson.types.BSONTimestamp(t.getTime(), t.getInc());
            super._putObjectField(name, jTime);
        }
        else
        {
            super._putObjectField(name, value);
        }
    }
}
