/*
 * Base for value writers that holds the parent BaseBsonWriter and a FormatterContext; writeValue
 * passes each value, the target buffer and the output mode on to that formatter.
 */
package t3.utils.querycode;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;
import t3.utils.extjson.writers.FormatterContext;

public abstract class DocumentWriter
    extends
    AbstractValueWriter {
  private FormatterContext valueWriter;

  final BaseBsonWriter bsonWriter;

  /**
   * Constructs a new instance of the document writer.
   *
   * @param dbWriter
   *          the value formatter.
   */
  public DocumentWriter(final BaseBsonWriter parent,
                        final FormatterContext dbWriter) {
    this.bsonWriter = parent;
    this.valueWriter = dbWriter;
  }

  protected void writeValue(Object o, StringBuilder sb, OutputMode mode) {
    this.valueWriter.write(o, sb, mode);
  }

}
