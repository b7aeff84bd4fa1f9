/*
 * Lays out label rows in a JavaFX GridPane with three columns: an indentation spacer, a bold title
 * and a value. Each addRow call appends one row below the last; buildPanel appends a final row and
 * returns the grid.
 */
package app.ui.panel;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;

class InfoGridPanel extends InfoSectionBase {

	private GridPane grid = new GridPane();
	/**
	 * Starts at -1 because addRow increments before use, so the first row lands at index 0.
	 */
	private int rowIndex = -1;
	
	public InfoGridPanel() {
		
		grid.setHgap(SwtUtils.scaleX(30));
		grid.setVgap(SwtUtils.scaleY(5));
		grid.setMinWidth(SchemaExplorerPanel.chartWidth);
		
	}
	
	@Override
	protected void addRow(final String title, final String value, final String valueDetail) {
		
		rowIndex++;
		
		// Uses the theme's text colour, falling back to system black. Display.getCurrent returns
		// null off an SWT user-interface thread, so addRow must run on one.
		final Color color = SwtUtils.toFxColor(Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
		
		// first column is an indentation spacer
		final HBox hbox1 = new HBox(SwtUtils.scaleX(20));
		grid.add(hbox1, 0, rowIndex);
		
		if (title != null) {
			
			Label label = new Label();
			label.setText(title);
			label.setStyle("-fx-font-size:1em; -fx-font-weight:bold;");
			label.setTextFill(color);
			grid.add(label, 1, rowIndex);
			
			label = new Label();
			label.setText(value);
			label.setStyle("-fx-font-size:1em;");
			label.setTextFill(color);
			grid.add(label, 2, rowIndex);
			
		} else {
			
			// without a title the value spans both columns
			final Label label = new Label();
			label.setText(value);
			label.setStyle("-fx-font-size:1em;");
			label.setTextFill(color);
			grid.add(label, 1, rowIndex);
			GridPane.setColumnSpan(label, 2);
			
		}
		
	}

	public Region buildPanel() {
		// An empty title is not null, so this closing row takes the two-label branch with empty
		// texts.
		addRow("", "", null);
		return grid;
	}
	
}
