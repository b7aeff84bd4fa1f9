/*
 * Selection listener for the case-sensitive checkbox of a text search editor; each toggle is
 * reported to the refresh target through projectionChanged, the same callback FieldMenuListener
 * sends for language changes.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CaseSensitiveSelectionListener extends SelectionAdapter
{
    final RefreshTarget target;
    final TextSearchEditor editor;

    CaseSensitiveSelectionListener(TextSearchEditor editor, RefreshTarget target)
    {
        this.editor = editor;
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        target.projectionChanged();
    }
}
