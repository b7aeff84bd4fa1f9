package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class StringSerializer extends AbstractValueWriter
{
    final PythonValueFormatter serializer;
    
    StringSerializer(PythonValueFormatter serializer) {
        this.serializer = serializer;
    }

    @Override
    public void write(Object value, StringBuilder sb, OutputMode outputMode) {
        String strVal = (String) value;
        // Strings are written as u-prefixed quoted literals, with escapes from
        // PythonValueFormatter.escape; null or empty input gives u"".
        appendText(sb,serializer.unicodeQuote(strVal));
    }

}
