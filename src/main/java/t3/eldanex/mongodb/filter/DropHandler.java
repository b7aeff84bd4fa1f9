/*
 * Drop listener for an AbstractDropPanel that keeps drag state on the panel's parent. On enter it
 * marks this panel as the drop target and pushes a drag token; on leave it clears the target and
 * makes this panel the drag source, but only when its token is consumed; after a drop it clears
 * the target. Every change ends with refreshDropState so the parent reflects the new state.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.DropListenerBase;

class DropHandler extends DropListenerBase
{
    final AbstractDropPanel panel;

    DropHandler(AbstractDropPanel panel, Consumer callbackHandler)
    {
        super(callbackHandler);
        this.panel = panel;
    }

    @Override
    public void dragEnter(DropTargetEvent event)
    {
        panel.parentPanel.setDropTarget(panel);
        panel.parentPanel.setDragSource(panel.parentPanel.getCurrentTarget());

        panel.parentPanel.pushDragToken(panel);

        panel.parentPanel.refreshDropState();
    }

    @Override
    public void dragLeave(DropTargetEvent event)
    {
        // The leave only takes effect when consumeToken accepts the token this panel pushed in
        // dragEnter; otherwise target and source are left as they are.
        if (!panel.parentPanel.consumeToken(panel))
        {
            return;
        }

        panel.parentPanel.setDropTarget((AbstractDropPanel) null);
        // After a counted leave this panel becomes the drag source.
        panel.parentPanel.setDragSource(panel);

        panel.parentPanel.refreshDropState();
    }

    @Override
    public void onDrop(Object dropped)
    {
        // The base drop handling runs first, and only then is the drop target cleared.
        super.onDrop(dropped);

        panel.parentPanel.setDropTarget((AbstractDropPanel) null);
        panel.parentPanel.refreshDropState();
    }
}
