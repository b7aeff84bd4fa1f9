/*
 * A dialog where the user picks the type of task to create, using radio buttons in a two-column
 * grid. Import and migration each have a combo of subtypes. Every other radio is paired with a
 * hidden combo that fills the second column. Each select method sets selectedType, enables the OK
 * button and enables only the combo that belongs to the chosen group. Combo changes write
 * selectedType directly. The choice is saved in a preference sub-store when the dialog closes and
 * restored in create() the next time it opens.
 */
package app.task.ui;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.EnumCombo;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Dialog used to select which kind of new task should be created
 */
public class NewTaskDialog extends BaseDialog2 {
    /**
     * A preference sub-store named "newTaskDialog". Its "lastSelected" entry holds the TaskType
     * name saved by close().
     */
    private KeyValueStore propertyStore;
    /**
     * Stays null until a select method or a combo change sets it, so getSelectedType can return
     * null.
     */
    private TaskType selectedType;
    /**
     * Assigned in create() after super.create() builds the buttons. Every select method calls
     * setEnabled on it, so none of them may run before that assignment.
     */
    private Button okButton;

    private Button importRadio;
    EnumCombo importTypeCombo;
    private Button migrationRadio;
    EnumCombo migrationTypeCombo;
    private Button dataCompareRadio;
    private Button reschemaRadio;
    private Button exportRadio;
    private Button dataMaskingRadio;
    private Button intelliShellRadio;

