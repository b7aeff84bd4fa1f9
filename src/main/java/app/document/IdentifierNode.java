/*
 * Template subtype that only passes an element type and a name to its parent constructor.
 */
package app.document;

class IdentifierNode extends Template
{
	public IdentifierNode(ElementType type, String name) {
		super(type, name);
	}
}
