package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Configuration for negating booleans: the percentage of values (0 to 100) that are negated.
 */
public class NegateBoolValInfo implements DMConfigurationInfo {
    /**
     * Default 100: every value is negated unless a stored factor says otherwise.
     */
    private int randomnessFactor = 100;

    public int getRandomnessFactor() {
        return randomnessFactor;
    }

    public void setRandomnessFactor(int randomnessFactor) {
        this.randomnessFactor = randomnessFactor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NegateBoolValInfo && ((NegateBoolValInfo) o).randomnessFactor == randomnessFactor;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(randomnessFactor);
    }

    @Override
    public void fromMap(Map map) {
        // A missing key keeps the current factor. A stored value that is not an Integer makes the
        // cast throw ClassCastException.
        if (map.get("randomnessFactor") != null) setRandomnessFactor((int) map.get("randomnessFactor"));
    }

    @Override
    public void toMap(Map map) {
        map.put("randomnessFactor", getRandomnessFactor());
    }
}
