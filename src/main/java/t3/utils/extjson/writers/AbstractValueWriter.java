/*
 * Base for the value writers. Each writer appends to a caller's StringBuilder through appendText,
 * which hands every piece to the ExportContext so that the context can follow positions,
 * indentation and line starts. Nesting writers raise and lower the indent around their children.
 * markStart and markEnd store the start and end positions of a value as a pair in the context's
 * marker list. The context can be swapped with setState or configure, so several writers can work
 * on one context.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;
import app.utils.IntPair;
import t3.utils.indent.ExportContext;
import t3.utils.indent.WriterStates;

public abstract class AbstractValueWriter implements FormatterContext {

	/**
	 * Starts as an indented context until setState or configure replaces it.
	 */
	private ExportContext state = WriterStates.createIndented();

    @Override
    public String format(Object value) {
        // A new builder per call, so the returned text holds only this value, written in NONE
        // mode.
        StringBuilder buffer = new StringBuilder();
        write(value, buffer, OutputMode.NONE);
        return buffer.toString();
    }

    @Override
    public void setState(ExportContext state) {
    	// Every later append, indent and mark call on this writer uses the new context.
    	this.state = state;
    }

    @Override
    public ExportContext getState() {
        return this.state;
    }

    @Override
    public String toJsonString(Object value) {
        return format(value);
    }

    @Override
    public void configure(ExportContext context) {
        setState(context);
    }

    @Override
    public ExportContext getRegistry() {
        return getState();
    }

    protected void increaseIndent() {
    	state.increaseIndent();
    }

    protected void decreaseIndent() {
    	state.decreaseIndent();
    }

    protected void resetIndent() {
    	state.reset();
    }

    public void appendNewline(StringBuilder buffer) {
        appendText(buffer, state.newline());
        // After the newline text, the buffer length is the offset where the next line begins, and
        // it is recorded as that line's start.
        state.setLineStart(buffer.length());
    }

    protected void markStart() {
    	state.setMarkStart(state.getPosition());
    }

    protected void markEnd() {

        int endposition = state.getPosition();

        // markStart must run first, because the start of the pair is the position it saved.
        IntPair pair = new IntPair(state.getMarkStart(), endposition);
        state.getMarkers().add(pair);
    }

    public void appendIndent(StringBuilder buffer) {
        appendText(buffer, state.indent());
    }

    public void appendText(StringBuilder buffer, String value) {
    	state.append(buffer, value);
    }
}
