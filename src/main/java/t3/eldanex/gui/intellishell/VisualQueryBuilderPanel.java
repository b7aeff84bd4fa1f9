/*
 * Panel that hosts a visual query builder under a header with a collection combo and a Hide
 * button. Each change in the builder rebuilds a db.getCollection(...).find(...) script and passes
 * it to the insertQuery consumer. The builder's run action also logs telemetry and runs the query
 * callback. Switching collections clears the builder's field paths and groups, then starts a
 * background task to load that collection's schema. buildQueryString produces a formatted version
 * of the same script, wrapping and indenting its parts to fit a line length, and the panel's state
 * can be captured into a descriptor and restored through a keyed factory.
 */
package t3.eldanex.gui.intellishell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.mongodb.filter.VisualQueryBuilder;
import app.utils.MongoUtils;
import app.utils.TextUtils;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.datefilter.JsonKeyUnquoter;
import t3.utils.datefilter.ParseException2;
import app.utils.document.ObjectField;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class VisualQueryBuilderPanel extends Composite implements StatefulObject {

    private static final String BUILDER_NAME = "IntelliShellQueryBuilder"; //$NON-NLS-1$

    /**
     * First tries to rebuild the panel from saved state under this class, passing the given
     * arguments. Only when that yields null is a fresh panel built and activated.
     */
    public static VisualQueryBuilderPanel create(final Composite parent,
                                                 final Supplier schemaScanner,
                                                 final Runnable runQueryCallback,
                                                 final Consumer setQueryCollection,
                                                 final Consumer insertQuery,
                                                 final Runnable hideQueryBuilder) {
        // These keys must match the ones the KeyValues constructor reads, or the restored panel
        // receives null callbacks.
        final KeyValues constructorArgs = new KeyValues(
                "parent", parent, //$NON-NLS-1$
                "schemaScannerSupplier", schemaScanner, //$NON-NLS-1$
                "runQueryCallback", runQueryCallback, //$NON-NLS-1$
                "setQueryCollection", setQueryCollection, //$NON-NLS-1$
                "insertQuery", insertQuery, //$NON-NLS-1$
                "hideQueryBuilder", hideQueryBuilder //$NON-NLS-1$
        );
        VisualQueryBuilderPanel panel = (VisualQueryBuilderPanel) StatefulObject.instantiateByKey(
                VisualQueryBuilderPanel.class,
                constructorArgs);
        if (panel == null) {
            panel = new VisualQueryBuilderPanel(parent, schemaScanner, runQueryCallback,
                    setQueryCollection, insertQuery, hideQueryBuilder);
            panel.activate();
        }

        return panel;

    }

    private VisualQueryBuilderPanel(final Composite parent,
                                    final Supplier schemaScanner,
                                    final Runnable runQueryCallback,
                                    final Consumer setQueryCollection,
                                    final Consumer insertQuery,
                                    final Runnable hideQueryBuilder) {
        super(parent, SWT.BORDER);
        this.setLayout(GridLayoutBuilder.create()
                .columns(1).equalWidthColumns(false)
                .margins(0, 0, 0, 0)
                .marginSize(0, 0)
                .spacing(5, 0)
                .build());
        this.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        // The header is built first, so it sits above the builder in the one-column layout and the
        // combo exists before listeners are added below.
        this.createHeader();
        // The first three callbacks re-emit the script on every builder change. The fourth is the
        // run action: it emits the current script before the query callback runs it.
        this.queryModel = VisualQueryBuilder.create(this,
                s -> emitQuery(),
                s -> emitQuery(),
                s -> emitQuery(),
                () -> {
                    TelemetryLogger.INSTANCE.logExecutedVisualQueryBuilder("IntelliShell");
                    this.emitQuery();
                    runQueryCallback.run();
                });
        this.schemaScanner = schemaScanner;
        this.queryCallback = insertQuery;
        this.hideCallback = hideQueryBuilder;
        // SWT notifies listeners in the order they were added, so this listener runs after the one
        // added in createHeader.
        this.collectionCombo.addSelectionListener(new CollectionComboListener(this, setQueryCollection));
        this.collectionCombo.addFocusListener(new RefreshContext(this));
    }

    VisualQueryBuilderPanel(IntelliShellQueryBuilderDescriptor r,
                            KeyValues keyValues) {
        this(
                (Composite) keyValues.get("parent"),
                (Supplier) keyValues.get("schemaScannerSupplier"),
                (Runnable) keyValues.get("runQueryCallback"),
                (Consumer) keyValues.get("setQueryCollection"),
                (Consumer) keyValues.get("insertQuery"),
                (Runnable) keyValues.get("hideQueryBuilder")
        );
        this.captureControls();
    }

    private void createHeader() {
        final Composite headerPanel = new Composite(this, SWT.NONE);
        headerPanel.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false).build());
        headerPanel.setLayout(GridLayoutBuilder.swtDefaults()
                .columns(4).marginSize(5, 5).build());

        final Label label;
        label = new Label(headerPanel, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        label.setText("Collection:");

        this.collectionCombo = (Combo) WidgetFactory2.comboFactory.createWidget(headerPanel);
        this.collectionCombo.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .grab(true, false).build());
        this.collectionCombo.addSelectionListener(new DialogSelectionListener(this));

        this.bindControl(this.collectionCombo, "comboCollections"); //$NON-NLS-1$

        final Button hideButton = new Button(headerPanel, SWT.PUSH);
        hideButton.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .grab(false, false).build());
        hideButton.setText("Hide");
        hideButton.addSelectionListener(new ProjectionGroup(this));
    }

    final VisualQueryBuilder queryModel;
    Supplier schemaScanner;
    private Consumer queryCallback;
    Runnable hideCallback;

    Combo collectionCombo;

    /**
     * Maps display names shown in the combo to real collection names. A name not found here is
     * used as it stands.
     */
    Map<String, String> collectionsMap = new HashMap<>();

    /**
     * Passed to differsFrom, so applyScript compares queries against this database.
     */
    String databaseName;
    /**
     * The collection written into emitted and formatted scripts. It is "unknown" after
     * setUnknownCollection.
     */
    String collectionName;
    /**
     * Incremented on every reload; volatile so other threads read the latest count.
     */
    volatile int refreshCount = 0;
    /**
     * Number of spaces per indent level in buildQueryString; it stays zero until set.
     */
    private int indentWidth;
    /**
     * While true, buildQueryString always writes the getCollection("...") form, even for names
     * that are valid identifiers.
     */
    private boolean forceGetCollection = true;
    /**
     * The name last passed to setUnknownCollection, which the combo shows while collectionName
     * stays "unknown".
     */
    String pendingText;

    public void setForceGetCollection(boolean forceGetCollection) {
        this.forceGetCollection = forceGetCollection;
    }

    /**
     * The flag is inverted for setSyncEnabled, so true turns syncing off.
     */
    public void setSuspended(boolean suspended) {
        this.queryModel.setSyncEnabled(!suspended);
    }

    /**
     * Sync is switched off while clearing and switched on afterwards, whatever it was before. So
     * calling clear ends any suspension set through setSuspended.
     */
    public void clear() {
        this.queryModel.setSyncEnabled(false);
        this.queryModel.clear();
        this.queryModel.setSyncEnabled(true);
    }

    public void refresh() {
        this.queryModel.showQueryPanel();
    }

    public void setOrderBy(final List problems) {
        this.queryModel.showProblems(problems);
    }

    /**
     * The query is replaced only when it differs from the builder's query for this panel's
     * database and collection. A ParseException2 from either call is swallowed, and the method
     * returns normally.
     */
    public void applyScript(final FindQuery query) {
        try {
            if (this.queryModel.differsFrom(query, this.databaseName, this.collectionName)) {
                this.queryModel.setQuery(query);
            }
        } catch (final ParseException2 ex) {
            // ignore;
        }
    }

    /**
     * Keys are display names and values are real collection names. A null map leaves the combo
     * empty and keeps an empty map.
     */
    public void setCollections(final Map<String, String> collectionsMap) {
        this.collectionsMap = collectionsMap == null ? new HashMap<>() : collectionsMap;
        this.collectionCombo.removeAll();
        if (collectionsMap == null) {
            return;
        }

        // Sorted with String.compareTo, which is case-sensitive: "Zeta" comes before "alpha".
        final List<String> displayNames = collectionsMap.keySet()
                .stream()
                .sorted(String::compareTo)
                .toList();

        for (final String displayName : displayNames) {
            this.collectionCombo.add(displayName);
        }

        // Reached only for a non-null map, so a null map clears the combo without saving state.
        this.saveOwnState();
    }

    public void setIndentWidth(int indentWidth) {
        this.indentWidth = indentWidth;
    }

    /**
     * Works in two passes. Every part is first formatted compactly so its length can be measured.
     * If the compact find arguments would overflow lineLength, they move to their own indented
     * lines; otherwise each part is reformatted to fit the room left on the current line.
     */
    public String buildQueryString(final int lineLength) {
        StringBuilder sb = new StringBuilder();
        sb.append("db");

        String collectionStr = (this.collectionName);
        // A blank name becomes "unknown", so the identifier check below never sees an empty
        // string.
        if (StringUtils.isBlank(collectionStr)) {
            collectionStr = "unknown";
        }
        // For example, "orders" gives db.orders when not forced, while "my-orders" gives
        // db.getCollection("my-orders") because '-' is not a Java identifier part.
        if (!this.forceGetCollection && isJavaIdentifier(collectionStr)) {
            sb.append(".").append(collectionStr);
        } else {
            sb.append(".getCollection(\"");
            sb.append(TextUtils.escapeQuotes(collectionStr));
            sb.append('"');
            sb.append(")");
        }
        sb.append(".find(");

        final String indent = org.apache.commons.lang3.StringUtils.repeat(' ', this.indentWidth);

        // convert query object to string, custom-formatted with a pre-determined line length
        BiFunction formatter = (fItem, maxLineLength) -> {
            String fText = this.formatJson((String) fItem, indent, false);
            if (fText.length() > (Integer) maxLineLength) {
                fText = this.formatJson((String) fItem, indent, true);
            }
            return fText;
        };

        String criteriaStr = this.queryModel.getQuery();
        final String projectionQuery = this.queryModel.getProjection();
        final String sortQuery = this.queryModel.getSort();
        int skip = this.queryModel.getSkip();
        int limit = this.queryModel.getLimit();

        criteriaStr = (String) formatter.apply(criteriaStr, Integer.MAX_VALUE);
        String projectionStr = (String) formatter.apply(projectionQuery, Integer.MAX_VALUE);
        String sortStr = (String) formatter.apply(sortQuery, Integer.MAX_VALUE);

        // The three characters stand for ", )". For example, with "db.orders.find(" (15), criteria
        // "{a: 1}" (6) and projection "{}" (2), the total is 26, which wraps when lineLength is
        // 20. The projection's length counts even when it is later left out.
        boolean newLine = criteriaStr.length() + projectionStr.length() + ", )".length()
                + currentLineLength(sb) > lineLength;
        if (newLine) {
            sb.append("\n");
        }

        // The already formatted compact text is parsed and formatted again, now against the real
        // limit: 0 when wrapped, otherwise the room left on the line.
        criteriaStr = (String) formatter.apply(criteriaStr, newLine ? 0 : lineLength - currentLineLength(sb));
        if (newLine) {
            // indentLines also prefixes the first line, because the text starts right after the
            // inserted newline.
            criteriaStr = indentLines(criteriaStr, indent);
        }
        sb.append(criteriaStr);

        // This compares the raw text from the builder, so a projection is written only when it is
        // something other than "{}".
        if (!projectionQuery.equals("{}")) {
            sb.append(", ");
            if (newLine) {
                sb.append("\n");
            }
            projectionStr = (String) formatter.apply(projectionStr, newLine ? 0 : lineLength - currentLineLength(sb));
            if (newLine) {
                projectionStr = indentLines(projectionStr, indent);
            }
            sb.append(projectionStr);
        }
        if (newLine) {
            sb.append("\n");
        }
        sb.append(")");

        if (!sortQuery.equals("{}")) {
            sb.append(".sort(");
            // Sort is always measured against the remaining room, without the wrap decision above.
            // If the result spans lines, it is indented and placed on lines of its own inside
            // .sort( ).
            sortStr = (String) formatter.apply(sortStr, lineLength - currentLineLength(sb));
            if (containsNewline(sortStr)) {
                sortStr = indentLines(sortStr, indent);
            }
            if (containsNewline(sortStr)) {
                sb.append("\n");
            }
            sb.append(sortStr);
            if (containsNewline(sortStr)) {
                sb.append("\n");
            }
            sb.append(")");
        }

        // Zero or negative skip and limit values are left out of the script.
        if (skip > 0) {
            sb.append(".skip(").append(skip).append(")");
        }
        if (limit > 0) {
            sb.append(".limit(").append(limit).append(")");
        }

        return sb.toString();
    }

    private boolean containsNewline(final String s) {
        return s.contains("\n");
    }

    /**
     * When there is a newline, the count includes the newline itself: for "ab\ncd", lastPos is 2
     * and the result is 5 - 2 = 3.
     */
    private int lastLineLengthOf(final String s) {
        final int lastPos = s.lastIndexOf("\n");
        return lastPos < 0 ? s.length() : s.length() - lastPos;
    }

    private int currentLineLength(StringBuilder sb) {
        return this.lastLineLengthOf(sb.toString());
    }

    /**
     * Prefixes the first line and every line after a newline: "a\nb" with "  " becomes "  a\n  b".
     */
    private String indentLines(String value, String indent) {
        return indent + value.replace("\n", "\n" + indent);
    }

    /**
     * Parses the text as extended JSON, converts the parsed object to a document, and writes it in
     * shell mode. Indentation is used only when indentChars is true. JsonKeyUnquoter is then given
     * the set from the parse result. On ParseException2 the input is returned unchanged.
     */
    private String formatJson(String jsonText, String indent, boolean indentChars) {
        JsonWriterSettings writerSettings = JsonWriterSettings.builder()
                .indent(indentChars)
                .indentCharacters(indent)
                .outputMode(JsonMode.SHELL)
                .build();

        String jsonStr = jsonText;
        try {
            final Pair tuple = new ExtendedJsonParser().parseWithHashtags(jsonStr, false, false);
            jsonStr = MongoUtils.toJson2(DocumentConverter.toDocument((ObjectField) tuple.getSecond()), writerSettings);
            jsonStr = JsonKeyUnquoter.unquoteKeys(jsonStr, (Set) tuple.getFirst());
        } catch (final ParseException2 ex) {
            // ignore
        }
        return jsonStr;
    }


    /**
     * The first character must be able to start a Java identifier and every later one must be able
     * to continue it. An empty string passes.
     */
    private static boolean isJavaIdentifier(final String str) {
        for (int i = 0; i < str.length(); i++) {
            if (i == 0 && !Character.isJavaIdentifierStart(str.charAt(i))) {
                return false;
            }
            if (i > 0 && !Character.isJavaIdentifierPart(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * collectionName must not be null, since equals is called on it. For example, with {"Orders
     * (main)" -> "orders"}, the combo showing "Orders (main)" and collectionName already "orders",
     * setCollection("orders") changes nothing and does not reload.
     */
    public void setCollection(final String collectionName) {
        final String selectedDisplayName = this.collectionCombo.getText();
        // the combo shows a different collection than the requested one
        final boolean dirty1 = !collectionName.equals(this.collectionsMap.getOrDefault(selectedDisplayName, selectedDisplayName));
        final boolean dirty = !collectionName.equals(this.collectionName) || dirty1;
        this.collectionName = collectionName;
        if (dirty1) {
            final Optional optEntry = this.collectionsMap.entrySet()
                    .stream()
                    .filter(v -> this.collectionName.equals(v.getValue()))
                    .map(Map.Entry::getKey)
                    .findFirst();
            // The combo shows the first display name mapped to this collection, or the raw name
            // when no entry maps to it.
            this.collectionCombo.setText((String) optEntry.orElseGet(() -> this.collectionName));
            this.resetComboCaret();
        }
        if (dirty) {
            this.reloadCollection();
        }
    }

    private void resetComboCaret() {
        // Queued through asyncExecIfAlive, and it sets an empty selection at 0, so the caret ends
        // up at the start of the text.
        SwtUtils.asyncExecIfAlive(this.collectionCombo, () -> this.collectionCombo.setSelection(new Point(0, 0)));
    }

    /**
     * Unlike setCollection, this does not reload and does not resolve display names. The emitted
     * script uses "unknown" until a real collection is set.
     */
    public void setUnknownCollection(final String collectionName) {
        this.collectionName = "unknown";
        this.pendingText = collectionName;
        this.collectionCombo.setText(collectionName);
        this.resetComboCaret();
    }

    public void clearCollection() {
        // This still reloads when the previous collection or the combo text was not empty.
        this.setCollection("");
    }

    /**
     * Builds the plain script without formatting. Unlike buildQueryString, projection and sort are
     * left out only when they are empty, so "{}" is still written.
     */
    private void emitQuery() {
        final StringBuilder buf = new StringBuilder();
        buf.append("db.getCollection(\"");
        buf.append(this.collectionName);
        buf.append('"');
        buf.append(").find(");
        buf.append(this.queryModel.getQuery());
        String query2 = this.queryModel.getProjection();
        if (!query2.isEmpty()) {
            buf.append(", ");
            buf.append(query2);
        }
        buf.append(")");
        query2 = this.queryModel.getSort();
        if (!query2.isEmpty()) {
            buf.append(".sort(");
            buf.append(query2);
            buf.append(")");
        }
        this.queryCallback.accept(buf.toString());
    }

    public void setDatabaseName(final String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * The script is emitted with the new name before anything else. The field paths and the query,
     * projection and sort groups are then cleared, so nothing from the previous collection remains
     * while the schema loads.
     */
    final void reloadCollection() {
        this.emitQuery();
        ++this.refreshCount;
        final String displayName = this.collectionCombo.getText();
        final String actualCollectionName = this.collectionsMap.getOrDefault(displayName, displayName);
        // The display is taken here, on the UI thread, and handed to the task, because SWT widgets
        // may be accessed only from their own thread.
        final Display display = this.getDisplay();
        this.queryModel.setFieldPaths(new String[0]);
        this.queryModel.getQueryGroup().reset();
        this.queryModel.getProjectionGroup().reset();
        this.queryModel.getSortGroup().reset();
        // load the field paths of the collection in the background
        new Thread(new SchemaRefreshTask(this, actualCollectionName, display)).start();
    }

    /**
     * A check-style item, so it keeps a pressed state between clicks. Its tooltip also shows the
     * shortcut bound to the toggle action.
     */
    public static ToolItem createToolItem(final ToolBar parent, final IntelliShellEditor editor) {
        final ToolItem item = new ToolItem(parent, SWT.CHECK);
        item.setImage(IconRegistry2.getIcon(GuiIcon.VisualQueryBuilder));
        ShortcutBinder.setToolTipShortcutDefault(item, "Toggle visual query builder", ShortcutAction2.MAIN_MENU_COLLECTION_TOGGLE_VQB);
        item.setText("Visual Query Builder");

        item.addSelectionListener(new ToolbarSelectionListener(editor));
        return item;
    }

    public static String getSubordinateStateKey() {
        return "intelliShellQueryBuilder"; //$NON-NLS-1$
    }

    @Override
    public AppState captureState() {
        return this.toState();
    }

    /**
     * Creates a fresh descriptor and hands it to restoreControls. It then saves the builder's
     * sub-state into it under VisualQueryBuilder's key.
     */
    public final IntelliShellQueryBuilderDescriptor toState() {
        final IntelliShellQueryBuilderDescriptor r = new IntelliShellQueryBuilderDescriptor();
        this.restoreControls(r);
        this.queryModel.saveSubState(r, VisualQueryBuilder.getSubordinateStateKey());
        return r;
    }

}
