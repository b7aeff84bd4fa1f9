/*
 * Builds a dialog where the user edits export defaults: the target folder, a default file name
 * with placeholder tokens, the target-path update mode, a replacement for OS-reserved characters,
 * the cursor timeout, and whether the Data Masking and Incremental Execution panels are shown. The
 * constructor reads an ExportOptions once into working fields. Widget listeners, some inline and
 * some in small classes that hold the dialog, write user changes back into those fields.
 * getSettings packs the fields into a new ExportOptions, and saveSettings writes them to the
 * "ExportTab" preference sub-store. JFace builds the dialog area before the button bar, so
 * updateButtonStates has to tolerate buttons that do not exist yet.
 */
package t3.utils.export.tab;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.FeatureFlags;
import app.utils.NameValidator;
import app.utils.Platform2;
import app.utils.export.ExportOptions;
import app.utils.export.TargetUpdateMode;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.TokenizedTextField;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.importexport.PlaceholderToken;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.widgets.DirectoryChooser;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;

public class ExportSettingsDialog extends Dialog {

    /**
     * Computed during field initialization, before the constructor body runs; buildHelpText reads
     * only platform and validator data, so it does not depend on the values the constructor copies
     * in.
     */
    final String helpText = buildHelpText();
    final boolean forNewExport;
    /**
     * Extra gate that updateButtonStates combines with folder validity; while it is false, both OK
     * and Set as default stay disabled. It starts true, so at first only the folder decides.
     */
    boolean enabledFlag = true;
    boolean disableCursorTimeout;
    /**
     * Working copy of the default target folder: written by the folder field's setter callback and
     * by the directory browser, and read back by getSettings and saveSettings.
     */
    private String defaultPath;
    String defaultFilePlaceholder;
    private String invalidCharReplacement;
    boolean showIncrementalExecutionOptions;
    boolean showDataMaskingIntegration;
    /**
     * Chosen by one of three radio buttons in createUpdateModeRow and saved by enum name, so
     * renaming a constant changes the stored value.
     */
    TargetUpdateMode targetUpdateMode;

    private TokenizedTextField folderPicker;
    private Text replacementText;
    Button cursorTimeoutButton;
    private Button setDefaultButton;
    /**
     * Stays null until createButtonBar fetches it from the JFace button bar; updateButtonStates
     * checks for that.
     */
    private Button okButton;
    Text fileNameField;

    /**
     * Reads each option once into a field; from then on the dialog edits only these fields, and
     * getSettings returns a fresh ExportOptions built from them.
     */
    public ExportSettingsDialog(Shell parentShell,
            ExportOptions exportOptions,
            boolean fileExport) {
        super(parentShell);

        forNewExport = fileExport;
        disableCursorTimeout = exportOptions.disableCursorTimeout;
        defaultPath = exportOptions.getDefaultPath();
        defaultFilePlaceholder = exportOptions.getDefaultFilePlaceholder();
        invalidCharReplacement = exportOptions.invalidCharReplacement;
        showIncrementalExecutionOptions = exportOptions.incrementalOptionsEnabled;
        targetUpdateMode = exportOptions.targetUpdateMode;
        showDataMaskingIntegration = exportOptions.showDataMasking;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // Two-column bar: Set as default fills the left column and grabs spare width, which pushes
        // the standard buttons that super adds as a second child to the right.
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(GridLayoutBuilder
            .create()
            .columns(2)
            .equalWidthColumns(false)
            .margins(10, 0, 0, 0)
            .spacing(4, 4)
            .build());
        comp.setLayoutData(LayoutDataBuilder
            .create()
            .alignment(SWT.FILL, SWT.BOTTOM)
            .grab(true, false)
            .build());

        setDefaultButton = new Button(comp, SWT.PUSH);
        setDefaultButton.setText("Set as default");
        setDefaultButton.setLayoutData(LayoutDataBuilder
            .create()
            .alignment(SWT.LEFT, SWT.CENTER)
            .grab(true, false)
            .build());
        setDefaultButton.addSelectionListener(new SaveDefaultsListener(this));

        // Must run before getButton, because super creates the OK and Cancel buttons inside comp
        // here.
        super.createButtonBar(comp);

        //Gets the default "Ok" button after being created by super
        okButton = getButton(IDialogConstants.OK_ID);

        // This is the first call where both buttons exist, so it sets the initial enabled state;
        // earlier calls triggered by the folder field return early.
        updateButtonStates();
        return comp;
    }

