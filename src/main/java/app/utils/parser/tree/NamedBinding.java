/*
 * Pairs a property assignment node with a name and keeps the text of its arguments, read once at
 * construction.
 */
package app.utils.parser.tree;

public class NamedBinding {
	public final String text;
	public final String name;
	public final PropertyExpressionAssignmentContext context;

	public NamedBinding(PropertyExpressionAssignmentContext context, String name) {
		this.name = name;
		this.context = context;
		this.text = context.getArguments().getText();
	}
}
