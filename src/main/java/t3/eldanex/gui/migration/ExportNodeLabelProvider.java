/*
 * Supplies the icon, text and foreground colour for one column of a mapping tree. A field mapping
 * gets the Key icon only when it sits in its schema mapping's own field list; every other node
 * gets a blank icon. The text is the column definition's name, and the colour comes from a
 * function supplied by the caller.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.sqlexport.mongomappings.AbstractColumnMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ExportNodeLabelProvider extends ColumnLabelProvider {
	/**
	 * Raw function taking the element and the default foreground colour; its result is cast to
	 * Color, so it must return a Color or null.
	 */
	final BiFunction colorFunction;
	final MappingTreeComposite owner;

	/**
	 * Constructor
	 */
	ExportNodeLabelProvider(MappingTreeComposite owner, BiFunction colorFunction) {
		super();
		this.owner = owner;
		this.colorFunction = colorFunction;
	}

	@Override
	public Image getImage(Object element) {
		if(element instanceof FieldMapping) {
			FieldMapping entry = (FieldMapping) element;
			if(entry.getContainer() instanceof SqlSchemaMapping) {
				SqlSchemaMapping mapping = (SqlSchemaMapping) entry.getContainer();
				// Having a schema mapping as container is not enough: the field must also be
				// listed in that mapping's field mappings to show the Key icon.
				if(mapping.getFieldMappings().contains(element)) {
					return IconRegistry2.getIcon(GuiIcon.Key);
				}
			}
		}

		return IconRegistry2.getIcon(GuiIcon.Blank);
	}

	@Override
	public String getText(Object element) {
		// Non-column elements, ignored mappings and mappings without a definition all end up with
		// an empty label.
		String name = "";
		if(element instanceof AbstractColumnMapping) {
			AbstractColumnMapping entry = (AbstractColumnMapping) element;
			if(entry.isIgnored()) {
				return "";
			}

			if(entry.getDefinition() != null) {
				name = entry.getDefinition().getName();
			}
		}

		return name;
	}

	@Override
	public Color getForeground(Object element) {
		return (Color) colorFunction.apply(element, super.getForeground(element));
	}
}
