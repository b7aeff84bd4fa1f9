package t3.utils.querycode;

import t3.utils.bson.codec.AdapterRegistry;
import t3.utils.extjson.writers.WriterRegistry;

/**
 * Writer base for the query code generators; forwards import and line
 * bookkeeping to the {@link FieldBase} context.
 *
 */
public abstract class BaseBsonWriter
    extends WriterRegistry {
  /**
   * Looks up an adapter for the value and returns whether the value contains
   * any content.
   *
   * @param value
   *          the value to check.
   * @return whether an adapter exists and the wrapped value is not empty.
   */
  public boolean hasContent(Object value) {
    // The value must be non-null because getClass is called on it. No adapter gives false;
    // otherwise the result is size > 0, so an empty list gives false.
    final var adapterF = AdapterRegistry.adapterFor(value.getClass());
    if (adapterF != null) {
      return adapterF.wrap(value).getSize() > 0;
    }

    return false;
  }

  /**
   * These delegates assume getState returns a FieldBase. Any other context type fails the cast
   * with ClassCastException.
   */
  public void addImport(
      String qualifiedClassName) {
    ((FieldBase) getState())
        .addImport(qualifiedClassName);
  }

  public void addThrows(
      String exceptionName) {
    ((FieldBase) getState())
        .addThrows(exceptionName);
  }

  /**
   * Queued lines are written just before the next line break in FieldBase.flushLine.
   */
  public void queueLine(
      String line) {
    ((FieldBase) getState())
        .queueLine(line);
  }

  public void flushLine(
      StringBuilder output) {
    ((FieldBase) getState())
        .flushLine(output);
  }

  public int getLineCount() {
    return ((FieldBase) getState())
        .getLineCount();
  }
}