    public NewTaskDialog(Shell parentShell) {
        super(parentShell);
        this.propertyStore = PreferenceManager.getDefault().subStore("newTaskDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite dialogArea = (Composite) super.createDialogArea(parent);
        // Two columns: each row holds a radio on the left and a visible or hidden combo on the
        // right.
        dialogArea.setLayout(
                GridLayoutBuilder.create()
                        .columns(2)
                        .margins(8, 8, 8, 0)
                        .build());
        dialogArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label lbSelect = new Label(dialogArea, SWT.NONE);
        // Spans both columns so that the radio/combo pairs below it start at the left column.
        lbSelect.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
        lbSelect.setText("Select the type of task you would like to create:\n");

        importRadio = new Button(dialogArea, SWT.RADIO);
        importRadio.setLayoutData(LayoutDataBuilder.create().build());
        importRadio.setText("Import");

        importTypeCombo = new EnumCombo(dialogArea, (Function<TaskType, String>) TaskType::getDescription);
        importTypeCombo.setItems(
                Arrays.asList(
                        TaskType.JSON_IMPORT,
                        TaskType.CSV_IMPORT,
                        TaskType.SQL_IMPORT,
                        TaskType.BSON_FOLDER_IMPORT,
                        TaskType.BSON_ARCHIVE_IMPORT,
                        TaskType.COLLECTION_IMPORT
                ),
                TaskType.JSON_IMPORT
        );
        // The combo listener sets only selectedType. It does not enable the OK button or change
        // which combo is enabled; those updates come from the select methods.
        importTypeCombo.addChangeListener((Consumer<TaskType>) type -> selectedType=type);
        // Starts disabled. selectType enables it and every other select method disables it again.
        importTypeCombo.setEnabled(false);
        importTypeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
        importRadio.addSelectionListener(new TaskSelectionAdapter(this));

        migrationRadio = new Button(dialogArea, SWT.RADIO);
        migrationRadio.setLayoutData(LayoutDataBuilder.create().build());
        migrationRadio.setText("SQL Migration");

        migrationTypeCombo = new EnumCombo(dialogArea, (Function<TaskType, String>) TaskType::getDescription);
        migrationTypeCombo.setItems(
                Arrays.asList(
                        TaskType.MIGRATION_FROM_SQL,
                        TaskType.MIGRATION_TO_SQL
                ),
                TaskType.MIGRATION_FROM_SQL
        );
        migrationTypeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
        migrationRadio.addSelectionListener(new OpenItemSelectionListener(this));
        // Has the same effect as the import combo listener: choosing MIGRATION_TO_SQL or
        // MIGRATION_FROM_SQL only updates selectedType.
        migrationTypeCombo.addChangeListener((Consumer<TaskType>) type -> selectedType=type);

        dataCompareRadio = new Button(dialogArea, SWT.RADIO);
        dataCompareRadio.setLayoutData(LayoutDataBuilder.create().build());
        // In SWT button text "&" marks a mnemonic, so "&&" is needed to show one literal
        // ampersand.
        dataCompareRadio.setText("Data Compare && Sync");
        dataCompareRadio.addSelectionListener(new DataCompareSelectionListener(this));
        // hidden combo fills the second grid column
        final EnumCombo empyCombo1 = new EnumCombo(dialogArea, (Function<TaskType, String>) TaskType::getDescription);
        // Hidden, but it still takes up the right-hand cell, which keeps the next radio in the
        // left column.
        empyCombo1.setVisible(false);

        exportRadio = new Button(dialogArea, SWT.RADIO);

        exportRadio.setLayoutData(LayoutDataBuilder.create().build());
        exportRadio.setText("Export");
        exportRadio.addSelectionListener(new CancelActionListener(this));
        final EnumCombo emptyCombo2 = new EnumCombo(dialogArea, (Function<TaskType, String>) TaskType::getDescription);
        emptyCombo2.setVisible(false);

        dataMaskingRadio = new Button(dialogArea, SWT.RADIO);
        dataMaskingRadio.setText("Data Masking");
        dataMaskingRadio.addSelectionListener(new DialogCloseListener(this));
        final EnumCombo emptyCombo3 = new EnumCombo(dialogArea, (Function<TaskType, String>) TaskType::getDescription);
        emptyCombo3.setVisible(false);

        reschemaRadio = new Button(dialogArea, SWT.RADIO);
        reschemaRadio.setLayoutData(LayoutDataBuilder.create().build());
        reschemaRadio.setText("Reschema");
        reschemaRadio.addSelectionListener(new ReschemaSelectionListener(this));
        final EnumCombo emptyCombo4 = new EnumCombo(dialogArea, (Function<TaskType, String>) TaskType::getDescription);
        emptyCombo4.setVisible(false);

        intelliShellRadio = new Button(dialogArea, SWT.RADIO);
        intelliShellRadio.setLayoutData(LayoutDataBuilder.create().build());
        intelliShellRadio.setText("IntelliShell Script");
        intelliShellRadio.addSelectionListener(new ActionSelectionListener(this));
        final EnumCombo emptyCombo5 = new EnumCombo(dialogArea, (Function<TaskType, String>) TaskType::getDescription);
        emptyCombo5.setVisible(false);

        return dialogArea;
    }

    /**
     * Restores the saved choice, or defaults to JSON import when nothing is stored. It calls a
     * select method after each setSelection because a programmatic setSelection on an SWT button
     * does not fire selection listeners. For example, a stored "CSV_IMPORT" matches none of the
     * named cases, so the final else selects the Import radio, shows CSV in the combo and sets
     * selectedType to CSV_IMPORT.
     */
    private void loadLastSelection() {
        final String lastSelected = propertyStore.get("lastSelected");
        if (Strings.isNullOrEmpty(lastSelected)) {
            importRadio.setSelection(true);
            importTypeCombo.select(TaskType.JSON_IMPORT);
            selectType(TaskType.JSON_IMPORT);
        } else {
            try {
                // A stored string that names no TaskType makes valueOf throw
                // IllegalArgumentException. The empty catch then leaves every radio unselected and
                // selectedType null.
                TaskType taskType = TaskType.valueOf(lastSelected);
                if (taskType.equals(TaskType.DCS)) {
                    dataCompareRadio.setSelection(true);
                    selectDataCompare();
                } else if (taskType.equals(TaskType.MIGRATION_FROM_SQL)) {
                    migrationRadio.setSelection(true);
                    migrationTypeCombo.select(TaskType.MIGRATION_FROM_SQL);
                    selectMigrationType(TaskType.MIGRATION_FROM_SQL);
                }
                else if (taskType.equals(TaskType.MIGRATION_TO_SQL)) {
                    migrationRadio.setSelection(true);
                    migrationTypeCombo.select(TaskType.MIGRATION_TO_SQL);
                    selectMigrationType(TaskType.MIGRATION_TO_SQL);
                } else if (taskType.equals(TaskType.EXPORT)) {
                    exportRadio.setSelection(true);
                    selectExport();
                } else if (taskType.equals(TaskType.DATA_MASKING)) {
                    dataMaskingRadio.setSelection(true);
                    selectDataMasking();
                } else if (taskType.equals(TaskType.RESCHEMA)) {
                    reschemaRadio.setSelection(true);
                    selectReschema();
                } else if (taskType.equals(TaskType.INTELLISHELL_SCRIPT)) {
                    intelliShellRadio.setSelection(true);
                    selectIntelliShell();
                } else {
                    importRadio.setSelection(true);
                    // Any type without its own branch is treated as an import subtype and selected
                    // in the import combo.
                    importTypeCombo.select(taskType);
                    selectType(taskType);
                }
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Enables only the import combo, turns on OK and records the given import subtype.
     */
    final void selectType(TaskType t) {
        importTypeCombo.setEnabled(true);
        selectedType = t;
        okButton.setEnabled(true);
        migrationTypeCombo.setEnabled(false);
    }

    final void selectDataCompare() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.DCS;
        okButton.setEnabled(true);
        migrationTypeCombo.setEnabled(false);
    }

    /**
     * Mirrors selectType for the migration group: it enables only the migration combo and records
     * the given direction.
     */
    final void selectMigrationType(TaskType t) {
        importTypeCombo.setEnabled(false);
        selectedType = t;
        okButton.setEnabled(true);
        migrationTypeCombo.setEnabled(true);
    }

    final void selectExport() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.EXPORT;
        okButton.setEnabled(true);
        migrationTypeCombo.setEnabled(false);
    }

    final void selectReschema() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.RESCHEMA;
        okButton.setEnabled(true);
        migrationTypeCombo.setEnabled(false);
    }

    final void selectDataMasking() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.DATA_MASKING;
        okButton.setEnabled(true);
        migrationTypeCombo.setEnabled(false);
    }

    final void selectIntelliShell() {
        importTypeCombo.setEnabled(false);
        selectedType = TaskType.INTELLISHELL_SCRIPT;
        okButton.setEnabled(true);
        migrationTypeCombo.setEnabled(false);
    }

    @Override
    public void create() {
        super.create();
        getShell().setText("New Task");
        okButton = getButton(IDialogConstants.OK_ID);
        loadLastSelection();
    }

    public TaskType getSelectedType() {
        return selectedType;
    }

    /**
     * Saves the current choice every time the dialog closes, whichever button closed it. Nothing
     * is saved when no type was chosen, so an earlier saved value stays.
     */
    @Override
    public boolean close() {
        if (selectedType != null) {
            propertyStore.put("lastSelected", selectedType.toString());
        }
        return super.close();
    }
}
