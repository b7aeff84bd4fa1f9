/*
 * Searches and collects SWT TreeItems by the data objects attached to them. Most methods share one
 * pattern: pushAll seeds a deque used as a stack with the roots, and a loop pops an item, tests
 * its data and pushes its children, a depth-first pre-order walk that visits siblings top to
 * bottom. Lookups return the first match or null. Collectors walk the whole tree, collapsed
 * branches included, except visibleItems, which descends only through expanded items. The
 * connection, database and collection lookups instead step through fixed levels of the explorer
 * tree.
 */
package app.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.document.BaseField;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.explorer.node.CollectionsNode;
import t3.utils.explorer.node.SystemNode;

public class TreeItemUtils
{
	/**
	 * Returns the first item in pre-order whose data equals data by Objects.equals, so a null data
	 * argument matches an item with no data; the children of a matching item are never reached.
	 */
	public static TreeItem findByData(TreeItem[] items, Object data) {
		Deque<TreeItem> stack = new ArrayDeque<>();

		pushAll(items, stack);

		while (!stack.isEmpty()) {
			TreeItem item = stack.pop();

			if (Objects.equals(item.getData(), data)) {
				return item;
			} else {
				pushAll(item.getItems(), stack);
			}
		}

		return null;
	}

	private static void pushAll(TreeItem[] items, Deque<TreeItem> stack) {
		// Pushed in reverse so that items[0] is popped first, keeping the on-screen top-to-bottom
		// order.
		for (int index = items.length - 1; index >= 0; index--) {
			stack.push(items[index]);
		}
	}

	/**
	 * Only DocumentField2 data is compared, by getIdValue; the walk still descends into every
	 * item, matching or not, and null items or id return null at once.
	 */
	public static TreeItem findByDocumentId(TreeItem[] items, Object id) {
		if (items == null) return null;
		if (id == null) return null;

		Deque<TreeItem> stack = new ArrayDeque<>();

		pushAll(items, stack);

		while (!stack.isEmpty()) {
			TreeItem item = stack.pop();
			Object data = item.getData();

			if (data instanceof DocumentField2) {
				if (Objects.equals(((DocumentField2) data).getIdValue(), id)) {
					return item;
				}
			}

			pushAll(item.getItems(), stack);
		}

		return null;
	}

	public static TreeItem findByIdAndName(TreeItem[] items, Object id, String name) {
		if (items == null) return null;
		if (id == null) return null;
		if (name == null) return null;

		// Narrows in two steps: find the document item by id, then search that item and its
		// subtree for a DocumentField whose getPath equals name.
		TreeItem objectFieldItem = TreeItemUtils.findByDocumentId(items, id);

		if (objectFieldItem == null) return null;

		Deque<TreeItem> stack = new ArrayDeque<>();

		stack.push(objectFieldItem);

		while (!stack.isEmpty()) {
			TreeItem item = stack.pop();
			Object data = item.getData();

			if (data instanceof DocumentField) {
				if (Objects.equals(((DocumentField) data).getPath(), name)) {
					return item;
				}
			}

			pushAll(item.getItems(), stack);
		}

		return null;
	}

