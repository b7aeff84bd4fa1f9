/*
 * Base class for converting values by field type. Every convertX method throws ConversionException
 * unless a subclass overrides it for the inputs it accepts. A static EnumMap, filled once when the
 * class loads, maps each FieldType to a supplier, and forType builds a fresh converter from it on
 * each call. A null field type gets a BsonConverter, and a type with no entry gets a plain
 * ValueConverter that rejects every input.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import app.utils.document.FieldType;

public class ValueConverter {

  @SuppressWarnings("rawtypes")
  protected static final EnumMap converters = new EnumMap<>(FieldType.class);

  static {
    initialize();
  }

  public static ValueConverter forType(FieldType field) {
    if (field == null) {
      return new BsonConverter();
    }
    // For example, FieldType.NUMBER_LONG yields a new LongConverter, so no converter instance is
    // shared between calls.
    return (ValueConverter) ((Supplier) converters.getOrDefault(field, (Supplier<ValueConverter>) ValueConverter::new)).get();
  }

  private static void initialize() {
    converters.put(FieldType.STRING, (Supplier<ValueConverter>) StringConverter2::new);
    converters.put(FieldType.BOOLEAN, (Supplier<ValueConverter>) BooleanSqlValueFormat::new);
    converters.put(FieldType.REGEX, (Supplier<ValueConverter>) RegexConverter::new);
    converters.put(FieldType.NULL, (Supplier<ValueConverter>) NullValueFormatter::new);
    converters.put(FieldType.BINARY, (Supplier<ValueConverter>) BinaryConverter::new);
    converters.put(FieldType.OBJECT_ID, (Supplier<ValueConverter>) ObjectIdConverter::new);
    converters.put(FieldType.NUMBER, (Supplier<ValueConverter>) DoubleConverter::new);
    converters.put(FieldType.NUMBER_DECIMAL, (Supplier<ValueConverter>) Decimal128Formatter::new);
    converters.put(FieldType.NUMBER_INT, (Supplier<ValueConverter>) IntegerConverter::new);
    converters.put(FieldType.NUMBER_LONG, (Supplier<ValueConverter>) LongConverter::new);
    // Several field types share one converter class; the four structured types are all parsed as
    // JSON text.
    Stream.of(FieldType.ARRAY, FieldType.OBJECT, FieldType.DOCUMENT, FieldType.ARRAY_DOCUMENT)
        .forEach(f -> converters.put(f, (Supplier<ValueConverter>) JsonConverter::new));
    Stream.of(FieldType.DATE, FieldType.TIMESTAMP)
        .forEach(f -> converters.put(f, (Supplier<ValueConverter>) DateConverter::new));
    Stream.of(FieldType.UNDEFINED, FieldType.UNKNOWN, FieldType.MIXED)
        .forEach(f -> converters.put(f, (Supplier<ValueConverter>) BsonConverter::new));
    Stream.of(FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.SYMBOL)
        .forEach(f -> converters.put(f, (Supplier<ValueConverter>) StringConverter2::new));
  }

  /**
   * Protected, so outside code gets converters through forType, and subclasses can still call it.
   */
  protected ValueConverter() {
  }

  public Object convertString(String v) {
    throw new ConversionException();
  }

  public Object convertBoolean(Boolean v) {
    throw new ConversionException();
  }

  public Object convertBytes(byte[] v) {
    throw new ConversionException();
  }

  public Object convertDate(Date v) {
    throw new ConversionException();
  }

  public Object convertDouble(Double v) {
    throw new ConversionException();
  }

  public Object convertInteger(Integer v) {
    throw new ConversionException();
  }

  public Object convertJson(JsonElement v) {
    throw new ConversionException();
  }

  public Object convertLong(Long v) {
    throw new ConversionException();
  }

  public Object convertDecimal(BigDecimal v) {
    throw new ConversionException();
  }
}
