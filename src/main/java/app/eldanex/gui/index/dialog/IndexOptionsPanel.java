/*
 * Builds the index options page: checkboxes for unique, sparse, hidden and TTL, a seconds field
 * for TTL, and a PartialFilterPanel, all inside a vertically scrolling container. The TTL toggle
 * and the seconds field write the parsed value into the IndexDefinition taken from the dialog
 * model's owner and then call notifyModified; the other checkboxes get their own listener classes,
 * each given this panel. refreshFromModel pushes a definition into the widgets, and validate
 * checks the TTL value before delegating to the partial filter panel. createContents must run
 * first, because the other methods use the widgets, controller and parent it stores.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.index.model.IndexDefinition;
import app.eldanex.gui.index.util.IndexOptionsValidator;
import app.utils.FieldValueHandler;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import app.utils.export.ExportFormat;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class IndexOptionsPanel {

    private static final String NO_OPTIONS_MESSAGE = "No options are set for this index.";

    /**
     * Package-private; ExpressionToggleListener reads ttlButton, expireAfterText and indexModel
     * directly.
     */
    Button uniqueButton;
    Button sparseButton;
    Button hiddenButton;
    Button ttlButton;
    Text expireAfterText;
    private Composite parent;
    private Composite uniqueGroup;
    private Composite sparseGroup;
    private Composite hiddenGroup;
    private Composite ttlGroup;
    PartialFilterPanel partialFilterPanel;
    private IndexDialogModel controller;
    /**
     * The dialog model's owner definition; TTL edits are written straight into it.
     */
    IndexDefinition indexModel;

    /**
     * True only during createContents, so notifyModified skips the controller while widgets are
     * being built and filled.
     */
    private boolean initializing;

    /**
     * Builds the page under parent, stores model as controller and parent for later calls, fills
     * the widgets from the owner definition and returns the scroller.
     */
    public ScrolledComposite createContents(final IndexDialogModel model, final Composite parent) {
        initializing = true;
        controller = model;
        this.parent = parent;
        indexModel = model.getOwner();
        final ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL);
        scroller.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        final Composite container = new Composite(scroller, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().spacing(0, 10).marginSize(5, 5).build());
        container.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        final Label label = new Label(container, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().build());
        label.setText("Index options");
        label.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

        // The info banner appears only for a read-only view of an index with no option set: not
        // hidden, sparse or unique, no TTL and no partial filter.
        if (model.isReadOnly() && !indexModel.isHidden() && !indexModel.isSparse() && !indexModel.isUnique() && null == indexModel.getExpireAfterSeconds()
                && null == indexModel.getPartialFilterNode()) {
            final Composite group = new Composite(container, SWT.BORDER);
            group.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.FILL).grab(true, false).build());
            group.setLayout(GridLayoutBuilder.create().columns(2).build());
            group.setBackground(Theme.resolveColor("alternate-background", new RGB(214, 226, 248)));
            final Label imageLabel = new Label(group, SWT.NONE);
            imageLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
            final Label messageLabel = new Label(group, SWT.NONE);
            messageLabel.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.FILL).grab(true, false).build());
            messageLabel.setBackground(group.getBackground());
            messageLabel.setText(NO_OPTIONS_MESSAGE);
        }
        uniqueGroup = new Composite(container, SWT.NONE);
        uniqueGroup.setLayout(GridLayoutBuilder.create().build());
        uniqueGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        uniqueButton = new Button(uniqueGroup, SWT.CHECK);
        uniqueButton.setText("Unique");
        uniqueButton.addSelectionListener(new UniqueOptionListener(this));
        final Label label2 = new Label(uniqueGroup, SWT.WRAP);
        label2.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        label2.setText("Prevents the insertion of documents where the index key(s) match(es) an already existing value in the collection. Often combined with the sparse option.");
        label2.setEnabled(!model.isReadOnly());
        sparseGroup = new Composite(container, SWT.NONE);
        sparseGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        sparseGroup.setLayout(GridLayoutBuilder.create().build());
        sparseButton = new Button(sparseGroup, SWT.CHECK);
        sparseButton.setText("Sparse");
        sparseButton.addSelectionListener(new SparseOptionListener(this, parent));
        final Label label3 = new Label(sparseGroup, SWT.WRAP);
        label3.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        label3.setText(
                "Omit references to documents that don't include the indexed field. For fields that are only present in some documents. They may provide significant space savings.");
        label3.setEnabled(!model.isReadOnly());
        hiddenGroup = new Composite(container, SWT.NONE);
        hiddenGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        hiddenGroup.setLayout(GridLayoutBuilder.create().build());
        hiddenButton = new Button(hiddenGroup, SWT.CHECK);
        hiddenButton.setText("Hidden");
        // Enabled only for servers at 4.4 or newer; updateOption keeps that disablement because it
        // ANDs with the button's current state.
        hiddenButton.setEnabled(model.isServerAtLeast44());
        hiddenButton.addSelectionListener(new HiddenOptionListener(this));
        final Label lblHiddenOptionExplanation = new Label(hiddenGroup, SWT.WRAP);
        lblHiddenOptionExplanation.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        lblHiddenOptionExplanation.setText(
                "This index becomes invisible to the query planner and can't be used to support a query. Available only in MongoDB 4.4 servers and newer.");
        lblHiddenOptionExplanation.setEnabled(!model.isReadOnly());
        ttlGroup = new Composite(container, SWT.NONE);
        ttlGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        ttlGroup.setLayout(GridLayoutBuilder.create().columns(3).build());
        ttlButton = new Button(ttlGroup, SWT.CHECK);
        ttlButton.addSelectionListener(new ExpressionToggleListener(this));
        ttlButton.setText("TTL");
        ttlButton.setLayoutData(LayoutDataBuilder.create().span(3, 1).build());
        final Label lblExplanation = new Label(ttlGroup, SWT.WRAP);
        lblExplanation.setLayoutData(LayoutDataBuilder.createDefault().span(3, 1).grab(true, false).build());
        lblExplanation.setText(
                "A special type of index that MongoDB can use to automatically remove documents from a collection after a certain amount of time. The indexed field must be a date type.");
        lblExplanation.setEnabled(!model.isReadOnly());
        final Label lblExpireAfter = new Label(ttlGroup, SWT.NONE);
        lblExpireAfter.setText("Expire after");
        lblExpireAfter.setEnabled(!model.isReadOnly());
        final WidgetFactory2 widgetFactory = WidgetFactory2.textFactory;
        expireAfterText = (Text) widgetFactory.createWidget(ttlGroup);
        expireAfterText.setLayoutData(LayoutDataBuilder.createDefault().hint(50, -1).build());
        // Each edit reparses the text. With TTL checked, "3600" stores 3600 while "" or "abc"
        // store null; with TTL unchecked, null is stored.
        expireAfterText.addModifyListener(e -> {
            indexModel.setExpireAfterSeconds(getExpireAfterSeconds());
            notifyModified();
        });
        // Starts disabled; refreshFromModel enables it only when the view is editable and TTL is
        // checked, and the TTL toggle listener follows the checkbox.
        expireAfterText.setEnabled(false);
        final Label lblSeconds = new Label(ttlGroup, SWT.NONE);
        lblSeconds.setText("seconds");
        lblSeconds.setEnabled(!model.isReadOnly());
        partialFilterPanel = new PartialFilterPanel(container, model.isReadOnly(), indexModel, this);
        scroller.setContent(container);
        scroller.setExpandVertical(true);
        scroller.setExpandHorizontal(true);
        // The minimum height is the content's height at a 500-pixel width, so the vertical bar
        // appears once the viewport is shorter than that.
        scroller.setMinSize(container.computeSize(500, -1));
        // Runs while initializing is still true, so filling the widgets does not report a change
        // to the controller.
        refreshFromModel(indexModel);
        initializing = false;
        return scroller;
    }

    /**
     * Sets each checkbox from model, fills the TTL seconds and the partial filter text when
     * present, refreshes the enablement of both editors, and re-lays out the parent.
     */
    public void refreshFromModel(final IndexDefinition model) {
        updateOption(uniqueGroup, uniqueButton, model.isUnique());
        updateOption(sparseGroup, sparseButton, model.isSparse());
        updateOption(hiddenGroup, hiddenButton, model.isHidden());
        updateOption(ttlGroup, ttlButton, null != model.getExpireAfterSeconds());
        updateOption(partialFilterPanel.getEditorHolder(), partialFilterPanel.getPartialCheckbox(), null != model.getPartialFilterNode());
        // The text is filled only when a TTL is set; otherwise the previous text stays.
        if (null != model.getExpireAfterSeconds() && !SwtUtils.isWidgetDisposedOrNull(ttlGroup)) {
            expireAfterText.setText(String.valueOf(model.getExpireAfterSeconds()));
        }
        expireAfterText.setEnabled(!controller.isReadOnly() && ttlButton.getSelection());
        if (null != model.getPartialFilterNode() && !SwtUtils.isWidgetDisposedOrNull(partialFilterPanel.getEditorHolder())) {
            final ObjectField partialFilterNode = model.getPartialFilterNode();
            if (partialFilterNode != null) {
                setPartialFilterEnabled(true);
                final DocumentField2 field = new DocumentField2();
                field.setValue(partialFilterNode.getValue());
                final FieldValueHandler handler = new BsonUtils();
                // The filter is shown as multi-line JSON, produced by the BsonUtils converter from
                // the node's value.
                partialFilterPanel.setFilterText(handler.getConverterFor(ExportFormat.JSON_SIMPLE_MULTILINE).convert(field).text);
            }
        }
        partialFilterPanel.updateEnablement();
        parent.layout();
    }

    /**
     * Sets the checkbox to option and re-lays out its panel and the parent. A button that is
     * already disabled stays disabled, and in read-only mode every button becomes disabled. A
     * disposed panel or button makes this a no-op.
     */
    private void updateOption(final Composite optionsPanel, final Button checkButton, final boolean option) {
        if (SwtUtils.isWidgetDisposedOrNull(optionsPanel) || SwtUtils.isWidgetDisposedOrNull(checkButton)) {
            return;
        }
        checkButton.setEnabled(checkButton.getEnabled() && !controller.isReadOnly());
        if (option) {
            checkButton.setSelection(true);
        } else {
            checkButton.setSelection(false);
        }
        optionsPanel.layout(true, true);
        parent.layout();
    }

    /**
     * Returns the typed seconds only when TTL is checked and the text parses as a long; otherwise
     * null, and also null when either widget is disposed.
     */
    final Long getExpireAfterSeconds() {
        if (SwtUtils.isWidgetDisposedOrNull(ttlButton) || SwtUtils.isWidgetDisposedOrNull(expireAfterText)) {
            return null;
        }
        if (ttlButton.getSelection()) {
            try {
                return Long.parseLong(expireAfterText.getText());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private void setPartialFilterEnabled(final boolean enabled) {
        if (SwtUtils.anyDisposed(new Widget[] { partialFilterPanel.getPartialCheckbox(), partialFilterPanel.getJsonEditor() })) {
            return;
        }
        partialFilterPanel.getPartialCheckbox().setSelection(enabled);
        partialFilterPanel.getJsonEditor().setEnabled(enabled);
    }

    /**
     * Returns true at once if the TTL widgets are disposed. With TTL checked, the seconds must
     * parse to a non-negative number; then the partial filter panel's validateAndStore decides the
     * result.
     */
    public boolean validate() {
        if (SwtUtils.isWidgetDisposedOrNull(ttlButton) || SwtUtils.isWidgetDisposedOrNull(expireAfterText)) {
            return true;
        }
        if (ttlButton.getSelection()) {
            final Long expireAfterSeconds = getExpireAfterSeconds();
            // Zero passes. "-5", or non-numeric text that parses to null, shows the error and
            // returns before the partial filter is checked.
            if (expireAfterSeconds == null || expireAfterSeconds < 0L) {
                MessageDialogs.showError(expireAfterText.getShell(), "Invalid Expire After", IndexOptionsValidator.getExpireAfterSecondsErrorMessage());
                return false;
            }
        }
        return partialFilterPanel.validateAndStore();
    }

    public PartialFilterPanel getPartialFilterPanel() {
        return partialFilterPanel;
    }

    public Button getSparseButton() {
        return sparseButton;
    }

    public IndexDialogModel getController() {
        return controller;
    }

    /**
     * Silent during createContents; afterwards each call reaches the controller.
     */
    public void notifyModified() {
        if (!initializing) {
            controller.notifyInfoChanged();
        }
    }
}
