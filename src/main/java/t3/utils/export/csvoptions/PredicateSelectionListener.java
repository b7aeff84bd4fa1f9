/*
 * Selection handler for the clipboard target choice: if the owner's output-name function accepts
 * the export job, it clears the source, disables the path chooser and targets the clipboard;
 * otherwise it moves the radio selection back to file.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ClipboardContentSource;
import t3.utils.export.model.ExportDestination;

class PredicateSelectionListener extends SelectionAdapter
{
    final ExportTargetPanel owner;

    PredicateSelectionListener(ExportTargetPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (owner.clipboardRadio.getSelection())
        {
            // The function's result is cast to Boolean and unboxed to pick the branch.
            if ((Boolean) owner.outputNameFunction.apply(owner.exportJob))
            {
                owner.clearSource();
                owner.pathChooser.setEnabled(false);
                owner.exportJob.setTarget(new ExportDestination(ClipboardContentSource.fromDisplay(owner.getDisplay())));
                owner.onPathChanged.run();
            }
            else
            {
                // On refusal the export job's target is left unchanged and onPathChanged is not
                // run.
                owner.clipboardRadio.setSelection(false);
                owner.fileRadio.setSelection(true);
            }
        }
    }
}
