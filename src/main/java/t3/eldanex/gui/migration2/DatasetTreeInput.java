/*
 * Turns a NodeTree into the top-level nodes of the dataset tree view and holds the state those
 * nodes read while they are shown. buildItems recomputes the lineage index and the issue report
 * for the current tree. collectItems then lists one node for the root collection's table, one per
 * one-to-one relation and one per nested array dataset. The panel sets selectedSource from outside
 * and keeps it with this input.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.utils.mongoimport.CollectionNode;
import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.LineageIndex;
import app.utils.mongoimport.NodeTree;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;
import t3.utils.al.validation.IssueReport;
import t3.utils.al.validation.ProgressReporter;

class DatasetTreeInput {
    final NodeTree datasets;
    LineageIndex provider;
    IssueReport rules;
    NodeState selectedSource;
    private ProgressReporter joinMode;

    public DatasetTreeInput(NodeTree datasets, ProgressReporter joinMode) {
        this.datasets = datasets;
        this.joinMode = joinMode;
    }

    /**
     * Nothing is built for a tree without a root, so provider and rules keep their earlier values,
     * which are null on a fresh input.
     */
    public List buildItems() {
        if(datasets.getRoot() == null) {
            return Collections.emptyList();
        }

        provider = new LineageIndex(datasets);
        rules = joinMode.get(datasets);
        return collectItems(null, datasets.getRoot());
    }

    final List collectItems(ImportTreeNode parent, final CollectionNode collection) {
        NodeState table = collection.getCollection();
        List result = new ArrayList();
        {
            result.add(new DataSetNode(this, parent, table));
        }

        // Show OneToOne datasets as additional nodes
        {
            for(FieldMapping relation: table.getOneToOneRelations()) {
                result.add(new RelationItem(this, parent, table, relation));
            }
        }

        List<DatasetNode> tables;
        if(collection.getChild() instanceof DatasetNode) {
            tables = Collections.singletonList((DatasetNode)collection.getChild());
        } else if(collection.getChild() instanceof ObjectNode) {
            tables = collectNestedTables((ObjectNode)collection.getChild());
        } else {
            tables = Collections.emptyList();
        }

        for(DatasetNode child: tables) {
            result.add(new OneToManyNode(this, parent, child));
        }

        return result;
    }

    /**
     * Walks the object's fields in order and collects dataset nodes depth-first, descending into
     * nested objects. For fields a: dataset X and b: object {c: dataset Y} the result is [X, Y];
     * other node types are skipped.
     */
    private static List collectNestedTables(ObjectNode parent) {
        List list = new ArrayList();
        for(Pair child: parent.getFieldEntries()) {
            TreeNode node = (TreeNode)child.getValue();
            if(node instanceof DatasetNode) {
                list.add((DatasetNode)node);
            } else if(node instanceof ObjectNode) {
                list.addAll(collectNestedTables((ObjectNode)node));
            }
        }
        return list;
    }
}
