/*
 * Lays out a panel of 32 check-style tool items, labelled 1 to 31 plus Last, which all share one
 * Runnable. ToolBarBuilder places each item in its own toolbar, and each toolbar fills one cell of
 * a seven-column grid. Every item is kept in creation order and tagged with its trimmed label
 * under PatternKey, so code that receives the list or a selected item can tell the items apart.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ToolItemPanel extends Composite {

	/**
	 * Raw list of ToolItem references in creation order: label 1 sits at index 0 and Last at index
	 * 31.
	 */
	private List items = new ArrayList();

	public ToolItemPanel(final Composite parent, final int styles, Runnable customExecute) {
		super(parent, styles);

		setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.FILL).indent(0, 0).build());
		// Seven columns make the numbered items wrap into rows of seven, one toolbar per cell.
		setLayout(GridLayoutBuilder.create().marginSize(4, 4).columns(7).spacing(7, 2).build());

		if (!Platform2.isLinux() || !ThemeSettings.instance.isDarkTheme()) {
			setBackground(Theme.resolveColorFrom("tertiary-background", //$NON-NLS-1$
					Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
		}

		// Add items to Tool Bar
		addItem(this, " 1  ", customExecute); //$NON-NLS-1$
		addItem(this, " 2  ", customExecute); //$NON-NLS-1$
		addItem(this, " 3  ", customExecute); //$NON-NLS-1$
		addItem(this, " 4  ", customExecute); //$NON-NLS-1$
		addItem(this, " 5  ", customExecute); //$NON-NLS-1$
		addItem(this, " 6  ", customExecute); //$NON-NLS-1$
		addItem(this, " 7  ", customExecute); //$NON-NLS-1$
		addItem(this, " 8  ", customExecute); //$NON-NLS-1$
		addItem(this, " 9  ", customExecute); //$NON-NLS-1$
		addItem(this, "10  ", customExecute); //$NON-NLS-1$
		addItem(this, "11  ", customExecute); //$NON-NLS-1$
		addItem(this, "12  ", customExecute); //$NON-NLS-1$
		addItem(this, "13  ", customExecute); //$NON-NLS-1$
		addItem(this, "14  ", customExecute); //$NON-NLS-1$
		addItem(this, "15  ", customExecute); //$NON-NLS-1$
		addItem(this, "16  ", customExecute); //$NON-NLS-1$
		addItem(this, "17  ", customExecute); //$NON-NLS-1$
		addItem(this, "18  ", customExecute); //$NON-NLS-1$
		addItem(this, "19  ", customExecute); //$NON-NLS-1$
		addItem(this, "20  ", customExecute); //$NON-NLS-1$
		addItem(this, "21  ", customExecute); //$NON-NLS-1$
		addItem(this, "22  ", customExecute); //$NON-NLS-1$
		addItem(this, "23  ", customExecute); //$NON-NLS-1$
		addItem(this, "24  ", customExecute); //$NON-NLS-1$
		addItem(this, "25  ", customExecute); //$NON-NLS-1$
		addItem(this, "26  ", customExecute); //$NON-NLS-1$
		addItem(this, "27  ", customExecute); //$NON-NLS-1$
		addItem(this, "28  ", customExecute); //$NON-NLS-1$
		addItem(this, "29  ", customExecute); //$NON-NLS-1$
		addItem(this, "30  ", customExecute); //$NON-NLS-1$
		addItem(this, "31  ", customExecute); //$NON-NLS-1$
		// addItem returns the ToolItem, so getParent() is the toolbar made for Last. Items 1 to 31
		// fill four full rows plus three cells, so spanning four columns completes the fifth row
		// and puts Last at its right edge.
		addItem(this, "Last", customExecute).getParent().setLayoutData(LayoutDataBuilder.create().span(4, 1) //$NON-NLS-1$
				.alignment(SWT.RIGHT, SWT.FILL).indent(0, 0).build());
	}

	private ToolItem addItem(Composite parent, final String label, final Runnable action) {
		ToolItem ti = ToolBarBuilder.createToolItem(parent, label, false, action);
		// Labels carry padding spaces, so the key is trimmed: " 1  " is stored as "1" and "Last"
		// stays "Last".
		ti.setData("PatternKey", label.trim()); //$NON-NLS-1$
		items.add(ti);
		return ti;
	}

	/**
	 * Returns the field itself rather than a copy, so any change a caller makes also changes this
	 * panel's list.
	 */
	public List getItems() {
		return items;
	}
}
