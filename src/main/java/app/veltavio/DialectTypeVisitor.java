package app.veltavio;

/**
 * Visitor over the kinds of SQL column values.
 *
 * The default methods fall back to the corresponding base method.
 */
public interface DialectTypeVisitor {
  /**
   * Implementations must supply only the base methods. Override an OrNull or value variant to
   * treat that case differently.
   */
  Object visitString();
  default Object visitStringOrNull() { return visitString(); }

  Object visitBytes();
  default Object visitBytesOrNull() { return visitBytes(); }

  Object visitDate();
  default Object visitDateOrNull() { return visitDate(); }
  default Object visitDateValue() { return visitDate(); }

  Object visitNumber();
  default Object visitNumberOrNull() { return visitNumber(); }

  /**
   * Json and decimal have no fallback variants.
   */
  Object visitJson();

  Object visitDecimal();
}
