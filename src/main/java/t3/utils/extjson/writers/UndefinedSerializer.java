/*
 * Writes a fixed literal for BSON undefined: undefined by default, or the constructor's argument,
 * such as null in the quoted registry.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

/**
 * Outputs the undefined value.
 *
 */
class UndefinedSerializer extends AbstractValueWriter {

    private String literal;

    public UndefinedSerializer(String literal) {
        this.literal = literal;
    }

    public UndefinedSerializer() {
        this.literal ="undefined";
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {

        appendText(out, literal);
    }

}
