/*
 * A yes, no or undecided value, mapped to and from a nullable Boolean with null as MIDDLE, where
 * combining two values keeps TRUE or FALSE only when they agree.
 */
package app.utils;

public enum TriState
{
    TRUE,
    MIDDLE,
    FALSE;

    public static TriState fromBoolean(Boolean bool)
    {
        if (null == bool) {
            return MIDDLE;
        }
        return bool ? TRUE : FALSE;
    }

    public Boolean toBoolean()
    {
        if (this == TRUE) {
            return true;
        } else if (this == FALSE) {
            return false;
        }
        return null;
    }

    /**
     * Returns TRUE or FALSE when both values agree on it, MIDDLE otherwise.
     * A null argument leaves this value unchanged.
     */
    public TriState and(TriState other) {
        if (other == null) {
            return this;
        }

        if (this == MIDDLE || other == MIDDLE) {
            return MIDDLE;
        }
        if (this == FALSE && other == FALSE) {
            return FALSE;
        }
        if (this == TRUE && other == TRUE) {
            return TRUE;
        }
        // Reached only when one value is TRUE and the other FALSE, so disagreement yields MIDDLE.
        return MIDDLE;
    }

    public static TriState and(TriState lhs, TriState rhs) {
        // A null left side returns the right side as it is, which may itself be null.
        return lhs == null ? rhs : lhs.and(rhs);
    }
}
