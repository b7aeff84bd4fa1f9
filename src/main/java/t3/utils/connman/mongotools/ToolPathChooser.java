/*
 * Builds, for one named tool, a bold title followed by three radio options: the bundled
 * executable, the one found on PATH, or a user-chosen file, with a text field and browse button
 * for the last. Package-level listeners on these controls call back into setPathEnabled or write
 * the shared pathButton, customButton and pathText fields directly. The radio selection is the
 * state: resolveTool turns the selected option into a locator, select turns a locator back into a
 * selection, and setVersion rewrites the bundled label once a version is detected.
 */
package t3.utils.connman.mongotools;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.tool.BundledTool;
import t3.utils.tool.OnPathTool;
import t3.utils.tool.ToolLocator;
import t3.utils.tool.ToolLocators;
import t3.utils.tool.ToolVersion;
import t3.utils.tool.UserSpecifiedTool;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ToolPathChooser {

    //<editor-fold defaultstate="collapsed" desc="***** Members *****">

    private final String toolName;
    private Composite groupComp;
    private Button bundledButton;
    // This button uses the PATH environment variable to resolve the command name
    Button pathButton;
    // This button takes a user specified path to the command
    Button customButton;
    // tool bar that contains the file browse button
    private ToolBar pathToolBar;
    // the tool item that includes a file browse button. Used to disable the button on Linux when needed
    private ToolItem browseItem;
    private Composite customPanel;
    Text pathText;

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="***** Instance Methods *****">

    protected ToolPathChooser(Composite parent, final String toolName) {
        // Rejects null or empty names up front, since the name appears in every label and in each
        // locator lookup.
        if (Strings.isNullOrEmpty(toolName)) {
            throw new RuntimeException("toolName cannot be null or empty");
        }

        this.toolName = toolName;
        createControls(parent);
    }


    /**
     * Returns the outer group composite; the constructor ignores this value because the group is
     * already attached to the parent.
     */
    public Composite createControls(Composite parent) {

        groupComp = new Composite(parent, SWT.NONE);
        groupComp.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 0).build());
        groupComp.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        Composite labelComp = new Composite(groupComp, SWT.NONE);
        labelComp.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        labelComp.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        Label label = new Label(labelComp, SWT.NONE);
        label.setText(StringUtils.capitalize(toolName));
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite buttonComp = new Composite(groupComp, SWT.NONE);
        // Two columns let an unavailable bundled radio share its row with an info button, while
        // the other rows span both columns.
        buttonComp.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(5, 5).columns
                (2).build());
        buttonComp.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        bundledButton = new Button(buttonComp, SWT.RADIO);
        // The label starts without a version part, which setVersion fills in later.
        bundledButton.setText(buildBundledText(null));
        bundledButton.addSelectionListener(new BundledOptionListener(this));

        // When no bundled executable exists for this tool, the radio stays visible but disabled,
        // and an info button explains why.
        if (!ToolLocators.isBundledAvailable(toolName)) {
            bundledButton.setEnabled(false);
            bundledButton.setLayoutData(LayoutDataBuilder.swtDefaults().build());
            ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(buttonComp);
            toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());
            ToolItem button = new ToolItem(toolBar, SWT.PUSH);
            button.setImage(IconRegistry2.getIcon(GuiIcon.Info));
            button.addSelectionListener(new InfoButtonListener(this, buttonComp, toolBar));

        } else {
            bundledButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).build());
        }

        pathButton = new Button(buttonComp, SWT.RADIO);
        pathButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).build());
        pathButton.setText("Use the '" + toolName + "' executable found on the 'PATH' environment variable");
        pathButton.addSelectionListener(new PathOptionListener(this));

        customButton = new Button(buttonComp, SWT.RADIO);
        customButton.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).build());
        customButton.setText("Use the following '" + toolName + "' executable:");

        customPanel = new Composite(buttonComp, SWT.NONE);
        customPanel.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
        customPanel.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).grab(true, false).align(SWT.FILL, SWT.FILL).build());

        pathText = (Text) WidgetFactory2.textFactory.createWidget(customPanel);
        pathText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        // The path field and the browse bar start disabled and change state only through
        // setPathEnabled.
        pathText.setEnabled(false);
        customButton.addSelectionListener(new CustomOptionListener(this));

        pathToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(customPanel);
        pathToolBar.setLayoutData(LayoutDataBuilder.fillDefaults().build());
        browseItem = new ToolItem(pathToolBar, SWT.PUSH);
        browseItem.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
        browseItem.addSelectionListener(new BrowseButtonListener(this, parent));
        pathToolBar.setEnabled(false);

        return groupComp;
    }


    /**
     * For toolName mongodump and version 3.4, this gives "Use the 'mongodump' executable (ver.
     * 3.4) bundled with " followed by the application name. A null or empty version drops the
     * parenthesised part.
     */
    private String buildBundledText(String version) {
        return "Use the '" + toolName + "' executable " +
                (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version + ") ") +
                "bundled with " + AppInfo.getName();
    }

    public void setVersion(String version) {
        // Guards against the widgets being disposed before the asynchronous version update
        // arrives, since SWT throws when a disposed widget is used.
        if (bundledButton.isDisposed() || groupComp.isDisposed()) {
            return;
        }
        bundledButton.setText(buildBundledText(version));
        // Re-lays out the group and all of its descendants, because the longer label may need more
        // width.
        groupComp.layout(true, true);
    }


    /**
     * Utility method to set the enabled state of the custom path text field
     * and its browse button.
     */
    final void setPathEnabled(boolean enabled) {
        pathText.setEnabled(enabled);
        pathToolBar.setEnabled(enabled);

        // On Linux the browse icon is swapped for a disabled image by hand
        if (Platform2.isLinux()) {
            // The item's isEnabled also reflects the tool bar state set just above. Disabling
            // therefore swaps in a greyed copy of the current image, and enabling restores the
            // stock picker icon.
            if (!browseItem.isEnabled() && browseItem.getImage() != null) {
                browseItem.setImage(SwtUtils.createDisabledImage(browseItem.getImage()));
            } else {
                browseItem.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
            }
        }
    }


    public void select(ToolLocator tool) {
        // Maps the locator's concrete type to a radio, and a null or unknown locator falls back to
        // bundled. Because setSelection fires no selection event, the custom branch enables the
        // path field itself.
        if (tool instanceof BundledTool) {
            bundledButton.setSelection(true);
        } else if (tool instanceof OnPathTool) {
            pathButton.setSelection(true);
        } else if (tool instanceof UserSpecifiedTool) {
            customButton.setSelection(true);
            setPathEnabled(true);
            pathText.setText(tool.getExecutablePath());
        } else {
            bundledButton.setSelection(true);
        }
    }

    /**
     * Checks the radios in the order bundled, PATH, custom, and builds a new locator for the first
     * one selected. The version option matters only in the bundled case, and null is returned when
     * no radio is selected.
     */
    ToolLocator resolveTool(ToolVersion option) {
        if (bundledButton.getSelection()) {
            return ToolLocators.getBundledVersion(toolName, option);
        } else if (pathButton.getSelection()) {
            return ToolLocators.createOnPath(toolName);
        } else if (customButton.getSelection()) {
            return ToolLocators.createUserSpecified(toolName, pathText.getText());
        }
        return null;
    }


    //</editor-fold>

    //<editor-fold desc="***** Static Constructors *****">

    static ToolPathChooser createMongodump(Composite parent) {
        return new ToolPathChooser(parent, "mongodump");
    }

    static ToolPathChooser createMongorestore(Composite parent) {
        return new ToolPathChooser(parent, "mongorestore");
    }

    //</editor-fold>

    //<editor-fold desc="***** Controller methods *****">


    public void setEnabled(boolean enabled) {
        // Bundled availability is checked again so that enabling never turns on a bundled radio
        // with no executable behind it.
        boolean bundledAvailable = ToolLocators.isBundledAvailable(toolName);

        bundledButton.setEnabled(bundledAvailable && enabled);
        customButton.setEnabled(enabled);
        // The path field becomes editable only when the custom option is also selected.
        setPathEnabled(customButton.getSelection() && enabled);

        pathButton.setEnabled(enabled);
    }


    /**
     * Leaves no radio selected, so resolveTool returns null until an option is picked again.
     */
    public void reset() {
        bundledButton.setSelection(false);
        pathButton.setSelection(false);
        customButton.setSelection(false);
        pathText.setText("");
        bundledButton.setSelection(false);
        setPathEnabled(false);
    }


    //</editor-fold>
}
