/*
 * Drop listener on a projection field row's field combo. Entering highlights the combo for text
 * drags and makes the row the context's drop target. Leaving restores platform colours and clears
 * the target once the combo's entry is popped. Dropping either sets the field name from the first
 * dragged document field or moves a dragged row above this one. Every handler does nothing unless
 * owner.isReadOnly() returns true.
 */
package t3.eldanex.mongodb.filter;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.mongodb.querycontrols.model.ProjectionField;
import app.utils.DragDataRegistry;
import app.utils.Platform2;
import app.utils.document.DocumentField;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

class ValueDropTarget extends DropTargetAdapter {
	
	final Color background;
	final Color foreground;
	final ProjectionFieldEditor owner;
	/**
	 * Projection model whose field name is replaced when document fields are dropped.
	 */
	final ProjectionField store;
	
	ValueDropTarget(final ProjectionFieldEditor owner, final Color background, final Color foreground, final ProjectionField store) {
		this.owner = owner;
		this.background = background;
		this.foreground = foreground;
		this.store = store;
	}
	
	
	@Override public void dragEnter(final DropTargetEvent event) {
		
		if (!owner.isReadOnly()) return;
		
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
			owner.fieldCombo.setBackground(ColorUtil.editorSelectionBackground());
			owner.fieldCombo.setForeground(ColorUtil.textForeground());
		}
		owner.context.setDropTarget(owner);
		owner.context.setDragged(owner.context.getDropTarget());
		owner.context.pushDragEnter(owner.fieldCombo);
		owner.context.redraw();
	}
	
	@Override public void dragLeave(final DropTargetEvent arg0) {
		
		if (!owner.isReadOnly()) return;
		
		switch (Platform2.get()) {
		
		case WINDOWS:
			owner.fieldCombo.setBackground(Theme.resolveColorFrom("secondary-background", background));
			owner.fieldCombo.setForeground(Theme.resolveColorFrom("text", foreground));
			break;
			
		// On a Mac without both a dark system theme and an applied theme, there is no break, so
		// control falls through to default and the stored colours are used.
		case MAC:
			if (Display.isSystemDarkTheme() && ThemeSettings.instance.isThemeApplied()) {
				owner.fieldCombo.setBackground(ColorUtil.rgb(75, 75, 78));
				owner.fieldCombo.setForeground(Theme.aliasColor("text"));
				break;
			}
			
		default:
			owner.fieldCombo.setBackground(background);
			owner.fieldCombo.setForeground(foreground);
		}
		
		// Colours are reset first; the target is cleared only when popDragEnter returns true for
		// this combo.
		if (!owner.context.popDragEnter(owner.fieldCombo)) return;
		
		owner.context.setDropTarget((BasePanel) null);
		owner.context.setDragged(owner);
		owner.context.redraw();
	}
	
	@Override public void drop(final DropTargetEvent event) {
		
		if (!owner.isReadOnly()) return;
		
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String) {
			
			// The event carries a registry key, which is exchanged here for the dragged object.
			final Object value = DragDataRegistry.take((String) event.data);
			
			if (value instanceof List<?>) {
				
				try {
					final List<DocumentField> elements = (List<DocumentField>) value;
					
					if (!elements.isEmpty()) {
						
						// Only the first element counts; for example, dropping fields a and b.c
						// sets the name to a's path and ignores b.c.
						final DocumentField firstFIeld = elements.get(0);
						final String fieldPath = firstFIeld.getPath();
						
						store.setFieldName(fieldPath);
						
						owner.fieldCombo.setText(fieldPath);
						// Listeners hear about the change before the context saves its state.
						owner.context.getCallbacks().projectionChanged();
						owner.context.saveOwnState();
					}
				}
				catch (final ClassCastException e) { }
			}
			else if (value instanceof ProjectionFieldEditor) {
				owner.context.setDropTarget(owner);
				owner.context.dropRowAboveTarget((ProjectionFieldEditor) value);
			}
		}
		// Runs after every drop that passed the read-only check, resetting the target and
		// drag-enter records even for unrecognised data.
		owner.context.setDropTarget((BasePanel) null);
		owner.context.clearDragEnter();
		owner.context.redraw();
	}
}
