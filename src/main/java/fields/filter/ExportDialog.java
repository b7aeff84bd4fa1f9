/*
 * Builds the export dialog, which gathers where and how the differences are written as CSV. Its
 * controls cover a clipboard-or-file target, the ordered fields picked in a FieldSelectorPanel, a
 * CSV preset with delimiter, quote and record separator, and two escaping options. The widgets and
 * the separate listener classes write straight into the dialog's package-visible fields (filePath,
 * delimiter, quoteCharacter, separator, csvFormat and the option flags), which start at the
 * CSVFormat.DEFAULT values. createExportOptions copies those fields into a CsvExportSettings. It
 * can only run after the dialog area has been built, because exportTable is assigned then.
 */
package fields.filter;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.LineEnding;
import app.utils.gui.EnumCombo;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ExportDialog extends TrayDialog {
    private Button fileButton;
    private Button clipboardButton;
    /**
     * Current target. selectClipboardTarget and selectFileTarget keep it in step with the two
     * radio buttons, and createExportOptions passes it on.
     */
    private boolean toClipboard = true;

    private Composite fileTargetComposite;
    Text filePathText;
    private ToolItem filePickerItem;
    /**
     * Kept equal to the text of filePathText by that field's modify listener and by
     * FilePickerListener, and holds the default Documents path once the target section is built.
     */
    String filePath = "";

    /**
     * Handed unchanged to the FieldSelectorPanel created in createExportTableSection.
     */
    private final List differences;

    private FieldSelectorPanel exportTable;

    /**
     * Label of the first preset entry, which the record separator listener selects once the user
     * changes a setting. It must equal the literal "Custom" that PresetSelectionListener compares
     * against.
     */
    private static final String CUSTOM_PRESET = "Custom";

    /**
     * Custom format being edited. It stays null until the record separator is changed or the
     * Custom preset is chosen; it is then created once and reused.
     */
    CSVFormat csvFormat;
    /**
     * These start from CSVFormat.DEFAULT (comma, double quote, CRLF), so they agree with the
     * Default preset and the widget states chosen in createCsvFormatSection.
     */
    char delimiter = CSVFormat.DEFAULT.getDelimiter();
    char quoteCharacter = CSVFormat.DEFAULT.getQuoteCharacter();
    String separator = CSVFormat.DEFAULT.getRecordSeparator();
    /**
     * Back the two Other options checkboxes; both start true, and the boxes are initialised from
     * them.
     */
    boolean escapeControlChars = true;
    boolean leaveNullsEmpty = true;

    public ExportDialog(Shell parentShell, List differences) {
        super(parentShell);
        this.differences = differences;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Zero-margin wrapper that fills and grabs the dialog area; the sections inside bring
        // their own margins.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        composite.setLayoutData(LayoutDataBuilder.create().alignment(GridData.FILL, GridData.FILL).grab(true, true).build());

        createSections(composite);
        return composite;
    }

    private void createSections(Composite parent) {
        // Sections are stacked in one column with 15 px vertical spacing, and the order of the
        // calls below is the order on screen.
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.create().margins(15, 15, 10, 6).spacing(-1, 15).build());
        rootComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        createInfoSection(rootComposite);
        createExportTargetSection(rootComposite);

        SwtUtils.createSeparator(rootComposite);
        createExportTableSection(rootComposite);

        SwtUtils.createSeparator(rootComposite);
        createCsvFormatSection(rootComposite);

        SwtUtils.createSeparator(rootComposite);
        createOtherOptionsSection(rootComposite);

        // This last separator goes on the outer composite, not on rootComposite, so it lies
        // outside the padded section block, just above the button bar.
        SwtUtils.createSeparator(parent);
    }

    private void createInfoSection(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        rootComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // Two-column row: the info icon on the left, the explanatory text on the right.
        Label imageLabel = new Label(rootComposite, SWT.NONE);
        imageLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));

        Label label = (Label) SwtUtils.createLinkOrLabel(rootComposite, false);
        label.setText("Documents removed after execution of comparison job will not appear in the export differences.");
    }

    private void createExportTargetSection(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        rootComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        Label label = new Label(rootComposite, SWT.NONE);
        label.setText("Export target");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        label.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).build());

        clipboardButton = new Button(rootComposite, SWT.RADIO);
        clipboardButton.setText("Clipboard");
        clipboardButton.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).build());
        clipboardButton.addSelectionListener(new ResetSelectionListener(this));

        fileButton = new Button(rootComposite, SWT.RADIO);
        fileButton.setText("File");
        fileButton.setLayoutData(LayoutDataBuilder.createDefault().alignment(GridData.FILL, SWT.CENTER).build());
        fileButton.addSelectionListener(new ExportSelectionListener(this));

        fileTargetComposite = new Composite(rootComposite, SWT.NONE);
        fileTargetComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        fileTargetComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // The path text and the picker share fileTargetComposite, so switching the target enables
        // or disables them through that one composite.
        filePathText = (Text) WidgetFactory2.textFactory.createWidget(fileTargetComposite);
        filePathText.setLayoutData(LayoutDataBuilder.create().alignment(GridData.FILL, SWT.CENTER).grab(true, false).build());
        // The listener is attached before the default text is set, so the setText below also fills
        // filePath. With the two lines reversed, filePath would stay empty until the user edits
        // the field.
        filePathText.addModifyListener(e -> filePath = filePathText.getText());
        // Default is <user.home>/Documents/differences.csv, joined with the platform file
        // separator.
        filePathText.setText(Paths.get(System.getProperty("user.home")).toString() + File.separator + "Documents" + File.separator + "differences.csv");

        ToolBar bar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(fileTargetComposite);
        bar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());
        filePickerItem = new ToolItem(bar, SWT.PUSH);
        filePickerItem.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
        // The picker gets the section's parent composite, whose shell becomes the owner of the
        // save dialog.
        filePickerItem.addSelectionListener(new FilePickerListener(this, parent));

        //default export target: clipboard
        selectClipboardTarget();
    }

    /**
     * Needs the target widgets to exist, so it is called at the end of createExportTargetSection.
     * Both radio states are set explicitly because setSelection on one SWT radio button does not
     * clear its siblings.
     */
    final void selectClipboardTarget() {
        clipboardButton.setSelection(true);
        fileButton.setSelection(false);
        setEnabledRecursive(false);
        filePickerItem.setEnabled(false);
        toClipboard = true;
    }

    /**
     * Mirror of selectClipboardTarget: it enables the path field and the picker so a path can be
     * typed or chosen.
     */
    final void selectFileTarget() {
        clipboardButton.setSelection(false);
        fileButton.setSelection(true);
        setEnabledRecursive(true);
        filePickerItem.setEnabled(true);
        toClipboard = false;
    }

    /**
     * Covers the controls inside fileTargetComposite. filePickerItem is an SWT Item rather than a
     * Control, so the callers also set its state directly.
     */
    private void setEnabledRecursive(boolean enabled) {
        SwtUtils.setEnabledRecursive(fileTargetComposite, enabled);
    }

    private void createCsvFormatSection(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        rootComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        final Label label = new Label(rootComposite, SWT.NONE);
        label.setText("CSV format");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        label.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).build());

        final Label presetLabel = new Label(rootComposite, SWT.NONE);
        presetLabel.setText("Preset:");
        presetLabel.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.LEFT, SWT.CENTER).build());

        // Index 0 is Custom, followed by each CSVFormat.Predefined name in enum order. Default
        // starts selected, which matches the field defaults.
        final Combo presetCombo = (Combo) WidgetFactory2.comboFactory.createWidget(rootComposite);
        presetCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.LEFT, SWT.CENTER).build());
        presetCombo.add(CUSTOM_PRESET);
        for (final CSVFormat.Predefined predefined : CSVFormat.Predefined.values()) {
            presetCombo.add(predefined.toString());
        }
        presetCombo.select(presetCombo.indexOf(CSVFormat.Predefined.Default.toString()));

        final Group delimiterGroup = new Group(rootComposite, SWT.NONE);
        delimiterGroup.setLayout(GridLayoutBuilder.create().columns(3).build());
        delimiterGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(GridData.FILL, GridData.FILL).span(2, 1).build());

        final Label delimiterLabel = new Label(delimiterGroup, SWT.NONE);
        delimiterLabel.setText("Delimiter:");
        delimiterLabel.setLayoutData(LayoutDataBuilder.create().build());

        final Combo delimiterCombo = (Combo) WidgetFactory2.comboFactory.createWidget(delimiterGroup);
        delimiterCombo.setLayoutData(LayoutDataBuilder.create().alignment(GridData.FILL, GridData.FILL).build());
        // Each CsvDelimiter description in enum order, then Other as the last entry.
        // PresetSelectionListener looks these entries up by text, so the strings must match.
        final CsvDelimiter[] options = CsvDelimiter.values();
        for (CsvDelimiter option : options) {
            delimiterCombo.add(option.getDescription());
        }
        delimiterCombo.add("Other");
        delimiterCombo.select(delimiterCombo.indexOf(CsvDelimiter.COMMA.getDescription()));

        // Holds the custom delimiter input. It starts hidden, and PresetSelectionListener shows it
        // when a preset's delimiter has no CsvDelimiter entry.
        final Composite otherDelimiterComposite = new Composite(delimiterGroup, SWT.NONE);
        otherDelimiterComposite.setLayout(GridLayoutBuilder.create().columns(3).marginSize(0, 0).build());
        otherDelimiterComposite.setLayoutData(LayoutDataBuilder.create().build());
        otherDelimiterComposite.setVisible(false);

        SwtUtils.createVerticalSeparator(otherDelimiterComposite, LayoutDataBuilder.create().alignment(SWT.LEFT, GridData.FILL).hint(1, 20).build());

        new Label(otherDelimiterComposite, SWT.NONE).setText("Other:");
        final Text customDelimiterText = new Text(otherDelimiterComposite, SWT.BORDER);
        customDelimiterText.setLayoutData(LayoutDataBuilder.create().hint(30, SWT.DEFAULT).build());
        customDelimiterText.addKeyListener(new DelimiterFieldListener(this, customDelimiterText));

        // Registered only after customDelimiterText and otherDelimiterComposite exist, because the
        // listener is handed both.
        delimiterCombo.addSelectionListener(new FormatSelectionListener(this, presetCombo, delimiterCombo, otherDelimiterComposite, customDelimiterText));

        final Label delimiterLabelEncapsulate = new Label(delimiterGroup, SWT.NONE);
        delimiterLabelEncapsulate.setText("Encapsulate complex values with:");
        delimiterLabelEncapsulate.setLayoutData(LayoutDataBuilder.create().build());
        //encapsulate with: <character>
        final Text quoteText = new Text(delimiterGroup, SWT.BORDER);
        quoteText.setLayoutData(LayoutDataBuilder.create().alignment(GridData.FILL, GridData.FILL).build());
        // Starts as the CSVFormat.DEFAULT quote character, a double quote.
        quoteText.setText(CSVFormat.DEFAULT.getQuoteCharacter().toString());
        quoteText.addKeyListener(new QuoteCharListener(this, presetCombo, quoteText));
        //empty cell to fill the grid row
        new Label(delimiterGroup, SWT.NONE);

        final Label separatorLabel = new Label(delimiterGroup, SWT.NONE);
        separatorLabel.setText("Record separator:");
        separatorLabel.setLayoutData(LayoutDataBuilder.create().build());

        // Record separator choices come from LineEnding, labelled with getDescription. WINDOWS_LF
        // is preselected to match the CRLF default held in separator.
        EnumCombo separatorSelector = new EnumCombo(
                delimiterGroup,
                Arrays.asList(LineEnding.values()),
                LineEnding.WINDOWS_LF,
                (Function<LineEnding, String>) LineEnding::getDescription);

        // Changing the separator turns the setup into a custom format. When csvFormat is still
        // null it is seeded from the CSVFormat of the preset named in the combo; then Custom is
        // selected, and both csvFormat and the separator field take the new line ending.
        separatorSelector.addChangeListener((Consumer<LineEnding>) lineEnding -> {
            if (csvFormat == null) {
                csvFormat = CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
            }
            presetCombo.select(presetCombo.indexOf(CUSTOM_PRESET));
            csvFormat = csvFormat.withRecordSeparator(lineEnding.getSeparator());
            separator = lineEnding.getSeparator();
        });

        // Added last, once every widget it rewrites exists. Picking a preset pushes that format's
        // delimiter, quote and separator into these widgets and into the dialog fields.
        presetCombo.addSelectionListener(new PresetSelectionListener(this, presetCombo, customDelimiterText, delimiterCombo, otherDelimiterComposite, quoteText, separatorSelector));

    }

    private void createOtherOptionsSection(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        rootComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        final Label label = new Label(rootComposite, SWT.NONE);
        label.setText("Other options");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // Each box's initial state is read from its field, so the box starts equal to the value
        // createExportOptions would return.
        final Button escapeButton = new Button(rootComposite, SWT.CHECK);
        escapeButton.setText("Escape control characters in strings (with \\)");
        escapeButton.setLayoutData(LayoutDataBuilder.create().build());
        escapeButton.setSelection(escapeControlChars); //default
        escapeButton.addSelectionListener(new QuoteCheckListener(this, escapeButton));

        final Button leaveNullsButton = new Button(rootComposite, SWT.CHECK);
        leaveNullsButton.setText("Leave null fields empty");
        leaveNullsButton.setLayoutData(LayoutDataBuilder.create().build());
        leaveNullsButton.setSelection(leaveNullsEmpty); //default
        leaveNullsButton.addSelectionListener(new TrimCheckListener(this, leaveNullsButton));
    }

    private void createExportTableSection(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        rootComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        // exportTable is assigned only here; createExportOptions and the listeners that hold the
        // panel depend on it.
        exportTable = new FieldSelectorPanel(rootComposite, differences);
    }


    @Override
    protected Control createButtonBar(Composite parent) {

        // TrayDialog creates the standard buttons first, so the OK button can only be looked up
        // after this call.
        Control buttonComp = super.createButtonBar(parent);

        Button button = getButton(IDialogConstants.OK_ID);

        // getButton gives null when no button with the OK id was created, so the label is changed
        // only if one exists.
        if (button != null) {
            button.setText("Export");
        }

        return buttonComp;
    }


    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Export differences");
    }

    @Override
    protected Point getInitialSize() {
        Point initialSize = super.getInitialSize();
        // Only the width is overridden, to 600 scaled by SwtUtils.scaleX; the computed height is
        // kept.
        initialSize.x = SwtUtils.scaleX(600);
        return initialSize;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        // Centres the dialog on the parent shell. For example, a parent at x=100 that is 1000 wide
        // and a dialog 600 wide give x = (1000 - 600) / 2 + 100 = 300. A dialog larger than its
        // parent lands left of or above the parent's origin.
        Rectangle parentSize = getParentShell().getBounds();
        int locationX = (parentSize.width - initialSize.x) / 2 + parentSize.x;
        int locationY = (parentSize.height - initialSize.y) / 2 + parentSize.y;
        return new Point(locationX, locationY);
    }

    public CsvExportSettings createExportOptions() {
        // Takes the field values as they are at call time, and the field list comes from
        // exportTable in its current order.
        return new CsvExportSettings(
                toClipboard,
                filePath,
                exportTable.getOrderedFields(),
                delimiter,
                quoteCharacter,
                separator,
                escapeControlChars,
                leaveNullsEmpty
        );
    }
}
