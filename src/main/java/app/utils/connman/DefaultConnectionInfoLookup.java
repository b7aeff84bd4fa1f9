package app.utils.connman;

/**
 * A class that's a simple static wrapper for getting
 * a ConnectionInfoLookup.
 */
public class DefaultConnectionInfoLookup
{
    private static ConnectionLookup lookup;

    /**
     * Throws IllegalStateException until setLookup has been called with a non-null lookup, so
     * callers get a clear failure instead of a null.
     */
    public static ConnectionLookup getLookup()
    {
        if (lookup == null)
            throw new IllegalStateException("DefaultConnectionInfoLookup has not been set");


        return lookup;
    }

    /**
     * Replaces any earlier lookup; passing null makes getLookup throw again.
     */
    public static void setLookup(ConnectionLookup lookup)
    {
        DefaultConnectionInfoLookup.lookup = lookup;
    }
}
