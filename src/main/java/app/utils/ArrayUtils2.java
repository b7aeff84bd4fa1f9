package app.utils;

import java.util.Arrays;
import java.util.Collection;

public class ArrayUtils2
{

    /**
     * Swaps the range end to end. If startIndex + length runs past the array, the end is clamped
     * to the last element.
     */
    public static void reverseInPlace( byte[] array, int startIndex, int length )
    {
        int endIndex = startIndex + length - 1;

        endIndex = ( endIndex >= array.length ) ? array.length - 1 : endIndex;

        // Half the clamped range length in swaps. For length 3 that is one swap, and the middle byte stays where it is.
        for( int i = 0; i < ( ( endIndex - startIndex + 1 ) /2 ); i++ )
        {
            byte temp = array[endIndex-i];
            array[endIndex-i] = array[startIndex + i];
            array[startIndex + i] = temp;
        }
    }

    public static byte[] reversedCopy( byte[] array, int startIndex, int length )
    {
        // The whole array is copied, so the caller's array is never changed.
        byte[] clone = Arrays.copyOf( array, array.length );
        reverseInPlace( clone, startIndex, length );

        return clone;
    }

    public static boolean isNullOrEmpty( Object[] array ) {
        return array == null || array.length == 0;
    }

    public static boolean isNullOrEmpty( Collection array ) {
        return array == null || array.isEmpty();
    }

    public static boolean hasSingleElement( Object[] array ) {
        return array != null && array.length == 1;
    }


    /* The same helpers under the names their callers use. */

    public static boolean hasItems( Object[] array ) {
        return !isNullOrEmpty( array );
    }
}
