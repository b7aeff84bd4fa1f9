/*
 * Holds the show-first-chars setting, which starts at MaskingDefaults.totalCount. It is written to
 * and read from a map under the key "showFirstCharsValue". equals compares only this value.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class ShowFirstCharsInfo implements DMConfigurationInfo
{
    private int showFirstCharsValue;

    public ShowFirstCharsInfo()
    {
        showFirstCharsValue = MaskingDefaults.totalCount;
    }

    public int getShowFirstCharsValue()
    {
        return showFirstCharsValue;
    }

    public void setShowFirstCharsValue( int showFirstCharsValue )
    {
        this.showFirstCharsValue = showFirstCharsValue;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( !( o instanceof ShowFirstCharsInfo ) ) return false;
        ShowFirstCharsInfo that = ( ShowFirstCharsInfo )o;
        return showFirstCharsValue == that.showFirstCharsValue;
    }

    @Override
    public void fromMap( Map map )
    {
        Object o;

        o = map.get( "showFirstCharsValue" );
        // A missing key leaves the current value, so a fresh instance keeps its default.
        if( o != null )
        {
            // The cast requires an Integer in the map; any other type throws ClassCastException.
            setShowFirstCharsValue( ( int )o );
        }
    }

    @Override
    public void toMap( Map map )
    {
        map.put( "showFirstCharsValue", getShowFirstCharsValue() );
    }
}
