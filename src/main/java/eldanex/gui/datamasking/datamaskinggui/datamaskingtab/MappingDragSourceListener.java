/*
 * Drag source callbacks that keep the tab's selected units on the MappingController while a drag
 * runs and clear them again when the drag finishes.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class MappingDragSourceListener extends DragSourceAdapter {
  final MappingController owner;

  MappingDragSourceListener( MappingController MappingController) {
    this.owner = MappingController;
  }

  @Override
  public void dragStart( final DragSourceEvent event ) {
    final List units = owner.tab.getSelectedUnits();
    if( units.isEmpty() ) {
      // An empty selection vetoes the drag before anything is stored, so draggedUnits is left
      // untouched.
      event.doit = false;
      return;
    }
    owner.draggedUnits = units;
  }

  @Override
  public void dragFinished( DragSourceEvent event ) {
    owner.draggedUnits = null;
  }

  @Override
  public void dragSetData( final DragSourceEvent event ) {
    if ( ! TextTransfer.getInstance().isSupportedType( event.dataType ) ) {
      event.doit = false;
      return;
    }
    // The transfer payload is a fixed placeholder string; the dragged units themselves sit only in
    // owner.draggedUnits, set in dragStart.
    event.data = "_";
  }
}
