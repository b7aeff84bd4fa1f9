/*
 * Result tree node: a rendered value, plus flags for unresolved or deferred content.
 */
package t3.utils.al.mapping;

interface ResultNode {
	Object toValue();
	boolean hasUnresolved();
	boolean hasDeferred();
}
