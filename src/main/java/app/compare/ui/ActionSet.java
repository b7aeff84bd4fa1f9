package app.compare.ui;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Small helper class used to hold a set of action codes for interactive widgets installed into nested views.
 *
 */
class ActionSet {
	/**
	 * Keys for the context menu items. Code for an item can check whether the set contains its key.
	 */
	public static String deleteDocumentItem = "deleteDocumentItem";
	/**
	 * These keys are public and not final, so they can be reassigned; code compares by value
	 * through the set.
	 */
	public static String addElementItem = "addElementItem";
	public static String removeFieldItem = "removeFieldItem";
	public static String renameFieldItem = "renameFieldItem";
	public static String editValueFieldItem = "editValueFieldItem";
	public static String refreshDiffItem = "refreshDiffItem";

	/**
	 * keys for the Copy document/field menus
	 */
	public static String fillCopyDocumentItems = "fillCopyDocumentItems";
	public static String fillCopyFieldItems = "fillCopyFieldItems";

	/**
	 * keys for single copy items and the tree commands
	 */
	public static String COPY_KEY = "copyKeyItem";
	public static String COPY_VALUE = "copyValueItem";
	public static String COPY_PATH = "copyPathItem";
	public static String COPY_FIELD = "copyFieldItem";
	public static String COPY_DOCUMENT = "copyDocumentItem";
	public static String EXPAND = "expandAllItem";
	public static String COLLAPSE = "collapseAllItem";
	public static String FIND = "findItem";

	/**
	 * The set containing the enabled action keys.
	 */
	private final HashSet actions;

	/**
	 * The no-argument constructor is private; only the varargs constructor is used from outside.
	 */
	private ActionSet() {
		actions = new HashSet();
	}

	/**
	 * Duplicate keys collapse into one, and calling it with no keys gives an empty set.
	 */
	public ActionSet(String... keys) {
		actions = new HashSet();
		Arrays.stream(keys).forEach(it -> actions.add(it));
	}

	/**
	 * Exact, case-sensitive string matching.
	 */
	public boolean contains(String key) {
		return actions.contains(key);
	}
}
