/*
 * Paragraph template with a single text placeholder; text is escaped before it is stored, and
 * resetting defaults sets it to empty.
 */
package app.document;

/**
 * A text element template for a <w:p> tag.
 */
class TextTemplate extends Template {

    public TextTemplate(ElementType initialType, String initialXml) {
        super(initialType, initialXml);
    }

    public TextTemplate setText(String text) {
        this.setPlaceholder("text", escapeText(text));
        return this;
    }

    @Override
    protected TextTemplate resetDefaults() {
        super.resetDefaults();
        this.setText("");
        return this;
    }
}
