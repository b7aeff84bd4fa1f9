package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection adapter that runs its callback on each selection; the input panel attaches it to the
 * prompt-data tool item.
 */
class CallbackSelectionListener extends SelectionAdapter {
    final Runnable callback;
    final AiHelperInputPanel owner;

    CallbackSelectionListener(AiHelperInputPanel owner1, Runnable onPrompt) {
        owner = owner1;
        callback = onPrompt;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        callback.run();
    }
}
