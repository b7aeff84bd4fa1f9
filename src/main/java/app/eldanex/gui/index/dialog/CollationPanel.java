package app.eldanex.gui.index.dialog;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.CollationOptionsComposite;
import app.eldanex.gui.index.model.IndexDefinition;
import app.eldanex.gui.index.util.CollationValidator;
import t3.utils.uuid.DocumentConverter;
import app.utils.document.ObjectField;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Manages the custom collation panel, built around a
 * CollationOptionsComposite instance.
 *
 */
public class CollationPanel {

    /**
     * The private collation editor pane.
     */
    private CollationOptionsComposite editor;

    /**
     * The dialog model.
     */
    private IndexDialogModel document;

    /**
     * Flag set when GUI is being updated to prevent update notifications.
     */
    private boolean updating;

    /**
     * Creates the collation control.
     *
     * @param model the model
     * @param parent that will contain the control
     * @return a new collation options control for the dialog.
     */
    public ScrolledComposite createControl(final IndexDialogModel model, final Composite parent) {

        // Set before building so listeners fired while the editor is created and loaded do not
        // write back into the definition.
        updating = true;
        document = model;

        // Create a new scrollable view
        ScrolledComposite ret = new ScrolledComposite(parent, SWT.V_SCROLL);
        ret.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .create());

        Composite panel = new Composite(ret, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.fillDefaults()
                .build());
        panel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(4, 4)
                .grab(true, true)
                .create());

        Label lblCustomCollation = new Label(panel, SWT.NONE);
        lblCustomCollation.setText("Custom collation");
        lblCustomCollation.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        editor = CollationOptionsComposite.create(panel, SWT.NONE, null);
        // Every edit in the collation editor is written straight back to the owning definition.
        editor.addDocumentListener(p -> saveDocument(model.getOwner()));

        // The listener above is registered before this check, so a null editor would already have
        // failed there.
        if (editor != null) {
            editor.setLayoutData(LayoutDataBuilder.swtDefaults()
                    .align(4, 4)
                    .grab(true, false)
                    .create());
        }

        // Runs while updating is still true, so loading the stored collation does not trigger a
        // save.
        loadDocument(model.getOwner());

        if (model.isReadOnly() && !SwtUtils.isWidgetDisposedOrNull(editor)) {
            editor.disableAll();
        }

        ret.setContent(panel);
        ret.setExpandVertical(true);
        ret.setExpandHorizontal(true);
        // Fixes the scroll width at 500 pixels and lets the panel's preferred height decide when
        // vertical scrolling starts.
        ret.setMinSize(panel.computeSize(500, SWT.DEFAULT));

        // Only cleared after loading and layout, so later edits are the first to be saved.
        updating = false;

        return ret;
    }

    /**
     * Loads the collation of the given definition into the editor.
     *
     * @param d the definition holding the options information.
     */
    public void loadDocument(final IndexDefinition d) {
        // Collation details
        ObjectField collationDoc = d.getCollationNode();

        // A definition without collation clears the editor.
        if (collationDoc == null) {
            editor.setCollationDocument(null);
            return;
        }

        // A collation that fails validation is not loaded, leaving the editor's previous contents
        // unchanged.
        if (CollationValidator.validate(collationDoc).isEmpty()) {
            Document mongoDoc = DocumentConverter.toDocument(collationDoc);
            editor.setCollationDocument(mongoDoc);
        }

        // Runs only when a collation node exists; the null branch returns before disabling the
        // editor.
        if (document.isReadOnly()) {
            if (null != editor) {
                editor.setAllEnabled(false);
            }
        }
    }

    /**
     * Saves the editor's collation into the given definition and notifies
     * the model.
     *
     * @param d the definition to be updated.
     */
    public void saveDocument(final IndexDefinition d) {
        // Skipped while the panel is being built so that loading cannot overwrite the definition
        // with a partial state.
        if (null != editor && !updating) {
            // An empty editor result removes the collation from the definition.
            d.setCollation(editor.getCollationDocument().orElse(null));
            document.notifyInfoChanged();
        }
    }
}
