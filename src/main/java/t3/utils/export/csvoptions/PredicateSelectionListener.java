package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ClipboardContentSource;
import t3.utils.export.content.ItemContent;

class PredicateSelectionListener extends SelectionAdapter
{
    final FileSourcePanel owner;

    PredicateSelectionListener(FileSourcePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Deselecting the clipboard option does nothing here; the file listener handles the
        // opposite radio.
        if (owner.clipboardButton.getSelection())
        {
            // If the clipboard check fails, the selection reverts to the file option and the item
            // content stays as it was.
            if ((Boolean) owner.clipboardCheck.apply(owner.item))
            {
                owner.clearSource();
                owner.pathField.setEnabled(false);
                owner.item.setContent(new ItemContent(ClipboardContentSource.fromDisplay(owner.getDisplay())));
                owner.changeListener.run();
            }
            else
            {
                owner.clipboardButton.setSelection(false);
                owner.fileButton.setSelection(true);
            }
        }
    }
}
