package t3.utils.extjson.writers;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.RegexFlags;
import app.utils.TextUtils2;

/**
 * Writes regex values as /pattern/flags, taking the flags from either a java.util.regex.Pattern or
 * a BSON regular expression.
 */
class RegexLiteralWriter extends AbstractValueWriter {

    /**
     * Bit value and option letter for each flag, listed in alphabetical letter order; the bit
     * values do not follow that order.
     */
    protected RegexFlag[] flags = new RegexFlag[8];

    /**
    * Creates a RegexWriter with the table of regex flag bits and their option letters.
    */
    public RegexLiteralWriter() {
        // The array has exactly eight slots, so adding a flag means enlarging the array declared
        // above as well as adding a line here. Each entry pairs one flag bit with one option
        // letter.
        flags[0] = new RegexFlag(this, 0x80, 'c'); //c
        flags[1] = new RegexFlag(this, 0x01, 'd'); //d
        flags[2] = new RegexFlag(this, 0x02, 'i'); //i
        flags[3] = new RegexFlag(this, 0x08, 'm'); //m
        flags[4] = new RegexFlag(this, 0x20, 's'); //s
        flags[5] = new RegexFlag(this, 0x10, 't'); //t
        flags[6] = new RegexFlag(this, 0x40, 'u'); //u
        flags[7] = new RegexFlag(this, 0x04, 'x'); //x
    }

    /**
    * Implements the ValueWriter Interface. Converts the value provided to the '/{0}/{1}' format where 0 is
    * the pattern and 1 is the flags string.
    * @param value The Pattern or BsonRegularExpression value to convert to a regular expression string value.
    * @param sb The StringBuilder to write the formatted string to.
    */
    @Override
    public void write( Object value, StringBuilder sb, OutputMode outputMode ) {

        String pattern;
        String strFlags;
        if ( value instanceof Pattern ) {
            Pattern p = (Pattern)value;
            // The pattern text is taken as it is. It passes only through escapeSlashes below
            // before being written.
            pattern = p.pattern();

            // Flag letters in sorted order
            char[] iFlags = RegexFlags.toFlagString( p.flags() ).toCharArray();
            // Sorting makes equal flag sets always print the same way; for example, letters "mi"
            // come out as "im".
            Arrays.sort( iFlags );
            strFlags = new String( iFlags );
        }
        else if ( value instanceof BsonRegularExpression ) {
            BsonRegularExpression  bre = (BsonRegularExpression)value;
            pattern = bre.getPattern();
            // BSON options are already a letter string, so they are written as given, without
            // sorting.
            strFlags = bre.getOptions();
        }
        else
        {
            // Any other type produces a warning and writes nothing, so the output has no entry for
            // this value.
            Logger.warn( "Invalid Regex serialization: " + value );
            return;
        }
        appendText( sb, "/" );
        // Slashes inside the pattern are escaped so they do not end the /.../ literal early.
        appendText( sb, TextUtils2.escapeSlashes( pattern ) );
        appendText( sb, "/" );
        // The flags follow the closing slash with no separator. Empty flags leave just
        // "/pattern/".
        appendText( sb, strFlags );
    }
}
