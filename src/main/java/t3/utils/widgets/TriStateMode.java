/*
 * Gives the next TriState for a mode. Gmail goes from FALSE to TRUE and from MIDDLE or TRUE back
 * to FALSE. Cycle goes FALSE, MIDDLE, TRUE and back to FALSE. Any other input, such as null, gives
 * FALSE.
 */
package t3.utils.widgets;

import app.utils.TriState;

public enum TriStateMode {
    Gmail,
    Cycle,
    ;

    TriState next(TriState value) {
        if (this == Gmail) {
            if (value == TriState.FALSE) return TriState.TRUE;
            if (value == TriState.MIDDLE) return TriState.FALSE;
            return TriState.FALSE;
        } else if (this == Cycle) {
            if (value == TriState.FALSE) return TriState.MIDDLE;
            if (value == TriState.MIDDLE) return TriState.TRUE;
            return TriState.FALSE;
        }
        return TriState.FALSE;
    }
}
