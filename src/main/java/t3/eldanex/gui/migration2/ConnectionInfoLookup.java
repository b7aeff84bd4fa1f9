package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlFieldTypes;
import app.utils.NameValidator;
import app.utils.mongoimport.CollectionNode;
import app.utils.mongoimport.ColumnRef;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.FieldNode;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.LineageIndex;
import app.utils.mongoimport.NameSanitizer;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;
import t3.veltavio.schema.SqlColumn;

/**
 * The actions of the field tree of a migration unit tab: add, edit, rename, remove and move fields,
 * set or clear the content of arrays, add one-to-one relationships. Every change is made to the
 * tab's node tree and followed by a refresh of the tab.
 */
class ConnectionInfoLookup implements TreeVisitor {
    final MigrationTab tab;

    ConnectionInfoLookup(MigrationTab tab) {
        this.tab = tab;
    }

    /**
     * Adds a one-to-one relationship to the datasets of the collection node: a new dataset joined
     * to one of them, or an unused one reused, and optionally a field for each of its columns.
     */
    @Override
    public void visitNode(CollectionNode collectionNode) {
        tab.runWhenCurrent(() -> {
            NodeState collection = collectionNode.getCollection();
            // Datasets reachable from the collection, offered as the side to join the new dataset
            // to.
            List<Dataset> datasets = new LineageIndex(tab.configuration).collectNames(collection);
            List<Dataset> unused = tab.configuration.getUnusedDatasets();
            // Only one-to-one relations whose dataset is unused elsewhere are offered for reuse.
            List<FieldMapping> reusable = collection.getOneToOneRelations().stream()
                    .filter(relation -> unused.contains(relation.getDataset()))
                    .collect(Collectors.toList());
            // Fields can be added only when the collection's content is an object; otherwise only
            // the relation is added.
            ObjectNode target = collectionNode.getChild() instanceof ObjectNode ? (ObjectNode) collectionNode.getChild() : null;
            // Names the new nested field must not take.
            Set<String> reserved = target == null ? new HashSet<>() : new HashSet<>(target.getFieldNames());

            ImportSourceDialog dialog = new ImportSourceDialog(tab.getShell(), ValueSpec.of(datasets,
                    tab.collectRelatedTables(datasets), tab.collectTables(datasets),
                    tab.datasetCallbacks, tab::selectTable, reusable), new ReservedNameEntry(reserved, ""));
            dialog.setTitle("Add one-to-one relationship");
            // Any result other than 0 counts as a cancel.
            if (dialog.open() != 0) {
                return;
            }

            final Dataset fieldSource;
            // Accepted means a new join; otherwise a reusable relation was picked, and none picked
            // leaves everything unchanged.
            if (dialog.isAccepted()) {
                FullTableDataset dataset = tab.toDatasetRef(dialog.getTable());
                collection.addRelation(dataset, dialog.getDataSource().getName(), dialog.getItems());
                fieldSource = dataset;
            } else {
                FieldMapping reused = dialog.getReusedDataset();
                if (reused == null) {
                    return;
                }
                fieldSource = reused.getDataset();
            }

            if (target != null) {
                // NESTED_OBJECT puts the columns in a new object field with a unique name;
                // SAME_LEVEL adds them straight to the object; any other kind adds no fields.
                if (dialog.getResultKind() == FieldAddMode.NESTED_OBJECT) {
                    ObjectNode nested = new ObjectNode();
                    addColumnFields(nested, fieldSource);
                    target.addField(NameSanitizer.uniqueName(dialog.getResultText(), target.getFieldNames()), nested);
                } else if (dialog.getResultKind() == FieldAddMode.SAME_LEVEL) {
                    addColumnFields(target, fieldSource);
                }
            }
            tab.refreshAll();
        });
    }

