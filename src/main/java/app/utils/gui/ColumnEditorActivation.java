/*
 * Decides which viewer events open a cell editor. It has separate switches for mouse, key and
 * selection activation, plus a set of activation key codes. The shorter constructors chain into
 * the four-flag one with every switch on. With only a viewer given, the keys are F2 and Enter.
 */
package app.utils.gui;

import com.google.common.primitives.Ints;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

public class ColumnEditorActivation extends ColumnViewerEditorActivationStrategy {
	
	protected boolean mouseActivation = true;
	protected boolean keyActivation = true;
	protected boolean selectionActivation = true;
	protected Set activationKeys = new HashSet();

	public ColumnEditorActivation(ColumnViewer viewer, int... activationKeys) {
		this(viewer, true, true, activationKeys);
	}
	
	public ColumnEditorActivation(ColumnViewer viewer, boolean mouseActivation, boolean selectionActivation, int... activationKeys) {
		this(viewer, mouseActivation, selectionActivation, true, activationKeys);
	}


	public ColumnEditorActivation(ColumnViewer viewer, boolean mouseActivation, boolean selectionActivation, boolean keyActivation, int... activationKeys) {
		super(viewer);
		this.mouseActivation = mouseActivation;
		this.selectionActivation = selectionActivation;
		this.keyActivation = keyActivation;
		// Keys are boxed to Integer so that the contains check on event.keyCode matches them.
		// Duplicate keys collapse into one entry.
		Ints.asList(activationKeys).forEach(this.activationKeys::add);
	}

	public ColumnEditorActivation(ColumnViewer columnViewer) {
		this(columnViewer, SWT.F2, SWT.CR);
	}	

	@Override
	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
		// Type 3 is tested before the selection rule, so it can activate with zero or several rows
		// selected. A MouseEvent source activates unless it is button 3, and any other source
		// always activates.
		if (mouseActivation && event.eventType == 3) {
			EventObject sourceEvent = event.sourceEvent;
			if ((Object) sourceEvent instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) (Object) sourceEvent;
				return me.button != 3;
			}
			return true;
		}
		// Every later case needs exactly one selected row, so an empty or multiple selection
		// blocks activation. The cast assumes a structured selection.
		boolean single = ((IStructuredSelection) getViewer().getSelection()).size() == 1;
		if (!single) return false;
		
		if (keyActivation && event.eventType == 4) {
			return true;
		}
		// Type 1 has no switch of its own and depends only on the key set, so an empty set never
		// activates it.
		if (event.eventType == 1 && activationKeys.contains(event.keyCode))  {
			return true;
		}
		if (selectionActivation && event.eventType == 5) {
			return true;
		}
		return false;
	}
}
