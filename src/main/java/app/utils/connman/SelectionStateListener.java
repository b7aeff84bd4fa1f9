package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies the state of the owner's toggle button to the dialog.
 */
class SelectionStateListener extends SelectionAdapter
{
    final CertificateDialog owner;

    SelectionStateListener(CertificateDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        final boolean selected = owner.toggleButton.getSelection();

        // The toggle's current selection decides the visibility; the event itself is not used.
        owner.applyVisibility(selected);
    }

}