    /**
     * Adds a field read from one of the columns visible at the object.
     */
    @Override
    public void editorChanged(ObjectNode node) {
        tab.runWhenCurrent(() -> {
            // Null when no column is visible here; the user has been told already.
            FieldEditorState state = createState(tab.resolveRelated(node));
            if (state == null) {
                return;
            }
            // The new field must not take an existing name.
            state.setReservedNames(new HashSet<>(node.getFieldNames()));
            FieldMappingDialog dialog = new FieldMappingDialog(tab.getShell(), state);
            dialog.setTitle("Add field");
            if (dialog.open() != 0) {
                return;
            }
            node.addField(dialog.getFieldName(), new FieldNode(dialog.getSelectedColumn(), dialog.getSelectedType()));
            tab.refreshAll();
        });
    }

    /**
     * Adds an empty object field.
     */
    @Override
    public void editorRemoved(ObjectNode node) {
        FieldNameDialog dialog = new FieldNameDialog(tab.getShell(), new ReservedNameEntry(new HashSet<>(node.getFieldNames()), ""));
        dialog.setTitle("Add object field");
        if (dialog.open() != 0) {
            return;
        }
        node.addField(dialog.getFieldName(), new ObjectNode());
        tab.refreshAll();
    }

    /**
     * Adds an array field whose elements come from a dataset joined to one visible at the object
     * (a one-to-many relationship).
     */
    @Override
    public void editorSelected(ObjectNode node) {
        tab.runWhenCurrent(() -> {
            // Datasets visible at the object, offered as the parent side of the join.
            List<Dataset> datasets = tab.listFieldsOf(node);
            DatasetSelectionDialog dialog = new DatasetSelectionDialog(tab.getShell(), arraySpec(datasets),
                    new ReservedNameEntry(new HashSet<>(node.getFieldNames()), ""));
            dialog.setTitle("Add array field");
            if (dialog.open() != 0) {
                return;
            }
            DatasetNode array = createArray(dialog);
            // The field is named after the dialog's page text.
            node.addField(dialog.getPageText(), array);
            tab.refreshAll();
        });
    }

    /**
     * Makes the content of the array an empty object.
     */
    @Override
    public void dialogChanged(DatasetNode node) {
        // Replaces any earlier content of the array.
        node.setChild(new ObjectNode());
        tab.refreshAll();
    }

    /**
     * Makes the content of the array a final value read from a column.
     */
    @Override
    public void dialogRemoved(DatasetNode node) {
        tab.runWhenCurrent(() -> {
            FieldNode value = chooseValue(tab.resolveRelated(node), null, "Set array content");
            if (value == null) {
                return;
            }
            node.setChild(value);
            tab.refreshAll();
        });
    }

    /**
     * Makes the content of the array a sub-array read from a dataset joined to the array's ones.
     */
    @Override
    public void dialogSelected(DatasetNode node) {
        tab.runWhenCurrent(() -> {
            List<Dataset> datasets = new LineageIndex(tab.configuration).collectNames(node.getCollection());
            DatasetSelectionDialog dialog = new DatasetSelectionDialog(tab.getShell(), arraySpec(datasets));
            dialog.setTitle("Set array content");
            if (dialog.open() != 0) {
                return;
            }
            node.setChild(createArray(dialog));
            tab.refreshAll();
        });
    }

    /**
     * Removes the content of the array.
     */
    @Override
    public void dialogClosed(DatasetNode node) {
        node.setChild(null);
        tab.refreshAll();
    }

    /**
     * Edits the column and type of the final value held by an array.
     */
    @Override
    public void viewerChanged(FieldNode node) {
        // Looked up before the dialog, so a value held by no array is rejected without asking.
        CollectionNode holder = findHolder(node);
        if (holder == null) {
            Logger.warn("No array holds the selected value");
            return;
        }
        tab.runWhenCurrent(() -> {
            FieldNode value = chooseValue(tab.resolveRelated(node), node, "Edit array content");
            if (value == null) {
                return;
            }
            // The edited value replaces the old node in its array rather than changing it in
            // place.
            holder.setChild(value);
            tab.refreshAll();
        });
    }

