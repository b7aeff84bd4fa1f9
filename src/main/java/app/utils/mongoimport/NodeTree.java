package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

/**
 * The mapping of SQL datasets onto the documents of one collection: a root collection node whose
 * main dataset gives one document per row, with an object describing each document.
 */
public class NodeTree {

	private RootNode root;

	/**
	 * A tree whose root reads the given dataset into documents with no fields yet.
	 */
	public NodeTree(Dataset rootDataset) {
		// The private constructor sets root before setChild runs, so the new tree starts with an
		// empty root object.
		this(new RootNode(new NodeState(rootDataset)));
		root.setChild(new ObjectNode());
	}

	private NodeTree(RootNode root) {
		this.root = root;
	}

	public RootNode getRoot() {
		return root;
	}

	public Dataset getRootDataset() {
		return root.getCollection().getMainDataset();
	}

	public ObjectNode getRootObject() {
		return root.getRootContent();
	}

	/**
	 * Every node of the tree, depth first, parents before their children.
	 */
	public List<TreeNode> getAllNodes() {
		final List<TreeNode> result = new ArrayList<>();
		collectNodes(root, result);
		return result;
	}

	/**
	 * Only collection nodes and objects have children, and every other node is a leaf. A null
	 * child, such as a collection without content, adds nothing.
	 */
	private static void collectNodes(TreeNode node, List<TreeNode> result) {
		if (node == null) {
			return;
		}
		result.add(node);
		if (node instanceof CollectionNode) {
			collectNodes(((CollectionNode) node).getChild(), result);
		} else if (node instanceof ObjectNode) {
			// Fields are walked in their stored order, so the result order follows the field order
			// of each object.
			for (Pair<String, TreeNode> field : ((ObjectNode) node).getFieldEntries()) {
				collectNodes(field.getValue(), result);
			}
		}
	}

	/**
	 * Collections come in the order of getAllNodes, so the root collection is always first.
	 */
	private List<NodeState> getAllCollections() {
		final List<NodeState> result = new ArrayList<>();
		for (TreeNode node : getAllNodes()) {
			if (node instanceof CollectionNode) {
				result.add(((CollectionNode) node).getCollection());
			}
		}
		return result;
	}

