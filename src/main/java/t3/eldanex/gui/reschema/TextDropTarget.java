/*
 * Drop listener that tints a ReschemaComposite while text is dragged over its control and restores
 * the parent's colours when the drag leaves.
 */
package t3.eldanex.gui.reschema;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

import app.utils.HighlightDropListener;
import app.utils.gui.ColorUtil;

class TextDropTarget extends HighlightDropListener {

	final ReschemaComposite target;
	final ReschemaPane owner;
	
	// ------------------------------------------------------------------------
	
	@SuppressWarnings("rawtypes")
	TextDropTarget(ReschemaPane owner, Control control, Consumer consumer, ReschemaComposite target) {
		super(control, consumer);
		this.owner = owner;
		this.target = target;
	}
	
	@Override
	public void dragEnter(DropTargetEvent event) {
		// Only text transfers are highlighted, and not once the control is disposed, since setting
		// colours on disposed SWT widgets throws.
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && !control.isDisposed()) {
			target.setBackground(ColorUtil.editorSelectionBackground());
			target.setForeground(ColorUtil.textForeground());
		}
	}
	
	@Override
	public void dragLeave(DropTargetEvent event) {
		if (!control.isDisposed()) {
			// Resets to the parent's colours rather than saved ones, so colours the composite had
			// before the drag are not restored.
			target.setBackground(target.getParent().getBackground());
			target.setForeground(target.getParent().getForeground());
		}
	}
	
}
