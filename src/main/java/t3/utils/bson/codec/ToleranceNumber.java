/*
 * Holds a double together with the tolerance to compare it within, and equals another
 * ToleranceNumber when NumberUtils.isCloseTo accepts the pair.
 */
package t3.utils.bson.codec;

import app.utils.NumberUtils;

public class ToleranceNumber implements Equatable
{
    private double value;
    private double tolerance;

    public ToleranceNumber(double value, double tolerance)
    {
        this.value = value;
        this.tolerance = tolerance;
    }

    @Override
    public boolean isEqualTo(Equatable other)
    {
        if (this == other)
        {
            return true;
        }

        if (!(other instanceof ToleranceNumber))
        {
            return false;
        }

        ToleranceNumber that = (ToleranceNumber) other;
        // Only the receiver's tolerance is passed; the other value's tolerance is ignored.
        return NumberUtils.isCloseTo(this.value, that.value, this.tolerance);
    }
}
