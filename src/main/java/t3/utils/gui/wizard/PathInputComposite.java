/*
 * Path text field in its own composite that restores its last value from the given store. On every
 * change, it passes the new text to the caller's callback and saves it under the "txtTargetPath"
 * key. The default-path supplier is handed to the field holder.
 */
package t3.utils.gui.wizard;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.TextFieldHolder;
import app.utils.settings.PreferenceStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

final class PathInputComposite extends Composite {

    /**
     * Key inside the given store; pages using different sub-stores keep separate paths.
     */
    private static final String TARGET_PATH_KEY = "txtTargetPath";

    private final TextFieldHolder pathPicker;

    public PathInputComposite(Composite parent,
                              Consumer<String> onSelectionChanged,
                              Supplier<String> defaultPath,
                              PreferenceStore store) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        this.pathPicker = TextFieldHolder.create(this,
            newPath -> {
                onSelectionChanged.accept(newPath);
                store.put(TARGET_PATH_KEY, newPath);
            },
            defaultPath).build();
        // Loads the stored path once the holder is built.
        pathPicker.setValue(store.get(TARGET_PATH_KEY));
    }

    public String getPath() {
        return pathPicker.getValue();
    }

    public void setPath(String path) {
        pathPicker.setValue(path);
    }

    /**
     * Only moves keyboard focus into the text field.
     */
    public void refreshPath() {
        pathPicker.focusText();
    }
}
