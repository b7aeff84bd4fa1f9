/*
 * Inline text template that keeps the opening run markup around its text placeholder and returns
 * it as the sort expression, which toXmlRunsWith uses to open every run.
 */
package app.document;

class InlineTextTemplate extends SortExpression {
	private String runOpenTag;

	public InlineTextTemplate(ElementType type, String template) {
		super(type, template);
		runOpenTag = extractRunOpenTag(template);
	}

	private static String extractRunOpenTag(String template) {
		// For "<w:r><w:rPr><w:b/></w:rPr><w:t>{{{TEXT}}}" this yields
		// "<w:r><w:rPr><w:b/></w:rPr><w:t>"; with no run start before the placeholder, substring
		// throws.
		var segmentIndex = template.indexOf("{{{TEXT");
		var segmentStart = Math.max(template.lastIndexOf("<w:r ", segmentIndex),
			template.lastIndexOf("<w:r>", segmentIndex));
		if (segmentStart < 0) {
			segmentStart = template.lastIndexOf("<w:r>", segmentIndex);
		}

		return template.substring(
			segmentStart, template.lastIndexOf(">", segmentIndex) + 1);
	}

	@Override
	public String sortExpression() {
		return runOpenTag;
	}

	@Override
	protected InlineTextTemplate resetDefaults() {
		super.resetDefaults();
		setText("");
		return this;
	}

	public InlineTextTemplate setText(String data) {
		setPlaceholder("text", escapeText(data));
		return this;
	}
}
