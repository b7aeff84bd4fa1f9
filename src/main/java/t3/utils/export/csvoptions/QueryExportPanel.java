/*
 * Edits the find query of an export unit whose source is a FindQuerySource. A toolbar offers
 * bookmarks, copy and paste. A query bar writes its query, projection, sort, skip, limit, disk use
 * and collation back into the source on each edit, then runs the change listener. Source and bar
 * are kept in step both ways: update, loadQuery and applyBookmark push values into the bar, and
 * the bar's callback and syncQueryFields copy them back. Copying builds a script from the source;
 * pasting accepts either a bare JSON filter or a find script.
 */
package t3.utils.export.csvoptions;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.LoadFileItem;
import t3.eldanex.gui.actions.SavedQueryLoader;
import t3.eldanex.gui.actions.Refreshable;
import t3.eldanex.gui.aggregation.ErrorDialog;
import eldanex.gui.recent.ResourceRegistry;
import eldanex.gui.recent.HistoryItem;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Clipboard2;
import app.utils.ExpressionKind;
import app.utils.MongoUtils;
import app.utils.Platform2;
import app.utils.QueryBar;
import app.utils.ScriptType;
import t3.utils.export.task.ExportItem;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.source.ExportFormat;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.findquery.QueryHistory;
import t3.utils.findquery.SavedQuery;
import t3.utils.findquery.ScriptParser;
import t3.utils.history.QueryController;
import t3.utils.history.TabType;
import t3.utils.history.ToolbarMode;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class QueryExportPanel extends ExportSourceComposite implements Refreshable, SavedQueryLoader {

    /**
     * Matches text that, apart from leading and trailing whitespace, starts with "{" and ends with
     * "}". DOTALL lets the body span lines, and such text is pasted as a bare filter.
     */
    private final Pattern jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);

    private QueryBar queryBar;
    private LoadFileItem bookmarkToolbar;
    private ToolItem pasteItem;
    /**
     * Captured in buildUi; refreshContent re-imports this object, while the other methods re-read
     * the unit's current source.
     */
    FindQuerySource findSource;

    public QueryExportPanel(
        Composite parent,
        int style,
        ExportItem exportUnit,
        Runnable changeAction,
        Supplier queryProvider) {
        super(parent, style, exportUnit, changeAction, queryProvider);
    }

    @Override
    public void buildUi() {
        // The cast requires the unit's source to be a FindQuerySource; any other source throws
        // ClassCastException.
        findSource = (FindQuerySource)source.getSource();
        // The bookmark toolbar and paste are enabled only when the source has a connection.
        boolean showToolMenu = findSource.getConnection() != null;
        // Passed to QueryBar as its projection flag, which is false only for mongodump exports.
        boolean showProjection = !source.getFormat().equals(ExportFormat.MONGODUMP);
        ToolBar menuBar = (ToolBar)WidgetFactory2.toolBarFactory.createWidget(this);
        bookmarkToolbar = new LoadFileItem(
            menuBar,
            ResourceRegistry.secondary,
            this::notifyChanged,
            this::refreshContent,
            (Consumer<SavedQuery>)this::applyBookmark);
        bookmarkToolbar.setEnabled(showToolMenu);
        // Copies the query to the clipboard
        ToolItem copyItem = new ToolItem(menuBar, SWT.PUSH);
        copyItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
        copyItem.setText("Copy to clipboard");
        copyItem.addSelectionListener(new CopyExportQueryListener(this));
        pasteItem = new ToolItem(menuBar, SWT.PUSH);
        pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
        pasteItem.setText("Paste from clipboard");
        pasteItem.setEnabled(showToolMenu);
        pasteItem.addSelectionListener(new FindQueryListener(this, menuBar));
        // Edit callback: copies every bar value into the unit's current source, converting the
        // collation to JSON, then notifies the change listener.
        queryBar = new QueryBar(this, showProjection, () -> {
            final FindQuerySource source = (FindQuerySource)this.source.getSource();
            source.setQuery(queryBar.getQueryText());
            source.setProjection(queryBar.getProjectionText());
            source.setSort(queryBar.getSortText());
            source.setSkip(queryBar.getSkip());
            source.setLimit(queryBar.getLimit());
            source.setAllowDiskUse(queryBar.isDiskUseAllowed());
            source.setCollation(MongoUtils.collationToJson(queryBar.getCollation()));
            changeListener.run();
        }, queryProvider);
        // Fills the bar from the captured source; the stored collation JSON is parsed back into
        // the bar's form.
        queryBar.setValues(
            findSource.getQuery(),
            findSource.getProjection(),
            findSource.getSort(),
            findSource.getSkip(),
            findSource.getLimit(),
            findSource.isAllowDiskUse(),
            MongoUtils.parseCollation(findSource.getCollation()));
    }

    @Override
    public void update() {
        // Reads the source afresh because the unit's source may have been replaced, then
        // re-enables the tools, reloads the bar and revalidates it.
        final FindQuerySource source = (FindQuerySource)this.source.getSource();
        boolean showToolMenu = source.getConnection() != null;
        bookmarkToolbar.setEnabled(showToolMenu);
        pasteItem.setEnabled(showToolMenu);
        queryBar.setValues(
            source.getQuery(),
            source.getProjection(),
            source.getSort(),
            source.getSkip(),
            source.getLimit(),
            source.isAllowDiskUse(),
            MongoUtils.parseCollation(source.getCollation()));
        queryBar.revalidate();
    }

    @Override
    public int getItemCount() {
        // Example: a non-mongodump export gives 215, or (int)(1.2 * 215) = 258 on Linux; mongodump
        // gives 170, or 204 on Linux.
        double coeff = Platform2.isLinux() ? 1.2 : 1;
        return (int)(coeff
            * ((!source.getFormat().equals(ExportFormat.MONGODUMP)) ? 215 : 170));
    }

    @Override
    protected void importFile(ExportSource source) {
        // The import proceeds only when the feature check passes.
        if (!AppInfo.checkFeature(getShell(), AppFeature.EXPORT_FIND_QUERY)) {
            return;
        }
        super.importFile(source);
    }

    @Override
    public void refresh() {
        // Copy path: a syntax error in the query, projection or sort blocks the copy and shows a
        // dialog instead.
        Map queryErrorMap = queryBar.currentErrors();
        if (!queryErrorMap.isEmpty()) {
            // statement joins the failing expressions with ", ", and rawMessage holds one "kind:
            // error" line per failure; for example, a bad query and a bad sort give both texts and
            // two lines.
            String statement = "";
            String rawMessage = "";
            if (queryErrorMap.containsKey(ExpressionKind.QUERY)) {
                statement += queryBar.getQueryText();
                rawMessage += ExpressionKind.QUERY.getDescription() + ": " + queryErrorMap.get(ExpressionKind.QUERY);
            }
            if (queryErrorMap.containsKey(ExpressionKind.PROJECTION)) {
                statement += (statement.isEmpty() ? "" : ", ") + queryBar.getProjectionText();
                rawMessage += (rawMessage.isEmpty() ? "" : "\n") + ExpressionKind.PROJECTION.getDescription() + ": " + queryErrorMap.get(ExpressionKind.PROJECTION);
            }
            if (queryErrorMap.containsKey(ExpressionKind.SORT)) {
                statement += (statement.isEmpty() ? "" : ", ") + queryBar.getSortText();
                rawMessage += (rawMessage.isEmpty() ? "" : "\n") + ExpressionKind.SORT.getDescription() + ": " + queryErrorMap.get(ExpressionKind.SORT);
            }
            new ErrorDialog(SwtUtils.getDisplay().getActiveShell(), "Failed to copy", "Failed to copy query\n\nSyntax Error:\n" + rawMessage, statement).open();
        } else {
            // With no errors, the source builds a script from its stored fields and the script
            // goes to the clipboard.
            String obj = ((FindQuerySource)source.getSource()).buildScript();
            Clipboard2.copyText(obj);
        }
    }

    @Override
    public void loadQuery(final UUID connectionId, String json) {
        try {
            // A bare document is parsed only to validate it, and a parse failure jumps to the
            // catch. The text then replaces only the query, and the other fields keep their
            // values.
            if (jsonPattern.matcher(json).matches()) {
                new ExtendedJsonParser().parseSimple(json, true);
                FindQuerySource source = (FindQuerySource)this.source.getSource();
                source.setQuery(json);
                queryBar.setValues(
                    source.getQuery(),
                    source.getProjection(),
                    source.getSort(),
                    source.getSkip(),
                    source.getLimit(),
                    source.isAllowDiskUse(),
                    MongoUtils.parseCollation(source.getCollation()));
            } else {
                // Anything else is parsed as a find script; a null result is turned into an
                // exception so the same error dialog appears.
                FindQuery query = ScriptParser.parse(json);
                if (query == null) {
                    throw new Exception();
                }
                String name = source.getSource().getCollectionName();
                // Only SWITCH adopts the script's collection name and CANCEL abandons the paste;
                // any other choice keeps the current collection.
                PasteResolution pasteChoice = confirmPaste(connectionId, query.getCollectionName());
                switch (pasteChoice) {
                case SWITCH:
                    name = query.getCollectionName();
                    break;
                case CANCEL:
                    return;
                }
                // The bar is filled from the parsed query first, then syncQueryFields copies it
                // back under the chosen collection name.
                queryBar.setFromDocument(query);
                syncQueryFields(name);
            }
            // Reached only after a successful paste; a cancel returns before it.
            changeListener.run();
        } catch (Exception parseException) {
            // Any failure, from validation or from script parsing, lands here; the dialog shows
            // the exception and the pasted text.
            Logger.error("A paste from clipboard error occured");
            new ErrorDialog(
                SwtUtils.getDisplay().getActiveShell(),
                "Failed to paste",
                "Failed to paste query\n\nSyntax Error:\n" + parseException,
                json).open();
        }
    }

    /**
     * Copies the query bar values and the collection name into the source; max time is not copied
     * here.
     */
    private void syncQueryFields(String name) {
        FindQuerySource source = (FindQuerySource)this.source.getSource();
        source.setCollectionName(name);
        source.setQuery(queryBar.getQueryText());
        source.setProjection(queryBar.getProjectionText());
        source.setSort(queryBar.getSortText());
        source.setSkip(queryBar.getSkip());
        source.setLimit(queryBar.getLimit());
        source.setAllowDiskUse(queryBar.isDiskUseAllowed());
        source.setCollation(MongoUtils.collationToJson(queryBar.getCollation()));
    }

    @Override
    public ScriptType getCollection() {
        return ScriptType.FIND_SCRIPT;
    }

    /**
     * Loads a saved query into the bar, then writes it to the source under the current collection
     * name, so a bookmark never changes the collection.
     */
    private void applyBookmark(SavedQuery script) {
        queryBar.setValues(
            script.getQuery(),
            script.getProjection(),
            script.getSort(),
            script.getSkip(),
            script.getLimit(),
            script.isAllowDiskUse(),
            MongoUtils.parseCollation(script.getCollation()));
        syncQueryFields(source.getSource().getCollectionName());
        changeListener.run();
    }

    @Override
    public void notifyChanged() {
        // Without the saved-queries feature, the bookmark browser is not opened.
        if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
          return;
        }
        // Opens the bookmark browser; a picked item is cast to SavedQuery and applied through
        // applyBookmark.
        new QueryController(
            getShell(),
            TabType.EXPORT_QUERY_TAB,
            ToolbarMode.BOOKMARK,
            Optional.empty(),
            QueryHistory.getInstance(),
            ResourceRegistry.secondary,
            (BiConsumer<HistoryItem, Boolean>)(item, toForeground) -> {
                applyBookmark((SavedQuery)item);
            },
            null,
            null).open();
    }

    @Override
    public void refreshContent() {
        // findSource is set in buildUi; before that, nothing is imported.
        if (findSource != null) {
            importFile(findSource);
        }
    }
}
