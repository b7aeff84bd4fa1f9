/*
 * Walks a node tree depth-first and collects one issue per problem: placeholder or unreadable
 * datasets, dataset names not in scope, join conditions with missing columns, and field columns
 * that cannot be resolved. A scope map from dataset name to dataset travels down the walk. Each
 * collection adds its main and relation datasets to that map, but only those that pass
 * validateDefinition.
 */
package t3.utils.al.validation;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.mongoimport.CollectionNode;
import app.utils.mongoimport.CustomQueryDataset;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.FieldNode;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.JoinColumnPair;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.LineageIndex;
import app.utils.mongoimport.NodeTree;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;
import app.utils.mongoimport.UnnamedSource;
import t3.utils.dataset.errors.ColumnResolveException;
import t3.utils.dataset.errors.DatasetReadException;
import t3.utils.dataset.errors.DatasetResolveException;
import t3.utils.dataset.errors.JoinConditionException;
import t3.utils.dataset.errors.JoinConditionPairException;
import t3.utils.dataset.errors.PlaceholderReadException;
import t3.utils.dataset.errors.SourceDatasetException;

class SchemaChecker {
	private final List found;
	private final LineageIndex lookup;
	private final NodeTree root;

	final ValidationContext context;

	SchemaChecker(ValidationContext context, NodeTree root) {
		this.context = context;
		this.found = new ArrayList();
		this.root = root;
		this.lookup = new LineageIndex(root);
	}

	/**
	 * Starts from the root with an empty scope. Issues accumulate in one list, so calling this
	 * twice returns every issue twice.
	 */
	public List collect() {
		visitNode(root.getRoot(), Collections.emptyMap());
		return this.found;
	}

	private void visitNode(TreeNode node, Map scope) {
		if (node instanceof CollectionNode) visitEntity((CollectionNode) node, scope);
		else if (node instanceof ObjectNode) visitGroup((ObjectNode) node, scope);
		else if (node instanceof FieldNode) visitColumn((FieldNode) node, scope);
	}

	private void visitEntity(CollectionNode node, Map scope) {
		// Copied so that datasets added here are visible only to this collection's subtree and not
		// to its siblings.
		scope = new HashMap(scope);

		final NodeState collection = node.getCollection();

		// A nested collection needs its parent's dataset already in scope from an enclosing
		// collection.
		if (lookup.parentCollectionOf(collection) != null && !scope.containsKey(collection.getParentDatasetName()))
			this.found.add(new DatasetResolveException(collection, collection.getParentDatasetName()));

		// The main dataset enters scope before the join check, because matchesKeys needs both
		// sides to be present.
		if (validateDefinition(collection.getMainDataset())) scope.put(collection.getMainDataset().getName(), collection.getMainDataset());
		if (!this.checkEntity(collection, scope)) this.found.add(new JoinConditionException(collection));

		// Each relation's parent must already be in scope when the loop reaches it. A relation can
		// therefore join only onto the main dataset, an enclosing scope, or a relation earlier in
		// sortedRelations order.
		for (FieldMapping mapping : (List<FieldMapping>) collection.sortedRelations()) {
			if (!scope.containsKey(mapping.getParentDatasetName()))
				this.found.add(new DatasetResolveException(collection, mapping.getParentDatasetName()));
			if (validateDefinition(mapping.getDataset())) scope.put(mapping.getDataset().getName(), mapping.getDataset());
			if (!this.checkRelation(mapping, scope)) this.found.add(new JoinConditionPairException(collection, mapping));
		}

		if (node.getCollection() != null) visitNode(node.getChild(), new HashMap(scope));
	}

	private void visitColumn(FieldNode field, Map scope) {
		final String sourceKey = field.getColumn().getDatasetName();
		// An empty or null column name is reported as a missing source dataset, not as an
		// unresolved column.
		if (scope.containsKey(sourceKey) && !Strings.isNullOrEmpty(field.getColumn().getColumnName())) {
			try {
				final Dataset source = (Dataset) scope.get(sourceKey);
				boolean b = context.metadata.getColumnNames(source).contains(field.getColumn().getColumnName());
				if (b) {
				} else {
					this.found.add(new ColumnResolveException(field));
				}
			} catch (Exception fetchUnsuccessful) {
				// A metadata failure is logged and reported as an unresolved column, and the walk
				// continues.
				Logger.error("An error occurred while fetching SQL metadata", fetchUnsuccessful);
				this.found.add(new ColumnResolveException(field));
			}
		} else {
			this.found.add(new SourceDatasetException(field));
		}
	}

	private void visitGroup(ObjectNode group, Map scope) {
		// Group fields share the group's scope unchanged; only collections extend it.
		for (Pair pair : group.getFieldEntries()) visitNode((TreeNode) pair.getValue(), scope);
	}

	/**
	 * Returns whether the dataset may enter scope. Placeholders never can, full-table and
	 * custom-query datasets can only if their column names can be fetched, and other dataset kinds
	 * pass without a lookup.
	 */
	private boolean validateDefinition(Dataset object) {
		if (object instanceof UnnamedSource) {
			this.found.add(new PlaceholderReadException((UnnamedSource) object));
			return false;
		}else if (object instanceof FullTableDataset) {
			final FullTableDataset ds = ((FullTableDataset) object);
			try {
				context.metadata.getColumnNames(ds);
			} catch (Exception fetchUnsuccessful) {
				this.found.add(new DatasetReadException(ds));
				return false;
			}
		}else if (object instanceof CustomQueryDataset) {
			final CustomQueryDataset ds = ((CustomQueryDataset) object);
			try {
				context.metadata.getColumnNames(ds);
			} catch (Exception fetchUnsuccessful) {
				this.found.add(new DatasetReadException(ds));
				return false;
			}

		}
		return true;
	}

	private boolean matchesKeys(String parentKey, String objectKey, List columnMappings, Map scope) {
		// A collection or relation without a parent dataset passes with no join check.
		if (parentKey == null) return true;

		if (!scope.containsKey(parentKey)) return false;
		if (!scope.containsKey(objectKey)) return false;

		final List sourceColumns = new ArrayList();
		final List validationColumns = new ArrayList();
		try {
			sourceColumns.addAll(context.metadata.getColumnNames((Dataset) scope.get(parentKey)));
			validationColumns.addAll(context.metadata.getColumnNames((Dataset) scope.get(objectKey)));
		} catch (Exception fetchUnsuccessful) {
			// On failure the lists stay empty or partly filled, so the pair check below fails
			// instead of throwing.
			Logger.error("An error occurred while fetching SQL metadata", fetchUnsuccessful);
		}

		// Needs at least one pair, and every pair's columns must exist on both sides. For example,
		// parent column id with child column orderId passes when the parent has [id, name] and the
		// child has [orderId].
		return columnMappings != null && !columnMappings.isEmpty() &&
				((List<JoinColumnPair>) columnMappings).stream().allMatch((m)
						-> validationColumns.contains(m.getChildColumn()) && sourceColumns.contains(m.getParentColumn()));
	}

	private boolean checkRelation(FieldMapping mapping, Map scope) {
		return matchesKeys(mapping.getParentDatasetName(),
				mapping.getDataset().getName(), mapping.getJoinConditions(), scope);
	}

	private boolean checkEntity(NodeState collection, Map scope) {
		return matchesKeys(collection.getParentDatasetName(),
				collection.getMainDataset().getName(), collection.getJoinConditions(), scope);
	}
}
