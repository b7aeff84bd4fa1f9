/*
 * Two section kinds, DESCRIPTION and EXAMPLE, with no extra data.
 */
package t3.utils.editor2;

public enum DocSection {
	DESCRIPTION, EXAMPLE
}
