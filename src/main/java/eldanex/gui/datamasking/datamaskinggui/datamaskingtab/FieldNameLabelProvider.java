package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.docsview.ColumnImageProvider;
import app.utils.document.FieldType;

/**
 * The "Fields" column of the mapping tree: the collection on the root row, the field name and its
 * type icon on field rows, and the group name on the virtual "Fields"/"Indices" rows.
 */
class FieldNameLabelProvider extends ColumnImageProvider {
	private final FieldMaskingPanel owner;

	FieldNameLabelProvider(FieldMaskingPanel owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof ConfigNode || element instanceof MaskingNode || element instanceof LeafNode)
			return element instanceof MaskingNode ? ((MaskingNode) element).getMongoField().getName() : element.toString();
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		// The collection row always shows the object icon, whatever the root's type.
		if (element instanceof ConfigNode)
			return owner.getIcon(FieldType.OBJECT);
		if (element instanceof MaskingNode) {
			MaskingNode node = (MaskingNode) element;
			// A node without type mappings has no icon of its own.
			return node.getDataTypes().isEmpty() ? owner.getIcon(FieldType.UNKNOWN) : node.getImage();
		}
		// Virtual groups and other elements get no icon.
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		// The panel's filter decides the color, given the default one to fall back on.
		return owner.colorFilter.apply(element, super.getForeground(element));
	}
}
