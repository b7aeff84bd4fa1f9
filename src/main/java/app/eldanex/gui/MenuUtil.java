/*
 * Static helpers for SWT menus. They dispose every item in a menu, fill a menu from the registry's
 * history groups with separators only between non-empty groups, and append a separator only where
 * one is useful.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuUtil {


	/**
	 * Clear all items for a {@link Menu}.
	 */
	public static void clearItems(Menu menu) {
		// The array is fetched once and walked in full, so items are not skipped as each dispose
		// shrinks the live menu.
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.dispose();
		}
	}

	public static void addSections(Menu menu, ActionRegistry registry) {

		// Only the history section of the registry is added.
		List historySection = registry.history;
		addGroups(menu, historySection);
	}

	private static void addGroups(Menu menu, List section) {
		// Empty groups are dropped first, so groups [a], [], [b] produce a, separator, b rather
		// than two separators in a row.
		List groups = (List) section.stream().filter(g -> !((List) g).isEmpty()).collect(Collectors.toList());
		for (int i = 0; i < groups.size(); i++) {
			// A separator goes before every group except the first, so none leads or trails.
			if (i > 0) {
				new MenuItem(menu, SWT.SEPARATOR);
			}
			List<MenuPopulator> group = (List<MenuPopulator>) groups.get(i);
			for (MenuPopulator actionEntry : group) {
				actionEntry.populate(menu);
			}
		}
	}


	// ==========================================================
	//
	//  Menu utilities
	//
	// ==========================================================

	/** Same as addSeparatorIfNeeded: never a leading or a doubled separator. */
	public static void addSeparator(Menu menu) {
		addSeparatorIfNeeded(menu);
	}

	public static void addSeparatorIfNeeded(Menu menu) {
		// An empty menu gets no separator, which prevents a leading one.
		if (menu.getItemCount() == 0) {
			return; // do nothing
		}
		MenuItem lastItem = menu.getItem(menu.getItemCount() - 1);
		// Tests the SEPARATOR style bit, so a trailing separator is not doubled.
		if ((lastItem.getStyle() & SWT.SEPARATOR) == 0) { // if last item is not a separator
			new MenuItem(menu, SWT.SEPARATOR);
		}
	}

}
