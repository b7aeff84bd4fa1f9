/*
 * Modal dialog for a database name clash. It offers to create a new database under another name,
 * replace the target, append to it, or skip this one or all remaining. Radio listeners get this
 * dialog and write copyMode and the OK state straight into its package-visible fields. Callers
 * read the outcome from the return code, getCopyMode, getValue and isApplyToAll after it closes.
 * The dialog area must exist before the button bar, because the starting OK state is computed from
 * nameText.
 */
package app.utils.export;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.source.OptionGroup;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class NameInputPanel extends BaseDialog2 {


    /**
     * Return codes for the skip buttons; they differ from JFace's OK_ID 0 and CANCEL_ID 1, so
     * callers can tell a skip apart through getReturnCode.
     */
    public static final int SKIP_ALL_ID = 7;
    public static final int SKIP_ID = 9;

    private final String sourceDatabase;
    private final String targetDatabase;
    /**
     * Yields a message when a name is rejected and empty when it is accepted; when null, the
     * starting OK check is skipped.
     */
    final Function<String, Optional<String>> nameValidator;
    private final String baseName;
    private final boolean allowSkipAll;
    Text nameText;
    CopyMode copyMode;
    private String value;
    Button okButton;
    boolean applyToAll;
    Button applyAllButton;

    public NameInputPanel(Shell parentShell, String title, String message, Function<String, Optional<String>> nameValidator, String baseName, String sourceDatabase, String targetDatabase, boolean allowSkipAll) {
        super(parentShell);

        this.nameValidator = nameValidator;
        this.baseName = baseName;
        this.sourceDatabase = sourceDatabase;
        this.targetDatabase = targetDatabase;
        this.allowSkipAll = allowSkipAll;

        // Matches the radio preselected in createTargetOptions.
        this.copyMode = CopyMode.CREATE_NEW_TARGET;
        this.value = "";

    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Database names clash");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dlg = new Composite(parent, SWT.NONE);
        dlg.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).minimumSize(500, 150).build());
        dlg.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).marginSize(10, 10).spacing(10, 10).build());
        createSourceAndTargetLabels(dlg);
        createTargetOptions(dlg);
        return dlg;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        if (allowSkipAll) {
            ((GridLayout) parent.getLayout()).numColumns = ((GridLayout) parent.getLayout()).numColumns + 2;
            ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
            this.applyAllButton = new Button(parent, SWT.CHECK);
            applyAllButton.setText("Apply for all remaining databases");
            // Starts disabled and unchecked; applyToAll stays false unless code holding this
            // dialog changes it.
            applyAllButton.setEnabled(false);
            applyAllButton.setSelection(false);
            applyAllButton.addSelectionListener(new SaToggleListener(this));
        }

        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);

        if(okButton != null) {

            if (nameValidator != null) {
                // Checks the starting name once; an empty result means valid, so a default
                // "Copy_of_sales" that passes leaves OK enabled. This needs nameText, which
                // createDialogArea has already built.
                Optional<String> result = nameValidator.apply(nameText.getText());
                okButton.setEnabled(result.isEmpty());
            }
        }

        createButton(parent, SKIP_ID, "Skip", false);
        if (allowSkipAll) {
            createButton(parent, SKIP_ALL_ID, "Skip all", false);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Both skip buttons set their own return code and close without okPressed, so value keeps
        // the default name and copyMode keeps the last chosen radio's mode.
        if(buttonId == SKIP_ALL_ID) {
            this.setReturnCode(SKIP_ALL_ID);
            this.close();
        } else if(buttonId == SKIP_ID) {
            this.setReturnCode(SKIP_ID);
            this.close();
        } else {
            // OK and Cancel take the JFace path, which calls okPressed or cancelPressed.
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed closes the dialog and disposes the text.
        value = nameText.getText();
        super.okPressed();
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    public String getValue() {
        return value;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    private void createSourceAndTargetLabels(Composite parent) {
        Composite p = new Composite(parent, SWT.NONE);
        p.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).build());
        p.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).margins(0, 0, 0, 0).build());

        Composite q = new Composite(p, SWT.NONE);
        q.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).indent(0, 5).build());
        q.setLayout(FormLayouts.createGridLayout(2));


        new Label(q, SWT.NONE).setText("Source Database:");
        Label sourceLabel = new Label(q, SWT.NONE);
        sourceLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        // Both rows start with baseName and differ only after the "@", for example "sales@src" and
        // "sales@dst".
        sourceLabel.setText(baseName + "@" + sourceDatabase);

        new Label(q, SWT.NONE).setText("Target Database:");
        Label targetLabel = new Label(q, SWT.NONE);
        targetLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        targetLabel.setText(baseName + "@" + targetDatabase);

    }

    private void createTargetOptions(Composite parent) {

        OptionGroup group = new OptionGroup(parent, SWT.NONE);
        group.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        group.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        Button replaceTarget = new Button(group, SWT.RADIO);
        replaceTarget.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
        replaceTarget.setText("Create new database with the name:");
        // Preselected to match the CREATE_NEW_TARGET mode the constructor sets.
        replaceTarget.setSelection(true);
        replaceTarget.addSelectionListener(new CreateNewTargetListener(this, replaceTarget));

        Composite nameWrapper = new Composite(group, SWT.NONE);
        // The 12-pixel left margin indents the name field under its radio.
        nameWrapper.setLayout(GridLayoutBuilder.create().margins(12, 0, 0, 0).build());
        nameWrapper.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        nameText = new Text(nameWrapper, SWT.BORDER);
        nameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        nameText.addModifyListener(new TextEmptyListener(this));

        // Example: baseName "sales" gives "Copy_of_sales". value is also set directly, so getValue
        // returns this name even when the dialog closes without OK.
        String defaultName = "Copy_of_" + baseName;
        nameText.setText(defaultName);
        value = defaultName;

        Button copyToExisting = new Button(group, SWT.RADIO);
        copyToExisting.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
        copyToExisting.setText("Replace the target database with the source database");
        copyToExisting.addSelectionListener(new ReplaceTargetListener(this, copyToExisting));

        Button append = new Button(group, SWT.RADIO);
        append.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
        append.setText("Append the source database to the target database");
        append.addSelectionListener(new AppendModeListener(this, append));

    }
}
