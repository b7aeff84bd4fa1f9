/*
 * Turns chart XML into a template: the embedded image reference becomes a placeholder, and the
 * title and image ID slots are filled with escaped values.
 */
package app.document;

class ChartImageTemplate extends Template {

    public ChartImageTemplate(ElementType type, String xml) {
        super(type, replaceImageId(xml));

        // The check runs on the unmodified source and needs at least one blip whose ID is made
        // only of letters and digits; otherwise construction fails.
        var matcher = java.util.regex.Pattern.compile("<a:blip r:embed=\"[a-zA-Z0-9]+\">").matcher(xml);
        if ( !matcher.find() ) {
            throw new IllegalArgumentException("Could not find embedded image section in chart template source.");
        }
    }

    private static String replaceImageId(String xml) {
        return xml.replaceAll("<a:blip r:embed=\"[^\"]+\">", "<a:blip r:embed=\"{{{IMAGE_ID}}}\">");
    }

    @Override
    protected ChartImageTemplate resetDefaults() {
        super.resetDefaults();
        setTitle("");
        setImageId("");
        return this;
    }

    public ChartImageTemplate setTitle(String title) {
        this.setPlaceholder("title", escapeText(title));
        return this;
    }

    public ChartImageTemplate setImageId(String imageId) {
        this.setPlaceholder("image_id", escapeXml(imageId));
        return this;
    }
}
