/*
 * Adds a color submenu for the selected tree nodes and applies the chosen color. applyColor builds
 * the submenu only when the connection-coloring feature is present and the selection is not empty.
 * A picked color goes to setColor, which checks the feature again against the menu's shell, logs
 * telemetry and colors each node. It then refreshes the results viewer, GUI state, data tabs and
 * task bar so the color shows in each of them.
 */
package app.eldanex.gui;

import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.ColorMenus;

public class ConnectionColoring {
	private final AppWindow appWindow = AppWindow.getInstance();

	ConnectionColoring() {
	}

	public static ConnectionColoring getInstance() {
		return SharedInstanceHolder.INSTANCE;
	}

	void applyColor(Menu parentMenu, Set selection, Object[] items) {
		if (!AppInfo.hasFeature(AppFeature.CONNECTION_COLORING) || selection.isEmpty()) {
			return;
		}

		ColorMenus.createColorMenu(parentMenu,
				color -> setColor(parentMenu, items, color),
				() -> defaultColor(items), "Same as parent");
	}

	private Color defaultColor(Object[] nodes) {
		Color lastColor = null;
		// With exactly one item, the color of the results view's first selected node is used; with
		// several items, or when that node has no color, the tree's foreground color is used.
		if (nodes.length == 1) {
			lastColor = ((TreeNode) appWindow.getResultsView().getSelectedData()[0]).getColor();
		}
		if (lastColor == null) {
			lastColor = appWindow.getResultsView().getTreeControl().getForeground();
		}
		return lastColor;
	}

	private void setColor(Menu location, Object[] nodes, Color color) {
		if (!AppInfo.checkFeature(location.getShell(), AppFeature.CONNECTION_COLORING)) {
			return;
		}

		TelemetryLogger.INSTANCE.logColorCodeConnection();

		for (Object node : nodes) {
			((TreeNode) node).setColor(color);
		}

		this.appWindow.getResultsView().getViewer().refresh();
		this.appWindow.resetGuiState();
		this.appWindow.refreshDataTabs();
		this.appWindow.getTaskBar().redraw();
	}
}
