package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the unique checkbox state into the index model and then signals a
 * modification.
 */
class UniqueOptionListener extends SelectionAdapter {

    /**
     * Constructor for UniqueOptionListener.
     *
     * @param o IndexOptionsPanel
     */
    UniqueOptionListener(final IndexOptionsPanel o) {
        super();
        this.owner = o;
    }
    
    /**
     * The panel whose checkbox and model this listener links. It is set once.
     */
    final IndexOptionsPanel owner;

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {

        // The model is set first, so anything reading indexModel during the notification sees the
        // new unique flag.
        owner.indexModel.setUnique(owner.uniqueButton.getSelection());

        owner.notifyModified();
    }
}
