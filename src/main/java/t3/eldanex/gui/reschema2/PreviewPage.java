/*
 * Wizard page that builds a merged source from the shared ReschemaContext and shows up to five of
 * its documents as shell-style JSON. Its content is a stack holding a waiting message and a text
 * editor. loadPreview runs the scan on a background thread, then on the display thread puts the
 * editor on top and refreshes the wizard buttons. The page becomes complete once a scan finishes,
 * and performCancel raises a flag that makes a running scan stop before it touches any widget.
 */
package t3.eldanex.gui.reschema2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.reschema.MigrationSource;
import t3.eldanex.gui.reschema.MergedSource;
import t3.eldanex.gui.reschema.ScanMode;
import app.utils.NamedThread;
import t3.utils.uuid.BsonUtils;
import t3.utils.cursor.DocumentIterator;
import t3.utils.cursor.ScanResult;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.export.ExportFormat;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Add reschema dialog's preview page.
 * Shows a preview of the first merged documents.
 */
public class PreviewPage extends BaseWizardPage {
    private ReschemaContext reschemaState;

    /** Control stack. */
    private Composite previewHolder;
    /** Text of preview. */
    private ContentAssistHelper previewText;

    /**
     * Set by the loader thread when a scan finishes and read by isPageComplete; nothing resets it,
     * so the page stays complete after the first finished preview.
     */
    private boolean previewReady = false;

    /**
     * Raised by performCancel and checked by the loader once per document; the loader clears it
     * when it stops, and loadPreview clears it before each new scan.
     */
    private boolean previewCancelled = false;

    /** Stack layout. */
    private StackLayout stackLayout;

    /**
     * @param context the state of reschema.
     */
    protected PreviewPage(ReschemaContext context) {
        super("previewPage");

        setTitle("Merge preview");
        setDescription("Preview of the merged documents");
        this.reschemaState = context;
    }

    @Override
    protected void addContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        previewHolder = new Composite(parent, SWT.NONE);
        stackLayout = new StackLayout();
        previewHolder.setLayout(stackLayout);
        previewHolder
                .setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
                        .grab(true, true).build());

        Composite loading = new Composite(previewHolder, SWT.NONE);
        loading.setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0, 0, 0).marginSize(0, 0)
                .build());
        loading.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());

        Label iconLabel = new Label(loading, SWT.NONE);
        iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
        iconLabel.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.CENTER, SWT.BOTTOM).grab(true, true).build());

        Label textLabel = new Label(loading, SWT.NONE);
        textLabel.setText("Scanning documents, please wait.");
        textLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.TOP)
                .grab(true, true).build());

        // The editor is the second child of the stack and stays hidden until a preview arrives.
        previewText = new ContentAssistHelper(previewHolder, SWT.NONE, LogLanguage.JAVA_JSON, 1025);
        previewText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).build());
        previewText.setLayout(GridLayoutBuilder.create().marginSize(10, 0).build());

        // The waiting message is on top first, so the page shows the scanning notice until
        // loadPreview has finished.
        stackLayout.topControl = loading;
        previewHolder.layout();
    }

    /**
     * Fills the preview using the info from options page.
     */
    public void loadPreview() {
        final Connection3 connection = reschemaState.getSourceConnection();

        // find out what type of reference the source collection belongs to, then add the lookup spec.
        MigrationSource refMetadata = reschemaState.getSourceRef();
        final MergedSource mergeSource;
        // For a source that is already a MergedSource, a MergedSource is rebuilt by fromMap from
        // its toMap form and this lookup is added to it; any other source type is replaced by a
        // new MergedSource over the context's connection, database and collection with this
        // lookup.
        if (refMetadata instanceof MergedSource) {
            mergeSource = (MergedSource) MergedSource.fromMap(refMetadata.toMap());
            mergeSource.addLookup(reschemaState.getLookupSpec().toDocument());
        } else {
            mergeSource = new MergedSource(connection.getId(), reschemaState.getDatabase(),
                    reschemaState.getCollectionName(), reschemaState.getLookupSpec().toDocument());
        }

        // Cleared before each run so that a cancel aimed at an earlier preview does not stop this
        // one.
        previewCancelled = false;
        // Mode and document count are read on the calling thread, so the loader uses the settings
        // as they were when loading began.
        final ScanMode mode = reschemaState.getQueryOptions().getScanMode();
        final int numDocs = reschemaState.getQueryOptions().getNumDocsToScan();

        final Runnable loader = () -> {
            ScanResult scan = mergeSource.fetchLimited(connection, mode, numDocs);
            scan.openSilently();
            DocumentIterator cursor = scan.iterator();

            final List<String> previewEntries = new ArrayList<>();
            // At most five documents are converted even when numDocs is larger; fewer appear if
            // the scan returns fewer, and an empty scan leaves an empty preview text.
            while (cursor.hasNext() && previewEntries.size() < 5) {
                // The flag is checked before each document is converted, and it is reset on exit
                // so that a later run is not stopped by the same cancel.
                if (previewCancelled) {
                    // When cancelled, skip all GUI-relevant tasks
                    previewCancelled = false;
                    return;
                }

                DocumentField2 next = cursor.next();
                BsonUtils converter = new BsonUtils();
                // Each document is rendered in MongoDB shell JSON form; entries are later joined
                // with a comma and a newline, so two documents A and B appear as A, newline, B.
                previewEntries.add(converter.getConverterFor(ExportFormat.JSON_MONGO_SHELL).convert(next).text);
            }

            // Set before the UI update is queued, so isPageComplete can return true a moment
            // before the text is shown.
            previewReady = true;

            SwtUtils.asyncExecOnDisplay(() -> {
                // The page may have been closed while the scan ran; the update is dropped then,
                // because writing to a disposed widget would fail.
                if (SwtUtils.isWidgetDisposedOrNull(previewHolder)) {
                    return;
                }
                previewText.setText(String.join(",\n", previewEntries));
                stackLayout.topControl = previewText;
                previewHolder.layout();
                // Refreshing the buttons lets the container pick up the new isPageComplete result.
                getWizard().getContainer().updateButtons();
            });
        };

        // The scan runs off the display thread so the wizard stays responsive; each call to
        // loadPreview starts its own thread.
        new NamedThread(loader, "ReschemaTab::mergePreview").start();
    }

    @Override
    public boolean isPageComplete() {
        return previewReady;
    }

    /**
     * Called by the wizard when it is cancelled.
     */
    public boolean performCancel() {
        // Only raises the flag; a running loader sees it before its next document and exits
        // without updating the page. Always returns true.
        previewCancelled = true;
        return true;
    }
}
