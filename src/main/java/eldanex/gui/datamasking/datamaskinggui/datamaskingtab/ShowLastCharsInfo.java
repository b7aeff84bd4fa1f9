/*
 * Holds the show-last-chars setting, which starts at MaskingDefaults.processedCount. It is written
 * to and read from a map under the key "showLastCharsValue". equals compares only this value.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class ShowLastCharsInfo implements DMConfigurationInfo
{
    /** To how many (from the end) characters content of field should be original. */
    private int showLastCharsValue;

    public ShowLastCharsInfo()
    {
        showLastCharsValue = MaskingDefaults.processedCount;
    }

    public int getShowLastCharsValue()
    {
        return showLastCharsValue;
    }

    public void setShowLastCharsValue( int showLastCharsValue )
    {
        this.showLastCharsValue = showLastCharsValue;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( !( o instanceof ShowLastCharsInfo ) ) return false;
        ShowLastCharsInfo that = ( ShowLastCharsInfo )o;
        return showLastCharsValue == that.showLastCharsValue;
    }

    @Override
    public void fromMap( Map map )
    {
        Object o;

        o = map.get( "showLastCharsValue" );
        // A missing key leaves the current value untouched, so a fresh instance keeps its default.
        if( o != null )
        {
            // The cast requires an Integer in the map; a null is skipped above, and other types
            // throw ClassCastException.
            setShowLastCharsValue( ( int )o );
        }
    }

    @Override
    public void toMap( Map map )
    {
        map.put( "showLastCharsValue", getShowLastCharsValue() );
    }
}
