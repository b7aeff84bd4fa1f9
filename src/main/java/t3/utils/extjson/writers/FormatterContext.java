package t3.utils.extjson.writers;

import app.utils.OutputMode;
import t3.utils.indent.ExportContext;

/**
 * Registries export serializers used to print data
 */
public interface FormatterContext {

    void write(Object value, StringBuilder out, OutputMode mode);

    String toJsonString(Object value);

    void configure(ExportContext context);

    /**
     * Returns the context. BsonToJsonConverter reads the lines, ref ids and label ids from it
     * after writing.
     */
    ExportContext getRegistry();

    /** The value as text, written with this context. */
    String format(Object value);

    /** Shares a context (indent, positions, markers) between writers. */
    void setState(ExportContext state);

    ExportContext getState();

}
