package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

import app.utils.docsview.ColumnImageProvider;
import app.utils.document.FieldType;
import app.utils.sqlexport.mongomappings.AbstractColumnMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.Relationship;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;
import app.veltavio.SqlFormat;
import t3.utils.sqlexport.ExportObjectRef;
import t3.utils.widgets.WidgetFactory2;

/**
 * Tree of the field mappings of a unit: each MongoDB field with its mapping kind, the SQL column
 * and type it goes to, its relationship and what that refers to. Ignored fields are greyed. The
 * input is the unit's schema mapping; changeListener hears about edits of the mapping column.
 */
public class MappingTreeComposite extends Composite {

	private final TreeViewer viewer;
	/** Receives the mapping to edit when the mapping column is edited. */
	Consumer changeListener;
	/**
	 * Grey copies of the field icons, made on demand, one per type. They are created here, so they
	 * are disposed with this composite.
	 */
	private final Map<FieldType, Image> unavailableImages = new EnumMap<>(FieldType.class);
	/**
	 * A system color, so it is shared and never disposed here.
	 */
	private final Color ignoredColor;

	public MappingTreeComposite(Composite parent, int style) {
		super(parent, style);
		TreeColumnLayout layout = new TreeColumnLayout();
		setLayout(layout);

		Tree tree = (Tree) WidgetFactory2.treeFactory.createWidget(this);
		tree.setHeaderVisible(true);
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new ExportTreeContentProvider());
		ColumnViewerToolTipSupport.enableFor(viewer);

