/*
 * Wraps a document identifier so it can key maps and sets: equals and hashCode both use the
 * value's string form, so an Integer 5 and a String "5" count as the same key. The static
 * factories build a key from a raw value, a change's id field, a parsed JSON value or a document's
 * _id.
 */
package app.restore.model;

import java.util.Objects;

import org.bson.Document;

import t3.utils.uuid.BsonUtils;
import t3.utils.datefilter.ParseException2;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentField;

/**
 * Wraps a document identifier value; keys of the same class
 * are compared by the string form of their values.
 */
public class DocumentKey {

    private final Object value;

    private DocumentKey(final Object value) {
        this.value = value;
    }

    public static DocumentKey of(final Object value) {
        return new DocumentKey(value);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return toString().equals(o.toString());
        }
        final DocumentKey that = (DocumentKey) o;
        return Objects.equals(value.toString(), that.value.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(value.toString());
    }

    public static DocumentKey fromChange(final DocumentField2 change) {
        return new DocumentKey(change.getIdField().getValue());
    }

    public static DocumentKey fromJsonString(final String document) {
        final DocumentField field;
        try {
            // A parse failure is rethrown unchecked, so callers get a RuntimeException whose cause
            // is the ParseException2.
            field = BsonUtils.parseValue(document, true);
            return new DocumentKey(field.getValue());
        } catch (ParseException2 e) {
            throw new RuntimeException(e);
        }
    }

    public static DocumentKey fromDocument(final Document document) {
        // Keys by the _id field only; no other field of the document plays a part in equality.
        return new DocumentKey(document.get("_id"));
    }

    /**
     * Convert document key to string.
     *
     * @return Formatted string
     */
    public String format() {
        return new BsonUtils().formatValue(value);
    }
}