	/**
	 * The main and related datasets of every collection node, root first.
	 */
	public List<Dataset> getAllDatasets() {
		// The LinkedHashSet keeps root-first order and drops a dataset that is reached again
		// through another collection, as Dataset equality decides.
		final Set<Dataset> result = new LinkedHashSet<>();
		for (NodeState collection : getAllCollections()) {
			result.add(collection.getMainDataset());
			for (FieldMapping relation : collection.getOneToOneRelations()) {
				result.add(relation.getDataset());
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * For each dataset name, the columns that must be read: the columns of the fields and both
	 * sides of every join condition.
	 */
	public Map<String, Set<String>> getJoinColumns() {
		final Map<String, Set<String>> result = new LinkedHashMap<>();
		for (TreeNode node : getAllNodes()) {
			if (node instanceof FieldNode) {
				final ColumnRef column = ((FieldNode) node).getColumn();
				addColumn(result, column.getDatasetName(), column.getColumnName());
			} else if (node instanceof CollectionNode) {
				final NodeState collection = ((CollectionNode) node).getCollection();
				// Without a parent name or join conditions, addJoinColumns adds nothing, so only
				// the field columns of that collection are recorded.
				addJoinColumns(result, collection.getParentDatasetName(), collection.getMainDataset().getName(), collection.getJoinConditions());
				for (FieldMapping relation : collection.getOneToOneRelations()) {
					addJoinColumns(result, relation.getParentDatasetName(), relation.getDataset().getName(), relation.getJoinConditions());
				}
			}
		}
		return result;
	}

	/**
	 * joinConditions is a raw List and each element is cast to JoinColumnPair, so any other
	 * element type throws ClassCastException inside the loop.
	 */
	private static void addJoinColumns(Map<String, Set<String>> result, String parentName, String childName, List joinConditions) {
		if (parentName == null || joinConditions == null) {
			return;
		}
		for (JoinColumnPair pair : (List<JoinColumnPair>) joinConditions) {
			addColumn(result, parentName, pair.getParentColumn());
			addColumn(result, childName, pair.getChildColumn());
		}
	}

	private static void addColumn(Map<String, Set<String>> result, String datasetName, String columnName) {
		// The set is created on first use and keeps insertion order. A column named twice for one
		// dataset is kept once.
		result.computeIfAbsent(datasetName, k -> new LinkedHashSet<>()).add(columnName);
	}

	/**
	 * Related (one-to-one) datasets that no field reads from and that nothing joins to. The main
	 * dataset of a collection is always in use, since it gives the rows.
	 */
	public List<Dataset> getUnusedDatasets() {
		// Use is tracked by dataset name, so two datasets with the same name count as one. Parent
		// names are added so that a dataset others join to stays in use.
		final Set<String> used = new HashSet<>();
		for (TreeNode node : getAllNodes()) {
			if (node instanceof FieldNode) {
				used.add(((FieldNode) node).getColumn().getDatasetName());
			} else if (node instanceof CollectionNode) {
				final NodeState collection = ((CollectionNode) node).getCollection();
				used.add(collection.getMainDataset().getName());
				used.add(collection.getParentDatasetName());
				for (FieldMapping relation : collection.getOneToOneRelations()) {
					used.add(relation.getParentDatasetName());
				}
			}
		}
		final List<Dataset> result = new ArrayList<>();
		// Only one-to-one relations are candidates, so a main dataset never appears in the result.
		for (NodeState collection : getAllCollections()) {
			for (FieldMapping relation : collection.getOneToOneRelations()) {
				if (!used.contains(relation.getDataset().getName())) {
					result.add(relation.getDataset());
				}
			}
		}
		return result;
	}

	public boolean hasUnusedDatasets() {
		return !getUnusedDatasets().isEmpty();
	}

	/**
	 * Removes unused related datasets until none is left, since removing one can leave the
	 * dataset it joined to unused.
	 */
	public void pruneUnused() {
		// Suppose B joins to A and nothing reads B. The first pass removes B, which leaves A
		// unused for the second pass. The loop ends only once removeRelation takes every listed
		// dataset out of the relations.
		List<Dataset> unused = getUnusedDatasets();
		while (!unused.isEmpty()) {
			// Each unused dataset is removed from every collection, because the same dataset may
			// be related from more than one.
			for (NodeState collection : getAllCollections()) {
				for (Dataset dataset : unused) {
					collection.removeRelation(dataset);
				}
			}
			unused = getUnusedDatasets();
		}
	}

	/**
	 * Renames a dataset and every reference to it: field columns and the parent side of joins.
	 */
	public void renameDataset(String oldName, String newName) {
		// Names are compared through oldName.equals, so oldName must not be null. A null name held
		// by a node is left as it is.
		for (TreeNode node : getAllNodes()) {
			if (node instanceof FieldNode) {
				final ColumnRef column = ((FieldNode) node).getColumn();
				if (oldName.equals(column.getDatasetName())) {
					column.setDatasetName(newName);
				}
			} else if (node instanceof CollectionNode) {
				final NodeState collection = ((CollectionNode) node).getCollection();
				if (oldName.equals(collection.getMainDataset().getName())) {
					collection.getMainDataset().setName(newName);
				}
				if (oldName.equals(collection.getParentDatasetName())) {
					collection.setParentDatasetName(newName);
				}
				for (FieldMapping relation : collection.getOneToOneRelations()) {
					if (oldName.equals(relation.getDataset().getName())) {
						relation.getDataset().setName(newName);
					}
					if (oldName.equals(relation.getParentDatasetName())) {
						relation.setParentDatasetName(newName);
					}
				}
			}
		}
	}

	/**
	 * The whole tree sits under the single key "root", which fromMap reads back.
	 */
	public Map toMap() {
		final Map ht = new HashMap<>();
		ht.put("root", root.toMap());
		return ht;
	}

	public static NodeTree fromMap(Map ht) {
		// The stored root must be of ROOT type; any other node type throws ClassCastException
		// here.
		return new NodeTree((RootNode) TreeNode.fromMap((Map) ht.get("root")));
	}
}
