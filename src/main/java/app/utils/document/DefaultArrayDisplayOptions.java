/*
 * Holds a mutable array-detection mode and a sub-detection switch, which default to EXACT and true
 * and are set through chained with-methods.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class DefaultArrayDisplayOptions implements ArrayDisplayOptions {

    private ArrayDetectionMode arrayMode = ArrayDetectionMode.EXACT;

    private boolean includeSubs = true;

    @Override
    public ArrayDetectionMode getDetectMode() {
        return arrayMode;
    }

    @Override
    public boolean isDetectEnabled() {
        return includeSubs;
    }

    /**
     * Changes this instance and returns it rather than a copy, so any other holder of the same
     * options sees the change.
     */
    public DefaultArrayDisplayOptions withArrayMode(ArrayDetectionMode arrayMode) {
        this.arrayMode = arrayMode;

        return this;
    }

    public DefaultArrayDisplayOptions withIncludeSubs(boolean includeSubs) {
        this.includeSubs = includeSubs;

        return this;
    }

    public static DefaultArrayDisplayOptions create() {
        return new DefaultArrayDisplayOptions();
    }

    @Override
    public String toString() {
        return String.format("(Array:%s) (Subs:%s)", getDetectMode(), isDetectEnabled());
    }

    /**
     * Builds one instance per pair of mode and flag, giving twice as many entries as
     * ArrayDetectionMode has values, with each mode listed with true and then false.
     */
    static List<DefaultArrayDisplayOptions> allCombinations() {

        List<DefaultArrayDisplayOptions> rc = new ArrayList<DefaultArrayDisplayOptions>();

        for (ArrayDetectionMode m : ArrayDetectionMode.values()) {

            for (boolean b : new boolean[]{true, false}) {

                DefaultArrayDisplayOptions abc = DefaultArrayDisplayOptions
                        .create()
                        .withArrayMode(m)
                        .withIncludeSubs(b);

                rc.add(abc);
            }
        }

        return rc;
    }
}
