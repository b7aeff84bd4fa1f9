package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;
import java.util.Objects;

/**
 * Configuration for raising numeric values by a percentage, either a fixed one or a random one
 * between two bounds.
 */
public class AddNumericValueInfo implements DMConfigurationInfo {
    /**
     * Bounds of the random range. No order between the two is enforced here.
     */
    private int addRandomPercentage1;
    private int addRandomPercentage2;
    private int addFixedPercentage;
    /**
     * Fixed mode is the default unless a map sets this to false.
     */
    private boolean useAddFixedPercentage = true;

    public int getAddRandomPercentage1() {
        return addRandomPercentage1;
    }

    public void setAddRandomPercentage1(int addRandomPercentage1) {
        this.addRandomPercentage1 = addRandomPercentage1;
    }

    public int getAddRandomPercentage2() {
        return addRandomPercentage2;
    }

    public void setAddRandomPercentage2(int addRandomPercentage2) {
        this.addRandomPercentage2 = addRandomPercentage2;
    }

    public int getAddFixedPercentage() {
        return addFixedPercentage;
    }

    public void setAddFixedPercentage(int addFixedPercentage) {
        this.addFixedPercentage = addFixedPercentage;
    }

    public boolean isUseAddFixedPercentage() {
        return useAddFixedPercentage;
    }

    public void setUseAddFixedPercentage(boolean useAddFixedPercentage) {
        this.useAddFixedPercentage = useAddFixedPercentage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AddNumericValueInfo)) return false;
        AddNumericValueInfo that = (AddNumericValueInfo) o;
        // All four fields count, including those of the mode not in use.
        return addRandomPercentage1 == that.addRandomPercentage1 && addRandomPercentage2 == that.addRandomPercentage2
                && addFixedPercentage == that.addFixedPercentage && useAddFixedPercentage == that.useAddFixedPercentage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(addRandomPercentage1, addRandomPercentage2, addFixedPercentage, useAddFixedPercentage);
    }

    @Override
    public void fromMap(Map map) {
        // A missing or null key leaves the field at its current value, so a partial map keeps the
        // defaults. A value of another type, such as a Long, fails the cast with
        // ClassCastException.
        if (map.get("useAddFixedPercentage") != null) setUseAddFixedPercentage((boolean) map.get("useAddFixedPercentage"));
        if (map.get("addRandomPercentage1") != null) setAddRandomPercentage1((int) map.get("addRandomPercentage1"));
        if (map.get("addRandomPercentage2") != null) setAddRandomPercentage2((int) map.get("addRandomPercentage2"));
        if (map.get("addFixedPercentage") != null) setAddFixedPercentage((int) map.get("addFixedPercentage"));
    }

    @Override
    public void toMap(Map map) {
        // Always writes all four keys, so fromMap on the result rebuilds an equal object.
        map.put("useAddFixedPercentage", isUseAddFixedPercentage());
        map.put("addRandomPercentage1", getAddRandomPercentage1());
        map.put("addRandomPercentage2", getAddRandomPercentage2());
        map.put("addFixedPercentage", getAddFixedPercentage());
    }
}
