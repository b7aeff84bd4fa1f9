/*
 * Appends rendered <w:r> XML strings to a caller-supplied list, drawing inline templates from the
 * builder's template map. It writes plain, italic value and bold runs, line breaks, and quoted
 * data paths whose segments are styled by field type. A pending-space flag puts one space run
 * between consecutive pieces unless the next piece starts with punctuation. build wraps the
 * accumulated list as a run sequence.
 */
package app.document;

import java.util.List;
import java.util.Objects;

import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.utils.TextUtils2;

/**
 * A builder of <w:r> tag elements in XML.
 */
class XmlRunBuilder implements ListSink {

    /**
     * The list passed to the constructor; runs are added to it in place.
     */
    final List runs;
    final DocxBuilder stats;
    /**
     * Set after a text-like append, meaning the next piece may need a leading space.
     */
    private boolean pendingSpace;

    /**
     * Creates a new XML <w:r> run builder.
     *
     * @param stats the builder holding the inline templates
     * @param xml   the list receiving the runs
     */
    XmlRunBuilder(DocxBuilder stats, List xml) {
        this.stats = stats;
        this.runs = xml;
        this.pendingSpace = false;
    }

    @Override
    public ListSink appendText(String text) {
        this.insertSpaceIfNeeded(text);
        // The template object is shared across appends; it is reset, filled and rendered at once,
        // and only the resulting string is kept.
        this.runs.add(((InlineTextTemplate) this.stats.templates.get(ElementType.InlineText))
                .resetDefaults().setText(text).render());
        this.pendingSpace = true;
        return this;
    }

    private void insertSpaceIfNeeded(String nextText) {
        if ( this.pendingSpace ) {
            // Empty text never adds a space. Example: appendText("Hello") followed by
            // appendText(", world") adds no space, while appendText("world") adds a space run
            // between the two.
            if ( nextText.length() > 0 && !".,:?!;".contains("" + nextText.charAt(0)) ) {
                this.appendSpace();
            }
        }
        // Cleared even when no space was written, so a skipped space is not carried over to a
        // later append.
        this.pendingSpace = false;
    }

    private void appendSpace() {
        // xml:space="preserve" keeps the lone space from being treated as ignorable whitespace.
        this.runs.add("<w:r><w:t xml:space=\"preserve\"> </w:t></w:r>");
    }

    @Override
    public ListSink appendValue(String text) {
        this.insertSpaceIfNeeded(text);
        this.runs.add(((InlineTextTemplate) this.stats.templates.get(ElementType.InlineItalicText))
                .resetDefaults().setText(text).render());
        this.pendingSpace = true;
        return this;
    }

    @Override
    public ListSink appendBold(String text) {
        this.insertSpaceIfNeeded(text);
        this.runs.add(((InlineTextTemplate) this.stats.templates.get(ElementType.InlineBoldText))
                .resetDefaults().setText(text).render());
        this.pendingSpace = true;
        return this;
    }

    @Override
    public RunSequence build() {
        return new ItemList(this.runs);
    }

    @Override
    public ListSink appendLineBreak() {
        // A break clears the flag, so text after it starts without a space.
        this.pendingSpace = false;
        this.runs.add("<w:r><w:br/></w:r>");
        return this;
    }

    @Override
    public ListSink appendPath(DataNode ref) {
        // A single space as the next text is non-empty and not punctuation, so any pending space
        // is written before the opening quote.
        this.insertSpaceIfNeeded(" ");
        InlineTextTemplate itb = null;

        // Each field node selects the style for the example value that follows it. Example:
        // [string field, value "a", int field] yields a quote, "a" in the string style, an empty
        // run in the int style, and a quote. A value with no field before it since the last value
        // is skipped.
        var pathRelation = (List<DataNode>) ref.getAncestry();
        var inlineItp = (InlineTextTemplate) this.stats.templates.get(ElementType.InlineItalicText);
        this.runs.add(inlineItp.resetDefaults().setText("'").render());
        for (DataNode pathElement : pathRelation) {
            if ( pathElement instanceof ExampleValue ) {
                if ( itb != null ) {
                    var exampleValue = (ExampleValue) pathElement;
                    var exampleStr = TextUtils2.truncate(exampleValue.getSegment(), 50);
                    this.runs.add(itb.resetDefaults().setText(exampleStr).render());
                }
                itb = null;
            } else {
                var fieldNode = (FieldNode) pathElement;
                var inlineName = this.resolveElementType(fieldNode);
                // Field types that resolveElementType leaves unmapped fall back to the italic
                // template.
                itb = (InlineTextTemplate) this.stats.templates.get(Objects
                        .requireNonNullElse(inlineName, ElementType.InlineItalicText));
            }
        }
        // A trailing field with no value after it still gets an empty run in its style.
        if ( itb != null ) {
            this.runs.add(itb.resetDefaults().setText("").render());
        }
        this.runs.add(inlineItp.resetDefaults().setText("'").render());
        this.pendingSpace = true;
        return this;
    }

    /**
     * NULL, UNDEFINED and UNKNOWN share the "other" template, and CODE and CODE_WITH_SCOPE share
     * the code template; any type not listed yields null.
     */
    private ElementType resolveElementType(FieldNode field) {
        ElementType inlineName;
        switch (field.getType()) {
            case ARRAY:
                inlineName = ElementType.InlineArrayPathElement;
                break;
            case BINARY:
                inlineName = ElementType.InlineBinaryPathElement;
                break;
            case BOOLEAN:
                inlineName = ElementType.InlineBoolPathElement;
                break;
            case DBREF:
                inlineName = ElementType.InlineReferencePathElement;
                break;
            case TIMESTAMP:
                inlineName = ElementType.InlineTimePathElement;
                break;
            case DATE:
                inlineName = ElementType.InlineDatePathElement;
                break;
            case MIN_KEY:
                inlineName = ElementType.InlineMinKeyPathElement;
                break;
            case MAX_KEY:
                inlineName = ElementType.InlineMaxKeyPathElement;
                break;
            case NULL:
                inlineName = ElementType.InlineOtherPathElement;
                break;
            case UNDEFINED:
                inlineName = ElementType.InlineOtherPathElement;
                break;
            case OBJECT_ID:
                inlineName = ElementType.InlineIdPathElement;
                break;
            case REGEX:
                inlineName = ElementType.InlineRegexPathElement;
                break;
            case STRING:
                inlineName = ElementType.InlineStringPathElement;
                break;
            case CODE:
                inlineName = ElementType.InlineCodePathElement;
                break;
            case CODE_WITH_SCOPE:
                inlineName = ElementType.InlineCodePathElement;
                break;
            case SYMBOL:
                inlineName = ElementType.InlineSymbolPathElement;
                break;
            case NUMBER:
                inlineName = ElementType.InlineDoublePathElement;
                break;
            case NUMBER_DECIMAL:
                inlineName = ElementType.InlineDecimal128PathElement;
                break;
            case NUMBER_INT:
                inlineName = ElementType.InlineInt32PathElement;
                break;
            case NUMBER_LONG:
                inlineName = ElementType.InlineInt64PathElement;
                break;
            case OBJECT:
                inlineName = ElementType.InlineObjectPathElement;
                break;
            case UNKNOWN:
                inlineName = ElementType.InlineOtherPathElement;
                break;
            default:
                inlineName = null;
                break;
        }
        return inlineName;
    }
}
