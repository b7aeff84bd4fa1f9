/*
 * Wraps a checkbox tree viewer over a collection of import nodes, with two equal-width columns:
 * the node's name and an editable "Import as" name. create builds the panel and only then sets its
 * input, because the constructor is what installs the content provider, label providers and
 * editing support. Toggling a box runs onCheckStateChanged. A group passes its new state down to
 * its children, and a child makes its parent group resolve itself. The touched rows are repainted
 * and every registered NodeDataChangeListener is told which node changed.
 */
package app.utils.export.jsonimport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.utils.gui.ColumnEditorActivation;
import app.utils.TriState;
import t3.utils.widgets.WidgetFactory2;

final class ImportTreePanel extends Composite {

    /**
     * Holds NodeDataChangeListener listeners. The list is raw, so they are cast in onCheckStateChanged.
     */
    final List listeners = new ArrayList(1);

    private final Tree tree;
    final TreeViewer treeViewer;

    private final TreeViewerColumn nameColumn;
    private final TreeViewerColumn importAsColumn;

    private final ITreeContentProvider contentProvider = new CollectionTreeContentProvider();

    /**
     * Input is applied after construction, once configureColumns has installed the content
     * provider, so the refresh in setInput already has providers to work with.
     */
    public static ImportTreePanel create(Composite parent, Collection input) {
        ImportTreePanel importTreePanel = new ImportTreePanel(parent);
        importTreePanel.setInput(input);
        return importTreePanel;
    }

    private ImportTreePanel(Composite parent) {
        super(parent, SWT.NONE);

        TreeColumnLayout layout = new TreeColumnLayout();
        setLayout(layout);

        tree = (Tree) WidgetFactory2.CHECK_TREE.createWidget(this);
        CheckboxTreeViewer viewer = new CheckboxTreeViewer(tree);
        viewer.setCheckStateProvider(new NodeCheckStateProvider(this));
        // Every user toggle reaches onCheckStateChanged through this listener, which keeps node
        // metadata and the registered listeners in step with the widget.
        viewer.addCheckStateListener(this::onCheckStateChanged);
        this.treeViewer = viewer;

        nameColumn = new TreeViewerColumn(this.treeViewer, SWT.NONE);

        importAsColumn = new TreeViewerColumn(this.treeViewer, SWT.NONE);

        configureColumns(layout);
    }

    public void setNameHeader(String name) {
        TreeColumn column = nameColumn.getColumn();
        column.setText(name);
    }

    private void configureColumns(TreeColumnLayout layout) {
        treeViewer.setContentProvider( contentProvider );

        nameColumn.setLabelProvider( new OriginalNameLabelProvider());

        importAsColumn.setLabelProvider( new ImportNameLabelProvider());
        importAsColumn.setEditingSupport(new ImportNameEditingSupport(this));

        // Both columns get weight 1, so each takes half of the tree's width.
        layout.setColumnData(nameColumn.getColumn(),
                new ColumnWeightData(1));
        layout.setColumnData(importAsColumn.getColumn(),
                new ColumnWeightData(1));
        importAsColumn.getColumn().setText("Import as");

        ColumnViewerToolTipSupport.enableFor(importAsColumn.getViewer());

        final ColumnEditorActivation activationStrategy = new ColumnEditorActivation(treeViewer);
        // ColumnViewerEditor feature bits
        final int feature = 40;
        // When a cell editor opens is decided by ColumnEditorActivation; the feature value 40 is
        // the same one JsonImportPanel passes for its table.
        TreeViewerEditor.create(treeViewer, activationStrategy, feature);
    }

    private void onCheckStateChanged(CheckStateChangedEvent checkStateChangedEvent) {
        ImportNode element = (ImportNode) checkStateChangedEvent.getElement();
        // Capacity is the child count plus one, and at least 2. A group with 3 children gets 4
        // slots, for itself and its children; a leaf with no children gets 2, for itself and its
        // parent.
        final List elements = new ArrayList<>(Math.max(2, element.getChildren().size() + 1));
        elements.add(element);

        // The node's own state is set first, so a group's children copy the new value in the next
        // step rather than the old one.
        element.setMetadata(TriState.fromBoolean(checkStateChangedEvent.getChecked()));

        // A group copies its state to every child; a child instead adds its parent to the repaint
        // list and has it recompute its state through resolveGroup.
        if (element instanceof GroupNode) {
            elements.addAll( element.getChildren() );
            element.getChildren()
                    .forEach(child -> child.setMetadata( element.getMetadata() ) );
        } else if (element instanceof CollectionTreeNode) {
            elements.add( element.getParent() );
            ( (GroupNode) element.getParent()).resolveGroup();
        }

        // Only the collected rows are updated, not the whole tree, and listeners are told only
        // after the repaint.
        treeViewer.update(elements.toArray(), null);
        // notify listeners
        listeners.forEach((Consumer<NodeDataChangeListener>) listener ->
                listener.nodeDataChanged( element ) );
    }

    public void setInput(Collection input) {
        treeViewer.setInput(input);
        treeViewer.refresh();
    }

    public void expandToLevel(ImportNode element, int level) {
        treeViewer.expandToLevel(element, level);
    }

    public void expand(ImportNode element) {
        // A level of -1 expands the whole subtree below the element.
        expandToLevel(element, -1);
    }

    public void expandAll() {
        treeViewer.expandAll();
    }

    public void refresh() {
        treeViewer.refresh();
    }

    public void packColumns() {
        Stream.of(tree.getColumns()).forEach(TreeColumn::pack);
    }

    @Override
    public Font getFont() {
        return tree.getFont();
    }

    /**
     * Listeners are called in the order they were added; the list does not drop duplicates, so one
     * listener added twice is called twice.
     */
    public void addListener(NodeDataChangeListener closeable2) {
        this.listeners.add( closeable2 );
    }
}
