/*
 * Closes folder tabs that show a close button, alone, all, others, before or after a given tab.
 * Validatable controls run validate before their tab is disposed and can stop the close;
 * canCloseTab checks only isValid2 and serves the close listener. Also builds styled tooltips for
 * tabs.
 */
package app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.dock.tabs.ClosableTabItem;

public final class TabCloseUtils {

    public static boolean folderHasCloseableTabs(CTabFolder tabfolder) {
        return hasCloseableItems(tabfolder.getItems());
    }

	public static boolean hasCloseableItems( CTabItem[] items ) {
		// Passes the items to closeTabs, so closable items are disposed, and returns its result.
		return closeTabs(Arrays.asList(items));
	}

	/**
	 * Disposes, in order, the given tabs that show a close button. One StartupSettings object is
	 * shared across validate calls: before each call retryCount is set to the number of those tabs
	 * not yet disposed, and verbose is set when more than one remains. Example: three closable
	 * Validatable tabs give 3, 2 and 1. If validate sets useSsl, the method returns false at once,
	 * leaving that tab and the rest open; otherwise it returns true.
	 */
	public static boolean closeTabs( Collection<CTabItem> tabs ) {

		List<CTabItem> tabsToClose = tabs.stream().filter(CTabItem::getShowClose).toList();
		StartupSettings settings = new StartupSettings();
		settings.retryCount = (int)tabsToClose.stream().filter(item -> item.getControl() instanceof Validatable).count();
		settings.verbose = settings.retryCount > 1;
		for( CTabItem tab : tabsToClose ) {
			if( tab.getControl() instanceof Validatable v ) {
				settings.retryCount = (int)tabsToClose.stream().filter( item -> ! item.isDisposed() ).count();
				settings.verbose = settings.retryCount > 1;
				v.validate(settings);
				if( settings.useSsl ) {
					return false;
				}
			}
			tab.dispose();
		}
		return true;
	}

	public static void closeTab(CTabItem tab) {
		var arr = Collections.singletonList(tab);
		closeTabs(arr);
	}

	public static void closeOtherTabs(CTabItem tab) {
		List<CTabItem> tabs = Arrays.stream(tab.getParent().getItems())
			.filter(CTabItem::getShowClose)
			.filter(item -> item != tab)
			.collect(Collectors.toList());
		closeTabs(tabs);
	}

	public static void closeTabsBefore(CTabItem tab) {
		var arr = getTabsBefore(tab);
		closeTabs(arr);
	}

	public static void closeTabsAfter(CTabItem tab) {
		var arr = getTabsAfter(tab);
		closeTabs(arr);
	}

	public static boolean canCloseTab(CTabItem tab) {
		var control = tab.getControl();
		if( control instanceof Validatable v ) {
			return v.isValid2();
		} else {
			return true;
		}
	}

	/**
	 * Requires a showing tab, else IllegalArgumentException; collects closable tabs to its right,
	 * left to right.
	 */
	public static List<CTabItem> getTabsAfter( CTabItem tab ) {

		if( ! tab.isShowing() ) {
			throw new IllegalArgumentException("tab should be visible");
		}
		var tabsToClose = new ArrayList<CTabItem>();
		var parent = tab.getParent();
		int i = parent.indexOf(tab) + 1;
		while( i < parent.getItemCount() ) {
			if( parent.getItem(i).getShowClose() ) {
				tabsToClose.add(parent.getItem(i));
			}
			i += 1;
		}
		return tabsToClose;
	}


	/**
	 * Same check; collects closable tabs to the left, nearest first.
	 */
	public static List<CTabItem> getTabsBefore( CTabItem tab ) {

		if( ! tab.isShowing() ) {
			throw new IllegalArgumentException("tab should be visible");
		}
		var tabsToClose = new ArrayList<CTabItem>();
		CTabFolder parent = tab.getParent();
		int i = parent.indexOf(tab) - 1;
		while( i >= 0 ) {
			if( parent.getItem(i).getShowClose() ) {
				tabsToClose.add(parent.getItem(i));
			}
			i -= 1;
		}
		return tabsToClose;
	}


	/**
	 * Disposes every closable tab directly, without running any validation.
	 */
	public static void closeAllTabs(CTabFolder folder) {
		if (folder == null) {
			return;
		}
		for (CTabItem item : folder.getItems()) {
			if (item == null || item.isDisposed() || !item.getShowClose()) {
				continue;
			}
			item.dispose();
		}
	}

	public static void setTabTooltip(
		ClosableTabItem ti,
		DbObjectType objectType,
		StyledString databaseName,
		StyledString collectionName
	) {
		setTabTooltipWithOn(ti, objectType, databaseName, collectionName, null);
	}

	/**
	 * Returns early when the tab item, database or collection name is null, or when a VIEW has no
	 * viewName. Views show the collection name under "View:" and viewName under "On:"; GRID_FS
	 * uses "Bucket" instead of "Collection". Example: COLLECTION, "shop", "orders" gives
	 * "COLLECTION\nDatabase: shop\nCollection: orders".
	 */
	public static void setTabTooltipWithOn(
		ClosableTabItem ti,
		DbObjectType objectType,
		StyledString databaseName,
		StyledString collectionName,
		StyledString viewName
	) {

		if (ti == null || databaseName == null || collectionName == null) {
			return;
		}

		String collectionTypePrefix = "";
		String middleString = "Collection";
		boolean isView = false;
		switch( objectType ) {
			case COLLECTION: {
				collectionTypePrefix = "COLLECTION";
				break;
			}
			case VIEW: {
				collectionTypePrefix = "VIEW";
				isView = true;
				break;
			}
			case GRID_FS: {
				collectionTypePrefix = "GRIDFS";
				middleString = "Bucket";
				break;
			}
			case INDEX_MANAGER: {
				collectionTypePrefix = "INDEX-MANAGER";
				break;
			}
			case SQL: {
				collectionTypePrefix = "SQL";
				break;
			}
			case MAP_REDUCE: {
				collectionTypePrefix = "Map-Reduce";
				break;
			}
			case COLLECTION_HISTORY: {
				collectionTypePrefix = "Collection History";
				break;
			}
		}

		if (isView && viewName == null) {
			return;
		}

		// Marks the tooltip as customized before the text is set.
		ti.setData("isTooltipCustomized", true);

		ti.setStyledToolTipText(
			isView ? (new StyledString(collectionTypePrefix)
				.append("\nDatabase: ").append(databaseName)
				.append("\nView: ").append(collectionName)
				.append("\nOn: ").append(viewName))
				:
				(new StyledString(collectionTypePrefix)
					.append("\nDatabase: ").append(databaseName)
					.append("\n").append(middleString).append(": ").append(collectionName))

		);

	}
}
