package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Configuration holding the length of the random strings that replace masked values.
 */
public class RandomStringInfo implements DMConfigurationInfo {
    /**
     * Default length, kept when the stored map has no value.
     */
    private int numberOfCharacters = 10;

    public int getNumberOfCharacters() {
        return numberOfCharacters;
    }

    public void setNumberOfCharacters(int numberOfCharacters) {
        this.numberOfCharacters = numberOfCharacters;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RandomStringInfo && ((RandomStringInfo) o).numberOfCharacters == numberOfCharacters;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(numberOfCharacters);
    }

    @Override
    public void fromMap(Map map) {
        // A missing key keeps the current length. A stored value that is not an Integer makes the
        // cast throw ClassCastException.
        if (map.get("numberOfCharacters") != null) setNumberOfCharacters((int) map.get("numberOfCharacters"));
    }

    @Override
    public void toMap(Map map) {
        map.put("numberOfCharacters", getNumberOfCharacters());
    }
}
