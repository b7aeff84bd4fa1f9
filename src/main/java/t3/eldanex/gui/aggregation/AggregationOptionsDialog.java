/*
 * Edits three aggregation options held by the AggregationComposite passed in: allow disk use, a
 * collation and an index hint. createDialogArea builds a scrollable form seeded from the current
 * values. It shows the collation editor only when the server supports 3.4 and the index hint
 * editor only when it supports 3.6, and it aligns the two editors' columns when both exist.
 * okPressed validates the hint, writes each created editor's value back to the composite and
 * closes the dialog.
 */
package t3.eldanex.gui.aggregation;

import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppException;
import app.eldanex.gui.CollationOptionsComposite;
import app.eldanex.gui.IndexHintComposite;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * <p>
 * Dialog for editing the options of an {@link AggregationComposite}.
 * </p>
 */
public class AggregationOptionsDialog extends BaseDialog2 {
    /**
     * Source of the initial values and target of every setter called in okPressed; it also
     * supplies the server-version checks, the connection and the index names.
     */
    AggregationComposite options;
    private Button allowDiskUseButton;
    /**
     * Collation editor. It stays null when the server is older than 3.4, and both okPressed and
     * the width alignment check for that.
     */
    private CollationOptionsComposite hintEditor;
    /**
     * Index hint editor, null unless the server supports 3.6.
     */
    private IndexHintComposite indexHintEditor;

