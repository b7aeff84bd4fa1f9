package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

/**
 * The cell in front of a row of a condition group naming how the row joins the others, for
 * example "Where" for the first row and "And" for the next ones. A double click adds a rule to the
 * group; the context menu switches the group's operator.
 */
public class LogicalGroupPanel extends AbstractDropPanel {

	private final Label textLabel;

	LogicalGroupPanel(ConditionGroup group) {
		super(group, SWT.NONE, group);
		setLayout(new FillLayout());
		setBackground(group.getBackground());
		textLabel = new Label(this, SWT.RIGHT);
		textLabel.setBackground(getBackground());
		setLabel(textLabel);

		// One listener serves both the panel and the label. FillLayout stretches the label over
		// the whole panel, so double clicks mostly land on the label.
		ContainerDoubleClickListener addOnDoubleClick = new ContainerDoubleClickListener(this);
		addMouseListener(addOnDoubleClick);
		textLabel.addMouseListener(addOnDoubleClick);

		// The pop-up menu belongs to the shell, not to this panel, so it is disposed explicitly
		// together with the panel.
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> menu.dispose());
		for (LogicalOperator op : new LogicalOperator[] { LogicalOperator.AND, LogicalOperator.OR, LogicalOperator.NOR }) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(op.toString());
			// OR gets its own selection listener; AND and NOR set the group's operator directly.
			if (op == LogicalOperator.OR) {
				item.addSelectionListener(new OrSelectionListener(this));
			} else {
				item.addListener(SWT.Selection, e -> parentPanel.setOperator(op));
			}
		}
		setMenu(menu);
		// Set on the label as well, because the label covers the panel.
		textLabel.setMenu(menu);
	}

	void setText(String text) {
		textLabel.setText(text);
		// The width hint is set only when the layout data is GridData; any other layout data is
		// left alone.
		if (getLayoutData() instanceof GridData) {
			((GridData) getLayoutData()).widthHint = labelWidth();
		}
	}

	/**
	 * Wide enough for the longest operator word, so the rows of a group line up.
	 */
	private int labelWidth() {
		// A GC holds a native resource, so it is disposed in finally even if measuring throws.
		GC gc = new GC(textLabel);
		try {
			int width = 0;
			for (LogicalOperator op : LogicalOperator.values()) {
				width = Math.max(width, gc.textExtent(op.getFirstLabel()).x);
				width = Math.max(width, gc.textExtent(op.getCombinationLabel()).x);
			}
			// Adds a 5-pixel gap after the longest word, scaled to the display.
			return width + SwtUtils.scaleX(5);
		} finally {
			gc.dispose();
		}
	}

	@Override
	public String getTooltip() {
		return textLabel.getText();
	}

	/**
	 * Shown when a field of a type the query builder cannot edit is dropped.
	 */
	public static void showUnsupportedTypeError(Shell shell) {
		MessageDialogs.showWarning(shell, "Unsupported Type",
				"The visual query builder does not support fields of this type.");
	}
}
