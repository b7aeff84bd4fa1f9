/*
 * Holds string identifiers for UI components, grouped by screen area: the connection tree, toolbar
 * buttons, background operations, collection view, IntelliShell and CSV import. Every constant
 * except COMPONENT_ID has a value that is exactly its own field name, so the value can be read
 * back as the name.
 */
package t3.utils.ids;

/**
 * Identifiers attached to UI components.
 */
public final class ComponentIds {
	/**
	 * This is the one constant whose value does not repeat its field name. The at-sign markers
	 * around it keep it distinct from every identifier value below.
	 */
	public static final String COMPONENT_ID = "@@_3T_COMPONENT_ID_@@";

	public static final String OPEN_CONNECTIONS_TREE = "OPEN_CONNECTIONS_TREE";

	public static final String NEW_CONNECTION_BUTTON = "NEW_CONNECTION_BUTTON";
	public static final String NEW_CONNECTION_GROUP_BUTTON = "NEW_CONNECTION_GROUP_BUTTON";
	public static final String OPEN_AGGREGATION_TOOLBAR_BUTTON = "OPEN_AGGREGATION_TOOLBAR_BUTTON";

	public static final String BACKGROUND_OPERATIONS_HIDE_BUTTON = "BACKGROUND_OPERATIONS_HIDE_BUTTON";
	public static final String BACKGROUND_OPERATIONS_SHOW_BUTTON = "BACKGROUND_OPERATIONS_SHOW_BUTTON";

	// collection view
	public static final String COLLECTION_VIEW_QUERY_BOX = "COLLECTION_VIEW_QUERY_BOX";
	public static final String COLLECTION_VIEW_PROJECTION_BOX = "COLLECTION_VIEW_PROJECTION_BOX";
	public static final String COLLECTION_VIEW_SORT_BOX = "COLLECTION_VIEW_SORT_BOX";
	public static final String COLLECTION_VIEW_SKIP_BOX = "COLLECTION_VIEW_SKIP_BOX";
	public static final String COLLECTION_VIEW_LIMIT_BOX = "COLLECTION_VIEW_LIMIT_BOX";
	public static final String COLLECTION_VIEW_RUN_BUTTON = "COLLECTION_VIEW_RUN_BUTTON";
	public static final String COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON = "COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON";
	/**
	 * These three results identifiers name one widget for each result view: a tree, a table and a
	 * JSON editor.
	 */
	public static final String COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE = "COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE";
	public static final String COLLECTION_VIEW_RESULTS_TABLE_VIEW_TABLE = "COLLECTION_VIEW_RESULTS_TABLE_VIEW_TABLE";
	public static final String COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR = "COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR";

	// intellishell view
	public static final String INTELLISHELL_VIEW_OPEN_BUTTOIN = "INTELLISHELL_VIEW_OPEN_BUTTOIN";
	public static final String RUN_INTELLISHELL_SCRIPT_BUTTON = "RUN_INTELLISHELL_SCRIPT_BUTTON";
	/**
	 * The IntelliShell group names the composite, its tab item, the input canvas and two output
	 * widgets: an editor and a raw text.
	 */
	public static final String INTELLISHELL_COMPOSITE = "INTELLISHELL_COMPOSITE";
	public static final String INTELLISHELL_COMPOSITE_TAB_ITEM = "INTELLISHELL_COMPOSITE_TAB_ITEM";
	public static final String INTELLISHELL_INPUT_CANVAS = "INTELLISHELL_INPUT_CANVAS";
	public static final String INTELLISHELL_OUTPUT_EDITOR = "INTELLISHELL_OUTPUT_EDITOR";
	public static final String INTELLISHELL_RAW_OUTPUT_TEXT = "INTELLISHELL_RAW_OUTPUT_TEXT";

	public static final String NEW_CONNECTION_FROM_URI_BUTTON = "NEW_CONNECTION_FROM_URI_BUTTON";
	/**
	 * This URI pair shares the NEW_CONNECTION prefix with the connection buttons above, but sits
	 * apart from them.
	 */
	public static final String NEW_CONNECTION_TO_URI_BUTTON = "NEW_CONNECTION_TO_URI_BUTTON";
		
	// import csv
	public static final String IMPORT_CSV_TARGET_DB_TEXT = "IMPORT_CSV_TARGET_DB_TEXT";
}
