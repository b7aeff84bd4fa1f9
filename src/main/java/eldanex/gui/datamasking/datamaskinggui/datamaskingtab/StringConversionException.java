/*
 * Checked exception whose message names the failed value and its target type, e.g. "Failed to
 * convert string: abc to type" followed by the MongoType's text.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.utils.sqlexport.schema.MongoType;

class StringConversionException extends java.lang.Exception
{
    public StringConversionException( String currentValue, MongoType type )
    {
        super( String.format( "Failed to convert string: %s to type %s", currentValue, type.toString() ) );
    }
}
