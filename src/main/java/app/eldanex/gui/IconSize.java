package app.eldanex.gui;

/***
 *  Defines constant values representing the different icon sizes.
 */

public enum IconSize
{
    LARGE_ICONS(32),
    SMALL_ICONS(24),
    ROBO_ICONS(16),
    NO_ICONS(0);
    
    private final int size;
    
    private IconSize(int size)
    {
        this.size = size;
    }

    /***
     *  Converts an integer argument into a value defined by the enumeration.
     *
     *  @param value  an integer representing the icon size
     *  @return  an enum value corresponding to the integer value passed, or {@code LARGE_ICONS} if none matches
     */

    public static IconSize fromInt(int value)
    {
        // Searches by pixel size, not by ordinal; 24 yields SMALL_ICONS and 0 yields NO_ICONS.
        for (IconSize size : IconSize.values())
        {
            if (size.size == value)
                return size;
        }
        
        // An unknown size such as 20 falls back to the largest icons rather than failing.
        return LARGE_ICONS;
    }
    
    /***
     *  Returns the icon size as an integer value.
     *
     *  @return  the icon size as an integer value
     */

    public int getSize()
    {
        return size;
    }
}
