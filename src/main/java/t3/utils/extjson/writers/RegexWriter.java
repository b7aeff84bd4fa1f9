/*
 * Writes a Java Pattern or a BsonRegularExpression as { "$regex" : "...", "$options" : "..." }.
 * The pattern is escaped with the JavaScript escaper, and any double quote left after that gets a
 * backslash. For a Pattern the options are derived from its flags and sorted; for the BSON value
 * they are used as stored. Other types log a warning and write nothing.
 */
package t3.utils.extjson.writers;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.RegexFlags;
import t3.utils.datefilter.StringEscaper;

class RegexWriter extends RegexLiteralWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) { 
        String pattern;
        String flags;
        if (value instanceof Pattern) {
            Pattern pvalue = (Pattern) value;
            pattern = pvalue.pattern();
            flags = RegexFlags.toFlagString(pvalue.flags());
            char[] flagchars = flags.toCharArray();
            // Sorting makes the order stable, so flags "mi" become "im"; BSON options are not
            // sorted.
            Arrays.sort(flagchars);
            flags = new String(flagchars);
        } else if (value instanceof BsonRegularExpression) {
            BsonRegularExpression regexvalue = (BsonRegularExpression) value;
            pattern = regexvalue.getPattern();
            flags = regexvalue.getOptions();
        } else {
            Logger.warn("Invalid Regex serialization: " + value);
            return;            
        }
        
        appendText(buffer, "{ \"$regex\" : \"");
        
        String escapedValue = StringEscaper.JAVASCRIPT_ESCAPER.escape(pattern);        
        // Each double quote still in the escaped text gets a backslash before it goes inside the
        // JSON string.
        appendText(buffer, escapedValue.replace("\"","\\\""));                    
       
        appendText(buffer, "\", \"$options\" : \"");
        appendText(buffer, flags);
        appendText(buffer, "\" }");
    }
}
