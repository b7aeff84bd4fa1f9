/*
 * Lists the kinds of template element, and maps a template type name to one of them.
 */
package app.document;

enum ElementType {
	TableOfContents,
	Paragraph,
	Comment,
	Chart,
	Query,
	Heading1,
	Heading2,
	Heading3,
	Heading4,
	Heading5,
	Heading6,
	Heading7,
	Heading8,
	Heading9,
	InlineText,
	InlineMonospace,
	InlineBoldText,
	InlineBoldItalicText,
	InlineItalicText,
	InlineObjectPathElement,
	InlineArrayPathElement,
	InlineBinaryPathElement,
	InlineBoolPathElement,
	InlineCodePathElement,
	InlineDatePathElement,
	InlineIdPathElement,
	InlineInt32PathElement,
	InlineInt64PathElement,
	InlineDecimal128PathElement,
	InlineMaxKeyPathElement,
	InlineMinKeyPathElement,
	InlineDoublePathElement,
	InlineNumericPathElement,
	InlineOtherPathElement,
	InlineReferencePathElement,
	InlineRegexPathElement,
	InlineStringPathElement,
	InlineSymbolPathElement,
	InlineTimePathElement,
	SortBy,
	CoverPage;

	public static ElementType parse(String name) {
		// Underscores are dropped and the result is compared with each constant name in uppercase,
		// so "INLINE_BOLD_TEXT" becomes "INLINEBOLDTEXT" and matches InlineBoldText; input must
		// already be uppercase.
		name = name.replace("_", ""); // Remove underscore
		for (var v : ElementType.values()) {
			if (v.toString().toUpperCase().equals(name)) {
				return v;
			}
		}

		// No constant matched; a null name fails earlier with a NullPointerException.
		throw new IllegalArgumentException(
			"Unknwon template type '" + name + "'.");
	}
}
