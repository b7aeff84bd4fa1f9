/*
 * Writes indented script text into a StringBuilder that the caller supplies. Indentation is lazy:
 * newLine only marks the start of a line, and the next append writes depth times the indent unit
 * first, so blank lines get no trailing spaces. writeBlock and writeJoined call PipelinePrinter
 * callbacks that print back into the same writer.
 */
package t3.eldanex.gui.aggregation;

import java.util.Iterator;

import t3.utils.settings.EditorTextSettings;

public class ScriptWriter {
    /**
     * One indent level is as many spaces as the editor tab width, read once for each writer.
     */
    private final String indentUnit = " ".repeat(EditorTextSettings.getInstance().getEditorTabWidth());
    private final StringBuilder out;
    private int depth = 0;
    private boolean atLineStart = true;

    ScriptWriter(StringBuilder out) {
        this.out = out;
    }

    public ScriptWriter newLine() {
        atLineStart = true;
        out.append(System.lineSeparator());
        return this;
    }

    public ScriptWriter append(Object ch) {
        writeIndentIfNeeded();
        out.append(ch);
        return this;
    }

    /**
     * With a tab width of 4 at depth 0, writeBlock("{", p, "}"), where p appends "a", writes "{",
     * "    a" and "}" on three lines.
     */
    public ScriptWriter writeBlock(String open, PipelinePrinter body, String close) {
        append(open).indent().newLine();
        body.print(this);
        outdent().newLine().append(close);
        return this;
    }

    /**
     * Each item must be a PipelinePrinter. The separator is printed only between items, so a
     * single item gets none.
     */
    public ScriptWriter writeJoined(Iterable items, PipelinePrinter separator) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            ((PipelinePrinter) it.next()).print(this);
            if (it.hasNext()) separator.print(this);
        }
        return this;
    }

    private ScriptWriter indent() {
        depth++;
        return this;
    }

    private ScriptWriter outdent() {
        depth--;
        return this;
    }

    private ScriptWriter writeIndentIfNeeded() {
        // At depth 0 nothing is written, and atLineStart stays set.
        if (atLineStart && depth > 0) {
            out.append(indentUnit.repeat(depth));
            atLineStart = false;
        }
        return this;
    }
}
