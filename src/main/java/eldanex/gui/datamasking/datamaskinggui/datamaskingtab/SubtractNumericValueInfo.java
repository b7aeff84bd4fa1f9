package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * Configuration for lowering numeric values by a percentage, either a fixed one or a random one
 * between two bounds, chosen by useSubtractFixedPercentage.
 */
public class SubtractNumericValueInfo implements DMConfigurationInfo
{
    /**
     * Numbers will be decreased (on its original value) with random number, generated in the range between this and
     * subtractRandomPercentage2 values, calculated in percents.
     */
    private int subtractRandomPercentage1;
    /**
     * Numbers will be decreased (on its original value) with random number, generated in the range between this and
     * subtractRandomPercentage1 values, calculated in percents.
     */
    private int subtractRandomPercentage2;
    /**
     * Numbers will be decreased (on its original value) with fixed value, set here, calculated in percents.
     */
    private int subtractFixedPercentage;

    /** Indicates what type of subtractions will be used - on subtractRandomPercentage* or subtractFixedPercentage. */
    private boolean useSubtractFixedPercentage;

    public SubtractNumericValueInfo()
    {
        // Each of the four settings starts from its own MaskingDefaults field, so a map with only
        // some keys still gives a complete configuration.
        useSubtractFixedPercentage = MaskingDefaults.verbose;
        subtractRandomPercentage1 = MaskingDefaults.offset;
        subtractRandomPercentage2 = MaskingDefaults.limit;
        subtractFixedPercentage = MaskingDefaults.capacity;
    }

    public boolean isUseSubtractFixedPercentage()
    {
        return useSubtractFixedPercentage;
    }

    public int getSubtractRandomPercentage1()
    {
        return subtractRandomPercentage1;
    }

    public int getSubtractRandomPercentage2()
    {
        return subtractRandomPercentage2;
    }

    public int getSubtractFixedPercentage()
    {
        return subtractFixedPercentage;
    }

    public void setUseSubtractFixedPercentage( boolean useSubtractFixedPercentage )
    {
        this.useSubtractFixedPercentage = useSubtractFixedPercentage;
    }

    public void setSubtractRandomPercentage1( int subtractRandomPercentage1 )
    {
        this.subtractRandomPercentage1 = subtractRandomPercentage1;
    }

    public void setSubtractRandomPercentage2( int subtractRandomPercentage2 )
    {
        this.subtractRandomPercentage2 = subtractRandomPercentage2;
    }

    public void setSubtractFixedPercentage( int subtractFixedPercentage )
    {
        this.subtractFixedPercentage = subtractFixedPercentage;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( !( o instanceof SubtractNumericValueInfo ) ) return false;
        SubtractNumericValueInfo that = ( SubtractNumericValueInfo )o;
        // All four fields take part, including the percentages for the mode that is not in use, so
        // two configurations that behave the same can still differ.
        return useSubtractFixedPercentage == that.useSubtractFixedPercentage &&
            subtractRandomPercentage1 == that.subtractRandomPercentage1 &&
            subtractRandomPercentage2 == that.subtractRandomPercentage2 &&
            subtractFixedPercentage == that.subtractFixedPercentage;
    }

    @Override
    public void fromMap( Map map )
    {
        Object o;
        Object o2;
        Object o3;
        Object o4;

        // Each key is read on its own and applied only when present; absent keys keep their
        // defaults.
        o = map.get( "useSubtractFixedPercentage" );
        o2 = map.get( "subtractRandomPercentage1" );
        o3 = map.get( "subtractRandomPercentage2" );
        o4 = map.get( "subtractFixedPercentage" );

        if( o != null )
        {
            // The stored values must be a Boolean and Integers; other types throw
            // ClassCastException during unboxing.
            setUseSubtractFixedPercentage( ( boolean )o );
        }
        if( o2 != null )
        {
            // No ordering is enforced between the two random bounds; either one may be the larger.
            setSubtractRandomPercentage1( ( int )o2 );
        }
        if( o3 != null )
        {
            setSubtractRandomPercentage2( ( int )o3 );
        }
        if( o4 != null )
        {
            setSubtractFixedPercentage( ( int )o4 );
        }
    }

    @Override
    public void toMap( Map map )
    {
        // The keys written here must match the ones read in fromMap for a round trip to restore
        // the same state.
        map.put( "useSubtractFixedPercentage", isUseSubtractFixedPercentage() );
        map.put( "subtractRandomPercentage1", getSubtractRandomPercentage1() );
        map.put( "subtractRandomPercentage2", getSubtractRandomPercentage2() );
        map.put( "subtractFixedPercentage", getSubtractFixedPercentage() );
    }
}
