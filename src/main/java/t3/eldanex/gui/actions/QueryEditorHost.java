package t3.eldanex.gui.actions;

import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;

import app.eldanex.gui.BreadcrumbHeader;
import t3.eldanex.gui.aggregation.AggregationStageEntry;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.utils.findquery.SavedQuery;
import t3.utils.gui.dialogs.UnsavedChangesOption;
import t3.utils.gui.dialogs.UnsavedChangesPrompt;
import t3.utils.history.ActionLocation;
import app.utils.state.AppState;
import app.utils.state.StatefulObject;

/**
 * Shared default behaviour for views that hold one loaded query through a DocumentState
 * controller.
 */
public interface QueryEditorHost extends SavedQueryLoader {
    DocumentState getController();

    BreadcrumbHeader getEditorHost();

    default void refreshLayout() {
        if (this instanceof StatefulObject) {
            ((StatefulObject)this).saveOwnState();
        }
    }

    /**
     * The flag is passed straight to the header's dirty state.
     */
    default void setTeamSharingOnly(boolean teamSharingOnly) {
        getEditorHost().setDirty(teamSharingOnly);
    }


    default void showQuery(HistoryItem query) {
        getEditorHost().setBookmark(query);
    }

    default void setQueryName(String queryName) {
        getEditorHost().setFilePath(queryName);
    }

    void saveQuery(HistoryItem query, boolean teamSharingOnly);

    /**
     * Saves the editor's query into its loaded saved item, asking for a name when there is none.
     *
     * @return true if the query was saved
     */
    boolean saveQuery();

    /**
     * Saves the editor's query as a new saved item.
     *
     * @return true if the query was saved
     */
    boolean saveQueryAs();

    /**
     * With updateExisting the editor text is cleared and the query loaded; otherwise the loaded
     * item is dropped. State is saved afterwards.
     */
    default void applyQuery(HistoryItem query, boolean updateExisting) {
        if (updateExisting) {
            getController().clearText();
            getController().setItem(query);
        } else {
            getController().clearItem();
        }
        refreshLayout();
    }

    default HistoryItem getQuery() {
        return getController().getItem();
    }

    default boolean hasUnsavedChanges() {
        return (getController().isModified() && getController().hasItem());
    }

    Shell getShell();

    /**
     * Closing goes ahead without a prompt when nothing is modified or no item is loaded; only
     * Cancel stops it, and choosing save still closes.
     */
    default boolean confirmClose() {
        var controller = getController();
        if (!controller.isModified() || !controller.hasItem()) {
            return true;
        }
        var changesOption = UnsavedChangesPrompt.promptForSavedItem(getShell(), controller.getItem().getTypeNames().toString(), controller.getItem().getDisplayName());
        if (changesOption == UnsavedChangesOption.SAVE_AS_QUERY) {
            this.saveQuery(controller.getItem(), this.shouldShareQuery(controller.getItem()));
        }
        return changesOption != UnsavedChangesOption.CANCEL;
    }

    /**
     * Nothing is written when no item is loaded; restoreState relies on the type key being absent
     * then.
     */
    default void saveState(final AppState state) {

        if (getController().hasItem()) {
            state.put2("loadedQuery.id", getQuery().getId().toString());
            state.put2("loadedQuery.type", getQuery().getTypeString());
            state.put2("loadedQuery.unsavedChanges", hasUnsavedChanges());
        }

    }
    default void restoreState(final AppState state) {
        final String queryType = (String) state.get("loadedQuery.type");

        if (queryType != null) {

            // The id key is read without a null check; it is assumed to be present whenever the
            // type key is.
            final UUID queryId = UUID.fromString((String) state.get("loadedQuery.id"));
            HistoryItem query = null;

            // Each query type is looked up in its own registry; an unknown type leaves the query
            // null and only logs a warning.
            if (SavedQuery.queryType().getSpecificTypeString().equals(queryType)) {
                query = ResourceRegistry.secondary.findById(queryId);
            } else if (ScriptHistoryEntry.scriptType().getSpecificTypeString().equals(queryType)) {
                query = ResourceRegistry.fallback.findById(queryId);
            } else if (AggregationStageEntry.entryType().getSpecificTypeString().equals(queryType)) {
                query = ResourceRegistry.quaternary.findById(queryId);
            } else if (SqlBookmark.defaultType().getSpecificTypeString().equals(queryType)) {
                query = ResourceRegistry.tertiary.findById(queryId);
            }

            if (query != null) {

                this.getController().setItem(query);

                // The stored flag is unboxed directly, so a missing entry would throw.
                if ((Boolean) state.get("loadedQuery.unsavedChanges")) {
                    getController().markDirty();
                }

            } else {
                Logger.warn("Trying to restore query with ID {} but query does not exist (anymore)", queryId.toString());
            }

        }

    }

    /** Whether the query can be saved: saved queries are a licensed feature. */
    default boolean canSaveQuery() {
        return AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY);
    }

    /**
     * The database object the editor is bound to (such as an existing view whose pipeline it
     * edits); null for editors of saved queries and files.
     */
    default EditorTarget getTarget() {
        return null;
    }

    /**
     * Whether the editor saves into a database object rather than a saved query or a file; the
     * close prompt then names that object and closing saves into it.
     */
    default boolean isNamespaceBound() {
        return getTarget() != null;
    }

    /**
     * Whether the editor holds a query, as opposed to a script; the close prompt words its
     * message and offers to save the query accordingly.
     */
    default boolean isQuery() {
        return true;
    }

    /**
     * Saves the editor's query; the location tells which action asked for it.
     *
     * @return true if the query was saved
     */
    boolean saveQuery(ActionLocation location);

    /** Whether the query can be saved as a new saved query. */
    default boolean canSaveQueryAs() {
        return canSaveQuery();
    }

    /**
     * @return true by default
     */
    default boolean allowsClose() {return true;}

    boolean shouldShareQuery(HistoryItem size);
}
