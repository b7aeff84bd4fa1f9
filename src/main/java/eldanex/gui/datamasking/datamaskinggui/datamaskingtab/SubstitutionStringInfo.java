/*
 * Holds the substitution string, which starts at MaskingDefaults.filterText. It is written to and
 * read from a map under the key "substitutionStringValue". equals compares only this string.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class SubstitutionStringInfo implements DMConfigurationInfo
{
    /** Strings, characters or text set here will be used to replace masked characters. */
    private String substitutionStringValue;

    public SubstitutionStringInfo()
    {
        substitutionStringValue = MaskingDefaults.filterText;
    }

    public String getSubstitutionStringValue()
    {
        return substitutionStringValue;
    }

    public void setSubstitutionStringValue( String substitutionStringValue )
    {
        this.substitutionStringValue = substitutionStringValue;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( !( o instanceof SubstitutionStringInfo ) ) return false;
        SubstitutionStringInfo that = ( SubstitutionStringInfo )o;
        // The comparison calls equals on this instance's string, so the value here must be
        // non-null; a null would throw NullPointerException.
        return substitutionStringValue.equals( that.substitutionStringValue );
    }

    @Override
    public void fromMap( Map map )
    {
        Object o;

        o = map.get( "substitutionStringValue" );
        // A missing key keeps the current string, so a fresh instance keeps its default.
        if( o != null )
        {
            // The cast requires a String in the map; any other type throws ClassCastException.
            setSubstitutionStringValue( ( String )o );
        }
    }

    @Override
    public void toMap( Map map )
    {
        map.put( "substitutionStringValue", getSubstitutionStringValue() );
    }
}