    public AggregationOptionsDialog(
        Shell                 shell,
        AggregationComposite options
    ) {
        super(shell);
        setTitle("Options");
        this.options = options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Wraps every option row so the dialog can scroll vertically; its content and minimum size
        // are set only at the end, once all rows exist.
        ScrolledComposite scrollable = new ScrolledComposite(parent, SWT.V_SCROLL);
                          scrollable.setLayoutData(
            LayoutDataBuilder.create()
                             .grab(true, true)
                             .build()
        );

        // allow disk use
        Composite content = new Composite(scrollable, SWT.NONE);
                  content.setLayout(GridLayoutBuilder
            .withPlatformSpacing()
            .marginSize(8, 8)
            .spacing(10, 5)
            .build());
                  content.setLayoutData(LayoutDataBuilder.create()
                             .grab(true, true)
                             .build());

            // Row holding only the disk-use checkbox, which grabs horizontal space but not
            // vertical space.
            Composite composite = new Composite(content, SWT.NONE);
                      composite.setLayout(GridLayoutBuilder
                .withPlatformSpacing()
                .marginSize(0, 5)
                .build());
                      composite.setLayoutData(LayoutDataBuilder.create()
                          .grab(true, false)
                          .build());

                allowDiskUseButton = SwtUtils.createButton(composite);
                allowDiskUseButton.setLayoutData(LayoutDataBuilder.create()
                                  .grab(true, false)
                                  .build());
                allowDiskUseButton.setText("Allow disk use");
                // Seeded from the stored option and read back unconditionally in okPressed.
                allowDiskUseButton.setSelection(options.isAllowDiskUse());

                // The help row is a sibling of the checkbox row inside content, not a child of it,
                // so its own margins position the description.
                Composite help = new Composite(content, SWT.NONE);
                          help.setLayout(GridLayoutBuilder
                    .withPlatformSpacing()
                    .marginSize(0, 0)
                    .margins(20, 0, 0, 8)
                    .build());
                          help.setLayoutData(LayoutDataBuilder.create()
                        .grab(true, false)
                        .build());

                    // SWT.WRAP lets the long description break within the width granted by the
                    // horizontal grab instead of widening the dialog.
                    Label diskUseDescriptionLabel = new Label(help, SWT.WRAP);
                                  diskUseDescriptionLabel.setLayoutData(LayoutDataBuilder
                        .create()
                        .grab(true, false)
                        .build());
                          diskUseDescriptionLabel.setText(
                   "Enables writing to temporary files. When selected, aggregation operations can write data to the _tmp subdirectory " +
                        "in the dbPath directory. ");

        // only show collation if the server version is at least 3.4
        if(options.supportsServerVersion(ServerVersion.of(3, 4))) {
            hintEditor = new CollationOptionsComposite(content, SWT.NONE);
            // A null collation leaves the editor at its own defaults.
            Document collation = options.getCollation();
                     if(collation != null) {
                     // apply the stored collation
                     hintEditor.setCollationDocument(collation);
                 }
        }

        // allow index hints if the server version is at least 3.6
        if(options.supportsServerVersion(ServerVersion.of(3, 6))) {
            // if we have a connection, we can retrieve our index list from it
            Supplier indexSupplier = null;
            // Without a connection the supplier stays null, so the hint editor gets no source of
            // index names.
            if(options.getConnection() != null) {
                indexSupplier = options::getSortedIndexNames;
            }
            // The editor receives the possibly null index-name supplier and a reference to the
            // composite's refreshQueryCodeIfShown.
            indexHintEditor = new IndexHintComposite(content, SWT.NONE, indexSupplier, options::refreshQueryCodeIfShown);

            BsonValue hint = options.getIndexHint();
            if(hint != null) {
                // If the stored hint cannot be applied, the hint is switched off in the editor and
                // cleared on the composite at once, before OK is pressed. The error is queued
                // through asyncExecOnDisplay rather than shown while the dialog area is still
                // being built.
                try {
                    indexHintEditor.setHint(hint);
                } catch(AppException e) {
                    indexHintEditor.useIndexHintButton.setSelection(false);
                    indexHintEditor.setUseIndexHint(false);
                    options.setIndexHint(null);
                    SwtUtils.asyncExecOnDisplay(() -> MessageDialogs.showError(getShell(),
                        "Failed to retrieve the index hint",
                        String.format("%s.\n\nUse hint option has been disabled", e.getMessage())));
                }
            }
        }

        // adjust the column widths to ensure that both panes are aligned.
        if ((hintEditor != null) && (indexHintEditor != null)) {
            // Taking the larger width per column lines the two editors up; for example, collation
            // widths {80, 200} and hint widths {120, 150} give {120, 200}. Only the shorter
            // array's length is compared, so any extra columns keep their own widths.
            int[] widths = hintEditor.getColumnWidths();
            // fetch hint's widths
            int[] hWidths = indexHintEditor.computeLabelAndFieldWidths();
            // compute the sizes of the columns by selecting the max for the two panes
            int[] rWidths = new int[Math.min(widths.length, hWidths.length)];
            for (int i = 0; i < rWidths.length; i++) {
                rWidths[i] = Math.max(widths[i], hWidths[i]);
            }
            hintEditor.setColumnWidths(rWidths);
            indexHintEditor.applyWidths(rWidths);
        }

        // This must come after every row is built, because the minimum size below is computed from
        // the finished content.
        scrollable.setContent(content);
        scrollable.setExpandHorizontal(true);
        scrollable.setExpandVertical(true);
        // -1, -1 is SWT.DEFAULT, so the preferred size of the whole form becomes the point below
        // which the vertical scrollbar appears. The expand flags stretch the content when more
        // room is available.
        scrollable.setMinSize(content.computeSize(-1, -1));

        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void okPressed() {
        // Each editor is read only if it was created, so options the server does not support keep
        // their current values.
        if (indexHintEditor != null) {
            // Validate the index hint editor content before continuing
            if(indexHintEditor.getErrorMessage() != null) {
                MessageDialogs.showError(getShell(),
                    "Invalid index hint specification",
                    "The option's index hint specification is invalid:\n" + indexHintEditor.getErrorMessage());
                return;
            }

            // An empty Optional from the editor stores null, which removes any previously stored
            // hint.
            Optional hint = indexHintEditor.getHintValue();
            if(hint.isPresent()) {
                options.setIndexHint((BsonValue) hint.get());
            } else {
                options.setIndexHint(null);
            }
        }
        if (hintEditor != null) {
            // Same pattern for the collation: an empty result stores a null cast to Document.
            Optional collation = hintEditor.getCollationDocument();
            if(collation.isPresent()) {
                options.setCollation((Document) collation.get());
            } else {
                options.setCollation((Document)null);
            }
        }
        // Disk use is always written, because its checkbox is created unconditionally.
        options.setAllowDiskUse(allowDiskUseButton.getSelection());
        // Closing happens only after all values are stored.
        close();
    }
}
