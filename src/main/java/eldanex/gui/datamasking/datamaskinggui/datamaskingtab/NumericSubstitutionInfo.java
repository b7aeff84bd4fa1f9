/*
 * Holds a single double used by numeric substitution, starting from MaskingDefaults.ratio, and
 * persists it to and from a map under the key "numericSubstitutionValue".
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class NumericSubstitutionInfo implements DMConfigurationInfo
{
    private double numericSubstitutionValue = MaskingDefaults.ratio;

    /**
     * @return the numericSubstitutionValue
     */
    public double getNumericSubstitutionValue()
    {
        return numericSubstitutionValue;
    }

    /**
     * @param numericSubstitutionValue the numericSubstitutionValue to set
     */
    public void setNumericSubstitutionValue(double numericSubstitutionValue)
    {
        this.numericSubstitutionValue = numericSubstitutionValue;
    }

    /**
     * Two instances of this class having the same numericSubstitutionValue are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof NumericSubstitutionInfo)) return false;
        NumericSubstitutionInfo other = (NumericSubstitutionInfo) obj;
        // Exact primitive comparison: values that differ in the last bit are unequal, and NaN
        // compares unequal except against the same instance.
        return numericSubstitutionValue == other.numericSubstitutionValue;
    }
    
    @Override
    public void fromMap(Map deserializedObj)
    {
        Object numericSubstitutionValue = deserializedObj.get("numericSubstitutionValue");
        // A missing key leaves the current value, which is the default on a fresh object; a stored
        // value that is not a Double makes the cast throw.
        if (numericSubstitutionValue != null) this.setNumericSubstitutionValue((double) numericSubstitutionValue);
        
    }

    @Override
    public void toMap(Map map)
    {
        // Stored boxed as a Double, which is what fromMap's cast expects when it reads the value
        // back.
        map.put("numericSubstitutionValue", this.getNumericSubstitutionValue());
    }
}
