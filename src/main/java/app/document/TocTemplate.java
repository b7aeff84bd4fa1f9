/*
 * Splits a table-of-contents template into nine heading paragraph templates, one per level, and a
 * base template with a single CONTENT slot. Entries are rendered by filling the heading template
 * for their level and concatenating the results into that slot.
 */
package app.document;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

class TocTemplate extends Template {

    private final List headings = new ArrayList();

    public TocTemplate(ElementType type, String xml) {
        // The super call must come first, so extraction runs once with a throwaway list to get the
        // base XML, and again to fill the headings field.
        super(type, extractHeadings(xml, Lists.newArrayList()));
        extractHeadings(xml, this.headings);
    }

    private static String extractHeadings(String xml, List result) {
        var endOfContent = xml.length();

        for (int i = 1;
                i <= 9;
                i++) {
            var xmlMark = "{{{ANCHOR_ID:" + i + "}}}";
            var startNdx = xml.indexOf(xmlMark);
            if ( startNdx < 0 ) {
                throw new IllegalArgumentException("Table of content is missing " + xmlMark + ".");
            } else {
                // The paragraph spans from the last "<w:p " before the marker to the end of the
                // next "</w:p>". It is cut out of the working XML before the next level is
                // searched.
                var endNdx = xml.indexOf("</w:p>", startNdx) + 6;
                var templateStartNdx = xml.lastIndexOf("<w:p ", startNdx);
                // Indices refer to the progressively shortened XML. If the nine paragraphs follow
                // one another at offset P, each one starts at P once its predecessor is removed,
                // so CONTENT lands at P.
                endOfContent = Math.min(endOfContent, templateStartNdx);

                // Extract template including containing paragraph:
                var extractedTemplate = xml.substring(templateStartNdx, endNdx);
                result.add(new HeadingTemplate(ElementType.Heading1, extractedTemplate));
                xml = xml.substring(0, templateStartNdx) + xml.substring(endNdx);
            }
        }

        // Any placeholder left after removing the nine heading paragraphs rejects the template.
        if ( xml.contains("{{{") ) {
            throw new IllegalArgumentException("Table of content template contains more placeholders than "
                    + "expected.");
        }

        var targetMark = "{{{CONTENT}}}";
        return (xml.substring(0, endOfContent) + targetMark) + xml.substring(endOfContent);
    }

    @Override
    protected TocTemplate resetDefaults() {
        super.resetDefaults();
        this.setPlaceholder("content", "");
        return this;
    }

    public TocTemplate setEntries(List<TocEntry> entries) {
        var content = entries.stream().map((entry) -> {
            // Clamps the level to 0..8, so 12 maps to the ninth template and -1 to the first.
            var headingNdx = Math.max(0, Math.min(8, entry.headingIndex));
            var workObj = (HeadingTemplate) this.headings.get(headingNdx);
            // One template is reused by every entry of its level, but its output is rendered in
            // this step before the next entry fills it; an empty list yields "".
            return workObj.setAnchor(entry.anchor).setText(entry.text).render();
        }).reduce("", (a, b) -> a + b);
        this.setPlaceholder("content", content);
        return this;
    }
}
