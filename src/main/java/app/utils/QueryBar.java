/*
 * Builds an SWT bar for a find query and reports whether its JSON parts parse. It has a query
 * field and, when showExtras is set, projection, sort, skip and limit fields; allow-disk-use and
 * collation are kept in a FindOptions object. The constructor stores its flags, then buildUi
 * creates the widgets, adds change listeners and then validation listeners, so a user edit both
 * runs onChange and refreshes the validity indicator. setFromDocument and setValues load values
 * with the updating flag raised, which keeps onChange quiet. The getters read the widgets back,
 * giving "{}" or 0 for empty or absent fields.
 */
package app.utils;

import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.ActionHost;
import app.utils.gui.LabelLinkComposite;
import t3.utils.gui.theming.ThemeRegistrar;
import app.utils.connman.Connection3;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.findquery.FindOptionsDialog;
import t3.utils.datefilter.JsonValidator;
import t3.utils.datefilter.ParseException2;
import t3.utils.datefilter.JsonDocuments;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.verify.NonNegativeIntVerifier;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class QueryBar implements JsonValidator {

    private static final String SKIP_DESCRIPTION = "Skip this number of documents";
    private static final String LIMIT_DESCRIPTION = "Number of documents to display";
    EditorTextBinding queryEditor;
    private Text projectionText;
    private Text sortText;
    private Text skipText;
    private Text limitText;
    /**
     * Holds allowDiskUse and collation; setValues changes this object in place, while the options
     * dialog replaces it with its own object. The text fields never write to it.
     */
    private FindOptions findOptions;
    private final boolean showExtras;
    private final boolean showOptions;
    private final Runnable onChange;
    private LabelLinkComposite validityIndicator;
    /**
     * True only while setValues writes the fields; the onChange listener returns early while it is
     * set, so loading a query does not look like a user edit.
     */
    private boolean updating = false;
    private final Color background;
    /**
     * Its result is cast to Connection3 in updateOptionsEnabled; a null supplier or a null result
     * leaves the options button disabled.
     */
    private Supplier connectionSupplier;
    private ToolItem editorButton;
    private ToolItem optionsButton;

    /**
     * Shows the options button and keeps the default background.
     */
    public QueryBar(Composite compQueryBar, boolean showExtras, Runnable onChange, Supplier connectionSupplier) {
        this(compQueryBar, showExtras, true, onChange, null, connectionSupplier);
    }

    /**
     * The fields must be assigned before buildUi runs, because buildUi reads showExtras,
     * showOptions, onChange and background, and reads connectionSupplier through
     * updateOptionsEnabled.
     */
    public QueryBar(Composite compQueryBar, boolean showExtras, boolean showOptions, Runnable onChange, Color background,
            Supplier connectionSupplier) {
        this.showExtras = showExtras;
        this.showOptions = showOptions;
        this.onChange = onChange;
        this.background = background;
        this.findOptions = new FindOptions();
        this.connectionSupplier = connectionSupplier;
        buildUi(compQueryBar);
    }

    private void buildUi(Composite compQueryBar) {
        Composite compQueryParent = new Composite(compQueryBar, SWT.NONE);

        // Two equal columns: the query row spans both, then projection|sort and skip|limit fill
        // the next two rows, and the validity indicator takes the following cell.
        compQueryParent.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(true).build());
        compQueryParent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        Composite compQuery = new Composite(compQueryParent, SWT.NONE);
        compQuery.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(3).equalWidthColumns(false).build());
        compQuery.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());

        // Only skip and limit become read-only this way; query, projection and sort stay editable,
        // and no change listeners are added at all.
        boolean shellMapped = onChange == null; // skip/limit are read-only without a change callback
        int readonly = shellMapped ? SWT.READ_ONLY : SWT.NONE;

        Label queryLabel = new Label(compQuery, SWT.NONE);
        queryLabel.setText("Query");

        ActionHost queryHost = new ActionHost(compQuery, SWT.BORDER);
        this.queryEditor = new EditorTextBinding(queryHost);
        queryHost.getTextWidget()
                .setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        ToolBar compEditorButtons = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(compQuery);
        compEditorButtons.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, false).build());

        editorButton = new ToolItem(compEditorButtons, SWT.NONE);
        editorButton.setImage(IconRegistry2.getIcon(GuiIcon.MultiLineEditor));
        editorButton.setToolTipText("Open multi-line query editor");
        editorButton.addSelectionListener(new JsonQueryEditorListener(this, compQueryBar));

        // The options button exists only with showOptions; later calls to updateOptionsEnabled and
        // setButtonsEnabled depend on this same flag.
        if (showOptions) {
            optionsButton = new ToolItem(compEditorButtons, SWT.NONE);
            optionsButton.setImage(IconRegistry2.getIcon(GuiIcon.FindQueryOptions));
            optionsButton.setToolTipText("Query Options (available only for servers 4.4 and higher)");
            optionsButton.addSelectionListener(new FindOptionsListener(this, compQueryBar));
            updateOptionsEnabled();
        }

        if (showExtras) {
            Composite compProjection = new Composite(compQueryParent, SWT.NONE);
            compProjection.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
            compProjection.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

            Label projectionLabel = new Label(compProjection, SWT.NONE);
            projectionLabel.setText("Projection");
            this.projectionText = new Text(compProjection, SWT.BORDER);
            this.projectionText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

            Composite compSort = new Composite(compQueryParent, SWT.NONE);
            compSort.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
            compSort.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

            Label sortLabel = new Label(compSort, SWT.NONE);
            sortLabel.setText("Sort");
            this.sortText = new Text(compSort, SWT.BORDER);
            this.sortText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

            Composite compSkip = new Composite(compQueryParent, SWT.NONE);
            compSkip.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
            compSkip.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

            Label skipLabel = new Label(compSkip, SWT.NONE);
            skipLabel.setText("Skip");
            skipLabel.setToolTipText(SKIP_DESCRIPTION);

            this.skipText = new Text(compSkip, SWT.BORDER | readonly);
            this.skipText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
            this.skipText.addVerifyListener(new NonNegativeIntVerifier());

            Composite compLimit = new Composite(compQueryParent, SWT.NONE);
            compLimit.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
            compLimit.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

            Label limitLabel = new Label(compLimit, SWT.NONE);
            limitLabel.setText("Limit");
            limitLabel.setToolTipText(LIMIT_DESCRIPTION);

            this.limitText = new Text(compLimit, SWT.BORDER | readonly);
            this.limitText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
            this.limitText.addVerifyListener(new NonNegativeIntVerifier());

            // Measures label text so the labels line up: Query and Skip get the width of
            // "Projection" (first column), and Sort gets the width of "Limit" (second column). The
            // GC is a native resource and is disposed once measuring ends.
            GC gc = new GC(compQueryParent);
            int labelLength = gc.textExtent(projectionLabel.getText()).x;

            queryLabel.setLayoutData(LayoutDataBuilder.create().size(labelLength, SWT.DEFAULT).build());

            skipLabel.setLayoutData(LayoutDataBuilder.create().size(labelLength, SWT.DEFAULT).build());

            labelLength = gc.textExtent(limitLabel.getText()).x;
            gc.dispose();

            sortLabel.setLayoutData(LayoutDataBuilder.create().size(labelLength, SWT.DEFAULT).build());

            // Custom colours are applied only when a background was passed; otherwise the widgets
            // keep their defaults.
            if (background != null) {
                compProjection.setBackground(background);
                projectionLabel.setBackground(background);

                compSkip.setBackground(background);
                skipLabel.setBackground(background);

                compLimit.setBackground(background);
                limitLabel.setBackground(background);

                compSort.setBackground(background);
                sortLabel.setBackground(background);
                compEditorButtons.setBackground(background);
            }
        }

        // Both listener sets must be added after every text widget exists, since with showExtras
        // they register on projection, sort, skip and limit.
        addChangeListeners();

        attachValidation();

        // Created after the validation listeners are attached; showValidity returns early while
        // this field is still null, so an early modify event does no harm. Clicking the link does
        // nothing.
        this.validityIndicator = new LabelLinkComposite(compQueryParent, "Valid query!", GuiIcon.TickGreen,
                (Consumer<SelectionEvent>) event -> {
                }, ThemeRegistrar.getAlternateBackground());

        if (background != null) {
            compQueryParent.setBackground(background);
            queryLabel.setBackground(background);
            compQuery.setBackground(background);
        }

        // Starts in the valid state without running a validation pass.
        validityIndicator.setIcon(GuiIcon.TickGreen);
    }

    /**
     * Only when open() returns 0 and the dialog reports valid input are the options replaced with
     * the dialog's object and onChange run; any other outcome leaves the current options
     * untouched.
     */
    final void openFindOptionsDialog(Composite compQueryBar) {
        FindOptionsDialog dialog = new FindOptionsDialog(compQueryBar.getShell(), this.findOptions);

        if (0 == dialog.open() && dialog.isValid()) {
            this.findOptions = dialog.getOptions();
            if (this.onChange != null)
                this.onChange.run();
        }
    }

    private void attachValidation() {
        // The query is always checked; skip and limit are not JSON, so their listeners only
        // refresh the indicator.
        addValidationListener(queryEditor.getTextWidget());

        if (this.showExtras) {
            addValidationListener(this.projectionText);
            addValidationListener(this.sortText);
            this.skipText.addModifyListener(event -> showValidity(currentErrors()));
            this.limitText.addModifyListener(event -> showValidity(currentErrors()));
        }
    }

    private void addValidationListener(Text aText) {
        // On each modify the indicator is rebuilt from currentErrors, which re-checks every part,
        // not only the field that changed.
        aText.addModifyListener(event -> {
            // Modify events can arrive while the bar is being torn down, so a disposed widget is
            // skipped.
            if (SwtUtils.isWidgetDisposedOrNull(aText))
                return; // widget already disposed

            ParseException2 e = null;

            try {
                JsonDocuments.parseJson(aText.getText());
            } catch (ParseException2 pe) {
                e = pe;
            }
            showValidity(currentErrors());
        });
    }


    private void addChangeListeners() {
        if (onChange != null) {
            ModifyListener action = event -> {
                // Programmatic writes from setValues are not reported to onChange.
                if (updating)
                    return;

                onChange.run();
            };

            queryEditor.getTextWidget().addModifyListener(action);

            if (this.showExtras) {
                this.projectionText.addModifyListener(action);
                this.sortText.addModifyListener(action);
                this.skipText.addModifyListener(action);
                this.limitText.addModifyListener(action);
            }
        }
    }

    /**
     * A null document resets to "{}" for query, projection and sort, 0 for skip and limit, no disk
     * use and no collation. Otherwise projection and sort pass through MongoUtils.nonNullDocument
     * before being rendered as shell JSON.
     */
    public void setFromDocument(FindQuery document) {

        String query;
        String projection;
        String sort;
        int skip, limit;
        boolean allowDiskUse;
        Collation collation;

        if (document != null) {
            query = document.getQueryString();
            projection = MongoUtils.toShellJson(MongoUtils.nonNullDocument(document.getProjection()));
            sort = MongoUtils.toShellJson(MongoUtils.nonNullDocument(document.getSort()));
            skip = document.getSkip();
            limit = document.getLimit();
            allowDiskUse = document.isAllowDiskUse();
            collation = document.getCollation();
        } else {
            query = "{}";
            projection = "{}";
            sort = "{}";
            skip = 0;
            limit = 0;
            allowDiskUse = false;
            collation = null;
        }

        setValues(query, projection, sort, skip, limit, allowDiskUse, collation);
    }

    public void setValues(String query, String projection, String sort, int skip, int limit,
            boolean allowDiskUse, Collation collation) {
        // Only onChange is silenced; the validation listeners still run on these writes and
        // refresh the indicator.
        updating = true;
        this.queryEditor.setText(query);

        // Without showExtras, projection, sort, skip and limit are accepted but ignored.
        if (showExtras) {
            this.projectionText.setText(projection);
            this.sortText.setText(sort);
            this.skipText.setText(String.valueOf(skip));
            this.limitText.setText(String.valueOf(limit));
        }

        updating = false;
        // Disk use and collation are written into the existing FindOptions object, after the text
        // fields.
        this.findOptions.allowDiskUse(allowDiskUse);
        this.findOptions.collation(collation);
    }

    /**
     * Reads the query through getQueryText, so an empty editor is checked as "{}". Without extras,
     * projection and sort are passed as null, so only the query is checked.
     */
    public Map currentErrors() {
        if (this.showExtras) {
            return validateInputs(getQueryText(), projectionText.getText(), sortText.getText());
        } else {
            return validateInputs(getQueryText(), null, null);
        }
    }

    /**
     * Validates a provided query, projection and sort. Projection and sort are
     * only checked when both are non-null.
     *
     * @param query
     *            the query text
     * @param projection
     *            the projection text. If null then neither projection nor sort
     *            is taken into account
     * @param sort
     *            the sort text. If null then neither projection nor sort is
     *            taken into account
     *
     * @return a map from each invalid part to its parse error
     */
    public static Map validateInputs(String query, String projection, String sort) {
        // Maps each failing ExpressionKind to its ParseException2; an empty map means every
        // checked part parsed.
        Map errors = new HashMap<>();

        try {
            JsonDocuments.parseJson(query);
        } catch (ParseException2 pe) {
            errors.put(ExpressionKind.QUERY, pe);
        }

        // Projection uses parseJsonSimple and sort uses parseJsonChecked, not the parseJson used
        // for the query; changing one of these calls changes what that field accepts.
        if (projection != null && sort != null) {
            try {
                JsonDocuments.parseJsonSimple(projection);
            } catch (ParseException2 pe) {
                errors.put(ExpressionKind.PROJECTION, pe);
            }

            try {
                JsonDocuments.parseJsonChecked(sort);
            } catch (ParseException2 pe) {
                errors.put(ExpressionKind.SORT, pe);
            }

        }

        return errors;
    }

    /**
     * The message joins the lower-cased descriptions of the failing kinds with ", ", e.g. two
     * kinds described as "Query" and "Sort" give "There are errors in: query, sort." Their order
     * follows HashMap iteration.
     */
    public void showValidity(Map errors) {
        // Returns quietly if the indicator is not built yet or is already disposed.
        if (SwtUtils.isWidgetDisposedOrNull(this.validityIndicator))
            return;

        if (errors.isEmpty()) {
            this.validityIndicator.setIcon(GuiIcon.TickGreen);
            this.validityIndicator.setText("Valid query!");
        } else {
            StringBuilder sb = new StringBuilder();

            for (Map.Entry e : (Set<Map.Entry>) errors.entrySet()) {
                sb.append((sb.length() == 0 ? "" : ", ") + ((ExpressionKind) e.getKey()).getDescription().toLowerCase());
            }

            this.validityIndicator.setIcon(GuiIcon.Warning);
            this.validityIndicator.setText("There are errors in: " + sb.toString() + ".");
        }

    }

    public String getQueryText() {
        // Only a truly empty editor maps to "{}"; text made only of spaces is returned as it is.
        return queryEditor.getText().isEmpty() ? "{}" : queryEditor.getText();
    }

    public String getProjectionText() {
        // Gives "{}" both when the extras are hidden and when the field is empty.
        return showExtras && !this.projectionText.getText().isEmpty() ? this.projectionText.getText() : "{}";
    }

    public String getSortText() {
        return showExtras && !this.sortText.getText().isEmpty() ? this.sortText.getText() : "{}";
    }

    public int getSkip() {
        // skipText is null when the extras are hidden, so the skip reads as 0.
        if (skipText == null)
            return 0;

        String s = skipText.getText();
        if (s.isEmpty())
            return 0;
        // Integer.parseInt throws NumberFormatException for text that is not an int, e.g. a value
        // above Integer.MAX_VALUE; empty text has already become 0 above.
        return Integer.parseInt(s);
    }

    public int getLimit() {
        if (limitText == null)
            return 0;

        String s = limitText.getText();
        if (s.isEmpty())
            return 0;
        // Same parsing rules as getSkip; 0 is returned for hidden or empty fields.
        return Integer.parseInt(s);
    }

    public boolean isDiskUseAllowed() {
        return findOptions.isAllowDiskUse();
    }

    public Collation getCollation() {
        return findOptions.getCollation();
    }

    /**
     * The show flag is ignored. A parse failure propagates as ParseException2, so this never
     * returns false.
     */
    @Override
    public boolean validateJson(String text, boolean show) throws ParseException2 {
        new ExtendedJsonParser().parseSimple(text, true);
        return true;
    }

    /**
     * Disables the fields rather than making them read-only, so they grey out; the editor and
     * options buttons are left as they are.
     */
    public void setEditable(boolean b) {
        queryEditor.getTextWidget().setEnabled(b);
        if (showExtras) {
            projectionText.setEnabled(b);
            sortText.setEnabled(b);
            skipText.setEnabled(b);
            limitText.setEnabled(b);
        }
    }

    /**
     * Returns quietly when the options button was never created (showOptions false) or is
     * disposed. Otherwise the button is enabled only for a supplied Connection3 whose effective
     * version is 4.4 or later, e.g. 4.2 disables it and 5.0 enables it.
     */
    public void updateOptionsEnabled() {
        if (SwtUtils.isWidgetDisposedOrNull(optionsButton)) {
            return;
        }

        // Any non-Connection3 value from the supplier fails this cast with ClassCastException.
        Connection3 manager = connectionSupplier != null ? (Connection3) connectionSupplier.get() : null;
        if (manager == null) {
            optionsButton.setEnabled(false);
        } else {
            optionsButton.setEnabled(manager.isEffectiveVersionOrLater(ServerVersion.ofMajorMinor(4, 4)));
        }
    }

    public void setButtonsEnabled(boolean enabled) {
        // Passing true can enable the options button whatever the server version; calling
        // updateOptionsEnabled afterwards restores the version rule.
        editorButton.setEnabled(enabled);
        if (this.showOptions) {
            optionsButton.setEnabled(enabled);
        }
    }

    /* The same bar under the names its users call. */

    /** The maximum execution time set in the find options, in milliseconds (0 for none). */
    public long getMaxTime() {
        // Reads the value stored in findOptions; setValues never sets it, so only the options
        // dialog can change it.
        return findOptions.getMaxTime(java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Checks the fields again and shows the result. */
    public void revalidate() {
        showValidity(currentErrors());
    }

    /**
     * Disables the widgets through setEditable, unlike the read-only style that skip and limit get
     * from a null onChange.
     */
    public void setReadOnly(boolean readOnly) {
        setEditable(!readOnly);
    }
}
