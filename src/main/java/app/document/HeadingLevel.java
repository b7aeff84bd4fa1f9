/*
 * Nine heading depths; report section headings are clamped into this range.
 */
package app.document;

public enum HeadingLevel {
	Heading1,
	Heading2,
	Heading3,
	Heading4,
	Heading5,
	Heading6,
	Heading7,
	Heading8,
	Heading9
}
