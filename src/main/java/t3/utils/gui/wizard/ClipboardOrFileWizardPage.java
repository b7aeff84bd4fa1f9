/*
 * Wizard page that lets the user choose either the clipboard or a file path as the target, and
 * validates the path only in file mode. buildControls builds two radio rows and a path field,
 * restoring the choice from the store's "clipboardSelected" flag. Edits in the path field update
 * currentPath and clear the validation cache, so getValidationError runs validatePath once per
 * distinct path. getSource and resolvePath then return the clipboard target or a file for the
 * chosen path.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.export.ClipboardSaveTarget;
import app.utils.export.FileExport;
import app.utils.export.ValueWrapper;
import app.utils.settings.KeyValueStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class ClipboardOrFileWizardPage extends BaseWizardPage {

    private PathInputComposite pathInput;

    public ClipboardOrFileWizardPage(String title, KeyValueStore propertyStore) {
        super(title, propertyStore);
    }

    protected abstract String getClipboardLabel();

    protected abstract String getFileLabel();

    protected abstract String validatePath(String path);
    protected abstract String getDefaultPath();

    /**
     * Path that last passed validatePath; null means nothing has passed since the last edit.
     */
    private String lastValidatedPath = null;
    /**
     * Mirror of the path field's text, kept current by the field's change callback.
     */
    private String currentPath = "";

    protected ClipboardSaveTarget clipboardSource = null;

    private boolean clipboardMode;
    private Button fileButton;
    private Button clipboardButton;

    /**
     * Returns null in clipboard mode. A relative path is placed under the user's home directory,
     * so "out/a.txt" with home "/home/u" becomes "/home/u/out/a.txt". If user.home is unset, the
     * path stays relative.
     */
    public Path resolvePath() {
        if (clipboardMode) return null;
        Path path = Paths.get(currentPath);
        if (!path.isAbsolute()) {
            String homeDir = System.getProperty("user.home");
            if (homeDir != null) {
                path = Paths.get(homeDir, currentPath);
            }
        }
        return path;
    }

    /**
     * Clipboard mode counts as validated, so getValidationError never calls validatePath there.
     */
    private boolean isPathValidated() {
        if (clipboardMode) return true;
        if (lastValidatedPath == null || !lastValidatedPath.equals(currentPath)) {
            return false;
        }
        return true;
    }

    @Override
    protected final void addContent(final Composite parent) {
        buildControls(parent, createLayout());
    }

    protected void buildControls(final Composite parent, final GridLayoutBuilder layout) {

        // Created on every build, replacing any earlier target.
        clipboardSource = ClipboardSaveTarget.create(parent.getDisplay());

        // Contains a 2-column area for radio buttons + path chooser.
        final Composite radioContainer = new Composite(parent, SWT.NONE);
        // Two columns: the radio button on the left, and its label or the path field on the right.
        radioContainer.setLayout(layout.columns(2).equalWidthColumns(false).build());
        radioContainer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // Column 1: clipboard button
        final boolean clipboardSelected = getPropertyStore().getBoolean("clipboardSelected", false);
        clipboardMode = clipboardSelected;
        clipboardButton = new Button(radioContainer, SWT.RADIO);
        clipboardButton.setLayoutData(LayoutDataBuilder.createDefault().build());
        clipboardButton.addSelectionListener(new SelectClipboardAdapter(this));
        clipboardButton.setSelection(clipboardSelected);
        // Binds the clipboard radio to the stored flag; the file choice is stored only as its
        // opposite.
        getPropertyStore().bindButton(clipboardButton, "clipboardSelected");

        // Column 2: clipboard label
        final Label labelClipboard = new Label(radioContainer, SWT.NONE);
        labelClipboard.setText(getClipboardLabel());

        // Column 1: file button
        fileButton = new Button(radioContainer, SWT.RADIO);
        fileButton.setLayoutData(LayoutDataBuilder.createDefault().build());
        fileButton.setSelection(!clipboardSelected);

        // Column 2: file label
        final Label labelFile = new Label(radioContainer, SWT.NONE);
        labelFile.setText(getFileLabel());

        // Clicks on the buttons and labels go through selectClipboard and selectFile. Both radio
        // states, the mode flag and the path field's enabled state then change together.
        final MouseAdapter labelClickListener1 = createClickAdapter(this::selectClipboard);
        labelClipboard.addMouseListener(labelClickListener1);
        clipboardButton.addMouseListener(labelClickListener1);

        final MouseAdapter labelClickListener2 = createClickAdapter(this::selectFile);
        labelFile.addMouseListener(labelClickListener2);
        fileButton.addMouseListener(labelClickListener2);

        // Empty first-column cell, so the path field lands in the second column under the labels.
        new Label(radioContainer, SWT.NONE);  // layout filler

        // Column 2: path input
        pathInput = new PathInputComposite(radioContainer, path -> {
            currentPath = path;
            lastValidatedPath = null;
        }, this::getDefaultPath, getPropertyStore());

        // Sync cached current path to get the default value
        currentPath = pathInput.getPath();
    }

    @Override
    public String getValidationError() {
        if (!isPathValidated()) {
            String errorMessage = validatePath(currentPath);
            if (!Strings.isNullOrEmpty(errorMessage)) {
                return errorMessage;
            }
            lastValidatedPath = currentPath;
        }
        return StringUtils.EMPTY;
    }

    /**
     * Package-private so SelectClipboardAdapter can call it. Disables the whole path field while
     * the clipboard is chosen.
     */
    final void selectClipboard() {
        clipboardMode = true;
        clipboardButton.setSelection(true);
        fileButton.setSelection(false);
        SwtUtils.setEnabledRecursive(pathInput, false);
    }

    private void selectFile() {
        clipboardMode = false;
        fileButton.setSelection(true);
        clipboardButton.setSelection(false);
        SwtUtils.setEnabledRecursive(pathInput, true);

        // Gives the field focus through refreshPath when the current path has not passed
        // validation.
        if (!isPathValidated()) {
            pathInput.refreshPath();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (clipboardMode) {
            selectClipboard();
        } else {
            selectFile();
        }
    }

    private static MouseAdapter createClickAdapter(Runnable callback) {
        return new RunnableMouseAdapter(callback);
    }

    public final boolean isClipboardSelected() {
        return clipboardMode;
    }

    public ValueWrapper getSource() {
        return clipboardMode ? clipboardSource : FileExport.fromPath(resolvePath());
    }

    /**
     * Switches to file mode first, then sets both the cached path and the field. Validation reruns
     * for the new path unless it equals the last validated one.
     */
    public void setPath(String deployedPath) {
        selectFile();
        currentPath = deployedPath;
        pathInput.setPath(deployedPath);
    }

    /**
     * Switches to clipboard mode and empties the field; the empty text is not validated while the
     * clipboard is chosen.
     */
    public void clearPath() {
        selectClipboard();
        pathInput.setPath("");
    }

}
