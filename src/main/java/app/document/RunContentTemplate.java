/*
 * Builds a paragraph template in which the run that holds the CONTENT placeholder is replaced by
 * the bare placeholder. That slot is then filled by concatenating run strings, which are checked
 * to look like <w:r> elements.
 */
package app.document;

import java.util.List;

/**
 * A text element template for a <w:p> tag.
 */
class RunContentTemplate extends Template {

    public RunContentTemplate(ElementType type, String basis) {
        super(type, trimToContent(basis));
    }

    private static String trimToContent(String basis) {
        if ( !basis.contains("{{{CONTENT}}}") ) {
            throw new IllegalArgumentException("Template source does not contain a CONTENT placeholder.");
        } else {
            var startNdx = basis.indexOf("{{{CONTENT}}}");
            // Taking the larger index picks the nearest run opening before the placeholder,
            // whether it is written bare or with attributes; if neither occurs, the -1 makes
            // substring throw.
            var startOffset = Math.max(basis.lastIndexOf("<w:r>", startNdx), basis.lastIndexOf("<w:r ", startNdx));
            var endOffset = basis.indexOf("</w:r>", startNdx) + 6;

            // Replace the run holding the placeholder by the bare placeholder:
            var prefix = basis.substring(0, startOffset);
            var suffix = basis.substring(endOffset);
            // Example: "<w:p><w:r><w:t>{{{CONTENT}}}</w:t></w:r></w:p>" becomes
            // "<w:p>{{{CONTENT}}}</w:p>", because the +6 above skips past "</w:r>".
            return prefix + "{{{CONTENT}}}" + suffix;
        }
    }

    @Override
    protected RunContentTemplate resetDefaults() {
        super.resetDefaults();
        this.setPlaceholder("content", "");
        return this;
    }

    public RunContentTemplate appendRun(String run) {
        var xmlText = run.trim();
        if ( xmlText.startsWith("<w:r") && xmlText.endsWith("</w:r>") ) {
            // Runs accumulate in call order, each one added after the text already stored; the
            // empty default covers the first append.
            this.setPlaceholder("content", this.getPlaceholder("content", "") + xmlText);
            return this;
        } else {
            throw new IllegalArgumentException("Given run does not seem to represent one in XML.");
        }
    }

    public RunContentTemplate appendRuns(List requestSet) {
        requestSet.forEach((val) -> {
            // Each element must be a String; any other type fails the cast.
            this.appendRun((String) val);
        });
        return this;
    }
}
