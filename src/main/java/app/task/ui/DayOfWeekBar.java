/*
 * A horizontal strip with one tool item per weekday, Monday to Sunday, laid out in a single
 * seven-column grid row. Each item stores its day number as text under the "PatternKey" data key
 * and is built with the caller's onSelectionChanged callback. Callers read the items back through
 * getDayItems.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class DayOfWeekBar extends Composite {
	private List dayItems = new ArrayList();

	public DayOfWeekBar(Composite parent, int style, Runnable onSelectionChanged) {
		super(parent, style);

		setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.FILL).indent(0, 0).build());

		// Seven columns keep all days on one row; spacing is 7 pixels horizontally and 2
		// vertically, with a 4-pixel margin.
		GridLayout layout = GridLayoutBuilder.create().marginSize(4, 4).columns(7).spacing(7, 2).build();
		setLayout(layout);

		// The themed tertiary background, falling back to system white, is skipped only on Linux
		// with a theme applied, where the default background stays.
		if (!Platform2.isLinux() || !ThemeSettings.instance.isThemeApplied()) {
			setBackground(Theme.resolveColorFrom("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
		}

		addDayItem(this, "MON", 1, onSelectionChanged);
		addDayItem(this, "TUE", 2, onSelectionChanged);
		addDayItem(this, "WED", 3, onSelectionChanged);
		addDayItem(this, "THU", 4, onSelectionChanged);
		addDayItem(this, "FRI", 5, onSelectionChanged);
		addDayItem(this, "SAT", 6, onSelectionChanged);
		addDayItem(this, "SUN", 7, onSelectionChanged);
	}

	private ToolItem addDayItem(Composite parent, String itemText, int valueJava, Runnable onSelectionChanged) {
		ToolItem toolItem = ToolBarBuilder.createToolItem(parent, itemText, false, onSelectionChanged);
		// Days run from 1 for Monday to 7 for Sunday, the numbering of
		// java.time.DayOfWeek.getValue(); 3 is stored as "3".
		toolItem.setData("PatternKey", String.format("%d", valueJava));
		dayItems.add(toolItem);
		return toolItem;
	}

	/**
	 * Returns the live list, not a copy, in Monday-to-Sunday order; the list is raw-typed, so
	 * callers cast each entry to ToolItem.
	 */
	public List getDayItems() {
		return dayItems;
	}
}