    /**
     * Renames a field, keeping its place and its value.
     */
    @Override
    public void editorAttributed(ObjectNode node, String oldKey, String newKey) {
        // An unchanged name does nothing, not even a refresh.
        if (newKey.equals(oldKey)) {
            return;
        }
        // The name is validated before the duplicate check, so an invalid name reports only its
        // errors.
        List<String> errors = NameValidator.validateFieldName(newKey, "");
        if (!errors.isEmpty()) {
            tab.showInvalidFieldName(errors);
            return;
        }
        if (node.hasField(newKey)) {
            tab.showDuplicateField(newKey);
            return;
        }
        node.putFieldWithAlias(oldKey, newKey, node.getField(oldKey));
        tab.refreshAll();
    }

    /**
     * Edits the column, type and name of a field read from a column.
     */
    @Override
    public void editorNamed(ObjectNode node, String closedName) {
        TreeNode current = node.getField(closedName);
        // Only fields read from a column are edited here; objects and arrays are left alone.
        if (!(current instanceof FieldNode)) {
            return;
        }
        FieldNode field = (FieldNode) current;
        tab.runWhenCurrent(() -> {
            FieldEditorState state = createState(tab.resolveRelated(node));
            if (state == null) {
                return;
            }
            // The field's own name is left out of the reserved names, so it may keep it.
            Set<String> others = new HashSet<>(node.getFieldNames());
            others.remove(closedName);
            state.setSource(field.getColumn());
            state.setType(field.getType());
            state.setName(closedName);
            state.setReservedNames(others);
            FieldMappingDialog dialog = new FieldMappingDialog(tab.getShell(), state);
            dialog.setTitle("Edit field");
            if (dialog.open() != 0) {
                return;
            }
            FieldNode edited = new FieldNode(dialog.getSelectedColumn(), dialog.getSelectedType());
            // The same name replaces the value through addField; a new name goes through
            // putFieldWithAlias with the edited value.
            if (dialog.getFieldName().equals(closedName)) {
                node.addField(closedName, edited);
            } else {
                node.putFieldWithAlias(closedName, dialog.getFieldName(), edited);
            }
            tab.refreshAll();
        });
    }

    /**
     * Removes fields; each pair is the object and the name of one field.
     */
    @Override
    public void applyBatch(List actions) {
        // Unchecked cast: every item must be a Pair of the object and a field name.
        for (Pair<ObjectNode, String> pair : (List<Pair<ObjectNode, String>>) actions) {
            pair.getFirst().removeField(pair.getSecond());
        }
        tab.refreshAll();
    }

    /**
     * Moves the field one place up within its object.
     */
    @Override
    public void editorTextChanged(ObjectNode node, String text) {
        int index = node.getFieldNames().indexOf(text);
        // -1 means no such field and 0 is already first. E.g. fields a,b,c moving c: index 2,
        // after removal a,b, inserting at 1 gives a,c,b.
        if (index <= 0) {
            return;
        }
        TreeNode value = node.getField(text);
        node.removeField(text);
        node.addField(index - 1, text, value);
        tab.refreshAll();
    }

    /**
     * Moves the field one place down within its object.
     */
    @Override
    public void editorTextRemoved(ObjectNode node, String text) {
        int index = node.getFieldNames().indexOf(text);
        // A missing field or the last one stays. E.g. a,b,c moving a: index 0, after removal b,c,
        // inserting at 1 gives b,a,c.
        if (index < 0 || index >= node.getFieldNames().size() - 1) {
            return;
        }
        TreeNode value = node.getField(text);
        node.removeField(text);
        node.addField(index + 1, text, value);
        tab.refreshAll();
    }

    /**
     * Moves a field to the end of another object.
     */
    @Override
    public void moveInto(ObjectNode node, String linkedName, ObjectNode linkedNode) {
        // Within one object canMove would report the field as a duplicate of itself, so that case
        // is left out.
        if (node == linkedNode || !canMove(node, linkedName, linkedNode)) {
            return;
        }
        TreeNode value = node.getField(linkedName);
        node.removeField(linkedName);
        // The field goes to the end of the target.
        linkedNode.addField(linkedName, value);
        tab.refreshAll();
    }

