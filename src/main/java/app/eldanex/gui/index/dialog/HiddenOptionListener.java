package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the hidden checkbox state into the index model and then signals a
 * modification.
 */
class HiddenOptionListener extends SelectionAdapter {

    final IndexOptionsPanel owner;

    /**
     * Constructor for HiddenOptionListener.
     *
     * @param o IndexOptionsPanel
     */
    HiddenOptionListener(final IndexOptionsPanel o) {
        super();
        this.owner = o;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {

        // The model is set first, so anything reading indexModel during the notification sees the
        // new hidden flag.
        owner.indexModel.setHidden(owner.hiddenButton.getSelection());
        owner.notifyModified();
    }
}
