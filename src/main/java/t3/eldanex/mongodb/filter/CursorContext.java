/*
 * Selection listener for a typed value editor: each selection toggles the type label through the
 * static VisualQueryBuilder.toggleTypeLabel, then asks the matching ancestor condition group to
 * deselect.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CursorContext extends SelectionAdapter
{
    final TypedValueEditor editor;
    final AbstractDropPanel panel;

    CursorContext(TypedValueEditor editor, AbstractDropPanel panel)
    {
        this.editor = editor;
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        VisualQueryBuilder.toggleTypeLabel();

        ConditionGroup root = panel.findAncestorMatching();

        // A null ancestor skips the deselect, leaving only the toggle.
        if (root != null)
        {
            root.onDeselect();
        }
    }
}
