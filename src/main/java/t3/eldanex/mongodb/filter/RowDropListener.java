/*
 * Drop listener attached to one projection row that tracks drag and drop state on the owning
 * ProjectionEditor. Entering the row makes it both the drop target and the dragged row and pushes
 * it on the drag-enter stack. A leave clears the target only if it matches the latest enter, and a
 * drop clears it after the base handling.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.DropListenerBase;

class RowDropListener extends DropListenerBase {

  final ProjectionFieldEditor row;

  RowDropListener(ProjectionFieldEditor row, Consumer<ProjectionFieldEditor> successor) {
    super(successor);
    this.row = row;
  }

  public void dragEnter(DropTargetEvent event) {
    // The target is set first, so reading it back makes this row the dragged row too.
    row.context.setDropTarget(row);
    row.context.setDragged(row.context.getDropTarget());
    row.context.pushDragEnter(row);
    // A repaint shows or moves the insertion line.
    row.context.redraw();
  }

  public void dragLeave(DropTargetEvent event) {
    // Leaves from rows that are not the latest enter are ignored, so the current target stays.
    if (!row.context.popDragEnter(row))
      return;
    row.context.setDropTarget(null);
    row.context.setDragged(row);
    row.context.redraw();
  }

  @Override
  public void onDrop(Object successor) {
    // The base handler runs first and passes the row to the successor; the target is cleared only
    // afterwards.
    super.onDrop(successor);
    row.context.setDropTarget(null);
    row.context.redraw();
  }

}
