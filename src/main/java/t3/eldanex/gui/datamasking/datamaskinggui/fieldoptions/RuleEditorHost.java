/*
 * Dialog that asks how to reset the masking configuration and exposes the answers through getters.
 * The default-configuration checkbox gates the rescan checkbox, which in turn gates the
 * document-count spinner. updateDefaultState and updateRescanState cascade that enabling and copy
 * widget state into the createDefault, rescanSelected and documentsToScan fields. afterCreate sets
 * the initial state, and okPressed re-reads the widgets so the fields match what the user left.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import static app.utils.gui.FormLayouts.createHeadingLabel;
import static app.utils.gui.FormLayouts.fillHorizontal;
import static app.utils.gui.FormLayouts.fillHorizontalLeft;
import static app.utils.gui.FormLayouts.formLayout;
import static app.utils.gui.FormLayouts.spanFillHorizontal;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

    public class RuleEditorHost extends BaseDialog2 {
        private boolean createDefault;
        private final boolean sourceConnected;
        private Button rescanButton;
        private Spinner documentCountSpinner;
        private boolean rescanSelected;
        private int documentsToScan;
        private Button defaultConfigButton;

        public RuleEditorHost(Shell parentShell, boolean sourceConnected) {
            super(parentShell);
            this.sourceConnected = sourceConnected;
            setTitle("Reset Configuration");
        }


        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            Composite container = new Composite(area, 0);
            formLayout(container);
            container.setLayoutData(LayoutDataBuilder.create()
                                                     .grab(true, true)
                                                     .alignment(SWT.FILL, SWT.FILL)
                                                     .build());

            Composite messageArea = new Composite(container, SWT.NONE);
            messageArea.setLayout(GridLayoutBuilder.withPlatformSpacing()
                                                   .columns(2)
                                                   .build());
            messageArea.setLayoutData(LayoutDataBuilder.createDefault()
                                      .grab(true, false)
                                      .build());
            Label icon1 = new Label(messageArea, SWT.None);
            icon1.setImage(IconRegistry2.getIcon(GuiIcon.Info));
            Label label1 = new Label(messageArea, SWT.None);
            label1.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
            label1.setText("Clear the current configuration and create a new collection to"
                           + " masking field rules mapping");

            createHeadingLabel(container, "Default Configuration");
            Composite options = new Composite(container, SWT.NONE);
            fillHorizontalLeft(container);
            formLayout(options);

            defaultConfigButton = new Button(options, SWT.CHECK);
            defaultConfigButton.setText("Create default configuration for detected document fields");

            spanFillHorizontal(defaultConfigButton);

            rescanButton = new Button(options, SWT.CHECK);
            String label2 = "Rescan collection documents to discover field definitions";
            // Without an open source the rescan option is never enabled, and the label says why.
            if (!sourceConnected) {
                label2 = label2 + " (needs an open source connection)";
            }
            rescanButton.setText(label2);
            spanFillHorizontal(rescanButton);
            rescanButton.addSelectionListener(new PanelSelectionAdapter(this));

            Label documentCountLabel = new Label(options, SWT.NONE);
            fillHorizontal(documentCountLabel);
            documentCountLabel.setText("Number of documents to scan: ");
            documentCountSpinner = new Spinner(options, SWT.BORDER);
            // Spinner starts at 50 with range 0 to 2,000,000,000 in steps of 10; readDocumentCount
            // clamps against this maximum.
            documentCountSpinner.setMinimum(0);
            documentCountSpinner.setMaximum(2000000000);
            documentCountSpinner.setIncrement(10);
            documentCountSpinner.setSelection(50);
            fillHorizontalLeft(documentCountSpinner);

            // Typed text updates documentsToScan immediately, not only on OK.
            documentCountSpinner.addModifyListener(e -> {
                readDocumentCount();
            });

            defaultConfigButton.addSelectionListener(new RefreshOnSelectListener(this));
            return area;
        }

        final void updateRescanState() {
            this.rescanSelected = rescanButton.getSelection();
            // The spinner is editable only while rescan is checked, but its value is read either
            // way.
            documentCountSpinner.setEnabled(this.rescanSelected);
            readDocumentCount();
        }

        public boolean isRescanSelected() {
            return this.rescanSelected;
        }

        public boolean isCreateDefault() {
            return this.createDefault;
        }

        public int getDocumentsToScan() {
            return documentsToScan;
        }

        private void readDocumentCount() {
            String docCount = documentCountSpinner.getText();
            try {
                // Blank text counts as 0. Text above the spinner maximum but within int range,
                // such as "2100000000", is clamped to 2000000000 and written back. Text beyond int
                // range, such as "2500000000", throws on parse and lands in the catch instead.
                int scan = StringUtils.isBlank(docCount) ? 0 : Integer.parseInt(docCount);
                int max = documentCountSpinner.getMaximum();
                if (scan > max) {
                    documentCountSpinner.setSelection(max);
                    scan = max;
                }
                this.documentsToScan = scan;
            } catch (Exception e) {
                Logger.error(e);
                // Any parse failure resets both the field and the spinner to the initial 50.
                documentsToScan = 50;
                documentCountSpinner.setSelection(50);
            }
        }

        final void updateDefaultState() {
            createDefault = defaultConfigButton.getSelection();
            // Changing the default choice always clears rescan. Rescan is enabled only when a
            // default is wanted and the source is connected, and updateRescanState then disables
            // the spinner to match.
            rescanButton.setSelection(false);
            rescanButton.setEnabled(createDefault && sourceConnected);
            updateRescanState();
        }

        @Override
        protected void afterCreate() {
            defaultConfigButton.setSelection(true);
            // Fires the default checkbox's selection listeners as if the user had clicked it.
            // updateDefaultState then runs directly, so the fields are set regardless of what the
            // listeners do. Result: createDefault true, rescan off, spinner disabled,
            // documentsToScan 50.
            defaultConfigButton.notifyListeners(SWT.Selection, null);
            updateDefaultState();
        }

        @Override
        protected void okPressed() {
            // Widgets are read before the inherited OK handling runs, so the getters return the
            // final choices.
            updateRescanState();
            super.okPressed();
        }
    }
