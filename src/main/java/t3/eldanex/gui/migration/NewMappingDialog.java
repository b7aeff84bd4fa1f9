/*
 * Collects the options for replacing a collection's SQL mapping: whether to create default
 * mappings, how embedded objects map, whether and how many documents to rescan, and the starting
 * value for automatic primary keys. Widget listeners copy each control's state into plain result
 * fields, which callers read through the getters. The embedded and rescan controls follow the
 * defaults checkbox, and rescanning also requires the connection flag passed to the constructor.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog2;
import app.utils.sqlexport.mongomappings.TypeMapping;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.verify.NonNegativeIntVerifier;

public class NewMappingDialog extends BaseDialog2 {

    /**
     * When false, the rescan checkbox is never enabled and its label gets a hint saying a
     * connection is needed.
     */
    private final boolean sqlConnected;

    /*
     * Dialog result data.
     */
    private boolean createDefaults;
    private boolean rescanEnabled;
    /**
     * This is parsed from the spinner text and falls back to 50 when the text is blank or
     * unparsable.
     */
    private int scanCount;
    /**
     * This is parsed from the primary key text and is 0 when the text is empty or unparsable.
     */
    private int primaryKeyStart;
    /**
     * This is picked from embeddedOptions by the combo's selection index.
     */
    private TypeMapping embeddedMapping;

    private Button createDefaultsButton;
    private Combo embeddedCombo;
    private Button rescanButton;
    private Spinner scanSpinner;
    /**
     * The TypeMapping constants are kept in the same order as the combo items, so a combo index is
     * also an index here. Adding an entry to one and not the other breaks updateEmbeddedMapping.
     */
    private List embeddedOptions;
    private Text primaryKeyText;

    public NewMappingDialog(Shell parentShell, boolean sqlConnected) {
        super(parentShell);
        setTitle("New Mapping");
        this.sqlConnected = sqlConnected;
    }

    public boolean getCreateDefaults() {
        return createDefaults;
    }

    public TypeMapping getEmbeddedMapping() {
        return embeddedMapping;
    }

    public boolean getRescanEnabled() {
        return rescanEnabled;
    }

    public int getScanCount() {
        return scanCount;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        Composite composite = new Composite(dialogArea, SWT.NONE);
        FormLayouts.formLayout(composite);
        composite.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .alignment(SWT.FILL, SWT.FILL)
                .build());

        Label helpLabel = new Label(composite, SWT.WRAP);
        helpLabel.setText("Clear the current mapping and create a new collection mapping to SQL.");
        FormLayouts.spanFillHorizontal(helpLabel);

        FormLayouts.createHeadingLabel(composite, "Default Mappings");

        // hidden placeholder label
        Label templateLabel = new Label(composite, SWT.NONE);
        FormLayouts.fillHorizontal(templateLabel);
        templateLabel.setText("XXX");
        templateLabel.setVisible(false);

        Composite defaultsComposite = new Composite(composite, SWT.NONE);
        FormLayouts.fillHorizontalLeft(composite);
        FormLayouts.formLayout(defaultsComposite);

        createDefaultsButton = new Button(defaultsComposite, SWT.CHECK);
        createDefaultsButton.setText("Create default mappings for detected document fields");
        FormLayouts.spanFillHorizontal(createDefaultsButton);
        createDefaultsButton.addSelectionListener(new ReloadSelectionAdapter(this));

        // 'Default for embedded objects' options combo.

        Label embeddedLabel = new Label(defaultsComposite, SWT.NONE);
        embeddedLabel.setText("Default for embedded objects: ");
        FormLayouts.fillHorizontal(embeddedLabel);

        embeddedCombo = new Combo(defaultsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        embeddedCombo.setItems(new String[]{
            "Embed in their parent table",
            "Store in a new table along with a foreign key to the parent table",
            "Store in a new table and create a foreign key in the parent table"
        });

        embeddedOptions = new ArrayList();
        embeddedOptions.add(TypeMapping.EMBED_OBJECTS);
        embeddedOptions.add(TypeMapping.LINK_OBJECTS_ON_CHILD);
        embeddedOptions.add(TypeMapping.LINK_OBJECTS_ON_PARENT);

        FormLayouts.fillHorizontalLeft(embeddedCombo);
        embeddedCombo.addSelectionListener(new EmbeddedMappingSelectionListener(this));
        // indexOf turns the constant into its combo position, here 2.
        embeddedCombo.select(embeddedOptions.indexOf(TypeMapping.LINK_OBJECTS_ON_PARENT));
        // Programmatic select fires no selection event, so the result is stored here; without
        // this, embeddedMapping stays null unless the user changes the combo.
        updateEmbeddedMapping();

        // 'Discover field definitions' checkbox

        rescanButton = new Button(defaultsComposite, SWT.CHECK);
        String text = "Rescan collection documents to discover field definitions";
        // The hint explains the disabled checkbox; applyDefaultsState is what actually disables
        // it.
        if (!sqlConnected) {
            text += " (needs an open source connection)";
        }
        rescanButton.setText(text);
        FormLayouts.spanFillHorizontal(rescanButton);
        rescanButton.addSelectionListener(new RescanSelectionListener(this));

        Label scanLabel = new Label(defaultsComposite, SWT.NONE);
        FormLayouts.fillHorizontal(scanLabel);
        scanLabel.setText("Number of documents to scan: ");

        scanSpinner = new Spinner(defaultsComposite, SWT.BORDER);
        scanSpinner.setMinimum(0);
        scanSpinner.setMaximum(2000000000);
        scanSpinner.setIncrement(10);
        // 50 matches the fallback used by updateScanCount.
        scanSpinner.setSelection(50);
        FormLayouts.fillHorizontalLeft(scanSpinner);
        scanSpinner.addModifyListener(e -> updateScanCount());

        Label pkeyLabel = new Label(defaultsComposite, SWT.NONE);
        FormLayouts.fillHorizontal(pkeyLabel);
        pkeyLabel.setText("Automatic primary key starting value:");

        primaryKeyText = (Text) WidgetFactory2.textFactory.createWidget(defaultsComposite);
        FormLayouts.fillHorizontalLeft(primaryKeyText);
        primaryKeyText.addVerifyListener(new NonNegativeIntVerifier());
        // The text is set before the modify listener is attached, so primaryKeyStart keeps the int
        // default of 0, which matches this text.
        primaryKeyText.setText("0");

        // track changes
        primaryKeyText.addModifyListener(e -> updatePrimaryKeyStart());

        return dialogArea;
    }

    /**
     * Copies the defaults checkbox into createDefaults and cascades from it. The combo follows it,
     * the rescan box is cleared and is enabled only with both defaults and a connection, and
     * updateRescanState then carries the cleared box to the spinner and scanCount. Example:
     * defaults checked with no connection leaves the combo enabled, rescan disabled, and
     * rescanEnabled false.
     */
    final void applyDefaultsState() {
        createDefaults = createDefaultsButton.getSelection();
        embeddedCombo.setEnabled(createDefaults);
        // Clearing the box on every call means toggling defaults off and on drops an earlier
        // rescan choice.
        rescanButton.setSelection(false);
        rescanButton.setEnabled(createDefaults && sqlConnected);
        updateRescanState();
    }

    final void updateEmbeddedMapping() {
        // A selected item is required: with none, getSelectionIndex returns -1 and the list lookup
        // throws.
        int index = embeddedCombo.getSelectionIndex();
        embeddedMapping = (TypeMapping) embeddedOptions.get(index);
    }

    final void updateRescanState() {
        // The spinner is enabled only while rescanning, but scanCount is refreshed either way.
        rescanEnabled = rescanButton.getSelection();
        scanSpinner.setEnabled(rescanEnabled);
        updateScanCount();
    }

    private void updateScanCount() {
        String text = scanSpinner.getText();
        try {
            // Example: text "120" gives 120, and blank text gives 50.
            scanCount = (StringUtils.isBlank(text) ? 50 : Integer.parseInt(text));
        } catch (NumberFormatException e) {
            // Unparsable text resets both the stored count and the spinner to 50.
            scanCount = 50;
            scanSpinner.setSelection(50);
        }
    }

    private void updatePrimaryKeyStart() {
        // Empty text, such as after the user clears the field, counts as 0.
        if (primaryKeyText == null || primaryKeyText.getText().isEmpty()) {
            primaryKeyStart = 0;
        } else {
            try {
                primaryKeyStart = Integer.parseInt(primaryKeyText.getText());
            } catch (Exception e) {
                primaryKeyStart = 0;
            }
        }
    }

    public int getPrimaryKeyStart() {
        return primaryKeyStart;
    }

    @Override
    protected void afterCreate() {
        // This needs the widgets from createDialogArea. Unchecking defaults and applying that
        // state puts the enabled states and result fields in a consistent starting point.
        createDefaultsButton.setSelection(false);
        applyDefaultsState();
    }
}
