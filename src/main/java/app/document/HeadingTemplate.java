/*
 * Text template for headings that adds an XML-escaped anchor placeholder, which defaults to an
 * empty anchor until an id is set.
 */
package app.document;

class HeadingTemplate extends TextTemplate {
	public HeadingTemplate(ElementType type, String template) {
		super(type, template);
	}

	@Override
	protected HeadingTemplate resetDefaults() {
		super.resetDefaults();
		setAnchor("");
		return this;
	}

	public HeadingTemplate setAnchor(String id) {
		setPlaceholder("anchor_id", escapeXml(id));
		return this;
	}
}