		// Display.getCurrent is null off the UI thread, so this composite must be built on it.
		ignoredColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);
		// Shared by the columns: ignored field mappings get the disabled color, and any other row
		// keeps the color passed in.
		BiFunction foreground = (element, color) -> element instanceof FieldMapping && ((FieldMapping) element).isIgnored()
				? ignoredColor : color;

		// Weights 3, 2, 2, 2, 2, 2 add up to 13: the field column gets 3/13 of the width and each
		// other column 2/13.
		TreeViewerColumn fieldColumn = createColumn(layout, "MongoDB field", 3);
		fieldColumn.setLabelProvider(new MappingElementLabelProvider(this, foreground));
		fieldColumn.setEditingSupport(new MappingEditingSupport(this, viewer));

		TreeViewerColumn mappingColumn = createColumn(layout, "Mapping", 2);
		mappingColumn.setLabelProvider(new MongoMappingLabelProvider(this, foreground));
		mappingColumn.setEditingSupport(new MappingTypeEditingSupport(viewer));

		TreeViewerColumn columnColumn = createColumn(layout, "SQL column", 2);
		columnColumn.setLabelProvider(new ExportNodeLabelProvider(this, foreground));
		columnColumn.setEditingSupport(new MappingTreeEditingSupport(viewer));

		TreeViewerColumn typeColumn = createColumn(layout, "SQL type", 2);
		typeColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Rows that are not column mappings, and ignored ones, show no type.
				if (!(element instanceof AbstractColumnMapping) || ((AbstractColumnMapping) element).isIgnored()) {
					return "";
				}
				AbstractColumnMapping mapping = (AbstractColumnMapping) element;
				ExportObjectRef type = mapping.getTypeObject();
				if (type == null) {
					return "";
				}
				// The shown type depends on the SQL format of the schema's database, reached
				// through its policy.
				SqlFormat format = mapping.getSchema().getDatabase().getPolicy().getFormat();
				return type.getObject().getSqlType().toNativeDisplayString(format, type.getObject());
			}

			@Override
			public Color getForeground(Object element) {
				return (Color) foreground.apply(element, super.getForeground(element));
			}
		});
		typeColumn.setEditingSupport(new SqlTypeTreeContentProvider(viewer));

		TreeViewerColumn relationshipColumn = createColumn(layout, "Relationship", 2);
		relationshipColumn.setLabelProvider(new RelationshipLabelProvider(this, foreground));
		relationshipColumn.setEditingSupport(new RelationshipTypeEditor(viewer));

		TreeViewerColumn referenceColumn = createColumn(layout, "Reference", 2);
		referenceColumn.setLabelProvider(new ColoredLabelProvider(this, foreground));
		referenceColumn.setEditingSupport(new FieldLabelEditor(viewer));

		// Only the grey copies are disposed; the shared icons from ColumnImageProvider are left
		// alone.
		addDisposeListener(e -> unavailableImages.values().forEach(Image::dispose));
	}

	private TreeViewerColumn createColumn(TreeColumnLayout layout, String title, int weight) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		layout.setColumnData(column.getColumn(), new ColumnWeightData(weight));
		return column;
	}

	/**
	 * The reference of a mapping: the mapping its relationship links to, or the field name the
	 * relationship writes; empty without a relationship.
	 */
	static String formatMappingLabel(FieldMapping mapping) {
		Relationship details = mapping.getRelation();
		if (details == null) {
			return "";
		}
		FieldMapping target = details.getParentMapping();
		return target != null ? Relationship.describe(target) : details.getTableName();
	}

	/**
	 * The icon of a field type, greyed for a field that is not available.
	 */
	Image getFieldImage(FieldType type, boolean available) {
		Image image = ColumnImageProvider.imageFor(type);
		// Available fields use the shared icon as is; a type without an icon stays without one.
		if (available || image == null) {
			return image;
		}
		// Made once per type and then reused until dispose.
		return unavailableImages.computeIfAbsent(type, t -> new Image(getDisplay(), image, SWT.IMAGE_GRAY));
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/**
	 * Shows the mapping's tree; null empties the tree.
	 */
	public void setMappings(SqlSchemaMapping mapping) {
		// The mapping is wrapped in a one-element array so that it becomes the single root row;
		// selectFirstRoot relies on this.
		viewer.setInput(mapping == null ? null : new SqlSchemaMapping[] { mapping });
		// Opens the top two levels, the root and its direct fields.
		viewer.expandToLevel(2);
	}

	public void refreshMapping(SqlSchemaMapping mapping) {
		// Refreshes this mapping and everything below it, labels included.
		viewer.refresh(mapping, true);
	}

	public void setChangeListener(Consumer changeListener) {
		this.changeListener = changeListener;
	}

	public FieldMapping getSelectedMapping() {
		Object selected = viewer.getStructuredSelection().getFirstElement();
		// Null when nothing is selected or the first selected row is not a field mapping.
		return selected instanceof FieldMapping ? (FieldMapping) selected : null;
	}

	public List<FieldMapping> getSelectedMappings() {
		List<FieldMapping> mappings = new ArrayList<>();
		// Selected rows that are not field mappings, such as the schema root, are skipped.
		for (Object selected : ((IStructuredSelection) viewer.getStructuredSelection()).toList()) {
			if (selected instanceof FieldMapping) {
				mappings.add((FieldMapping) selected);
			}
		}
		return mappings;
	}

	public void selectMapping(FieldMapping mapping) {
		// Null clears the selection; otherwise the row is also scrolled into view.
		viewer.setSelection(mapping == null ? StructuredSelection.EMPTY : new StructuredSelection(mapping), true);
	}

	/**
	 * Shows and selects the mapping, its children expanded to the given number of levels.
	 */
	public void revealMapping(FieldMapping mapping, int expandLevels) {
		// Refreshes first so that a newly added mapping is in the tree before it is expanded and
		// revealed.
		viewer.refresh();
		viewer.expandToLevel(mapping, expandLevels);
		viewer.reveal(mapping);
		selectMapping(mapping);
	}

	public void selectFirstRoot() {
		Object input = viewer.getInput();
		// Does nothing while the tree is empty.
		if (input instanceof SqlSchemaMapping[] && ((SqlSchemaMapping[]) input).length > 0) {
			viewer.setSelection(new StructuredSelection(((SqlSchemaMapping[]) input)[0]), true);
		}
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the tree inside, not the composite.
		return viewer.getTree().setFocus();
	}
}
