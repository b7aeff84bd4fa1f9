/*
 * Builds and drives a preferences section for Collection History: a master on/off checkbox, two
 * capture options, date-based and size-based purge rules, a space-usage message and a clear
 * button. Flag fields mirror the checkboxes and are loaded from the AppProperties singleton in the
 * constructor and again in refresh. The setter methods keep the flags and the option checkboxes
 * consistent as the user clicks. getHelpInfo validates the current choices, and onShow writes
 * flags, purge period and size limit back to AppProperties only when that validation returns
 * nothing.
 */
package t3.utils.gui.settings;

import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.pmw.tinylog.Logger;

import app.db.sqlite.PooledSqliteDataSource;
import app.collection.history.ui.CollectionHistoryHelper;
import app.utils.TextUtils2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.IntervalUnit;
import t3.utils.gui.proxy.IntervalValue;
import t3.utils.gui.proxy.MemorySize;
import t3.utils.gui.proxy.NotificationAction;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.gui.proxy.SizeUnit;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class CollectionHistoryPanel extends PreferenceSection {
    private boolean historyEnabled;
    /**
     * Snapshot of the stored enable flag at construction; isEnablementChangedTo compares against
     * it and nothing in this class reassigns it.
     */
    private boolean originallyEnabled;

    boolean purgeEnabled;
    boolean sizeLimitEnabled;

    private boolean recordDeletion;
    private boolean recordUpdate;

    //---head section
    Button enableHistoryButton;

    //---history size section
    Button purgeButton;
    Button sizeLimitButton;

    Combo purgeAmountCombo;
    Combo purgeUnitCombo;

    Spinner sizeLimitSpinner;
    Combo sizeUnitCombo;

    private StyledText spaceText;
    private Composite sizeLimitRow;


    private Composite deletionOptionsComposite;
    private Label purgeHintLabel;
    private Label sizeHintLabel;

    /**
     * Amount choices for the purge period; the item at index i is the text of i + 1, so an amount
     * maps to index amount - 1.
     */
    final String[] dayItems = IntStream.rangeClosed(1, 30)
        .mapToObj(Integer::toString).toArray(String[]::new);
    final String[] monthItems = IntStream.rangeClosed(1, 12)
        .mapToObj(Integer::toString).toArray(String[]::new);


    Button recordUpdateButton;
    Button recordDeletionButton;

    /**
     * Only loads flags here; the widgets do not exist yet, so they are filled later by
     * createContent and refresh.
     */
    public CollectionHistoryPanel(Composite parent) {
        super(parent);
        this.historyEnabled = AppProperties.getInstance().isEnableCollectionHistory();
        this.recordDeletion = AppProperties.getInstance().isCaptureDocumentDeletion();
        this.recordUpdate = AppProperties.getInstance().isCaptureDocumentUpdate();
        this.originallyEnabled = AppProperties.getInstance().isEnableCollectionHistory();

        this.purgeEnabled = AppProperties.getInstance().isEnablePurgeCollectionHistoryByDateLimit();
        this.sizeLimitEnabled = AppProperties.getInstance().isEnablePurgeCollectionHistoryBySizeLimit();
    }

    @Override
    public void createContent(Composite parent) {
        this.content = new Composite(parent, SWT.NONE);
        this.content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(0, 15).build());
        this.content.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        final Composite headSection = new Composite(this.content, SWT.NONE);
        headSection.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 5).margins(5, 5, 5, 10).build());
        headSection.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        addItem(() -> {
            this.enableHistoryButton = new Button(headSection, SWT.CHECK);
            final String label = "Enable Collection History";
            this.enableHistoryButton.setText(label);
            this.enableHistoryButton.setSelection(this.historyEnabled);
            this.enableHistoryButton.addSelectionListener(new ButtonSelectionListener(this));
            return new Pair<>(label, enableHistoryButton);
        });
        final Composite headDescriptionRow = new Composite(headSection, SWT.NONE);
        headDescriptionRow.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(20, 5, 5, 5).build());
        headDescriptionRow.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        addItem(() -> {
            final Label label = new Label(headDescriptionRow, SWT.WRAP);
            label.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
            final String labelText =
                "Collection History allows you to " +
                    "restore documents that you have updated or " +
                    "deleted using the Studio 3T user interface. " +
                    "You cannot restore documents that you have " +
                    "updated or deleted using scripts.";
            label.setText(labelText);
            label.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
            return new Pair<>(labelText, label);
        });

        // The separator goes on the outer content composite, while the capture options below are
        // added to headSection, so the options stay above the separator.
        SwtUtils.createSeparator(this.content);

        this.deletionOptionsComposite = new Composite(headSection, SWT.NONE);
        this.deletionOptionsComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 0, 0).build());
        final Label optionLabel = new Label(this.deletionOptionsComposite, SWT.WRAP);
        optionLabel.setText("Collection History options");
        this.recordDeletionButton = new Button(this.deletionOptionsComposite, SWT.CHECK);
        this.recordDeletionButton.setLayoutData(
            LayoutDataBuilder.create().span(4, 4).grab(true, false).build());
        this.recordDeletionButton.setText("Record document deletion");
        this.recordDeletionButton.setSelection(this.recordDeletion);
        this.recordDeletionButton.addSelectionListener(new ForwardSelectionListener(this));
        this.recordUpdateButton = new Button(this.deletionOptionsComposite, SWT.CHECK);
        this.recordUpdateButton.setLayoutData(
            LayoutDataBuilder.create().span(4, 4).grab(true, false).build());
        this.recordUpdateButton.setText("Record document update");
        this.recordUpdateButton.setSelection(this.recordUpdate);
        this.recordUpdateButton.addSelectionListener(new SpinnerSelectionForwarder(this));
        // Greys out both capture options whenever the master checkbox starts unchecked.
        SwtUtils.setEnabledRecursive(this.deletionOptionsComposite, this.enableHistoryButton.getSelection());

        final Composite spaceSection = new Composite(this.content, SWT.NONE);
        spaceSection.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 10).margins(5, 5, 10, 5).build());
        spaceSection.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        addItem(() -> {
            final Label spaceLabel = new Label(spaceSection, SWT.NONE);
            final String label = "Collection History space";
            spaceLabel.setText(label);
            spaceLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            return new Pair<>(label, spaceLabel);
        });
        addItem(() -> {
            this.spaceText = new StyledText(spaceSection, SWT.WRAP);
            this.spaceText.setLeftMargin(2);
            this.spaceText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            this.spaceText.setBackground(spaceSection.getBackground());
            final String label = buildSpaceMessage(calculateHistorySize());
            return new Pair<>(label, this.spaceText);
        });
        addItem(() -> {
            this.purgeButton = new Button(spaceSection, SWT.CHECK);
            this.purgeButton.setLayoutData(LayoutDataBuilder.create().indent(0, 10).build());
            final String purgeButtonText = "Purge Collection History items older than:";
            purgeButton.setText(purgeButtonText);
            purgeButton.setSelection(AppProperties.getInstance().isEnablePurgeCollectionHistoryByDateLimit());
            purgeButton.addSelectionListener(new ToggleDependentListener(this));
            return new Pair<>(purgeButtonText, purgeButton);
        });

        final Composite purgeComposite = new Composite(spaceSection, SWT.NONE);
        purgeComposite.setLayout(
            GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .equalWidthColumns(true)
                .marginSize(20, 0)
                .spacing(5, 0)
                .build()
        );
        purgeComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        final Composite purgeItems = new Composite(purgeComposite, SWT.NONE);
        purgeItems.setLayout(
            GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .equalWidthColumns(true)
                .spacing(5, 0)
                .build()
        );
        purgeItems.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        this.purgeAmountCombo = new Combo(purgeItems, SWT.NONE | SWT.READ_ONLY);
        purgeAmountCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // Each purge control is usable only while its checkbox is both enabled and selected;
        // refresh later re-applies this from the stored setting.
        purgeAmountCombo.setEnabled(purgeButton.getEnabled() && purgeButton.getSelection());

        this.purgeUnitCombo = new Combo(purgeItems, SWT.NONE | SWT.READ_ONLY);
        purgeUnitCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        purgeUnitCombo.setItems(new String[]{IntervalUnit.DAY.getValue(), IntervalUnit.MONTH.getValue()});
        purgeUnitCombo.setEnabled(purgeButton.getEnabled() && purgeButton.getSelection());
        purgeUnitCombo.addSelectionListener(new MoveUpListener(this));
        this.purgeHintLabel =  new Label(purgeComposite, SWT.NONE);

        addItem(() -> {
            this.sizeLimitButton = new Button(spaceSection, SWT.CHECK);
            final String sizeLimitButtonText = "Purge old items so Collection History never uses more than:";
            this.sizeLimitButton.setText(sizeLimitButtonText);
            this.sizeLimitButton.setSelection(AppProperties.getInstance().isEnablePurgeCollectionHistoryBySizeLimit());
            this.sizeLimitButton.addSelectionListener(new ToggleEnabledListener(this));
            return new Pair<>(sizeLimitButtonText, this.sizeLimitButton);
        });

        this.sizeLimitRow = new Composite(spaceSection, SWT.NONE);
        this.sizeLimitRow.setLayout(
            GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .equalWidthColumns(true)
                .marginSize(20, 0)
                .spacing(5, 0)
                .build()
        );
        this.sizeLimitRow.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        final Composite sizeComposite = new Composite(sizeLimitRow, SWT.NONE);
        sizeComposite.setLayout(
            GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .equalWidthColumns(true)
                .spacing(5, 0)
                .build()
        );
        sizeComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        this.sizeLimitSpinner = new Spinner(sizeComposite, SWT.BORDER);
        sizeLimitSpinner.setLayoutData(
            LayoutDataBuilder.create().span(4, SWT.CENTER).grab(true, false).build());
        // reject typed digits that would push the value above the spinner maximum
        sizeLimitSpinner.addListener(SWT.Verify, (e) -> {
            if (!StringUtils.isBlank(sizeLimitSpinner.getText())) {
                if (Character.isDigit(e.character)) {
                    final int updatedSpinnerValue = Integer
                        .parseInt(sizeLimitSpinner.getText() + e.text);
                    if (updatedSpinnerValue > sizeLimitSpinner.getMaximum()) {
                        e.doit = false;
                    }
                }
            }
        });
        // Both size controls follow the same enabled-and-selected rule as the purge controls
        // above.
        sizeLimitSpinner.setEnabled(sizeLimitButton.getEnabled() && sizeLimitButton.getSelection());

        this.sizeUnitCombo = new Combo(sizeComposite, SWT.NONE | SWT.READ_ONLY);
        sizeUnitCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        sizeUnitCombo.setItems(new String[]{SizeUnit.MB.getValue(), SizeUnit.GB.getValue()});
        sizeUnitCombo.setEnabled(sizeLimitButton.getEnabled() && sizeLimitButton.getSelection());
        sizeUnitCombo.addSelectionListener(new MoveDownListener(this));
        this.sizeHintLabel = new Label(sizeLimitRow, SWT.NONE);

        addItem(() -> {
            final Button clearButton = new Button(spaceSection, SWT.NONE);
            final String clearButtonText = "Clear all Collection History items";
            clearButton.setText(clearButtonText);
            clearButton.setEnabled(true);
            clearButton.addSelectionListener(new ClearHistoryListener(this, clearButton));
            return new Pair<>(clearButtonText, clearButton);
        });
        // Needed at the end of construction: the amount combo has no items until refresh picks a
        // unit and calls updatePurgeAmountItems, and the spinner range is set there too.
        refresh();
    }

    /**
     * Turning history on checks both capture options and creates the history directory if it is
     * missing. Turning it off clears both options and greys them out, and warns only when at least
     * one history tab is currently open. Both record flags are forced to the new value, so a later
     * getHelpInfo sees a complete capture setup whenever history is on.
     */
    final void setHistoryEnabled(final boolean historyEnabled) {
        this.historyEnabled = historyEnabled;
        SwtUtils.setEnabledRecursive(this.deletionOptionsComposite, this.historyEnabled);
        this.recordDeletionButton.setSelection(this.historyEnabled);
        this.recordUpdateButton.setSelection(this.historyEnabled);
        this.recordUpdate = this.historyEnabled;
        this.recordDeletion = this.historyEnabled;
        if (this.historyEnabled) {
            ensureHistoryDirectory();
        } else {
            if (!CollectionHistoryHelper.findHistoryTabs().isEmpty()) {
                MessageDialogs.showInformation(Display.getCurrent().getActiveShell(), "Disable Collection History",
                        "After saving the Preferences all opened Collection History tabs will be closed.");
            }

        }
    }

    /**
     * Unchecking the last remaining capture option also switches history off. For example, with
     * deletion already off, clearing update unchecks the master box, sets historyEnabled to false
     * and greys out the options, which stops isCaptureNotConfigured from reporting an error.
     */
    final void setRecordUpdateEnabled(final boolean enabled) {
        this.recordUpdate = enabled;
        if (!this.recordUpdate && !this.recordDeletion) {
            this.enableHistoryButton.setSelection(false);
            this.historyEnabled = false;
            SwtUtils.setEnabledRecursive(this.deletionOptionsComposite, false);
        }

    }

    /**
     * Mirror of setRecordUpdateEnabled for the deletion option, with the same rule that both
     * options off means history off.
     */
    final void setRecordDeletionEnabled(final boolean enabled) {
        this.recordDeletion = enabled;
        if (!recordUpdate && !this.recordDeletion) {
            this.enableHistoryButton.setSelection(false);
            this.historyEnabled = false;
            SwtUtils.setEnabledRecursive(this.deletionOptionsComposite, false);
        }
    }

    /**
     * Returns a notification with an empty action when the settings cannot be saved; capture setup
     * is checked before the size limit, so only the first problem is reported. Otherwise it defers
     * to the superclass.
     */
    @Override
    public NotificationAction getHelpInfo() {
        if (isCaptureNotConfigured()) {
            return new NotificationAction("Collection History",
                "Please finish data capture setup.\n"
                    + "Neither Capture document deletion nor Capture document update were chosen.", () -> {
            });
        }
        if (isSizeLimitInvalid()) {
            return new NotificationAction("Collection History",
                "Size limitation setting for files wasn't set correctly", () -> {
            });
        }
        return super.getHelpInfo();
    }

    /**
     * Invalid only while the size-limit checkbox is selected and the spinner is blank or holds 0;
     * with the checkbox cleared any spinner value passes.
     */
    private boolean isSizeLimitInvalid() {
        return this.sizeLimitButton.getSelection() &&
            (StringUtils.isBlank(sizeLimitSpinner.getText()) || Integer.parseInt(sizeLimitSpinner.getText()) == 0);
    }

    /**
     * An error only when history is on but neither capture option is set; with history off, both
     * options being false is accepted.
     */
    private boolean isCaptureNotConfigured() {
        return this.historyEnabled && (!this.recordDeletion && !this.recordUpdate);
    }

    @Override
    public void onShow() {
        // Any non-null help info, including one from the superclass, stops the whole save, so no
        // property is written while a setting is invalid.
        if (getHelpInfo() != null) {
            return;
        }
        AppProperties.getInstance().setEnableCollectionHistory(this.historyEnabled);

        AppProperties.getInstance().setEnablePurgeCollectionHistoryByDateLimit(this.purgeEnabled);
        AppProperties.getInstance().setEnablePurgeCollectionHistoryBySizeLimit(this.sizeLimitEnabled);

        AppProperties.getInstance().setCaptureDocumentUpdate(this.recordUpdate);
        AppProperties.getInstance().setCaptureDocumentDeletion(this.recordDeletion);

        // Unit text that does not parse falls back to DAY; the amount is read straight from the
        // combo text, e.g. "3" with "Month" stored as a three-month interval.
        final IntervalValue intervalValue = new IntervalValue(Integer.parseInt(this.purgeAmountCombo.getText()),
            IntervalUnit.fromString(this.purgeUnitCombo.getText()).orElse(IntervalUnit.DAY));
        AppProperties.getInstance().setCollectionHistoryPurgePeriod(IntervalValue.format(intervalValue));

        // A blank spinner skips writing the limit, leaving the previous stored limit unchanged; an
        // unknown unit falls back to MB.
        if (!StringUtils.isBlank(this.sizeLimitSpinner.getText())) {
            final MemorySize memorySize = new MemorySize(Integer.parseInt(this.sizeLimitSpinner.getText()),
                SizeUnit.fromString(this.sizeUnitCombo.getText()).orElse(SizeUnit.MB));
            AppProperties.getInstance().setCollectionHistoryLimit(MemorySize.format(memorySize));
        }
    }

    /**
     * True only when the flag differs from its value at construction and equals the given value.
     * For example, starting disabled and now enabled gives true for true and false for false; an
     * unchanged flag gives false for both.
     */
    public boolean isEnablementChangedTo(final boolean value) {
        return this.historyEnabled != this.originallyEnabled && this.historyEnabled == value;
    }

    /**
     * Spaces are stripped from the size and only that part is bolded. For "12 MB" the text becomes
     * "12MB", the bold range starts at 39 (the prefix length) and runs 4 characters. A null size
     * is shown as "0B" and logged as an error. The message is both applied to spaceText and
     * returned for the caller's search label.
     */
    final String buildSpaceMessage(final String size) {
        String sizeForFormatting = size;
        if (size == null) {
            sizeForFormatting = "0B";
            Logger.error("Unexpected behavior: CollectionHistorySize string is null");
        }
        final String formattedSizeString = sizeForFormatting.replaceAll(" ", "");
        final String beforeSizeString = "Collection History items currently use ";
        final String spaceMessage = beforeSizeString + formattedSizeString +
            " of your local storage. To save space, Studio 3T can apply the rules below to your Collection History items.";
        final StyleRange boldStyle = new StyleRange();
        boldStyle.start = beforeSizeString.length();
        boldStyle.length = formattedSizeString.length();
        boldStyle.fontStyle = SWT.BOLD;
        this.spaceText.setText(spaceMessage);
        this.spaceText.setStyleRange(boldStyle);
        return spaceMessage;
    }

    /**
     * Reports a size of 0 when the history directory does not exist; otherwise sums the whole
     * directory tree before formatting.
     */
    final String calculateHistorySize() {
        long size = 0;
        if (Files.exists(PooledSqliteDataSource.historyDir)) {
            size = FileUtils.sizeOfDirectory(PooledSqliteDataSource.historyDir.toFile());
        }
        return TextUtils2.formatBytes(size);
    }

    /**
     * Creation failures are only logged, so enabling history still proceeds without a directory.
     */
    private void ensureHistoryDirectory() {
        if (!Files.exists(PooledSqliteDataSource.historyDir)) {
            try {
                Files.createDirectories(PooledSqliteDataSource.historyDir);
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * The maximum is set for the chosen unit: 1000 in steps of 50 for MB, 50 in steps of 5 for GB.
     * Unit text matching neither leaves the spinner unchanged.
     */
    final void updateSizeLimitRange() {
        if (MemorySize.isMb(this.sizeUnitCombo.getText())) {
            sizeLimitSpinner.setMaximum(1_000);
            sizeLimitSpinner.setIncrement(50);
            sizeHintLabel.setText("(choose a value between 1 - 1000)");
            sizeLimitRow.layout(true, true);
        } else if (MemorySize.isGb(this.sizeUnitCombo.getText())) {
            sizeLimitSpinner.setMaximum(50);
            sizeLimitSpinner.setIncrement(5);
            sizeHintLabel.setText("(choose a value between 1 - 50)");
        }
    }

    /**
     * Keeps the chosen amount across a unit change by reusing its index. A blank combo gives index
     * 0. With "20" selected, switching to months gives index 19, which is past the 12 month items,
     * so "1" is selected instead; "7" stays at index 6 in either list.
     */
    final void updatePurgeAmountItems() {
        int currentValue = 0;
        if (!StringUtils.isBlank(this.purgeAmountCombo.getText())) {
            currentValue = Integer.parseInt(this.purgeAmountCombo.getText()) - 1;
        }

        if (IntervalValue.isDay(this.purgeUnitCombo.getText())) {
            this.purgeAmountCombo.setItems(dayItems);
            this.purgeAmountCombo.select(currentValue);
            this.purgeHintLabel.setText("(choose a value between 1 - 30)");
        } else if (IntervalValue.isMonth(this.purgeUnitCombo.getText())) {
            this.purgeAmountCombo.setItems(monthItems);
            // a day count above 12 has no matching month entry
            if (currentValue < this.monthItems.length) {
                this.purgeAmountCombo.select(currentValue);
            } else {
                this.purgeAmountCombo.select(0);
            }
            this.purgeHintLabel.setText("(choose a value between 1 - 12)");
        }
    }

    /**
     * Discards unsaved edits by reloading every checkbox, flag and value from AppProperties, then
     * re-applies the enabled states that depend on them.
     */
    @Override
    protected void refresh() {
        this.enableHistoryButton.setSelection(AppProperties.getInstance().isEnableCollectionHistory());
        this.historyEnabled = this.enableHistoryButton.getSelection();
        this.recordDeletion = AppProperties.getInstance().isCaptureDocumentDeletion();
        this.recordUpdate = AppProperties.getInstance().isCaptureDocumentUpdate();
        this.recordDeletionButton.setSelection(this.recordDeletion);
        this.recordUpdateButton.setSelection(this.recordUpdate);
        SwtUtils.setEnabledRecursive(this.deletionOptionsComposite, this.historyEnabled);

        // purge items settings
        this.purgeButton.setSelection(AppProperties.getInstance().isEnablePurgeCollectionHistoryByDateLimit());
        this.purgeEnabled = this.purgeButton.getSelection();
        // Unlike createContent, this uses only the purge checkbox's selection, not whether the
        // checkbox itself is enabled.
        this.purgeAmountCombo.setEnabled(purgeButton.getSelection());
        this.purgeUnitCombo.setEnabled(purgeButton.getSelection());

        // purge local storage (space issues)
        this.sizeLimitButton.setSelection(AppProperties.getInstance().isEnablePurgeCollectionHistoryBySizeLimit());
        this.sizeLimitEnabled = this.sizeLimitButton.getSelection();
        this.sizeLimitSpinner.setEnabled(this.sizeLimitButton.getSelection());
        this.sizeUnitCombo.setEnabled(this.sizeLimitButton.getSelection());

        // The unit must be set before updatePurgeAmountItems runs so that the matching item list
        // is loaded, and only then can amount - 1 be selected from it; a stored "3 months" selects
        // index 2 of the month list.
        final String rawPeriod = AppProperties.getInstance().getCollectionHistoryPurgePeriod();

        final IntervalValue intervalValue = IntervalValue
            .parse(rawPeriod);
        if (intervalValue != null) {
            this.purgeUnitCombo.setText(intervalValue.getUnit().getValue());
            updatePurgeAmountItems();
            this.purgeAmountCombo.select(intervalValue.getAmount() - 1);
        } else {
            // No parsable period falls back to index 0 of both combos, which after
            // updatePurgeAmountItems means 1 day.
            this.purgeAmountCombo.select(0);
            this.purgeUnitCombo.select(0);
            updatePurgeAmountItems();
        }

        final String rawMemory = AppProperties.getInstance().getCollectionHistoryLimit();
        final MemorySize memorySize = MemorySize.parse(rawMemory);
        if (memorySize != null) {
            // The spinner range is updated before the amount is applied, because a Spinner clamps
            // its selection to the current maximum; 500 MB set while the GB maximum of 50 was
            // active would otherwise be cut to 50.
            this.sizeUnitCombo.setText(memorySize.getUnit().getValue());
            updateSizeLimitRange();
            this.sizeLimitSpinner.setSelection((int) memorySize.getAmount());
        } else {
            // With no stored limit, the first unit (MB) and 0 are shown; 0 counts as invalid once
            // the size-limit checkbox is selected.
            this.sizeUnitCombo.select(0);
            this.sizeLimitSpinner.setSelection(0);
            updateSizeLimitRange();
        }
    }

    @Override
    public void resetToDefaults() {
        refresh();
    }
}
