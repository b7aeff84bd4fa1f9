/*
 * Reacts to a widget selection by calling setState(true, false) on the owning dialog's editor,
 * read at event time.
 */
package t3.utils.datefilter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatToggleListener extends SelectionAdapter {

    final JsonEditorDialog owner;

    FormatToggleListener(JsonEditorDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        owner.editor.setState(true, false);
    }
    
    
}
