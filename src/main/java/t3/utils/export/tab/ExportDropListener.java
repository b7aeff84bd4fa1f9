package t3.utils.export.tab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

import app.utils.HighlightDropListener;
import app.utils.gui.ColorUtil;
import t3.utils.treeview.TreeNode;

/**
 * Drop target for the export area. It tints the composite while a text drag is over it.
 */
class ExportDropListener extends HighlightDropListener {
	final ExportTab page;
	private final ExportComposite composite;
	
	public ExportDropListener(ExportTab page, ExportComposite composite) {
		// Only the first dropped node is inspected. An empty drop, or a node with no connection (the starred folder),
		// is ignored.
		super(composite, list -> {
			if(((List) list).isEmpty())
				return;
			TreeNode node = (TreeNode)((List) list).get(0);
			
			Object wrappedObject = node.getConnection();
			if(wrappedObject == null)
				return;
			
			ArrayList sourceUnits = new ArrayList();
			// Collects units from the dropped list into a fresh list and hands them to the page
			// together with any source error found.
			page.addFromSources(sourceUnits, ExportTab.findSourceError((List) list, node, null, sourceUnits));
		});
		this.composite = composite;
		this.page = page;
	}
	
	@Override
	public void dragEnter(DropTargetEvent event) {
        // Highlights only for text transfers, and never on a disposed control.
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
            if (!control.isDisposed()) {
                composite.setBackground(ColorUtil.editorSelectionBackground());
                composite.setForeground(ColorUtil.textForeground());
            }
        }
	}
	
	 // Restore the text background to its original color when the drag leaves.
    @Override
    public void dragLeave(DropTargetEvent event) {
        if (!control.isDisposed()) {
            composite.setBackground(composite.getParent().getBackground());
            composite.setForeground(composite.getParent().getForeground());
        }
    }
}
