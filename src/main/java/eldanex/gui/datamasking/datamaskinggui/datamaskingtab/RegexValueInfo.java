/*
 * Holds a pattern string and a flags string for a regex masking setting, initialised from
 * MaskingDefaults.prefix and suffix, and copies both to and from a map under fixed keys.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class RegexValueInfo implements DMConfigurationInfo {

    private String patternValue = MaskingDefaults.prefix;
    private String flagsValue = MaskingDefaults.suffix;

    public String getPatternValue() {
        return this.patternValue;
    }

    public void setPatternValue(String patternValue) {
        this.patternValue = patternValue;
    }

    public String getFlagsValue() {
        return this.flagsValue;
    }

    /**
     * Returns this so calls can be chained, unlike setPatternValue.
     */
    public RegexValueInfo setFlagsValue(String flagsValue) {
        this.flagsValue = flagsValue;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof RegexValueInfo)) {
            return false;
        } else {
            RegexValueInfo other = (RegexValueInfo) obj;
            // Equal when both strings match by value; the fields of this object must be non-null.
            return this.patternValue.equals(other.patternValue) && this.flagsValue.equals(other.flagsValue);
        }
    }

    @Override
    public void fromMap(Map map) {
        Object patternValue = map.get("patternValue");
        Object flagsValue = map.get("flagsValue");

        // Absent keys keep the current values.
        if (patternValue != null) {
            this.setPatternValue((String) patternValue);
        }

        if (flagsValue != null) {
            this.setFlagsValue((String) flagsValue);
        }
    }

    @Override
    public void toMap(Map map) {
        map.put("patternValue", this.getPatternValue());
        map.put("flagsValue", this.getFlagsValue());
    }
}
