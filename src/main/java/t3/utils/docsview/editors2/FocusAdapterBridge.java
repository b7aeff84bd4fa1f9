package t3.utils.docsview.editors2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.widgets.SwtUtils;

/** Activates the value editor when its text gains focus and deactivates it when focus is lost. */

class FocusAdapterBridge extends FocusAdapter {
    final ValueEditor editor;

    /**
     * Attached by ValueEditor.attach to every editor.
     */
    FocusAdapterBridge(ValueEditor editor_) { editor = editor_; }

    @Override
    public void focusGained(FocusEvent e) {
        // Activation is queued through runIfNotPending on the text, while deactivation on focus
        // loss happens at once; a text disposed meanwhile (the type was changed) is not activated.
        SwtUtils.runIfNotPending(editor.text, (Runnable) ()->{ if (!editor.text.isDisposed()) { editor.activate(); } });
    }

    @Override
    public void focusLost(FocusEvent e) {
        editor.deactivate();
    }

}
