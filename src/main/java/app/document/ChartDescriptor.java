/*
 * Receives text messages; the report writer passes progress status through it.
 */
package app.document;

public interface ChartDescriptor {
	void setText(String text);
}
