/*
 * Shows a connectivity error with its details, a link to technical support and a button that
 * builds a diagnostics report from the AppProperties passed in. createDialogArea stacks everything
 * in one column: a heading label, a read-only wrapping text holding the details, the support link
 * and the Generate report button. Both listeners receive this dialog. GenerateReportListener reads
 * the package-visible report field when the button is pressed. The button bar holds a single Close
 * button.
 */
package t3.utils.gui.proxy;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs.BaseDialog2;

public class ConnectivityFailureDialog extends BaseDialog2 {
    private static final String DIALOG_TITLE_TEXT = "Connectivity failure";
    private static final String DIALOG_GENERATE_TEXT = "Generate report";
    /**
     * The <a> tags mark which part of the sentence SWT's Link makes clickable, and the embedded
     * newline forces a line break before "below".
     */
    private static final String SUPPORT_LINK_TEXT = "Should the issue with your connectivity persist, please generate " +
            "the report with the button \nbelow and attach it to the <a>technical support request</a> for help.";
    private static final String DIALOG_CLOSE = "Close";

    private final String details;
    /**
     * Package-visible so GenerateReportListener can pass it to DiagnosticsReport.generate.
     */
    final AppProperties report;

    public ConnectivityFailureDialog(final Shell shell, final String details, AppProperties report) {
        super(shell);
        this.details = details;
        this.report = report;
    }

    @Override
    protected Control createDialogArea(final Composite container) {
        // The cast requires the base dialog to return a Composite. All widgets below are children
        // of it, not of the outer container.
        final var composite = (Composite) super.createDialogArea(container);
        // Fills and grabs both directions with a 500 x 150 size hint, so the details text can grow
        // when the dialog is resized.
        composite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).size(500, 150).build());

        composite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false)
                .spacing(10, 10).marginSize(10, 10).build());

        // The shell title is set here, when the dialog area is built, rather than in the
        // constructor.
        getShell().setText(DIALOG_TITLE_TEXT);
        Label labelTitle = new Label(composite, SWT.WRAP);
        labelTitle.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        labelTitle.setText("Error");

        StyledText detailsText = new StyledText(composite, SWT.WRAP);
        // Read-only, so the details can be viewed but not changed.
        detailsText.setEditable(false);
        detailsText.setMargins(5, 5, 5, 5);
        detailsText.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(10, 10).spacing(10, 10).build());
        detailsText.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(300, 100).build());
        // A null details string leaves the text area empty instead of appending "null".
        if (null != details) {
            detailsText.append(details);
        }

        var supportLink = new Link(composite, SWT.WRAP);
        supportLink.setText(SUPPORT_LINK_TEXT);
        supportLink.addSelectionListener(new ContactSupportListener(this));

        Button buttonGenerate = new Button(composite,SWT.PUSH);
        buttonGenerate.setAlignment(SWT.CENTER);
        buttonGenerate.setText(DIALOG_GENERATE_TEXT);
        buttonGenerate.addSelectionListener(new GenerateReportListener(this, composite));

        // The separator is added to the outer container after the composite, so it sits below the
        // whole dialog area.
        SwtUtils.createSeparator(container);
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close is the only button and uses CANCEL_ID, so it closes the dialog with the cancel
        // return code. Passing true makes it the default button.
        createButton(parent, IDialogConstants.CANCEL_ID,
                DIALOG_CLOSE, true);
    }
}
