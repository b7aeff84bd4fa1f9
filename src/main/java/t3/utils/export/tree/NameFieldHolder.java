/*
 * Builds the SQL export settings panel and keeps one SqlExportOptions object in step with it. The
 * constructor creates the widgets and attaches a listener to each; the format, drop-table and
 * schema listeners read the options field when an event arrives and write the changed value into
 * it. loadOptions goes the other way, pushing an options object into the widgets. setOptions swaps
 * in a new object and reloads it, so later edits land in that object. getOptions returns the same
 * instance those listeners update.
 */
package t3.utils.export.tree;

import com.google.common.base.Strings;

import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.veltavio.SqlFormat;
import t3.utils.export.formatoptions.SqlExportOptions;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class NameFieldHolder extends Composite {

    Text tableNameText;
    Combo formatCombo;
    /**
     * Starts as a default SqlExportOptions and is replaced only through setOptions.
     */
    SqlExportOptions options = new SqlExportOptions();
    Button createTableButton;
    Button dropTableButton;
    Button primaryKeyButton;
    Text schemaText;
    Button schemaCheckbox;

    public NameFieldHolder(Composite parent, int style) {
        super(parent, style);
        this.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        Composite nameFieldFormatComposite = new Composite(this, SWT.NONE);
        nameFieldFormatComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(2).build());

        Label label = new Label(nameFieldFormatComposite, SWT.NONE);
        label.setText("SQL Table Name:");
        // A fixed label width of 110 and a height of -1 (SWT.DEFAULT) give both labels the same
        // width, so the text box and the combo start at the same column.
        label.setLayoutData(LayoutDataBuilder.create().size(110, -1).build());
        tableNameText = (Text) WidgetFactory2.textFactory.createWidget(nameFieldFormatComposite);
        tableNameText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        tableNameText.addModifyListener(new NameTextListener(this));

        label = new Label(nameFieldFormatComposite, SWT.NONE);
        label.setText("SQL Format:");
        label.setLayoutData(LayoutDataBuilder.create().size(110, -1).build());

        formatCombo = (Combo) WidgetFactory2.comboFactory.createWidget(nameFieldFormatComposite);
        // Combo items follow the order of availableExportFormats(); FormatSelectionListener relies
        // on that order to turn an index back into a SqlFormat.
        formatCombo.setItems(SqlFormat.availableExportFormats().stream().map(sf -> sf.getDisplayName()).collect(Collectors.toList()).toArray(new String[0]));
        formatCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        formatCombo.addSelectionListener(new FormatSelectionListener(this));
        formatCombo.setToolTipText("Select the SQL format that is closest to the database server you are targeting.\n" +
                "Formats with a minimal server version will enable additional export features, but are less compatible.");

        createTableButton = new Button(this, SWT.CHECK);
        dropTableButton = new Button(this, SWT.CHECK);
        primaryKeyButton = new Button(this, SWT.CHECK);
        createTableButton.setText("Add 'CREATE TABLE' statement");
        createTableButton.addSelectionListener(new CustomFieldMenuListener(this));
        dropTableButton.setText("Add 'DROP TABLE IF EXISTS' statement");
        dropTableButton.addSelectionListener(new DropTableToggleListener(this));
        primaryKeyButton.setText("Use an extra, automatically incremented column as primary key, instead of MongoDB's _id field");
        primaryKeyButton.addSelectionListener(new PrimaryKeyListener(this));
        primaryKeyButton.setToolTipText("Select this if your _id field causes collision when importing the generated SQL file.");

        Composite comp2 = new Composite(this, SWT.NONE);
        comp2.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(2).build());
        comp2.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        schemaCheckbox = new Button(comp2, SWT.CHECK);
        schemaText = (Text) WidgetFactory2.textFactory.createWidget(comp2);
        schemaText.setLayoutData(LayoutDataBuilder.create().size(SwtUtils.scaleX(200), -1).build());
        schemaCheckbox.setText("Target a specific schema/database:");
        schemaCheckbox.setToolTipText("Uses fully qualified identifiers to make the script independent of the selected/active database or schema.");
        schemaCheckbox.addSelectionListener(new SchemaToggleListener(this));
        schemaText.addModifyListener(new SchemaTextListener(this));


        // Must come after every widget is created, because loadOptions writes to all of them; here
        // it fills the controls from the default options.
        loadOptions(options);

    }

    public SqlExportOptions getOptions() {
        return options;
    }

    void setOptions(SqlExportOptions options) {
        this.options = options;
        loadOptions(options);
    }

    private void loadOptions(SqlExportOptions options) {
        tableNameText.setText(String.valueOf(options.tableName));

        SqlFormat f = options.sqlFormat;
        // A null format selects the first item. Otherwise the ordinal becomes the combo index,
        // which agrees with the listener's mapping only while availableExportFormats() lists
        // formats in ordinal order.
        formatCombo.select((f == null) ? 0 : f.ordinal());

        createTableButton.setSelection(options.useCreateTableStmt);
        // The drop-table and primary-key checkboxes are enabled only while CREATE TABLE is on.
        // Their own selections are still restored below, so a stored true stays ticked while
        // disabled.
        dropTableButton.setEnabled(options.useCreateTableStmt);
        primaryKeyButton.setEnabled(options.useCreateTableStmt);

        dropTableButton.setSelection(options.useDropTableStmt);
        primaryKeyButton.setSelection(options.useAutoPrimaryKey);

        // Null and empty schema names both count as no schema: the checkbox is cleared, and the
        // text field is disabled and shown empty.
        boolean hasSchemaName = !Strings.nullToEmpty(options.schemaName).isEmpty();
        schemaCheckbox.setSelection(hasSchemaName);
        schemaText.setEnabled(hasSchemaName);
        schemaText.setText(Strings.nullToEmpty(options.schemaName));
    }
}
