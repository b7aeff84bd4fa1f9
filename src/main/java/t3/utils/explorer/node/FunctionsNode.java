/*
 * Lists a database's functions under a "Functions" folder and fills it asynchronously. loadAsync
 * clears the folder and passes the connection and database name to the document service. Its
 * success callback adds one item per returned name and its error callback logs the failure; both
 * then pass this node to the caller's consumer. loadChildren runs the same load with a consumer
 * that does nothing.
 */
package t3.utils.explorer.node;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.FunctionItem;
import app.utils.mongo.DocumentOps;

public class FunctionsNode extends TreeNode<FunctionItem> {
	/**
	 * Taken once from the application window's connection manager when the node is constructed.
	 */
	private final DocumentOps functionService;

	public FunctionsNode(final DatabaseNode database) {
		super(database);
		functionService = AppWindow.getInstance().getConnectionManager().getDocumentOps();
	}

	@Override
	public String getName() {
		final String name = "Functions";
		return isLoaded() ? name + " (" + getChildCount() + ")" : name + " (...)";
	}

	@Override
	public String typeKey() {
		return "$Functions";
	}

	@Override
	public synchronized void loadChildren() {
		loadAsync(node -> {
		});
	}

	public synchronized void loadAsync(Consumer consumer) {
		clear();
		final Connection3 connection = getConnection();
		// Without a connection the load stops here, the consumer is never called and the folder
		// stays empty.
		if (connection == null) {
			return;
		}

		functionService.streamDocuments(connection, getDatabaseName(), (BiConsumer<List, Date>) (documents, ts) -> {
			// Items are added only while the folder is still empty, so a result that arrives after
			// children exist adds no duplicates.
			if (children.isEmpty()) {
				for (String function : (List<String>) documents) {
					new FunctionItem(function, this);
				}
			}

			consumer.accept(FunctionsNode.this);
		}, (Consumer<Throwable>) (error) -> {
			// The error is logged only when nothing was loaded; the consumer runs in either case.
			if (children.isEmpty()) {
				Logger.error(error);
			}
			consumer.accept(FunctionsNode.this);
		});
	}

	public synchronized void showLoading() {
		new FunctionItem("Loading...", this).setHidden(true);
	}
}