    /**
     * Moves a field to the place after another field.
     */
    @Override
    public void moveAfter(ObjectNode node, String closedName, ObjectNode linkedNode, String linkedName) {
        moveNextTo(node, closedName, linkedNode, linkedName, 1);
    }

    /**
     * Moves a field to the place before another field.
     */
    @Override
    public void moveBefore(ObjectNode node, String closedName, ObjectNode linkedNode, String linkedName) {
        moveNextTo(node, closedName, linkedNode, linkedName, 0);
    }

    private void moveNextTo(ObjectNode node, String name, ObjectNode target, String targetName, int offset) {
        // Dropping a field next to itself changes nothing.
        if (node == target && name.equals(targetName)) {
            return;
        }
        // Within one object the checks are skipped: the field keeps the same datasets, and its own
        // name would count as a duplicate.
        if (node != target && !canMove(node, name, target)) {
            return;
        }
        TreeNode value = node.getField(name);
        node.removeField(name);
        // Looked up after the removal, so within one object the shift is already allowed for. E.g.
        // a,b,c moving a after c: b,c, c at 1, inserted at 2 gives b,c,a.
        int index = target.getFieldNames().indexOf(targetName);
        // An unknown target name puts the field at the end.
        if (index < 0) {
            target.addField(name, value);
        } else {
            target.addField(index + offset, name, value);
        }
        tab.refreshAll();
    }

    /**
     * A field may move to another object when that object is not inside the field, has no field
     * of the same name and sees every dataset the field reads from.
     */
    private boolean canMove(ObjectNode node, String name, ObjectNode target) {
        TreeNode value = node.getField(name);
        // A field cannot move into itself or into anything inside it, which would make a cycle.
        if (value == null || contains(value, target)) {
            return false;
        }
        if (target.hasField(name)) {
            tab.showDuplicateField(name);
            return false;
        }
        // Names of the datasets visible at the target; any referenced name outside them blocks the
        // move and is reported.
        Set<String> visible = tab.listFieldsOf(target).stream().map(Dataset::getName).collect(Collectors.toSet());
        // Keeps the order of first reference for the message.
        Set<String> referenced = new LinkedHashSet<>();
        collectReferences(value, referenced);
        referenced.removeAll(visible);
        if (!referenced.isEmpty()) {
            tab.showUnknownReference(new ArrayList<>(referenced));
            return false;
        }
        return true;
    }

    private static boolean contains(TreeNode root, TreeNode node) {
        // Matched by identity; only objects and arrays have children to search.
        if (root == node) {
            return true;
        }
        if (root instanceof ObjectNode) {
            for (Pair<String, TreeNode> entry : ((ObjectNode) root).getFieldEntries()) {
                if (contains(entry.getValue(), node)) {
                    return true;
                }
            }
        } else if (root instanceof CollectionNode) {
            TreeNode child = ((CollectionNode) root).getChild();
            return child != null && contains(child, node);
        }
        return false;
    }

    /**
     * The datasets a node reads from outside of itself: the columns of its fields and the parent
     * datasets its arrays join to; datasets of arrays inside it only count below them.
     */
    private static void collectReferences(TreeNode node, Set<String> result) {
        if (node instanceof FieldNode) {
            result.add(((FieldNode) node).getColumn().getDatasetName());
        } else if (node instanceof ObjectNode) {
            for (Pair<String, TreeNode> entry : ((ObjectNode) node).getFieldEntries()) {
                collectReferences(entry.getValue(), result);
            }
        } else if (node instanceof CollectionNode) {
            NodeState collection = ((CollectionNode) node).getCollection();
            // References inside the array to its own datasets are met by the array and are
            // dropped; e.g. an array over orders holding orders.id and customers.name passes up
            // only customers, plus its parent dataset.
            Set<String> inner = new LinkedHashSet<>();
            if (((CollectionNode) node).getChild() != null) {
                collectReferences(((CollectionNode) node).getChild(), inner);
            }
            for (Object dataset : collection.getAllDatasets()) {
                inner.remove(((Dataset) dataset).getName());
            }
            result.addAll(inner);
            if (collection.getParentDatasetName() != null) {
                result.add(collection.getParentDatasetName());
            }
        }
    }

