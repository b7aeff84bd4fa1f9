/*
 * Names the kinds of bookmark items, each with a display description and an icon, and maps a
 * resource type to the matching kind.
 */
package t3.eldanex.gui.actions;

import t3.eldanex.gui.aggregation.AggregationStageEntry;
import eldanex.gui.recent.FolderItem;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.model.SpecificResourceType;
import t3.utils.gui.icons.GuiIcon;

public enum ItemType {
    COLLECTION("Collection query", GuiIcon.LargeQueryBookmark),
    SCRIPT("IntelliShell script", GuiIcon.GlobalToolBarIntelliShell),
    SQL("SQL query", GuiIcon.LargeSQLBookmark),
    AGGREGATION("Aggregation query", GuiIcon.GlobalToolBarAggregation),
    FOLDER("Query folder", GuiIcon.ResourceInfoPaneFolder),
    LOCAL_FOLDER("Local Resource", GuiIcon.LocalFolderBig),
    SHARED_FOLDER("Shared folder", GuiIcon.TeamSharingFolderBig);

    private String description;
    private GuiIcon iconType;

    ItemType(String description, GuiIcon guiIcon) {
        this.description = description;
        this.iconType = guiIcon;
    }

    public static ItemType DEFAULT = COLLECTION;

    public String getDescription() {
        return this.description;
    }

    public GuiIcon getIconType() {
        return iconType;
    }

    /**
     * Compares against the folder, aggregation, SQL and script types in that order, and falls back
     * to COLLECTION for any other type, null included. LOCAL_FOLDER and SHARED_FOLDER are never
     * returned from here, so they must be chosen elsewhere.
     */
    public static ItemType fromAbstractHistoryItemType(SpecificResourceType historyType) {
        if (FolderItem.folderType().equals(historyType)) {
            return FOLDER;
        } else if (AggregationStageEntry.entryType().equals(historyType)) {
            return AGGREGATION;
        } else if (SqlBookmark.defaultType().equals(historyType)) {
            return SQL;
        } else if (ScriptHistoryEntry.scriptType().equals(historyType)) {
            return SCRIPT;
        } else {
            return COLLECTION;
        }
    }


}
