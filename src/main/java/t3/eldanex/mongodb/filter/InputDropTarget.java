/*
 * Drop listener for one input control of a field rule editor. Entering highlights the control for
 * text drags outside projection mode and makes the editor the panel's drop target. Leaving
 * restores the colours and, if the control's token is consumed, clears the target. Dropping either
 * applies dragged document fields as rules or inserts a dragged panel. Each handler returns at
 * once when the editor's state is TriState.FALSE.
 */
package t3.eldanex.mongodb.filter;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import app.utils.DragDataRegistry;
import app.utils.Platform2;
import app.utils.TriState;
import app.utils.document.DocumentField;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

class InputDropTarget extends DropTargetAdapter {

	/**
	 * Also serves as the drag token key, and on drop it is compared with the range editor's inputs
	 * to pick the rule side.
	 */
	final Control control;
	
	/**
	 * Colours given at construction; dragLeave uses them directly or as theme fallbacks when
	 * restoring the control.
	 */
	final Color background;
	final Color foreground;
	final FieldRuleEditor owner;
	
	InputDropTarget(final FieldRuleEditor owner, final Control control, final Color background, final Color foreground) {
		this.owner = owner;
		this.control = control;
		this.background = background;
		this.foreground = foreground;
	}
	
	@Override public void dragEnter(final DropTargetEvent event) {
		if (owner.getState() == TriState.FALSE) return;
		
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
			if (!owner.parentPanel.getCallbacks().isProjection()) {
				control.setBackground(ColorUtil.editorSelectionBackground());
				control.setForeground(ColorUtil.textForeground());
			}
		}
		owner.parentPanel.setDropTarget(owner);
		owner.parentPanel.setDragSource(owner.parentPanel.getDragSource());
		// The control itself is the token, so dragLeave for the same control can consume it.
		owner.parentPanel.pushDragToken(control);
		owner.parentPanel.refreshView();
	}
	
	@Override public void dragLeave(final DropTargetEvent event) {
		
		if (owner.getState() == TriState.FALSE) return;
		
		if (!owner.parentPanel.getCallbacks().isProjection()) {
			// A Combo on Windows and any Text use theme colours with the stored ones as fallback.
			// A Combo on a themed dark Mac gets RGB 75,75,78. Everything else gets the stored
			// colours back.
			if (Combo.class.isAssignableFrom(control.getClass()) && Platform2.isWindows()) {
				control.setBackground(Theme.resolveColorFrom("secondary-background", background));
				control.setForeground(Theme.resolveColorFrom("text", foreground));
			}
			else if  (Combo.class.isAssignableFrom(control.getClass()) && Platform2.isMac() && Display.isSystemDarkTheme() && ThemeSettings.instance.isThemeApplied()) {
				control.setBackground(ColorUtil.rgb(75, 75, 78));
				control.setForeground(Theme.aliasColor("text"));
			}
			else if (Text.class.isAssignableFrom(control.getClass())) {
				control.setBackground(Theme.resolveColorFrom("secondary-background", background));
				control.setForeground(Theme.resolveColorFrom("text", foreground));
			}
			else {
				control.setBackground(background);
				control.setForeground(foreground);
			}
		}
		
		// Colours are restored before this check, so the highlight goes away even when no token is
		// consumed.
		if (!owner.parentPanel.consumeToken(control)) return;
		
		owner.parentPanel.setDropTarget((AbstractDropPanel) null);
		owner.parentPanel.setDragSource(owner);
		owner.parentPanel.refreshView();
	}
	
	@Override public void drop(final DropTargetEvent event) {
		
		if (owner.getState() == TriState.FALSE) return;
		
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String) {

			// The dropped string is a key into DragDataRegistry, not the payload itself.
			final Object value = DragDataRegistry.take((String) event.data);
			
			// A List payload is taken as dragged document fields. The unchecked cast fails only
			// when an element is read as DocumentField, and the empty catch then ends the drop
			// handling.
			if (value instanceof List<?>) {
				
				try {
					final List<DocumentField> fields = (List<DocumentField>) value;
					
					if (!fields.isEmpty()) {
						
						// The first field sets this editor's rule; the remaining fields are added
						// to the parent panel by the loop below.
						final DocumentField path = fields.get(0);
						
						if (TypedValueEditor.isSupportedType(path.getType())) {
							
							if (owner.valueEditor instanceof ValueRangeEditor) {
								
								final ValueRangeEditor rangeEditor = (ValueRangeEditor) owner.valueEditor;
								
								// With a range editor, a drop on its editor's text calls
								// setRule(path, true), and a drop on the value editor's text calls
								// setRule(path, false). A drop on any other control uses the
								// one-argument form.
								if (control.equals(rangeEditor.editor.getText())) {
									
									owner.setRule(path, true);
								}
								else if (control.equals(rangeEditor.getValueEditor().getText())) {
									owner.setRule(path, false);
								}
								else {
									owner.setRule(path);
								}
							}
							else {
								owner.setRule(path);
							}
						}
						else {
							LogicalGroupPanel.showUnsupportedTypeError(owner.getShell());
						}
						
						// Starts at 1 because index 0 was handled above. Each unsupported field
						// shows its own error, so three unsupported fields give three dialogs.
						for (int pi = 1; pi < fields.size(); pi++) {
							
							final DocumentField field = fields.get(pi);
							
							if (TypedValueEditor.isSupportedType(field.getType())) {
								owner.parentPanel.addField(field);
							}
							else {
								LogicalGroupPanel.showUnsupportedTypeError(owner.getShell());
							}
						}
						
						// Called for any non-empty list, even when every field was unsupported.
						owner.parentPanel.onChanged();
					}
				}
				catch (final ClassCastException e) { }
			}
			else if (value instanceof AbstractDropPanel) {
				owner.parentPanel.setDropTarget(owner);
				owner.parentPanel.insertPanel((AbstractDropPanel) value);
			}
		}
		// Reached by every drop not stopped by TriState.FALSE, including unrecognised data, so the
		// target and all drag tokens are reset.
		owner.parentPanel.setDropTarget((AbstractDropPanel) null);
		owner.parentPanel.clearDragTokens();
		owner.parentPanel.refreshView();
	}
}