    /**
     * The collection node whose content is the node, or null.
     */
    private CollectionNode findHolder(TreeNode node) {
        // Identity match over all nodes; the first holder found wins.
        for (TreeNode candidate : tab.configuration.getAllNodes()) {
            if (candidate instanceof CollectionNode && ((CollectionNode) candidate).getChild() == node) {
                return (CollectionNode) candidate;
            }
        }
        return null;
    }

    /**
     * State for the field dialog over the given columns, or null (after telling the user) when
     * there is no column to choose from.
     */
    private FieldEditorState createState(List<ColumnRef> columns) {
        if (columns.isEmpty()) {
            tab.showColumnsReadError();
            return null;
        }
        // The state resolves references through the tab.
        return new FieldEditorState(columns, tab::resolveReference);
    }

    /**
     * Asks for the column and type of a value without a name; current, if given, is preselected.
     * Returns null when cancelled.
     */
    private FieldNode chooseValue(List<ColumnRef> columns, FieldNode current, String title) {
        FieldEditorState state = createState(columns);
        if (state == null) {
            return null;
        }
        // Array content has no name, so the name cannot be edited.
        state.nameEditable = false;
        if (current != null) {
            state.setSource(current.getColumn());
            state.setType(current.getType());
        }
        FieldMappingDialog dialog = new FieldMappingDialog(tab.getShell(), state);
        dialog.setTitle(title);
        if (dialog.open() != 0) {
            return null;
        }
        return new FieldNode(dialog.getSelectedColumn(), dialog.getSelectedType());
    }

    private ValueSpec arraySpec(List<Dataset> datasets) {
        // Arrays are never offered reusable relations.
        return ValueSpec.of(datasets, tab.collectRelatedTables(datasets), tab.collectTables(datasets),
                tab.datasetCallbacks, tab::selectTable, new ArrayList<>());
    }

    /**
     * The array chosen in the dialog: the new dataset joined as the dialog says, with the content
     * the dialog asks for.
     */
    private DatasetNode createArray(DatasetSelectionDialog dialog) {
        FullTableDataset dataset = tab.toDatasetRef(dialog.getSelectedSource());
        // The new dataset is kept as pending under its name.
        tab.pendingDatasets.put(dataset.getName(), dataset);
        DatasetNode array = new DatasetNode(new NodeState(dataset, dialog.getDataset().getName(), dialog.getSelectedItems()));
        // NO_CONTENT and any mode not listed give an array without content.
        switch (dialog.getFieldMode()) {
            case OBJECT_WITH_AUTO_FIELDS:
                ObjectNode object = new ObjectNode();
                addColumnFields(object, dataset);
                array.setChild(object);
                break;
            case EMPTY_OBJECT:
                array.setChild(new ObjectNode());
                break;
            case FINAL_VALUE:
                // The dataset's fields, by name, as columns of the new dataset.
                List<ColumnRef> columns = ((List<String>) tab.datasetCallbacks.listFields(dataset)).stream()
                        .map(column -> new ColumnRef(dataset.getName(), column))
                        .collect(Collectors.toList());
                // A cancelled value dialog leaves the array without content, since chooseValue
                // returns null.
                array.setChild(chooseValue(columns, null, "Set array content"));
                break;
            case NO_CONTENT:
            default:
                array.setChild(null);
                break;
        }
        return array;
    }

    /**
     * Adds a field for every column of the dataset, named after the column and made unique.
     */
    private void addColumnFields(ObjectNode object, Dataset dataset) {
        List<SqlColumn> columns = tab.getDatasetColumns(dataset);
        for (SqlColumn column : columns) {
            // Made unique against the fields already present, including those added earlier in
            // this loop.
            String name = NameSanitizer.uniqueName(column.getName(), object.getFieldNames());
            // The field type is resolved from the SQL column against the basic field types.
            object.addField(name, new FieldNode(new ColumnRef(dataset.getName(), column.getName()),
                    SqlFieldTypes.resolveFieldType(column, SqlFieldTypes.basicFieldTypes)));
        }
    }
}
