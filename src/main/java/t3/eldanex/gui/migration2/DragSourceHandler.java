package t3.eldanex.gui.migration2;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class DragSourceHandler extends DragSourceAdapter {

    final FieldTreeComposite owner;

    DragSourceHandler(FieldTreeComposite owner) {
        this.owner = owner;
    }

    /**
     * Only a selected item that is a field entry may be dragged; anything else cancels the drag.
     */
    @Override
    public void dragStart(DragSourceEvent event) {
        ViewNode item = owner.getSingleSelectedItem();
        if (item == null) {
            event.doit = false;
            return ;
        }

        if (!(item instanceof FieldEntryNode)) {
            event.doit = false;
            return ;
        }

        owner.lastSelected = (FieldEntryNode)item;
    }

    public void dragSetData(DragSourceEvent event) {
        if (!TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.doit = false;
            return ;
        }
        // Only a placeholder text is transferred; the dragged item itself is kept in
        // owner.lastSelected.
        event.data = "_";
    }

    /**
     * Clears the dragged item whether the drop succeeded or not.
     */
    public void dragFinished(DragSourceEvent event) {
        owner.lastSelected = null;
    }

}