	/**
	 * Two fixed levels: top-level ConnectionNode items matched by their settings UUID, then that
	 * item's direct DatabaseNode children matched by name.
	 */
	public static TreeItem findByUuidAndName(TreeItem[] items, UUID uuid, String name) {
		for (TreeItem item : items) {
			if (item.getData() instanceof ConnectionNode) {
				ConnectionNode element = (ConnectionNode) item.getData();

				if (Objects.equals(element.getConnection().getSettings().getUuid(), uuid)) {
					for (TreeItem databaseItem : item.getItems()) {
						if (databaseItem.getData() instanceof DatabaseNode) {
							DatabaseNode databaseElement = (DatabaseNode) databaseItem.getData();
							 if (Objects.equals(databaseElement.getName(), name)) {
								return databaseItem;
							 }
						}
					}

					// The first connection with a matching UUID decides the result, so a later
					// top-level item with the same UUID is never tried.
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Below the database item, looks one level down for CollectionsNode or SystemNode groupings
	 * and then at their CollectionNode3 children, matching by fieldName.
	 */
	public static TreeItem findFieldItem(TreeItem[] items, UUID uuid, String name, String fieldName) {
		TreeItem selectedItem = findByUuidAndName(items, uuid, name);

		if (selectedItem != null) {
			 for (TreeItem tableItem : selectedItem.getItems()) {
				Object data = tableItem.getData();

				if (data instanceof CollectionsNode || data instanceof SystemNode) {
					for (TreeItem collectionItem : tableItem.getItems()) {
						if (collectionItem.getData() instanceof CollectionNode3) {
							CollectionNode3 tableElement = (CollectionNode3) collectionItem.getData();

							if (Objects.equals(tableElement.getName(), fieldName)) {
								 return collectionItem;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Counts rows by walking getNeighbor(ABOVE, false) until it returns null; starting from -1
	 * makes the cell's own row count as 0, so the third row gives 2.
	 */
	@Deprecated
	public static int rowIndex(ViewerCell cell) {
		int index = -1;
		ViewerRow r = cell.getViewerRow();

		while (r != null) {
			index++;
			r = r.getNeighbor(ViewerRow.ABOVE, false);
		}

		return index;
	}

	/**
	 * Adds BaseField data only for expanded items, but still descends into collapsed items'
	 * children.
	 */
	public static List<BaseField> expandedDocuments(TreeItem[] items) {
		Deque<TreeItem> queue = new ArrayDeque<>();

		pushAll(items, queue);

		List<BaseField> expandedFields = new ArrayList<>();

		while (!queue.isEmpty()) {
			TreeItem item = queue.pop();

			if (item.getExpanded()) {
				if (item.getData() instanceof BaseField) {
					BaseField field = (BaseField) item.getData();

					expandedFields.add(field);
				}
			}

			pushAll(item.getItems(), queue);
		}

		return expandedFields;
	}

	/**
	 * Collects items whose DocumentField has a non-null comparison mode other than IDENTICAL, in
	 * pre-order.
	 */
	public static List<TreeItem> collectNonIdenticalItems(TreeItem[] items) {
		Deque<TreeItem> queue = new ArrayDeque<>();

		pushAll(items, queue);

		List<TreeItem> expandedFields = new ArrayList<>();

		while (!queue.isEmpty()) {
			TreeItem item = queue.pop();

			if (item.getData() instanceof DocumentField) {
				DocumentField field = (DocumentField) item.getData();

				if (field.getComparisonMode() != null) {
					if (!DiffState.IDENTICAL.equals(field.getComparisonMode())) {
						expandedFields.add(item);
					}
				}
			}

			pushAll(item.getItems(), queue);
		}

		return expandedFields;
	}

	/**
	 * Same filter as collectNonIdenticalItems, keyed by field; if two items hold equal fields, the
	 * one visited later replaces the earlier.
	 */
	public static Map<DocumentField, TreeItem> mapNonIdenticalItems(TreeItem[] allItems) {
		Deque<TreeItem> queue = new ArrayDeque<>();

		pushAll(allItems, queue);

		Map<DocumentField, TreeItem> nonIdenticalFields = new HashMap<>();

		while (!queue.isEmpty()) {
			TreeItem item = queue.pop();

			if (item.getData() instanceof DocumentField) {
				DocumentField field = (DocumentField) item.getData();

				if (field.getComparisonMode() != null) {
					if (!DiffState.IDENTICAL.equals(field.getComparisonMode())) {
						nonIdenticalFields.put(field, item);
					}
				}
			}

			pushAll(item.getItems(), queue);
		}

		return nonIdenticalFields;
	}

	/**
	 * Any non-null comparison mode is kept here, IDENTICAL included.
	 */
	public static Map<DocumentField, TreeItem> mapItemsWithValue(TreeItem[] allItems) {
		Deque<TreeItem> queue = new ArrayDeque<>();

		pushAll(allItems, queue);

		Map<DocumentField, TreeItem> nonIdenticalFields = new HashMap<>();

		while (!queue.isEmpty()) {
			TreeItem item = queue.pop();

			if (item.getData() instanceof DocumentField) {
				DocumentField field = (DocumentField) item.getData();

				if (field.getComparisonMode() != null) {
					nonIdenticalFields.put(field, item);
				}
			}

			pushAll(item.getItems(), queue);
		}

		return nonIdenticalFields;
	}

	/**
	 * Visible means a root-level item, or an item whose parent is already in the result; a parent
	 * is added before its children are pushed, so the contains check works, and children of
	 * collapsed items are never pushed.
	 */
	public static Set<TreeItem> visibleItems(TreeItem[] roots) {
		Set<TreeItem> result = new HashSet<>();
		Stack<TreeItem> stack = new Stack<>();

		stack.addAll(Arrays.asList(roots));

		while (!stack.isEmpty()) {
			TreeItem item = stack.pop();

			if (item.getParentItem() == null || result.contains(item.getParentItem())) {
				result.add(item);

				if (item.getExpanded()) {
					stack.addAll(Arrays.asList(item.getItems()));
				}
			}
		}

		return result;
	}
}
