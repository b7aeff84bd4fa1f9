/*
 * Wizard page holding an optional description label and a path field, with no clipboard choice.
 * Edits reset a validation cache, so getValidationError calls validatePath once per distinct path.
 * resolvePath places relative paths under the user's home directory. The description text is
 * filled in only when the page becomes visible, until then a placeholder holds its space.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.FileUtils2;
import app.utils.export.FileExport;
import app.utils.export.ValueWrapper;
import app.utils.settings.KeyValueStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Wizard page for choosing a file path.
 */
public abstract class PathWizardPage extends BaseWizardPage {

    private Label descriptionLabel3;
    private PathInputComposite pathInput;

    /**
     * Last path that passed validatePath; null after each edit.
     */
    private String lastValidatedPath = null;
    private String currentPath = "";

    public PathWizardPage(String title, KeyValueStore propertyStore) {
        super(title, propertyStore);
    }

    protected abstract String validatePath(String path);

    protected abstract String getDefaultPath();

    protected abstract String getDescriptionText();

    /**
     * For example, "data/in.gz" with home "/home/u" resolves to "/home/u/data/in.gz"; absolute
     * paths are returned unchanged.
     */
    public Path resolvePath() {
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
     * Requires buildControls to have run, since pathInput is created there.
     */
    public final void setPath(String deployedPath) {
        currentPath = deployedPath;
        pathInput.setPath(deployedPath);
    }

    private boolean isPathValidated() {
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

        // Contains description text + path chooser.
        final Composite radioContainer = new Composite(parent, SWT.NONE);
        radioContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        radioContainer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // Placeholder text reserves three lines until the page is shown
        if (!Strings.isNullOrEmpty(getDescriptionText())) {
            descriptionLabel3 = new Label(radioContainer, SWT.NONE);
            descriptionLabel3.setLayoutData(LayoutDataBuilder.createDefault().span(1, 1).grab(true, false).build());
            // Three placeholder lines reserve height for the real text, which setVisible sets
            // later.
            descriptionLabel3.setText(".\n.\n.");
        } else {
            descriptionLabel3 = null;
        }

        // Column 1: path input
        pathInput = new PathInputComposite(radioContainer, path -> {
            currentPath = path;
            lastValidatedPath = null;
        }, this::getDefaultPath, getPropertyStore());

        // Sync cached current path to get the default value
        currentPath = pathInput.getPath();
    }

    @Override
    public String getValidationError() {
        // Skips validatePath when the path is unchanged since it last passed. A failure leaves the
        // cache unset, so the next check retries.
        if (!isPathValidated()) {
            String errorMessage = validatePath(currentPath);
            if (!Strings.isNullOrEmpty(errorMessage)) {
                return errorMessage;
            }
            lastValidatedPath = currentPath;
        }
        return StringUtils.EMPTY;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Focuses the path field when the current path has not passed validation.
        if (!isPathValidated()) {
            pathInput.refreshPath();
        }
    }

    @Override
    public void setVisible(boolean visible) {

        // The real description text is set only once the page is shown.
        if (visible && !SwtUtils.isWidgetDisposedOrNull(descriptionLabel3)) {
            this.descriptionLabel3.setText(Strings.nullToEmpty(getDescriptionText()));
            this.descriptionLabel3.getParent().layout();
        }
        super.setVisible(visible);
    }


    public ValueWrapper getSource() {
        return FileExport.fromPath(this.resolvePath());
    }

    public boolean isFileAccessible() {
        // The result is whatever FileUtils2.isGzipFile reports for the resolved path.
        return FileUtils2.isGzipFile(this.resolvePath());
    }
}
