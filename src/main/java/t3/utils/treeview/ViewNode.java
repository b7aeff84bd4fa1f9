/*
 * Tree node for a view. It keeps the view's definition, adds itself to its views folder, and
 * always reports details: the view's source plus its alias and note.
 */
package t3.utils.treeview;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils2;
import app.utils.connman.ViewOptionConnection;
import t3.utils.explorer.node.ViewsNode;

/**
 * Tree node for a view, extends DatabaseObjectNode
 * 
 * @see TreeNode
 */
public class ViewNode extends DatabaseObjectNode {

	protected final ViewOptionConnection connection;

	public ViewNode(ViewOptionConnection connection, ViewsNode parent) {
		super(connection.name, parent);
		this.connection = connection;
		this.parent.addChild(this);
	}

	public ViewNode(String name, ViewsNode parent) {
		super(name, parent);
		// Without a given definition, an empty one is made that holds only the name, so connection
		// is never null.
		this.connection = new ViewOptionConnection();
		connection.name = name;
		this.parent.addChild(this);
	}

	/**
	 * Gets the view's definition
	 * 
	 * @return Returns a ViewOptionConnection
	 */
	public ViewOptionConnection getView() {
		return connection;
	}

	@Override
	public boolean hasDetails() {
		return true;
	}

	@Override
	public void loadChildren(Consumer textReceiver, boolean requestedByUser) {
		final StyledString text = new StyledString();
		// The "View on:" line is always written, even when empty, and the alias and note follow
		// it.
		TextUtils2.appendLine(text, TextUtils2.styledKeyField("View on:", TextUtils2.toStringOrEmpty(connection.viewOn)));
		TextUtils2.appendLine(text, buildAliasAndNote());
		textReceiver.accept(text);
	}

}
