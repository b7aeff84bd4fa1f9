package app.document;

class HeadingTemplate extends TextTemplate {
	public HeadingTemplate(ElementType type, String template) {
		super(type, template);
	}

	/**
	 * Registers ANCHOR_ID with an empty default on top of the TextTemplate defaults, so initialize
	 * sees it implemented.
	 */
	protected HeadingTemplate resetAnchor() {
		super.resetDefaults();
		setAnchorId("");
		return this;
	}

	public HeadingTemplate setAnchorId(String id) {
		setPlaceholder("anchor_id", escapeXml(id));
		return this;
	}

	@Override
	protected TextTemplate resetDefaults() {
		return resetAnchor();
	}

	@Override
	protected Template getThis() {
		return resetAnchor();
	}
}
