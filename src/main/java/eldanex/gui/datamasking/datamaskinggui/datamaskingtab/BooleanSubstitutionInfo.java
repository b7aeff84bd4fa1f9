package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Configuration holding the value that replaces masked booleans.
 */
public class BooleanSubstitutionInfo implements DMConfigurationInfo {
    /**
     * False until set or loaded.
     */
    private boolean booleanSubstitutionVal;

    public boolean getBooleanSubstitutionVal() {
        return booleanSubstitutionVal;
    }

    public void setBooleanSubstitutionVal(boolean booleanSubstitutionVal) {
        this.booleanSubstitutionVal = booleanSubstitutionVal;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        return o instanceof BooleanSubstitutionInfo && ((BooleanSubstitutionInfo) o).booleanSubstitutionVal == booleanSubstitutionVal;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(booleanSubstitutionVal);
    }

    @Override
    public void fromMap(Map map) {
        // A missing key keeps the current value; a non-Boolean value fails the cast.
        if (map.get("booleanSubstitutionVal") != null) setBooleanSubstitutionVal((boolean) map.get("booleanSubstitutionVal"));
    }

    @Override
    public void toMap(Map map) {
        map.put("booleanSubstitutionVal", getBooleanSubstitutionVal());
    }
}
