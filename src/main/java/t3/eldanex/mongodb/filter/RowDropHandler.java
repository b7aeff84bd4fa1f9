/*
 * Drop listener for a ProjectionEditor as a whole, tracking which row a drop should reach. On
 * enter it picks the first row when the cursor is above it, otherwise reuses the last dragged row,
 * and pushes the editor onto dragEnterStack; on leave it pops that entry and keeps the target as
 * the dragged row. An editor with no rows only repaints.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.DropListenerBase;
import t3.utils.widgets.SwtUtils;

class RowDropHandler extends DropListenerBase
{
    final ProjectionEditor editor;

    RowDropHandler(ProjectionEditor editor, Consumer callbackHandler)
    {
        super(callbackHandler);
        this.editor = editor;
    }

    @Override
    public void dragEnter(DropTargetEvent event)
    {
        if (editor.rows.isEmpty())
        {
            editor.redraw();
            return;
        }
        else if (((BasePanel) editor.rows.get(0)).toDisplay(0, 0).y > event.y)
        {
            editor.dropTarget = (BasePanel) editor.rows.get(0);
            editor.dragged = editor.dropTarget;
            editor.dragEnterStack.add(editor);

            editor.redraw();
        }
        else // not above the first row.
        {
            // Without a live dragged row nothing is pushed onto dragEnterStack and no redraw
            // happens.
            if (!SwtUtils.isWidgetDisposedOrNull(editor.dragged))
            {
                editor.dropTarget = editor.dragged;
                editor.dragEnterStack.add(editor);
                editor.redraw();
            }
        }
    }

    @Override
    public void dragLeave(DropTargetEvent event)
    {
        // Only a leave that popDragEnter accepts for this editor goes on to change the target.
        if (!editor.popDragEnter(editor))
        {
            return;
        }


        // The current target is kept as the dragged row so a later enter below the first row can
        // reuse it.
        editor.dragged = editor.dropTarget;
        editor.dropTarget = null;

        editor.redraw();
    }
}