    /**
     * Writes every working field under fixed keys. targetUpdateMode is stored through name(), so
     * it must be non-null here or a NullPointerException is thrown.
     */
    final void saveSettings() {
        //Save the Defaults
        final KeyValueStore store = PreferenceManager.getInstance().subStore("ExportTab");
        store.setProperty("defaultPath", defaultPath);
        store.setProperty("defaultFilePlaceholder", defaultFilePlaceholder);
        store.setProperty("invalidCharReplacement", invalidCharReplacement);
        store.setBoolean("disableCursorTimeout", disableCursorTimeout);
        store.setBoolean("showIncrementalExecutionOptions", showIncrementalExecutionOptions);
        store.setProperty("targetUpdateMode", targetUpdateMode.name());
        store.setBoolean("showDataMaskingIntegration", showDataMaskingIntegration);
    }

    @Override
    protected Control createContents(Composite top) {
        // The title is set on the shell before super builds the dialog area and the button bar.
        this.getShell().setText("Export settings");
        return super.createContents(top);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        area.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        this.createTabFolder(area);
        return area;
    }

    private void createTabFolder(final Composite composite){
        Composite comp = new Composite(composite, SWT.NONE);
        comp.setLayout(GridLayoutBuilder.create().margins(14, 14, 14, 0).spacing(-1, 10).build());
        // A width hint of 475 stops wrapping labels from stretching the dialog sideways; -1 leaves
        // the height to the computed size.
        comp.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).hint(475, -1).build());

        // tab
        TabFolder2 tabFolder = new TabFolder2(comp, true);
        tabFolder.setLayoutData(LayoutDataBuilder.create()
            .alignment(SWT.FILL, SWT.FILL)
            .grab(true, true).build());

        {
            CTabItem item = new CTabItem(tabFolder, SWT.NONE);
            item.setText("General export settings");
            item.setControl(createGeneralTab(tabFolder));
        }
        // The Advanced tab holds the Data Masking and Incremental Execution choices and is built
        // only when the ROBO flag is off. With the flag on, those two fields keep their
        // constructor values.
        if (!FeatureFlags.ROBO.isEnabled()) {
            CTabItem item = new CTabItem(tabFolder, SWT.NONE);
            item.setText("Advanced features");
            item.setControl(createAdvancedTab(tabFolder));
        }
    }

    private Composite createGeneralTab(Composite parent) {
        Composite tabComp = new Composite(parent, SWT.NONE);
        tabComp.setLayout(GridLayoutBuilder.create().margins(15, 15, 5, 25).spacing(-1, 10).build());
        tabComp.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // Rows stack in this order in a single-column layout, and the two separators set off the
        // reserved-character row.
        this.createTargetFolderRow(tabComp);
        this.createFileNameRow(tabComp);
        this.createUpdateModeRow(tabComp);
        SwtUtils.createSeparator(tabComp);
        this.createReplaceCharsRow(tabComp);
        SwtUtils.createSeparator(tabComp);
        this.createPerformanceRow(tabComp);

        return tabComp;
    }

    private void createTargetFolderRow(Composite parent) {
        Label targetCaption = new Label(parent, SWT.NONE);
        targetCaption.setText("Target folder for new export units");
        targetCaption.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        // Captured before any edit, so the third callback keeps returning the path the dialog
        // opened with, even after defaultPath changes.
        String initialPath = defaultPath;
        // The first callback writes typed values into defaultPath. The second opens a folder
        // browser at the current defaultPath and returns the chosen path, or null on cancel, which
        // leaves defaultPath unchanged.
        folderPicker = new TokenizedTextField(parent,
            v -> this.defaultPath = (String) v,
            () -> {
                DirectoryChooser picker = new DirectoryChooser(this.getShell(), "Select Default Output Directory")
                    .setFilterPath(defaultPath);

                String selection = picker.open();
                if (null != selection) {
                    defaultPath = selection;
                }
                return selection;
            },
            () -> initialPath);
        folderPicker.setValue(defaultPath);
        // Each change re-evaluates OK and Set as default, both of which depend on
        // folderPicker.isValueValid.
        folderPicker.addChangeListener(e -> this.updateButtonStates());
    }

    private void createFileNameRow(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("File name for new file-based export units");
        label.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        Label subtitle = new Label(parent, SWT.WRAP);
        subtitle.setText(buildFileNameHelpText());
        subtitle.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(3).build());
        container.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

        fileNameField = new Text(container, SWT.BORDER);
        fileNameField.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        fileNameField.addModifyListener(new NameTextModifyListener(this));
        // Guarded because SWT's Text.setText rejects null; a null placeholder leaves the field
        // empty.
        if (null != defaultFilePlaceholder) {
            fileNameField.setText(defaultFilePlaceholder);
        }

        // A pop-up menu owned by the shell. Each item's label shows a caption next to its token,
        // and the export-source item appends that token's key to fileNameField.
        Menu menu = new Menu(this.getShell());

        //Insert export source menu item
        MenuItem sourceSubMenu = new MenuItem(menu, SWT.NONE);
        sourceSubMenu.setText("Export source" + " - " + PlaceholderToken.EXPORT_SOURCE);
        sourceSubMenu.addSelectionListener(new ExportSourceInsertListener(this));

        MenuItem fullSubMenu = new MenuItem(menu, SWT.NONE);
        fullSubMenu.setText("Date and time" + " - " + PlaceholderToken.DATETIME);
        fullSubMenu.addSelectionListener(new InsertDateTimeListener(this));

        MenuItem dateSubMenu = new MenuItem(menu, SWT.NONE);
        dateSubMenu.setText("Date" + " - " + PlaceholderToken.DATE);
        dateSubMenu.addSelectionListener(new InsertDateListener(this));

        MenuItem timeSubMenu = new MenuItem(menu, SWT.NONE);
        timeSubMenu.setText("Time" + " - " + PlaceholderToken.TIME);
        timeSubMenu.addSelectionListener(new InsertTimeSelectionListener(this));

        MenuItem clearAllSubMenu = new MenuItem(menu, SWT.NONE);
        clearAllSubMenu.setText("Clear all");
        clearAllSubMenu.addSelectionListener(new ClearTextSelectionListener(this));

        // The toolbar takes the third column of the container, beside the text field.
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(container);
        ToolItem dropDownMenu = new ToolItem(toolBar, SWT.DROP_DOWN);
        dropDownMenu.setImage(IconRegistry2.getIcon(GuiIcon.PlaceholderAdd));
        // The drop-down item's listener is handed this dialog, the item itself and the menu built
        // above.
        dropDownMenu.addSelectionListener(new DropdownMenuListener(this, dropDownMenu, menu));
    }

    /**
     * The app name is read from AppInfo each time this is called.
     */
    private String buildFileNameHelpText() {
        return "New export units will use this as the default file name. "
                + "By leaving this empty, " + AppInfo.getName() + " will use the name of the source as the default instead.";
    }

    /**
     * All three radio buttons share one container, so SWT treats them as a single group where
     * selecting one clears the others.
     */
    private void createUpdateModeRow(Composite parent) {
        Label caption = new Label(parent, SWT.NONE);
        caption.setText("Update target path on source change");
        caption.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(-1, 5).build());
        container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        Label subtitle = new Label(container, SWT.WRAP);
        subtitle.setText("This option defines whether the target path of an export unit "
                + "is automatically updated when its source is changed.");
        subtitle.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        // alwaysButton carries "Always ask" and stands for ASK_NEXT_TIME; askButton carries
        // "Always update target path" for ALWAYS_UPDATE; neverButton stands for NEVER_UPDATE.
        Button alwaysButton = new Button(container, SWT.RADIO);
        alwaysButton.setText("Always ask");
        alwaysButton.addSelectionListener(new AskNextTimeListener(this));

        Button askButton = new Button(container, SWT.RADIO);
        askButton.setText("Always update target path");
        askButton.addSelectionListener(new AlwaysUpdateListener(this));

        Button neverButton = new Button(container, SWT.RADIO);
        neverButton.setText("Never update target path");
        neverButton.addSelectionListener(new NeverUpdateListener(this));

        // Selects the radio that matches the loaded mode; any other constant falls to default and
        // leaves all three unselected.
        switch (targetUpdateMode) {
            case ASK_NEXT_TIME:
                alwaysButton.setSelection(true);
                askButton.setSelection(false);
                neverButton.setSelection(false);
                break;
            case ALWAYS_UPDATE:
                alwaysButton.setSelection(false);
                askButton.setSelection(true);
                neverButton.setSelection(false);
                break;
            case NEVER_UPDATE:
                alwaysButton.setSelection(false);
                askButton.setSelection(false);
                neverButton.setSelection(true);
                break;
            default:
                break;
        }
    }

    private void createReplaceCharsRow(final Composite parent) {
        Label replaceLabel = new Label(parent, SWT.NONE);
        replaceLabel.setText("Replace OS reserved characters");
        replaceLabel.setFont(FontManager.getFontForDisplay(
            FontKeys.DIALOG_TITLE_MAIN_FONT,
            Display.getDefault()));
        Composite replaceComp = new Composite(parent, SWT.NONE);
        replaceComp.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(-1, 5).build());
        replaceComp.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        Label label = new Label(replaceComp, SWT.WRAP);
        label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        label.setText("Certain characters are reserved by the Operating System and may cause issues if present in the name of a file. "
                + AppInfo.getName() + " replaces them in database and collection names when exporting from Server, Database, Collections, Views, GridFS buckets or System collections with the following:");

        replacementText = new Text(replaceComp, SWT.CENTER | SWT.BORDER);
        // The initial text is set before the verify listener exists, so the loaded value is not
        // filtered. It must be non-null, because Text.setText rejects null.
        replacementText.setText(invalidCharReplacement);
        replacementText.setTextLimit(1);
        replacementText.setLayoutData(LayoutDataBuilder
                .create()
                .hint(20, -1)
                .alignment(SWT.LEFT, SWT.FILL)
                .grab(false, false)
                .build());
        // Setting doit to false cancels any insertion whose text contains a reserved character, so
        // the field keeps its previous content.
        replacementText.addVerifyListener(e -> e.doit = !NameValidator.containsReservedChar(e.text));
        // Keeps the working field in step with every accepted edit, including clearing the field
        // to an empty string.
        replacementText.addModifyListener(e -> invalidCharReplacement = replacementText.getText());
    }

    private void createPerformanceRow(final Composite parent) {
        Label performanceLabel = new Label(parent, SWT.NONE);
        performanceLabel.setText("Export performance");
        performanceLabel.setFont(FontManager.getFontForDisplay(
            FontKeys.DIALOG_TITLE_MAIN_FONT,
            Display.getDefault()));
        Composite performanceComp = new Composite(parent, SWT.NONE);
        performanceComp.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(-1, 5).build());
        performanceComp.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());

        cursorTimeoutButton = new Button(performanceComp, SWT.CHECK);
        cursorTimeoutButton.setText("Disable cursor timeout");
        // A checked box means the cursor timeout is disabled, matching disableCursorTimeout
        // directly.
        cursorTimeoutButton.setSelection(disableCursorTimeout);
        cursorTimeoutButton.addSelectionListener(new ResumeOptionListener(this));

        Label explain = new Label(performanceComp, SWT.WRAP);
        explain.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        explain.setText(
                "This option ensures a cursor never times out in the middle of an export operation. "
                + "Uncheck this if you encounter issues with zombie cursors after exporting.");

    }

    private Composite createAdvancedTab(Composite parent) {
        Composite tabComp = new Composite(parent, SWT.NONE);
        tabComp.setLayout(GridLayoutBuilder.create().margins(15, 15, 5, 25).spacing(-1, 10).build());
        tabComp.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        //Data Masking export options
        Composite dataMaskingComp = new Composite(tabComp, SWT.NONE);
        // Each section gets its own composite, so its radio buttons form a group separate from the
        // other section's.
        dataMaskingComp.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(-1, 10).build());
        dataMaskingComp.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        final Label incrementalTitleDataMasking = new Label(dataMaskingComp, SWT.NONE);
        incrementalTitleDataMasking.setText("Data Masking integration");
        incrementalTitleDataMasking.setFont(FontManager.getFontForDisplay(
            FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        // The upsell notice appears only without the DATA_MASKING feature; the radio buttons below
        // are built either way, so the setting can still be changed.
        if (!AppInfo.hasFeature(AppFeature.DATA_MASKING)) {
            final Group upsellGroup = new Group(dataMaskingComp, SWT.NONE);
            upsellGroup.setLayout(GridLayoutBuilder.create().build());
            upsellGroup.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

            final Label iconLabel = new Label(upsellGroup, SWT.NONE);
            iconLabel.setText("");
            iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
            iconLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());

            // SWT.NONE is zero, so the style here is just SWT.WRAP.
            final Link upsellTitle = new Link(upsellGroup, SWT.NONE | SWT.WRAP);
            upsellTitle.setText("Data masking is an Ultimate-only feature. "
                    + "To learn more about our Ultimate license, get in touch with our Sales team at "
                    + DocLinks.salesEmail.getEmail() + ".");
            SwtUtils.addLinkHandler(upsellTitle);
            upsellTitle.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false)
                .build());
        }

        Label dataMaskingLabel = new Label(dataMaskingComp, SWT.WRAP);
        dataMaskingLabel.setText("Show Data Masking panel for each export unit. Having it hidden will disable the feature.");
        dataMaskingLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // Show and Hide start as complements of showDataMaskingIntegration, so exactly one of the
        // pair is selected when the tab opens.
        Button showOption = new Button(dataMaskingComp, SWT.RADIO);
        showOption.setText("Show Data Masking options");
        showOption.setSelection(showDataMaskingIntegration);

        Button hideOption = new Button(dataMaskingComp, SWT.RADIO);
        hideOption.setText("Hide Data Masking options");
        hideOption.setSelection(!showDataMaskingIntegration);

        //Add option listeners
        showOption.addSelectionListener(new EnableFlagSelectionListener(this));
        // HideDataMaskingListener sets showDataMaskingIntegration to false; the show button uses
        // EnableFlagSelectionListener instead.
        hideOption.addSelectionListener(new HideDataMaskingListener(this));

        SwtUtils.createSeparator(tabComp);

        //Incremental export options
        Composite labelComp = new Composite(tabComp, SWT.NONE);
        labelComp.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(-1, 10).build());
        labelComp.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        final Label incrementalTitle = new Label(labelComp, SWT.NONE);
        incrementalTitle.setText("Incremental Execution");
        incrementalTitle.setFont(FontManager.getFontForDisplay(
            FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        // Same upsell pattern, keyed on the PYLO feature; the show and hide radios below are built
        // regardless.
        if (!AppInfo.hasFeature(AppFeature.PYLO)) {
            final Group upsellGroup = new Group(labelComp, SWT.NONE);
            upsellGroup.setLayout(GridLayoutBuilder.create().equalWidthColumns(false).build());
            upsellGroup.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

            final Label iconLabel = new Label(upsellGroup, SWT.NONE);
            iconLabel.setText("");
            iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
            iconLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());

            final Link upsellTitle = new Link(upsellGroup, SWT.NONE | SWT.WRAP);
            upsellTitle.setText("Incremental execution is an Ultimate-only feature. "
                    + "To learn more about our Ultimate license, get in touch with our Sales team at "
                    + DocLinks.salesEmail.getEmail() + ".");
            SwtUtils.addLinkHandler(upsellTitle);
            upsellTitle.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false)
                .build());
        }

        Label incrementalOptionsDisclaimer = new Label(labelComp, SWT.WRAP);
        incrementalOptionsDisclaimer.setText(
                "Show Incremental Execution panel for each export unit. Having it hidden will disable the feature.");
        incrementalOptionsDisclaimer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false)
                .build());

        Button showIncremental = new Button(labelComp, SWT.RADIO);
        showIncremental.setText("Show Incremental Execution");
        showIncremental.setSelection(showIncrementalExecutionOptions);

        Button hideIncremental = new Button(labelComp, SWT.RADIO);
        hideIncremental.setText("Hide Incremental Execution");
        hideIncremental.setSelection(!showIncrementalExecutionOptions);

        //Add option listeners
        showIncremental.addSelectionListener(new SetFlagSelectionListener(this));
        // Unlike the data-masking pair, the hide listener here also receives both radio buttons.
        hideIncremental.addSelectionListener(new IncrementalToggleListener(this, hideIncremental, showIncremental));

        return tabComp;
    }

    /**
     * A fixed size; configureShell sets the minimum size.
     */
    protected boolean isResizable() {
        return false;
    }

    /**
     * Built from the working fields at call time, so the result reflects every edit made so far.
     * Those fields stay readable after the widgets are disposed.
     */
    public ExportOptions getSettings() {
        return new ExportOptions(
                defaultPath,
                invalidCharReplacement,
                disableCursorTimeout,
                defaultFilePlaceholder,
                showIncrementalExecutionOptions,
                targetUpdateMode,
                showDataMaskingIntegration
        );
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The minimum is 475 by 675, passed through SwtUtils.scaleX and scaleY; 475 matches the
        // tab folder's width hint.
        newShell.setMinimumSize(SwtUtils.scaleX(475), SwtUtils.scaleY(675));
    }

    final void moveCaretToEnd() {
        // Text.setSelection(int) puts the caret at that offset with nothing selected; for "abc"
        // the offset is 3, after the last character.
        fileNameField.setSelection(fileNameField.getText().length());
    }

    final boolean isValidFileName(String fileName) {
        // Returns false when the field is disposed or null, or when the name is null. The
        // remaining checks run in order, and the first that matches decides.
        if ((SwtUtils.isWidgetDisposedOrNull(fileNameField)) || fileName == null) {
            return false;
        }

        if (fileName.isEmpty()) {
            //Empty file name falls back to the source name, so it is always valid
            return true;
        } else if (fileName.isBlank()) {
            // Whitespace-only names such as "   " are rejected here, while "a b" goes on to the
            // next checks.
            return false;
        } else if (fileName.endsWith(".") || fileName.endsWith(" ")) {
            // Rejects names such as "report." or "report ".
            return false;
        } else if (NameValidator.containsReservedChar(fileName)) {
            return false;
        } else if (NameValidator.isReservedWindowsName(fileName)) {
            // This check is applied on every platform, not only on Windows.
            return false;
        } else {
            return true;
        }
    }

    final void updateButtonStates() {
        // Both buttons are null until createButtonBar runs, so change events from the folder field
        // that arrive before then end here.
        if (SwtUtils.isWidgetDisposedOrNull(setDefaultButton) || SwtUtils.isWidgetDisposedOrNull(okButton)){
            return;
        }
        // Both buttons follow the same rule: the folder must be valid and enabledFlag must be
        // true; the file name's validity is not part of it.
        setDefaultButton.setEnabled(folderPicker.isValueValid() && enabledFlag);
        okButton.setEnabled(folderPicker.isValueValid() && enabledFlag);
    }

    private String buildHelpText() {
        // The character list ends in a newline, so the next rule starts on its own line.
        String invalidPathChar = NameValidator.getInvalidPathCharacters() + "\n";
        String resultText;
        // Windows gets four rules and other platforms two; the non-Windows text has no trailing
        // newline.
        if (Platform2.isWindows()) {
            //File name cannot contain invalid char
            //File name cannot ended with space or dot
            //File name cannot consist of whitespaces
            //File name cannot be reserved OS word
            resultText = "The path can't contain any of the following characters: " + invalidPathChar + "The path can't contain ended with space or dot\n" + "The path can't consist of whitespace(s)\n" + "The path can't contain any OS reserved words\n";
        } else {
            resultText = "The path can't contain any of the following characters: " + invalidPathChar + "The path can't consist of whitespace(s)";
        }
        return resultText;
    }
}
