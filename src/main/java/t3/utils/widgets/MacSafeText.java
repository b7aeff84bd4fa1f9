package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;

/**
 * A text field that also selects all with Command+A on Mac, where a text field in a dialog has no
 * such key binding of its own.
 */
class MacSafeText extends Text {
    final TextOwner factory;

    MacSafeText(TextOwner factory, Composite parent, int style) {
        super(parent, style);
        this.factory = factory;
        if (Platform2.isMac()) {
            addListener(SWT.KeyDown, e -> {
                // MOD1 is Command on Mac; an upper-case 'A' is accepted too.
                if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'a' || e.keyCode == 'A')) {
                    selectAll();
                    // doit = false keeps the key from also reaching the field's default handling.
                    e.doit = false;
                }
            });
        }
    }

    /**
     * SWT refuses subclasses of its widgets unless this check is overridden.
     */
    @Override
    protected void checkSubclass() {
        // Subclassing only adds a key listener.
    }
}
