/*
 * Attaches accessible-name listeners to SWT controls, tab folders and tool bars so that
 * accessibility clients can read fixed names, but only while the automation accessibility feature
 * flag is enabled. Every public naming method goes through findAccessible, which yields nothing
 * when the flag is off, the control is null or the control has no Accessible; otherwise one
 * listener from this package is added. Dialog buttons are named by index through a lookup function
 * supplied by the caller.
 */
package t3.utils.accessibility;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags;
import t3.utils.widgets.TabFolder2;

public class AccessibilityUtil {

    /**
     * Single gate for all naming calls: the flag check comes first, so with the flag off nothing
     * is logged or attached.
     */
    private static Optional<Accessible> findAccessible(Control control) {
        if (!FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            return Optional.empty();
        }
        if (control == null) {
            return Optional.empty();
        }

        Accessible accessible = control.getAccessible();
        if (accessible == null) {
            Logger.warn("AccessibilityUtil: control.getAccessible() returned null " + control);
        }
        // A null Accessible is logged above and then turned into an empty Optional, so callers
        // simply skip attaching.
        return Optional.ofNullable(accessible);
    }

    /**
     * The name is fixed when the listener is created; every call adds one more listener rather
     * than replacing an earlier one.
     */
    public static void addAccessibilityName2(Control control, String name) {
        if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            Logger.warn("AccessibilityUtil: addAccessibilityName() called with control " + control + " and name " + name);
        }
        findAccessible(control)
                .ifPresent(accessible -> accessible.addAccessibleListener(new ControlNameListener(control, name)));
    }

    /**
     * The listener keeps this map, keyed by tab text, so entries added later are seen on later
     * name requests.
     */
    public static void addTabItemNames(TabFolder2 tabFolder, Map<String, Object> names) {
        findAccessible(tabFolder)
                .ifPresent(accessible -> accessible.addAccessibleListener(new TabNameListener(tabFolder, names)));
    }

    public static void addToolBarNames(ToolBar toolBar, Map<Object, Object> names) {
        findAccessible(toolBar)
                .ifPresent(accessible -> accessible.addAccessibleListener(new ToolBarNameListener(toolBar, names)));
    }


    private static final int DIALOG_BUTTON_COUNT = 2;
    public static int getButtonCount() {
        return DIALOG_BUTTON_COUNT;
    }

    /**
     * Index 0 is named as the OK button and index 1 as the Cancel button, matching the two buttons
     * counted above; a null button is skipped.
     */
    public static void addDialogButtonNames(Function<Integer, Button> getButton) {
        Button okBtn = getButton.apply(0);
        if (okBtn != null) {
            addAccessibilityName2(okBtn, "DIALOG_OK");
        }

        Button cancelButton = getButton.apply(1);
        if (cancelButton != null) {
            addAccessibilityName2(cancelButton, "DIALOG_CANCEL");
        }
    }
}
