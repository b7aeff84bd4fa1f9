/*
 * Maps each GuiIcon constant to a resource path string and turns those paths into SWT images
 * through ImageCache. The constructor calls registerIcons, which fills the iconPaths map with the
 * private group methods and its own long run of puts. After that, every lookup only reads the map.
 * Most paths are the subclass-supplied iconBasePath() followed by a size folder and a file name;
 * two entries use fixed paths instead. Images are loaded through getImage, then loadImage, then
 * ImageCache. getIconPath returns the bare string, and reportMissingIcons checks every enum
 * constant against the map and against ImageCache.imageExists.
 */
package t3.utils.gui.icons;

import static t3.utils.gui.icons.GuiIcon.*;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageCache;

/**
 * Subclasses must supply the base directory. Which file each key gets is decided here.
 * registerIcons is protected and not final, so a subclass may override it. An override that calls
 * super.registerIcons() keeps every entry below and can then put its own, which replace these for
 * any repeated key.
 */
public abstract class IconRegistry {

    /**
     * Keyed by GuiIcon and valued by a path String. It is declared without type arguments, so get
     * returns Object and the readers below cast it to String. That cast holds only while every
     * stored value is a String, as every put in this file stores. HashMap rules apply: a second
     * put for the same key replaces the first, and a key that was never put yields null.
     */
    protected Map iconPaths = new HashMap<>();

    /**
     * The map is filled during construction, so iconBasePath() runs while the IconRegistry part of
     * the object is being built, before the subclass's own field initializers and constructor body
     * have run. An implementation that returns a constant or reads static state gives its real
     * value here. One that reads its own instance fields sees their defaults, such as null or 0.
     */
    public IconRegistry() {
       // Once this call returns, the map holds every registration. No other shown method adds
       // entries, so all later reads see a fixed set unless a subclass puts more.
       registerIcons();
    }

    /**
     * This is the prefix for nearly every path. It is joined by plain string concatenation with no
     * separator added, so it must end with the directory separator itself. For example, a base of
     * "icons/" turns "16x16/Add-color.png" into "icons/16x16/Add-color.png". It is called once per
     * put, so it must return the same value on every call for the paths to agree. A null return
     * would make paths that begin with the text "null".
     */
    protected abstract String iconBasePath();

    /**
     * Order matters only where a key is put more than once, because the last put wins.
     * Connection-manager and toolbar entries go in first. Then come the inline lists, with the
     * registration, team-sharing, AI-helper and upsell groups called between later inline puts.
     */
    protected void registerIcons() {

        // These two groups run before every inline put, so an inline put of one of their keys
        // would replace their value. Their keys, the ConnectionManager, GlobalToolBar and
        // Robo-prefixed ones, do not appear in the inline lists.
        registerConnectionManagerIcons();
        registerGlobalToolBarIcons();

        // 14x14
        iconPaths.put(OpenConnectionsTreeCollection, iconBasePath() + "14x14/Collection-color.png");
        // Tree entries and their plain counterparts share a file name but use different size
        // folders. OpenConnectionsTreeCollectionTimeSeries resolves to base +
        // "14x14/Collection-timeseries-color.png", and CollectionTimeSeries resolves to base +
        // "16x16/Collection-timeseries-color.png". Adding such a pair therefore needs the image
        // present in both folders.
        iconPaths.put(OpenConnectionsTreeCollectionTimeSeries, iconBasePath() + "14x14/Collection-timeseries-color.png");
        iconPaths.put(CollectionTimeSeries, iconBasePath() + "16x16/Collection-timeseries-color.png");
        iconPaths.put(OpenConnectionsTreeCollectionClustered, iconBasePath() + "14x14/Collection-clustered-color.png");
        iconPaths.put(CollectionClustered, iconBasePath() + "16x16/Collection-clustered-color.png");
        // The three tree connection files, Server-db-connection, Server-db-sql-connection and
        // Server-locked, reappear at 16x16 under Server, ServerSql and ServerLock.
        // Server-db-connection appears once more at 20x16 for the connection manager's tree.
        iconPaths.put(OpenConnectionsTreeConnection, iconBasePath() + "14x14/Server-db-connection-color.png");
        iconPaths.put(OpenConnectionsTreeSQLConnection, iconBasePath() + "14x14/Server-db-sql-connection-color.png");
        iconPaths.put(OpenConnectionsTreeConnectionLock, iconBasePath() + "14x14/Server-locked-color.png");
        iconPaths.put(OpenConnectionsTreeDatabase, iconBasePath() + "14x14/Database-color.png");
        iconPaths.put(OpenConnectionsTreeFolder, iconBasePath() + "14x14/Folder-color.png");
        iconPaths.put(OpenConnectionsTreeGridFsBucket, iconBasePath() + "14x14/GridFS-Bucket-color.png");
        iconPaths.put(OpenConnectionsTreeIndex, iconBasePath() + "14x14/Index-color.png");
        iconPaths.put(OpenConnectionsTreeRoles, iconBasePath() + "14x14/Roles-color.png");
        // OpenConnectionsTreeUserRole and RoleCustom both name Roles-green.png, at 14x14 and
        // 16x16, while the Roles key pair uses Roles-color.png.
        iconPaths.put(OpenConnectionsTreeUserRole, iconBasePath() + "14x14/Roles-green.png");
        iconPaths.put(OpenConnectionsTreeUsers, iconBasePath() + "14x14/Users-color.png");
        iconPaths.put(OpenConnectionsTreeView, iconBasePath() + "14x14/Views-color.png");
        iconPaths.put(TeamShareInviteFolder, iconBasePath() + "14x14/Team-share-invite-color.png");
        iconPaths.put(QuickShareInviteFolder, iconBasePath() + "14x14/Invite-color.png");
        iconPaths.put(AggregationQuery, iconBasePath() + "14x14/Open-in-aggregation-editor-color.png");
        // The 14x14 entries for IntelliShell, SQL, Data-masking and Reschema each have a 16x16
        // twin with the same file name further down, under the keys IntelliShell, SQL, DataMasking
        // and Reschema.
        iconPaths.put(IntelliShellTreeIcon, iconBasePath() + "14x14/IntelliShell-color.png");
        iconPaths.put(SQLQuery, iconBasePath() + "14x14/SQL-color.png");
        iconPaths.put(DataMaskingTreeIcon, iconBasePath() + "14x14/Data-masking-color.png");
        iconPaths.put(ReschemaTreeIcon, iconBasePath() + "14x14/Reschema-color.png");

        // 32x32
        iconPaths.put(LargeTasksAdd, iconBasePath() + "32x32/Tasks-new.png");
        // Each Large key resolves into the 32x32 folder. These task files carry no -color suffix,
        // such as Tasks-run.png. The 16x16 task entries further down use names like
        // Tasks-run-color.png, so the two sets are separate files.
        iconPaths.put(LargeTasksClone, iconBasePath() + "32x32/Tasks-clone.png");
        iconPaths.put(LargeTasksEdit, iconBasePath() + "32x32/Tasks-edit.png");
        iconPaths.put(LargeTasksRemove, iconBasePath() + "32x32/Tasks-remove.png");
        iconPaths.put(LargeTasksRun, iconBasePath() + "32x32/Tasks-run.png");
        iconPaths.put(LargeTasksSchedule, iconBasePath() + "32x32/Tasks-schedule.png");
        iconPaths.put(LargeTasksUnschedule, iconBasePath() + "32x32/Tasks-unschedule.png");
        iconPaths.put(LargeCross, iconBasePath() + "32x32/Cross.png");
        iconPaths.put(LargeExclamation, iconBasePath() + "32x32/Exclamation.png");
        iconPaths.put(LargeTickGreen, iconBasePath() + "32x32/Tick-green.png");

        // 16x16
        iconPaths.put(GridFsBucket, iconBasePath() + "16x16/GridFS-Bucket-color.png");
        // The 16x16 heading above does not hold for every entry in this run. ArrowGray and
        // ArrowWhite use 24x12, the Background entries 12x12, Profile and SearchNoColor 24x24, the
        // progress dots 11x11, ShowMore 14x17, and the small pins and tab-close images 15x15. The
        // folder inside each string, not the heading, decides which file is loaded.
        iconPaths.put(View, iconBasePath() + "16x16/Views-color.png");
        iconPaths.put(Add, iconBasePath() + "16x16/Add-color.png");
        iconPaths.put(AddBlue, iconBasePath() + "16x16/Add-blue.png");
        iconPaths.put(AddChildMapping, iconBasePath() + "16x16/Add-child-mapping-color.png");
        iconPaths.put(AddSiblingMapping, iconBasePath() + "16x16/Add-sibling-mapping-color.png");
        iconPaths.put(Aggregation, iconBasePath() + "16x16/Open-in-aggregation-editor-color.png");
        iconPaths.put(MapReduceColor, iconBasePath() + "16x16/Map-reduce-color.png");
        iconPaths.put(ArrayAdd, iconBasePath() + "16x16/Array-add-color.png");
        iconPaths.put(ArrayRemove, iconBasePath() + "16x16/Array-remove-color.png");
        iconPaths.put(ArrowGray, iconBasePath() + "24x12/qt-arrow-gray.png");
        iconPaths.put(ArrowWhite, iconBasePath() + "24x12/qt-arrow-white.png");
        // The AutoCompletionAttribute entries all follow the pattern
        // Script-attribute-<letter>-color.png, with the letter equal to the last letter of the
        // constant. Adding a new letter needs both a GuiIcon constant and a file of that name, or
        // reportMissingIcons will list it.
        iconPaths.put(AutoCompletionAttributeA, iconBasePath() + "16x16/Script-attribute-a-color.png");
        iconPaths.put(AutoCompletionAttributeC, iconBasePath() + "16x16/Script-attribute-c-color.png");
        iconPaths.put(AutoCompletionAttributeE, iconBasePath() + "16x16/Script-attribute-e-color.png");
        iconPaths.put(AutoCompletionAttributeF, iconBasePath() + "16x16/Script-attribute-f-color.png");
        iconPaths.put(AutoCompletionAttributeI, iconBasePath() + "16x16/Script-attribute-i-color.png");
        iconPaths.put(AutoCompletionAttributeK, iconBasePath() + "16x16/Script-attribute-k-color.png");
        iconPaths.put(AutoCompletionAttributeL, iconBasePath() + "16x16/Script-attribute-l-color.png");
        iconPaths.put(AutoCompletionAttributeM, iconBasePath() + "16x16/Script-attribute-m-color.png");
        iconPaths.put(AutoCompletionAttributeO, iconBasePath() + "16x16/Script-attribute-o-color.png");
        iconPaths.put(AutoCompletionAttributeP, iconBasePath() + "16x16/Script-attribute-p-color.png");
        iconPaths.put(AutoCompletionAttributeT, iconBasePath() + "16x16/Script-attribute-t-color.png");
        iconPaths.put(AutoCompletionAttributeV, iconBasePath() + "16x16/Script-attribute-v-color.png");
        iconPaths.put(AutoCompletionFunction, iconBasePath() + "16x16/Function-color.png");
        iconPaths.put(AutoCompletionGhost, iconBasePath() + "16x16/Ghost-color.png");
        // The file name here does not echo the key, AutoCompletionHashtag giving
        // Calendar-color.png. When tracing which keys use a file, search the path strings rather
        // than assume a match with the constant name.
        iconPaths.put(AutoCompletionHashtag, iconBasePath() + "16x16/Calendar-color.png");
        iconPaths.put(AutoCompletionNew, iconBasePath() + "16x16/New-color.png");
        iconPaths.put(AutoCompletionScriptBlock, iconBasePath() + "16x16/Script-block-color.png");
        iconPaths.put(AutoCompletionScriptGlobe, iconBasePath() + "16x16/Script-globe-color.png");
        iconPaths.put(AutoCompletionScriptImport, iconBasePath() + "16x16/Script-import-color.png");
        iconPaths.put(AutoCompletionShellHelper, iconBasePath() + "16x16/Shell-helper-color.png");
        iconPaths.put(AutoCompletionWarning, iconBasePath() + "16x16/Script-exclamation-color.png");
        iconPaths.put(AutoSuggest, iconBasePath() + "16x16/Autosuggest-color.png");
        // BackArrow uses Breadcrumb-back-separator.png in 16x16. BreadcrumbSeparator below names a
        // separator file with no size folder at all.
        iconPaths.put(BackArrow, iconBasePath() + "16x16/Breadcrumb-back-separator.png");
        // The Background entries are the only ones in the 12x12 folder. Each combined state, such
        // as HourglassOnError or ErrorOnOK, is its own file, so a new combination needs a new
        // constant and file rather than two existing keys.
        iconPaths.put(BackgroundError, iconBasePath() + "12x12/Error-color.png");
        iconPaths.put(BackgroundErrorOnOK, iconBasePath() + "12x12/Error-on-ok-color.png");
        iconPaths.put(BackgroundHourglass, iconBasePath() + "12x12/Hourglass-color.png");
        iconPaths.put(BackgroundHourglassOnError, iconBasePath() + "12x12/Hourglass-on-error-color.png");
        iconPaths.put(BackgroundRunning, iconBasePath() + "12x12/Running-color.png");
        iconPaths.put(BackgroundRunningOnError, iconBasePath() + "12x12/Running-on-error-color.png");
        // Blank is one of two entries whose path skips iconBasePath(), WhiteNextArrow being the
        // other. Its value is the same whatever base a subclass returns, so this exact path must
        // resolve under every configuration.
        iconPaths.put(Blank, "t3/utils/blank-16x16.png");
        iconPaths.put(Bookmark, iconBasePath() + "16x16/Favourite-color.png");
        iconPaths.put(Bookmarked, iconBasePath() + "16x16/Favourite-selected-color.png");
        iconPaths.put(Bottom, iconBasePath() + "16x16/Bottom.png");
        // With no size folder, this resolves to a file directly under the base, base +
        // "Breadcrumb-separator.png". The later WhiteNextArrow entry names a file of the same name
        // under a fixed dark folder.
        iconPaths.put(BreadcrumbSeparator, iconBasePath() + "Breadcrumb-separator.png");
        iconPaths.put(Broom, iconBasePath() + "16x16/Broom-color.png");
        iconPaths.put(BroomMultiple, iconBasePath() + "16x16/Broom-multiple-color.png");
        iconPaths.put(Cancel, iconBasePath() + "16x16/Cancel-color.png");
        iconPaths.put(ChangeSource, iconBasePath() + "16x16/Change-source-color.png");
        iconPaths.put(ChangeSourceAlt, iconBasePath() + "16x16/Change-source-alt-color.png");
        iconPaths.put(ChangeType, iconBasePath() + "16x16/Change-type-color.png");
        iconPaths.put(Clear, iconBasePath() + "16x16/Cleanup-color.png");
        iconPaths.put(ClearTabs, iconBasePath() + "16x16/Delete-tabs-color.png");
        iconPaths.put(ClosePanel, iconBasePath() + "16x16/Close-panel-color.png");
        // CogWheel uses View-options-dropdown.png, another case where key and file name differ.
        iconPaths.put(CogWheel, iconBasePath() + "16x16/View-options-dropdown.png");
        iconPaths.put(Code, iconBasePath() + "16x16/Code-color.png");
        iconPaths.put(CollapseLeft, iconBasePath() + "16x16/Collapse-left-arrow-color.png");
        iconPaths.put(CollapseUp, iconBasePath() + "16x16/Collapse-arrow-color.png");
        iconPaths.put(Collection, iconBasePath() + "16x16/Collection-color.png");
        iconPaths.put(CollectionAdd, iconBasePath() + "16x16/Add-collection-color.png");
        // CollectionHistory is the one Collection key in this block that uses the 14x14 folder;
        // its neighbours all use 16x16.
        iconPaths.put(CollectionHistory, iconBasePath() + "14x14/Collection-history-color.png");
        iconPaths.put(CollectionRemove, iconBasePath() + "16x16/Remove-collection-color.png");
        iconPaths.put(CollectionRename, iconBasePath() + "16x16/Rename-collection-color.png");
        iconPaths.put(ColorPicker, iconBasePath() + "16x16/Choose-colors-round.png");
        // Every color swatch key, from ColorBlue to ColorViolet, follows Color-<name>.png with no
        // -color suffix, and ColorDisabled and ColorNone are swatch files of the same pattern. The
        // three entries after the swatches use the usual -color suffix.
        iconPaths.put(ColorBlue, iconBasePath() + "16x16/Color-blue.png");
        iconPaths.put(ColorBrown, iconBasePath() + "16x16/Color-brown.png");
        iconPaths.put(ColorDisabled, iconBasePath() + "16x16/Color-disabled.png");
        iconPaths.put(ColorGreen, iconBasePath() + "16x16/Color-green.png");
        iconPaths.put(ColorGrey, iconBasePath() + "16x16/Color-grey.png");
        iconPaths.put(ColorNone, iconBasePath() + "16x16/Color-none.png");
        iconPaths.put(ColorPink, iconBasePath() + "16x16/Color-pink.png");
        iconPaths.put(ColorPurple, iconBasePath() + "16x16/Color-purple.png");
        iconPaths.put(ColorRed, iconBasePath() + "16x16/Color-red.png");
        iconPaths.put(ColorTurquoise, iconBasePath() + "16x16/Color-turquoise.png");
        iconPaths.put(ColorViolet, iconBasePath() + "16x16/Color-violet.png");
        iconPaths.put(ColorResetToDefault, iconBasePath() + "16x16/Reset-to-default-color.png");
        iconPaths.put(ColorSameColorsAs, iconBasePath() + "16x16/Same-colors-as-color.png");
        iconPaths.put(ColorSetToNone, iconBasePath() + "16x16/Set-to-none-color.png");
        iconPaths.put(ColumnAdd, iconBasePath() + "16x16/Column-add-color.png");
        iconPaths.put(ColumnHide, iconBasePath() + "16x16/Hide-column-color.png");
        iconPaths.put(ColumnShow, iconBasePath() + "16x16/Show-column-color.png");
        iconPaths.put(Connect, iconBasePath() + "16x16/Connect-color.png");
        iconPaths.put(Copy, iconBasePath() + "16x16/Copy-color.png");
        iconPaths.put(Count, iconBasePath() + "16x16/Count-color.png");
        iconPaths.put(CreateNewConnection, iconBasePath() + "16x16/Create-new-connection-color.png");
        // The CurrOpDocumentAttribute entries mirror the autocompletion pattern,
        // Document-attribute-<letter>-color.png, with the letter taken from the end of the
        // constant.
        iconPaths.put(CurrOpDocumentAttributeG, iconBasePath() + "16x16/Document-attribute-g-color.png");
        iconPaths.put(CurrOpDocumentAttributeI, iconBasePath() + "16x16/Document-attribute-i-color.png");
        iconPaths.put(CurrOpDocumentAttributeK, iconBasePath() + "16x16/Document-attribute-k-color.png");
        iconPaths.put(CurrOpDocumentAttributeN, iconBasePath() + "16x16/Document-attribute-n-color.png");
        iconPaths.put(CurrOpDocumentAttributeQ, iconBasePath() + "16x16/Document-attribute-q-color.png");
        iconPaths.put(CurrOpDocumentAttributeR, iconBasePath() + "16x16/Document-attribute-r-color.png");
        iconPaths.put(CurrOpDocumentAttributeU, iconBasePath() + "16x16/Document-attribute-u-color.png");
        iconPaths.put(Cut, iconBasePath() + "16x16/Cut-color.png");
        iconPaths.put(Database, iconBasePath() + "16x16/Database-color.png");
        iconPaths.put(DatabaseAdd, iconBasePath() + "16x16/Add-database-color.png");
        iconPaths.put(DatabaseRemove, iconBasePath() + "16x16/Remove-database-color.png");
        iconPaths.put(DataMasking, iconBasePath() + "16x16/Data-masking-color.png");
        iconPaths.put(DataType, iconBasePath() + "16x16/Type-other-color.png");
        iconPaths.put(DCS, iconBasePath() + "16x16/compare-color.png");
        iconPaths.put(Deactivate, iconBasePath() + "16x16/Deactivate-bw.png");
        iconPaths.put(Delete, iconBasePath() + "16x16/Delete-color.png");
        iconPaths.put(DeselectAll, iconBasePath() + "16x16/Deselect-all-color.png");
        iconPaths.put(Disabled, iconBasePath() + "16x16/Disabled.png");
        iconPaths.put(Disconnect, iconBasePath() + "16x16/Disconnect-color.png");
        iconPaths.put(DisconnectAll, iconBasePath() + "16x16/Disconnect-all-color.png");
        iconPaths.put(DisconnectOthers, iconBasePath() + "16x16/Disconnect-others-color.png");
        iconPaths.put(Document, iconBasePath() + "16x16/Document-color.png");
        // Several distinct keys name one file: DocumentAdd and CollectionAdd, DocumentsCount and
        // Count, DragRule and Field, Error and Cancel, Layered and Duplicate, Favorite and
        // Bookmark, FavoriteSelected and Bookmarked, RemoveMultiple and ShowRemoveDialog,
        // UpdateMultiple and ShowUpdateDialog. Replacing such a file on disk changes every key
        // that names it. Repointing one key's string changes only that key.
        iconPaths.put(DocumentAdd, iconBasePath() + "16x16/Add-collection-color.png");
        iconPaths.put(DocumentEdit, iconBasePath() + "16x16/Edit-document-color.png");
        iconPaths.put(DocumentView, iconBasePath() + "16x16/View-document-color.png");
        iconPaths.put(Documents, iconBasePath() + "16x16/Documents-color.png");
        iconPaths.put(DocumentsCount, iconBasePath() + "16x16/Count-color.png");
        iconPaths.put(Download, iconBasePath() + "16x16/Download-color.png");
        // Download and Download_BW are separate files, the second a -bw variant. Choosing between
        // them is done by key, not by any flag passed to getImage.
        iconPaths.put(Download_BW, iconBasePath() + "16x16/Download-bw.png");
        iconPaths.put(DragAndDropBlue, iconBasePath() + "16x16/Drag-and-drop-blue.png");
        iconPaths.put(DragRule, iconBasePath() + "16x16/Field-color.png");
        iconPaths.put(Duplicate, iconBasePath() + "16x16/Duplicate-color.png");
        iconPaths.put(Edit, iconBasePath() + "16x16/Edit-color.png");
        iconPaths.put(EditFieldType, iconBasePath() + "16x16/Edit-field-type-color.png");
        iconPaths.put(Enabled, iconBasePath() + "16x16/Enabled.png");
        iconPaths.put(Error, iconBasePath() + "16x16/Cancel-color.png");
        // ErrorSmall uses the 8x8 folder, like WandSmall and the two code-folding arrows. The
        // 16x16 Error key above shares Cancel-color.png with Cancel.
        iconPaths.put(ErrorSmall, iconBasePath() + "8x8/Error-color.png");
        iconPaths.put(ErrorRedBackground, iconBasePath() + "16x16/Cancel-red-bg-color.png");
        iconPaths.put(ExcludeMapping, iconBasePath() + "16x16/Exclude-mapping-color.png");
        iconPaths.put(ExecutionTime, iconBasePath() + "16x16/Execution-time-color.png");
        iconPaths.put(ExpandDown, iconBasePath() + "16x16/Expand-arrow-color.png");
        // ExpandDownDisabled is a separate file rather than a derived image. A disabled look comes
        // only from this key, not from the cached flag or any other parameter shown here.
        iconPaths.put(ExpandDownDisabled, iconBasePath() + "16x16/Expand-arrow-color-disabled.png");
        iconPaths.put(ExpandRight, iconBasePath() + "16x16/Expand-right-arrow-color.png");
        iconPaths.put(Explain, iconBasePath() + "16x16/Explain-color.png");
        iconPaths.put(ExplainAtCursor, iconBasePath() + "16x16/Explain-from-current-cursor-color.png");
        iconPaths.put(ExplainFull, iconBasePath() + "16x16/Full-explain-color.png");
        iconPaths.put(ExplainSelection, iconBasePath() + "16x16/Explain-from-current-selection-color.png");
        iconPaths.put(Extract, iconBasePath() + "16x16/Extract-color.png");
        iconPaths.put(Favorite, iconBasePath() + "16x16/Favourite-color.png");
        iconPaths.put(FavoriteSelected, iconBasePath() + "16x16/Favourite-selected-color.png");
        iconPaths.put(Field, iconBasePath() + "16x16/Field-color.png");
        iconPaths.put(FieldAdd, iconBasePath() + "16x16/Add-field-color.png");
        iconPaths.put(FieldEdit, iconBasePath() + "16x16/Edit-field-color.png");
        iconPaths.put(FieldRemove, iconBasePath() + "16x16/Remove-field-color.png");
        iconPaths.put(File, iconBasePath() + "16x16/File-color.png");
        iconPaths.put(FilePicker, iconBasePath() + "16x16/File-picker-color.png");
        iconPaths.put(FirstPage, iconBasePath() + "16x16/Back-to-start-color.png");
        iconPaths.put(FindQueryOptions, iconBasePath() + "16x16/Find-query-options-color.png");
        iconPaths.put(Flatten, iconBasePath() + "16x16/Flatten.png");
        iconPaths.put(GenerateDocumentation, iconBasePath() + "16x16/Generate-documentation-color.png");
        iconPaths.put(HidePassword, iconBasePath() + "16x16/Hide-eye-color.png");
        iconPaths.put(Help, iconBasePath() + "16x16/Help-color.png");
        // HideEmbedded and ShowEmbedded point at -v2 file names. Only these exact names are looked
        // up, so other files with similar names in the folder are never loaded.
        iconPaths.put(HideEmbedded, iconBasePath() + "16x16/Hide-embedded-fields-color-v2.png");
        iconPaths.put(History, iconBasePath() + "16x16/Query-history-color.png");
        iconPaths.put(IncludeMapping, iconBasePath() + "16x16/Include-mapping-color.png");
        iconPaths.put(IncrementalExecution, iconBasePath() + "16x16/Incremental-execution-color.png");
        iconPaths.put(Index, iconBasePath() + "16x16/Index-color.png");
        iconPaths.put(Info, iconBasePath() + "16x16/Info-color.png");
        iconPaths.put(InfoBlueBackground, iconBasePath() + "16x16/Info-blue-bg-color.png");
        iconPaths.put(InTableSearch, iconBasePath() + "16x16/In-table-search-color.png");
        iconPaths.put(IntelliShell, iconBasePath() + "16x16/IntelliShell-color.png");
        iconPaths.put(InsertAsNewDocument, iconBasePath() + "16x16/Insert-as-new-document-color.png");
        iconPaths.put(Key, iconBasePath() + "16x16/Key-color.png");
        iconPaths.put(KeyDelete, iconBasePath() + "16x16/Key-delete-color.png");
        iconPaths.put(LastPage, iconBasePath() + "16x16/Advance-to-end-color.png");
        iconPaths.put(Layered, iconBasePath() + "16x16/Duplicate-color.png");
        iconPaths.put(Lightning, iconBasePath() + "16x16/Lightning-color.png");
        iconPaths.put(Link, iconBasePath() + "16x16/Link-color.png");
        iconPaths.put(LinkBlue, iconBasePath() + "16x16/Link-blue.png");
        iconPaths.put(LinkBreak, iconBasePath() + "16x16/Link-break-color.png");
        iconPaths.put(LockLocked, iconBasePath() + "16x16/Lock-color.png");
        iconPaths.put(LockUnlocked, iconBasePath() + "16x16/Lock-unlocked-color.png");
        iconPaths.put(LogOut, iconBasePath() + "16x16/Log-out-color.png");
        iconPaths.put(MainDataSet, iconBasePath() + "16x16/main-dataset-color.png");
        iconPaths.put(MapArrayToRows, iconBasePath() + "16x16/Map-array-to-rows-color.png");
        iconPaths.put(MapObjectFields, iconBasePath() + "16x16/Map-object-fields-color.png");
        iconPaths.put(MapSchema, iconBasePath() + "16x16/Map-schema-color.png");
        iconPaths.put(Move, iconBasePath() + "16x16/Move.png");
        iconPaths.put(MoveDown, iconBasePath() + "16x16/Move-down-color.png");
        iconPaths.put(MoveUp, iconBasePath() + "16x16/Move-up-color.png");
        iconPaths.put(MultiLineEditor, iconBasePath() + "16x16/Multiline-editor-color.png");
        iconPaths.put(NextPage, iconBasePath() + "16x16/Next-color.png");
        iconPaths.put(ObjectAdd, iconBasePath() + "16x16/Object-add-color.png");
        iconPaths.put(ObjectRemove, iconBasePath() + "16x16/Object-remove-color.png");
        iconPaths.put(OneToMany, iconBasePath() + "16x16/One-to-many-color.png");
        iconPaths.put(OneToOne, iconBasePath() + "16x16/One-to-one-color.png");
        iconPaths.put(OneToOneAdd, iconBasePath() + "16x16/One-to-one-add-color.png");
        iconPaths.put(Open, iconBasePath() + "16x16/Open-color.png");
        iconPaths.put(OpenFile, iconBasePath() + "16x16/Open-file-color.png");
        iconPaths.put(OpenTask, iconBasePath() + "16x16/Open-task-color.png");
        iconPaths.put(OpenInTab, iconBasePath() + "16x16/Open-in-tab-color.png");
        iconPaths.put(OpenQueryIn, iconBasePath() + "16x16/Open-query-in-color.png");
        iconPaths.put(Overwrite, iconBasePath() + "16x16/Overwrite-color.png");
        iconPaths.put(Paste, iconBasePath() + "16x16/Paste-color.png");
        iconPaths.put(Pin, iconBasePath() + "16x16/Pin-color.png");
        iconPaths.put(PopOut, iconBasePath() + "16x16/Export-color.png");
        iconPaths.put(PrevPage, iconBasePath() + "16x16/Back-color.png");
        iconPaths.put(Privilege, iconBasePath() + "16x16/Privilege-color.png");
        // Profile and ProfileBig name the same file, Profile.png, in the 24x24 and 32x32 folders,
        // so both sizes must exist for both keys to load.
        iconPaths.put(Profile, iconBasePath() + "24x24/Profile.png");
        iconPaths.put(ProfileBig, iconBasePath() + "32x32/Profile.png");
        // The two progress dots are the only 11x11 entries and differ only in their grey or green
        // file.
        iconPaths.put(ProgressDotGrey, iconBasePath() + "11x11/progress-dot-grey.png");
        iconPaths.put(ProgressDotGreen, iconBasePath() + "11x11/progress-dot-green.png");
        iconPaths.put(PlaceholderAdd, iconBasePath() + "16x16/Placeholder-add-color.png");
        iconPaths.put(Purchase, iconBasePath() + "16x16/Purchase-bw.png");
        iconPaths.put(RawShellMode, iconBasePath() + "16x16/Raw-shell-color.png");
        iconPaths.put(Reactivate, iconBasePath() + "16x16/Reactivate-bw.png");
        iconPaths.put(Redo, iconBasePath() + "16x16/Redo.png");
        iconPaths.put(Refresh, iconBasePath() + "16x16/Refresh-color.png");
        iconPaths.put(RelationshipTypeEmbed, iconBasePath() + "16x16/Relationship-type-embed-color.png");
        iconPaths.put(Remove, iconBasePath() + "16x16/Remove-color.png");
        iconPaths.put(RemoveMultiple, iconBasePath() + "16x16/Show-remove-dialog-color.png");
        iconPaths.put(Renew, iconBasePath() + "16x16/Renew-color.png");
        iconPaths.put(Replace, iconBasePath() + "16x16/Replace-color.png");
        iconPaths.put(ReplaceColored, iconBasePath() + "16x16/Change-source-alt-blue.png");
        iconPaths.put(ReplicaSet, iconBasePath() + "16x16/Replica-set-color.png");
        iconPaths.put(Reschema, iconBasePath() + "16x16/Reschema-color.png");
        iconPaths.put(RestartMongoShell, iconBasePath() + "16x16/Mongoshell-restart-color.png");
        iconPaths.put(RetainTabs, iconBasePath() + "16x16/Show-tabs-color.png");
        iconPaths.put(Role, iconBasePath() + "16x16/Roles-color.png");
        iconPaths.put(RoleCustom, iconBasePath() + "16x16/Roles-green.png");
        iconPaths.put(Run, iconBasePath() + "16x16/Run-color.png");
        iconPaths.put(RunAtCursor, iconBasePath() + "16x16/Run-from-current-cursor-color.png");
        iconPaths.put(RunSelection, iconBasePath() + "16x16/Run-from-current-selection-color.png");
        iconPaths.put(RunRawShell, iconBasePath() + "16x16/Run-in-raw-shell-color.png");
        iconPaths.put(RunAtCursorRawShell, iconBasePath() + "16x16/Run-cursor-in-raw-shell-color.png");
        iconPaths.put(RunSelectionRawShell, iconBasePath() + "16x16/Run-selected-in-raw-shell-color.png");
        iconPaths.put(Save, iconBasePath() + "16x16/Save-color.png");
        iconPaths.put(SaveAs, iconBasePath() + "16x16/Save-as-color.png");
        iconPaths.put(SaveAsFile, iconBasePath() + "16x16/Save-as-file-color.png");
        iconPaths.put(SaveAsTask, iconBasePath() + "16x16/Save-as-task-color.png");
        iconPaths.put(SchemaExplorer, iconBasePath() + "16x16/Schema-explorer-color.png");
        iconPaths.put(Script, iconBasePath() + "16x16/Script-color.png");
        iconPaths.put(Search, iconBasePath() + "16x16/Search-color.png");
        iconPaths.put(SearchMatchCase,iconBasePath() + "16x16/Match-case-color.png");
        iconPaths.put(SearchMatchCaseSelected, iconBasePath() + "16x16/Match-case-selected-color.png");
        iconPaths.put(SearchMatchFullName, iconBasePath() + "16x16/Match-full-name-color.png");
        iconPaths.put(SearchMatchFullNameSelected, iconBasePath() + "16x16/Match-full-name-selected-color.png");
        // SearchNoColor uses 24x24/Search.png, not the 16x16 Search-color.png that Search uses.
        iconPaths.put(SearchNoColor, iconBasePath() + "24x24/Search.png");
        iconPaths.put(SearchRegex, iconBasePath() + "16x16/RegEx-color.png");
        iconPaths.put(SearchRegexSelected, iconBasePath() + "16x16/RegEx-selected-color.png");
        iconPaths.put(SelectAll, iconBasePath() + "16x16/Select-all-color.png");
        iconPaths.put(Server, iconBasePath() + "16x16/Server-db-connection-color.png");
        iconPaths.put(ServerSql, iconBasePath() + "16x16/Server-db-sql-connection-color.png");
        iconPaths.put(ServerLock, iconBasePath() + "16x16/Server-locked-color.png");
        iconPaths.put(ServerPrimary, iconBasePath() + "16x16/Server-primary-color.png");
        iconPaths.put(ServerSecondary, iconBasePath() + "16x16/Server-secondary-color.png");
        iconPaths.put(Session, iconBasePath() + "16x16/Session-color.png");
        iconPaths.put(SetDefault, iconBasePath() + "16x16/Set-default-query-color.png");
        iconPaths.put(ShowEmbedded, iconBasePath() + "16x16/Show-embedded-fields-color-v2.png");
        iconPaths.put(ShowInput, iconBasePath() + "16x16/Show-input-color.png");
        iconPaths.put(ShowLegend, iconBasePath() + "16x16/Show-legend-color.png");
        // ShowMore takes its file from the 14x17 folder and ShowMoreExpanded from 15x15, so the
        // two states differ in size as well as image.
        iconPaths.put(ShowMore, iconBasePath() + "14x17/Chevron.png");
        iconPaths.put(ShowMoreExpanded, iconBasePath() + "15x15/Show-more-tabs-expanded.png");
        iconPaths.put(ShowOutput, iconBasePath() + "16x16/Show-output-color.png");
        iconPaths.put(ShowPassword, iconBasePath() + "16x16/View-eye-color.png");
        iconPaths.put(ShowRemoveDialog, iconBasePath() + "16x16/Show-remove-dialog-color.png");
        iconPaths.put(ShowUpdateDialog, iconBasePath() + "16x16/Show-update-dialog-color.png");
        iconPaths.put(ShowStatusLog, iconBasePath() + "16x16/Show-status-log-color.png");
        iconPaths.put(Skip, iconBasePath() + "16x16/Skip-color.png");
        iconPaths.put(SliderDot, iconBasePath() + "16x16/Slider-dot.png");
        iconPaths.put(SliderDotEnabled, iconBasePath() + "16x16/Slider-dot-enabled.png");
        iconPaths.put(SliderDotDisabled, iconBasePath() + "16x16/Slider-dot-red.png");
        // Each of the four pin states is a separate 15x15 file: unpinned, unpinned hovered, pinned
        // and pinned hovered. Hover changes come from switching keys.
        iconPaths.put(SmallPinUnpinned, iconBasePath() + "15x15/Pin-color.png");
        iconPaths.put(SmallPinUnpinnedHovered, iconBasePath() + "15x15/Pin-hover-color.png");
        iconPaths.put(SmallPinPinned, iconBasePath() + "15x15/Pin-pinned-color.png");
        iconPaths.put(SmallPinPinnedHovered, iconBasePath() + "15x15/Pin-pinned-hover-color.png");
        iconPaths.put(SortAscending, iconBasePath() + "16x16/Sort-ascending-color.png");
        iconPaths.put(SortDescending, iconBasePath() + "16x16/Sort-descending-color.png");
        iconPaths.put(SplitHorizontally, iconBasePath() + "16x16/Split-horizontally-color.png");
        iconPaths.put(SplitVertically, iconBasePath() + "16x16/Split-vertically-color.png");
        iconPaths.put(SQL, iconBasePath() + "16x16/SQL-color.png");
        iconPaths.put(SQLMigration, iconBasePath() + "16x16/migrations-color.png");
        iconPaths.put(Success, iconBasePath() + "16x16/Success-color.png");
        iconPaths.put(Table, iconBasePath() + "16x16/Table-color.png");
        iconPaths.put(TableCell, iconBasePath() + "16x16/Table-element-color.png");
        iconPaths.put(TableColumn, iconBasePath() + "16x16/Column-color.png");
        iconPaths.put(TableLinkOnChild, iconBasePath() + "16x16/Table-link-on-child-color.png");
        iconPaths.put(TableLinkOnParent, iconBasePath() + "16x16/Table-link-on-parent-color.png");
        iconPaths.put(TableNotLinked, iconBasePath() + "16x16/Table-not-linked-color.png");
        iconPaths.put(Tasks, iconBasePath() + "16x16/Tasks-color.png");
        iconPaths.put(TasksAdd, iconBasePath() + "16x16/Tasks-add-new-color.png");
        iconPaths.put(TasksEdit, iconBasePath() + "16x16/Tasks-edit-color.png");
        iconPaths.put(TasksRename, iconBasePath() + "16x16/Tasks-rename-color.png");
        iconPaths.put(TasksRemove, iconBasePath() + "16x16/Tasks-remove-color.png");
        iconPaths.put(TasksRun, iconBasePath() + "16x16/Tasks-run-color.png");
        iconPaths.put(TasksSchedule, iconBasePath() + "16x16/Tasks-schedule-color.png");
        // TasksUnschedule resolves to Tasks-schedule-remove-color.png, while the 32x32
        // LargeTasksUnschedule uses Tasks-unschedule.png.
        iconPaths.put(TasksUnschedule, iconBasePath() + "16x16/Tasks-schedule-remove-color.png");
        iconPaths.put(TextFormat, iconBasePath() + "16x16/Text-prose-color.png");
        iconPaths.put(TextIndent, iconBasePath() + "16x16/Text-indent-color.png");
        iconPaths.put(TextIndentRemove, iconBasePath() + "16x16/Text-indent-remove-color.png");
        iconPaths.put(Tick, iconBasePath() + "16x16/Tick-color.png");
        iconPaths.put(TickGreen, iconBasePath() + "16x16/Tick-green-color.png");
        iconPaths.put(Completed, iconBasePath() + "16x16/Completed.png");
        iconPaths.put(DeclineColour, iconBasePath() + "16x16/Decline-color.png");
        iconPaths.put(Top, iconBasePath() + "16x16/Top.png");
        iconPaths.put(Undo, iconBasePath() + "16x16/Undo.png");
        iconPaths.put(Unwind, iconBasePath() + "16x16/Unwind-color.png");
        iconPaths.put(UpdateMultiple, iconBasePath() + "16x16/Show-update-dialog-color.png");
        iconPaths.put(UseLegacyShell, iconBasePath() + "16x16/Switch-shell-color.png");
        iconPaths.put(User, iconBasePath() + "16x16/Users-color.png");
        iconPaths.put(UserColor, iconBasePath() + "16x16/User-color.png");
        // UserAuth is the only entry in this run from the 20x16 folder. The connection manager's
        // two tree entries also use 20x16.
        iconPaths.put(UserAuth, iconBasePath() + "20x16/Connection-auth-color.png");
        iconPaths.put(ViewAdd, iconBasePath() + "16x16/Views-add-color.png");
        iconPaths.put(ViewEdit, iconBasePath() + "16x16/Views-edit-color.png");
        iconPaths.put(ViewDetails, iconBasePath() + "16x16/View-details-color.png");
        iconPaths.put(VisualQueryBuilder, iconBasePath() + "16x16/Visual-query-builder-color.png");
        iconPaths.put(TabPopOut, iconBasePath() + "16x16/pop-out.png");
        iconPaths.put(TabPopIn, iconBasePath() + "16x16/pop-in.png");
        iconPaths.put(Wand, iconBasePath() + "16x16/Wand-color.png");
        iconPaths.put(WandSmall, iconBasePath() + "8x8/Wand-color.png");
        iconPaths.put(Warning, iconBasePath() + "16x16/Warning-color.png");
        // WarningBig is the only 48x48 entry. Warning and WarningYellowBackground remain 16x16.
        iconPaths.put(WarningBig, iconBasePath() + "48x48/Warning-big.png");
        iconPaths.put(WarningYellowBackground, iconBasePath() + "16x16/Warning-yellow-bg-color.png");
        iconPaths.put(KeyBullet, iconBasePath() + "16x16/Key-bullet-color.png");
        iconPaths.put(TabClose, iconBasePath() + "15x15/Close.png");
        iconPaths.put(TabCloseHover, iconBasePath() + "15x15/Close-hover.png");
        iconPaths.put(SchemaExplorerChartImprecise, iconBasePath() + "32x32/Warning-chart-color.png");
        iconPaths.put(CodeFoldingExpandedArrow, iconBasePath() + "8x8/Expanded-color.png");
        iconPaths.put(CodeFoldingCollapsedArrow, iconBasePath() + "8x8/Collapsed-color.png");


        // **********************************
        // *   Registration
        // **********************************

        iconPaths.put(Exclamation, iconBasePath() + "24x24/Exclamation.png");

        // This call falls between the Exclamation entry and the slider arrows. Its keys match none
        // put in this method, so moving the call elsewhere in the sequence would give the same
        // map.
        registerRegistrationIcons();

        // The four slider arrow states are all 40x40, one file per direction and hover state.
        iconPaths.put(SliderArrowPrev, iconBasePath() + "40x40/slider-arrow-prev.png");
        iconPaths.put(SliderArrowNext, iconBasePath() + "40x40/slider-arrow-next.png");
        iconPaths.put(SliderArrowPrevHover, iconBasePath() + "40x40/slider-arrow-prev-hover.png");
        iconPaths.put(SliderArrowNextHover, iconBasePath() + "40x40/slider-arrow-next-hover.png");

        // ElementAnnotation and ElementAnnotationWin hold the same path, Note-win-color.png. A
        // caller using the plain key gets that image, while ElementAnnotationMac points at
        // Note-mac-color.png.
        iconPaths.put(ElementAnnotation, iconBasePath() + "14x14/Note-win-color.png");
        iconPaths.put(ElementAnnotationWin, iconBasePath() + "14x14/Note-win-color.png");
        iconPaths.put(ElementAnnotationMac, iconBasePath() + "14x14/Note-mac-color.png");

        // PostInstallBullet and its selected form use Unselected.png and Selected.png in 16x16.
        iconPaths.put(PostInstallBullet, iconBasePath() + "16x16/Unselected.png");
        iconPaths.put(PostInstallBulletSelected, iconBasePath() + "16x16/Selected.png");

        // Local here uses 16x16/Local-color.png. LocalFolder, put by the team-sharing group, uses
        // the same file name in 14x14, and LocalFolderBig uses a different 32x32 file.
        iconPaths.put(Local, iconBasePath() + "16x16/Local-color.png");

        // The team-sharing keys match none put elsewhere in this method, so where the call sits
        // does not change the resulting paths.
        registerTeamSharingIcons();

        // The Small text entries name the same files as TextFormat, TextIndent and
        // TextIndentRemove but in the 14x14 folder.
        iconPaths.put(TextFormatSmall, iconBasePath() + "14x14/Text-prose-color.png");
        iconPaths.put(TextIndentSmall, iconBasePath() + "14x14/Text-indent-color.png");
        iconPaths.put(TextIndentRemoveSmall, iconBasePath() + "14x14/Text-indent-remove-color.png");

        iconPaths.put(AutoSuggestAlternate, iconBasePath() + "16x16/Autosuggest-alt-color.png");
        iconPaths.put(HelpAlternate, iconBasePath() + "14x14/Help-alt-color.png");
        iconPaths.put(QueryCodeResult, iconBasePath() + "16x16/Query-code-alt-color.png");

        iconPaths.put(FilterColor, iconBasePath() + "16x16/Filter-color.png");

        // TaskExport and TaskImport use Export-tool-color.png and Import-tool-color.png at 14x14.
        // RoboGlobalToolBarExport and RoboGlobalToolBarImport name the same files at 16x16.
        iconPaths.put(TaskExport, iconBasePath() + "14x14/Export-tool-color.png");
        iconPaths.put(TaskImport, iconBasePath() + "14x14/Import-tool-color.png");

        iconPaths.put(OpenQueryManager, iconBasePath() + "16x16/Open-query-manager-color.png");
        iconPaths.put(NewQueryIcon, iconBasePath() + "16x16/Query-new-color.png");

        // This is the second fixed path that ignores iconBasePath(). It stays the same whatever
        // base a subclass returns.
        iconPaths.put(WhiteNextArrow, "t3/utils/Icons8/dark/Breadcrumb-separator.png");

        // These two keys were first put with 14x14 files earlier in this method. HashMap keeps
        // only the later put, so after construction getIconPath(TeamShareInviteFolder) returns
        // base + "16x16/Team-share-invite-color.png".
        iconPaths.put(TeamShareInviteFolder, iconBasePath() + "16x16/Team-share-invite-color.png");
        iconPaths.put(QuickShareInviteFolder, iconBasePath() + "16x16/Invite-color.png");

        // The qualified GuiIcon.QueryProfiler and a bare static-imported name refer to the same
        // constant, so the key stored is the same either way.
        iconPaths.put(GuiIcon.QueryProfiler, iconBasePath() + "16x16/Query-profiler-color.png");

        // LocalFolderBig uses Local-resources.png, not a 32x32 copy of Local-color.png.
        iconPaths.put(LocalFolderBig, iconBasePath() + "32x32/Local-resources.png");

        iconPaths.put(ManageAccessFolder, iconBasePath() + "16x16/Manage-access-color.png");

        // The large aggregate and script bookmark files are separate 32x32 images, not the 16x16
        // Aggregation or IntelliShell files at a larger size.
        iconPaths.put(LargeAggregateBookmark, iconBasePath() + "32x32/Aggregate.png");
        iconPaths.put(LargeScriptBookmark, iconBasePath() + "32x32/Intellishell.png");

        // These two groups run last, so a put in them would replace any earlier value for the same
        // key. Their keys, AiHelper and the Upsell ones, appear nowhere else in this method.
        registerAiHelperIcons();

        registerUpsellIcons();
    }

    /**
     * Registration images come from three folders: 54x54 for most, 40x40 for the success and
     * warning states, and 33x35 for the get-started images. Each state, such as SuccessWithWarning
     * versus Success, is a separate file and key.
     */
    private void registerRegistrationIcons() {

        iconPaths.put(RegistrationActivationCode, iconBasePath() + "54x54/Activation-code.png");
        iconPaths.put(RegistrationCompleteRegistration, iconBasePath() + "54x54/Complete-registration.png");
        iconPaths.put(RegistrationInfo, iconBasePath() + "54x54/Info.png");
        iconPaths.put(RegistrationInternet, iconBasePath() + "54x54/Internet.png");
        iconPaths.put(RegistrationLaunch, iconBasePath() + "54x54/Launch.png");
        iconPaths.put(RegistrationSuccessWithWarning, iconBasePath() + "40x40/Success-with-warning.png");
        iconPaths.put(RegistrationSuccess, iconBasePath() + "40x40/Success.png");
        iconPaths.put(RegistrationTroubleshooting, iconBasePath() + "54x54/Troubleshooting.png");
        iconPaths.put(RegistrationWarningWithOk, iconBasePath() + "40x40/Warning-with-ok.png");
        iconPaths.put(RegistrationWarning, iconBasePath() + "40x40/Warning.png");
        iconPaths.put(EmailVerificationWaiting, iconBasePath() + "54x54/Email-verification.png");
        // The three get-started entries are the only ones in the 33x35 folder.
        iconPaths.put(RegistrationGetStartedFireworks, iconBasePath() + "33x35/Activation-get-started-fireworks.png");
        iconPaths.put(RegistrationGetStartedLicense, iconBasePath() + "33x35/Activation-get-started-license.png");
        iconPaths.put(RegistrationGetStartedMan, iconBasePath() + "33x35/Activation-get-started-man.png");
    }

    /**
     * IconRegistry2 for shared and local resources. Tree entries are 14x14, actions are 16x16, and the
     * info-pane images are 32x32.
     */
    private void registerTeamSharingIcons() {

        // 14x14
        iconPaths.put(TeamSharingFolder, iconBasePath() + "14x14/Team-share-color.png");
        // LocalFolder and Local in the main list name the same Local-color.png, at 14x14 here and
        // 16x16 there.
        iconPaths.put(LocalFolder, iconBasePath() + "14x14/Local-color.png");
        // QueryBookmark and Query below share Query-code-color.png at 14x14 and 16x16.
        // LargeQueryBookmark takes 32x32/Query-code.png, the same path GlobalToolBarQueryCode
        // uses.
        iconPaths.put(QueryBookmark, iconBasePath() + "14x14/Query-code-color.png");
        iconPaths.put(FolderBookmarks, iconBasePath() + "14x14/Folder-bookmark-color.png");
        iconPaths.put(FolderConnections, iconBasePath() + "14x14/Folder-connections-color.png");
        iconPaths.put(FolderSqlConnections, iconBasePath() + "14x14/Folder-SQL-connections-color.png");
        iconPaths.put(FolderTasks, iconBasePath() + "14x14/Folder-tasks-color.png");

        // 16x16
        iconPaths.put(TeamSharingAddFolder, iconBasePath() + "16x16/Team-share-add-color.png");
        // NewBookmarkFolder uses 16x16/New-group-color.png. ConnectionManagerNewGroup names the
        // same file in the 32x32 folder.
        iconPaths.put(NewBookmarkFolder, iconBasePath() + "16x16/New-group-color.png");
        iconPaths.put(LoadBookmark, iconBasePath() + "16x16/Bookmark-empty-color.png");
        iconPaths.put(Query, iconBasePath() + "16x16/Query-code-color.png");

        // 32x32
        iconPaths.put(TeamSharingFolderBig, iconBasePath() + "32x32/Team-share-color.png");
        // ResourceInfoPaneFolder uses 32x32/Open.png, not the 16x16 Open-color.png stored under
        // Open.
        iconPaths.put(ResourceInfoPaneFolder, iconBasePath() + "32x32/Open.png");
        iconPaths.put(LargeQueryBookmark, iconBasePath() + "32x32/Query-code.png");
        // LargeSQLBookmark uses 32x32/SQL.png, a different file from GlobalToolBarSQLQuery's
        // SQL-query.png in the same folder.
        iconPaths.put(LargeSQLBookmark, iconBasePath() + "32x32/SQL.png");
    }

    /**
     * Most toolbar keys come in state sets with one 32x32 file each, so each state needs its own
     * key. For example, GlobalToolBarSQL, GlobalToolBarSQLEditionTag and
     * GlobalToolBarSQLEditionTagDisabled resolve to SQL-Tag-Empty.png, SQL-Tag-Active.png and
     * SQL-Tag-Disabled.png. Some sets, such as Connect, Users or Roles, have only the Empty file.
     */
    private void registerGlobalToolBarIcons() {

        iconPaths.put(GlobalToolBarConnect, iconBasePath() + "32x32/Connect-Tag-Empty.png");
        iconPaths.put(GlobalToolBarCollection, iconBasePath() + "32x32/Collection-Tag-Empty.png");
        iconPaths.put(GlobalToolBarCollectionEditionTag, iconBasePath() + "32x32/Collection-Tag-Active.png");
        iconPaths.put(GlobalToolBarIntelliShell, iconBasePath() + "32x32/IntelliShell-Tag-Empty.png");
        iconPaths.put(GlobalToolBarSQL, iconBasePath() + "32x32/SQL-Tag-Empty.png");
        iconPaths.put(GlobalToolBarSQLEditionTag, iconBasePath() + "32x32/SQL-Tag-Active.png");
        iconPaths.put(GlobalToolBarSQLEditionTagDisabled, iconBasePath() + "32x32/SQL-Tag-Disabled.png");
        iconPaths.put(GlobalToolBarAggregation, iconBasePath() + "32x32/Aggregate-Tag-Empty.png");
        iconPaths.put(GlobalToolBarAggregationEditionTag, iconBasePath() + "32x32/Aggregate-Tag-Active.png");
        iconPaths.put(GlobalToolBarMapReduce, iconBasePath() + "32x32/Map-Reduce-Tag-Empty.png");
        iconPaths.put(GlobalToolBarImport, iconBasePath() + "32x32/Import-Tag-Empty.png");
        // The two Robo entries and GlobalToolBarWantMore are the only 16x16 paths in this
        // otherwise 32x32 group.
        iconPaths.put(RoboGlobalToolBarImport, iconBasePath() + "16x16/Import-tool-color.png");
        iconPaths.put(GlobalToolBarExport, iconBasePath() + "32x32/Export-Tag-Empty.png");
        iconPaths.put(RoboGlobalToolBarExport, iconBasePath() + "16x16/Export-tool-color.png");
        iconPaths.put(GlobalToolBarReschema, iconBasePath() + "32x32/Reschema-Tag-Empty.png");
        iconPaths.put(GlobalToolBarReschemaEditionTag, iconBasePath() + "32x32/Reschema-Tag-Active.png");
        iconPaths.put(GlobalToolBarReschemaEditionTagDisabled, iconBasePath() + "32x32/Reschema-Tag-Disabled.png");
        iconPaths.put(GlobalToolBarSQLMigration, iconBasePath() + "32x32/SQL-Migration-Tag-Empty.png");
        iconPaths.put(GlobalToolBarSQLMigrationEditionTag, iconBasePath() + "32x32/SQL-Migration-Tag-Active.png");
        iconPaths.put(GlobalToolBarSQLMigrationEditionTagDisabled, iconBasePath() + "32x32/SQL-Migration-Tag-Disabled.png");
        iconPaths.put(GlobalToolBarUsers, iconBasePath() + "32x32/Users-Tag-Empty.png");
        iconPaths.put(GlobalToolBarRoles, iconBasePath() + "32x32/Roles-Tag-Empty.png");
        iconPaths.put(GlobalToolBarSchema, iconBasePath() + "32x32/Schema-Tag-Empty.png");
        iconPaths.put(GlobalToolBarSchemaEditionTag, iconBasePath() + "32x32/Schema-Tag-Active.png");
        iconPaths.put(GlobalToolBarSchemaEditionTagDisabled, iconBasePath() + "32x32/Schema-Tag-Disabled.png");
        iconPaths.put(GlobalToolBarDCS, iconBasePath() + "32x32/Compare-Tag-Empty.png");
        iconPaths.put(GlobalToolBarDCSEditionTag, iconBasePath() + "32x32/Compare-Tag-Active.png");
        iconPaths.put(GlobalToolBarDCSEditionTagDisabled, iconBasePath() + "32x32/Compare-Tag-Disabled.png");
        iconPaths.put(GlobalToolBarTasks, iconBasePath() + "32x32/Tasks-Tag-Empty.png");
        iconPaths.put(GlobalToolBarTasksEditionTag, iconBasePath() + "32x32/Tasks-Tag-Active.png");
        iconPaths.put(GlobalToolBarFeedback, iconBasePath() + "32x32/Feedback-Tag-Empty.png");
        iconPaths.put(GlobalToolBarDataMasking, iconBasePath() + "32x32/Data-Masking-Tag-Empty.png");
        iconPaths.put(GlobalToolBarDataMaskingEditionTag, iconBasePath() + "32x32/Data-Masking-Tag-Active.png");
        iconPaths.put(GlobalToolBarDataMaskingEditionTagDisabled, iconBasePath() + "32x32/Data-Masking-Tag-Disabled.png");
        iconPaths.put(GlobalToolBarResumeTrial, iconBasePath() + "32x32/Resume-trial.png");
        iconPaths.put(GlobalToolBarWantMore, iconBasePath() + "16x16/Want-more.png");

        // GoToFree and DisableTrial use Tag-Empty files whose names differ from the keys:
        // Back-to-free and End-of-trial.
        iconPaths.put(GlobalToolBarGoToFree, iconBasePath() + "32x32/Back-to-free-Tag-Empty.png");
        iconPaths.put(GlobalToolBarDisableTrial, iconBasePath() + "32x32/End-of-trial-Tag-Empty.png");
        iconPaths.put(GlobalToolBarSearch, iconBasePath() + "32x32/Search-Tag-Empty.png");
        iconPaths.put(GlobalToolBarSearchEditionTag, iconBasePath() + "32x32/Search-Tag-Active.png");

        iconPaths.put(GlobalToolBarVisualQueryBuilder, iconBasePath() + "32x32/Visual-query-builder.png");
        iconPaths.put(GlobalToolBarSQLQuery, iconBasePath() + "32x32/SQL-query.png");
        iconPaths.put(GlobalToolBarSQLImportExport, iconBasePath() + "32x32/SQL-export-import.png");
        iconPaths.put(GlobalToolBarQueryCode, iconBasePath() + "32x32/Query-code.png");
        // GlobalToolBarSQLMigration2 names SQL-Migration-2.png, separate from
        // GlobalToolBarSQLMigration's SQL-Migration-Tag-Empty.png; the two keys never resolve to
        // the same image.
        iconPaths.put(GlobalToolBarSQLMigration2, iconBasePath() + "32x32/SQL-Migration-2.png");
        iconPaths.put(GlobalToolBarKerberos, iconBasePath() + "32x32/Kerberos.png");

        // QueryProfiler follows the full three-state pattern. The inline QueryProfiler key and
        // QueryProfilerUpsell use other files, at 16x16 and 32x32.
        iconPaths.put(GlobalToolBarQueryProfiler, iconBasePath() + "32x32/Query-Profiler-Tag-Empty.png");
        iconPaths.put(GlobalToolBarQueryProfilerEditionTag, iconBasePath() + "32x32/Query-Profiler-Tag-Active.png");
        iconPaths.put(GlobalToolBarQueryProfilerEditionTagDisabled, iconBasePath() + "32x32/Query-Profiler-Tag-Disabled.png");
    }

    /**
     * Each 32x32 action entry has a Robo counterpart at 16x16 for Edit, ExportConnection,
     * ExportToUri and ImportConnection only. Clone, Delete, NewConnection and NewGroup have no
     * such counterpart. RoboConnectionManagerEdit shares Edit-document-color.png with
     * DocumentEdit.
     */
    private void registerConnectionManagerIcons() {

        iconPaths.put(ConnectionManagerClone, iconBasePath() + "32x32/Clone.png");
        iconPaths.put(ConnectionManagerDelete, iconBasePath() + "32x32/Delete.png");
        iconPaths.put(ConnectionManagerEdit, iconBasePath() + "32x32/Edit.png");
        iconPaths.put(RoboConnectionManagerEdit, iconBasePath() + "16x16/Edit-document-color.png");
        iconPaths.put(ConnectionManagerExportConnection, iconBasePath() + "32x32/Export-connection.png");
        iconPaths.put(RoboConnectionManagerExportConnection, iconBasePath() + "16x16/Export-color.png");
        iconPaths.put(ConnectionManagerExportToUri, iconBasePath() + "32x32/Export-to-uri.png");
        iconPaths.put(RoboConnectionManagerExportToUri, iconBasePath() + "16x16/To-URI-color.png");
        iconPaths.put(ConnectionManagerImportConnection, iconBasePath() + "32x32/Import-connection.png");
        iconPaths.put(RoboConnectionManagerImportConnection, iconBasePath() + "16x16/Import-color.png");
        iconPaths.put(ConnectionManagerNewConnection, iconBasePath() + "32x32/New-connection.png");
        iconPaths.put(ConnectionManagerNewGroup, iconBasePath() + "32x32/New-group-color.png");
        // The two tree entries use the 20x16 folder. ConnectionManagerTreeServer names the same
        // file as Server at 16x16 and OpenConnectionsTreeConnection at 14x14.
        iconPaths.put(ConnectionManagerTreeGroup, iconBasePath() + "20x16/Folder-color.png");
        iconPaths.put(ConnectionManagerTreeServer, iconBasePath() + "20x16/Server-db-connection-color.png");
    }

    /**
     * The AI helper entries span three sizes: 14x14 for insert-code, 32x32 for chat, and 16x16 for
     * the rest. AiHelper and AiHelperDisabled are separate files, so the disabled look comes from
     * choosing the other key.
     */
    private void registerAiHelperIcons() {

        iconPaths.put(AiHelperInsertCodeIcon, iconBasePath() + "14x14/Ai-helper-insert-code.png");
        iconPaths.put(AiHelper, iconBasePath() + "16x16/Ai-helper-color.png");
        iconPaths.put(AiHelperDisabled, iconBasePath() + "16x16/AI-helper-bw.png");
        iconPaths.put(AiHelperSettings, iconBasePath() + "16x16/Ai-helper-settings.png");
        iconPaths.put(AiHelperChat, iconBasePath() + "32x32/Ai-helper-chat.png");
        iconPaths.put(AiHelperChangePromptData, iconBasePath() + "16x16/Change-prompt-data.png");
    }

    /**
     * All three upsell images come from the 32x32 folder. AiHelperUpsell uses Ai-helper.png, a
     * different file from AiHelperChat's Ai-helper-chat.png.
     */
    private void registerUpsellIcons() {

        iconPaths.put(DatabaseExportUpsell, iconBasePath() + "32x32/Export.png");
        iconPaths.put(AiHelperUpsell, iconBasePath() + "32x32/Ai-helper.png");
        iconPaths.put(QueryProfilerUpsell, iconBasePath() + "32x32/Query-profiler.png");
    }

    /**
     * This is shorthand for the two-argument form with cached set to true, with the same null
     * result for unregistered keys.
     */
    public Image getImage(GuiIcon icon) {
        return getImage(icon, true);
    }

    /**
     * Looks the key up and hands the path to loadImage. An unregistered key, or a null icon
     * (HashMap accepts null as a lookup key), gives a null path and so a null Image without an
     * exception. The cached flag is passed through untouched.
     */
    public Image getImage(GuiIcon icon, boolean cached) {
        return loadImage((String) iconPaths.get(icon), cached);
    }

    /**
     * Public, so callers can load any path, including one from getIconPath or one not in the map.
     * A null path returns null before ImageCache is reached. Any non-null path, even one naming a
     * missing file, goes to ImageCache.loadImageCached with the given flag, and its result comes
     * back unchanged.
     */
    public Image loadImage(String path, boolean cached) {
        if (path != null) {
            return ImageCache.loadImageCached(path, cached);
        }
        return null;
    }

    /**
     * Returns the stored string, or null when the key was never put. Stored paths already include
     * the base, so Add gives base + "16x16/Add-color.png", while Blank gives its fixed path as is.
     */
    public String getIconPath(GuiIcon icon) {
        return (String) iconPaths.get(icon);
    }

    /**
     * Diagnostic pass over every GuiIcon constant. It prints one line for each icon with no
     * registered path. For icons that do have a path, it prints a line when ImageCache.imageExists
     * reports no file at that path. IconRegistry2 that are registered and present print nothing. Output
     * goes to standard output only and nothing is returned.
     */
    public void reportMissingIcons() {
        // The loop runs over GuiIcon.values(), not the map. A constant added to the enum without a
        // put therefore shows up as not registered, and map entries for keys outside the enum
        // cannot occur.
        for(GuiIcon icon : GuiIcon.values()) {
            // The same cast as getIconPath, relying on every stored value being a String.
            String path = (String) iconPaths.get(icon);
            if (path == null) {
                System.out.println(icon.toString() + " not registered");
            } else {
                // Reached only for registered keys, so imageExists never receives null. A missing
                // file named by several keys, such as Cancel-color.png under both Cancel and
                // Error, prints one line for each key.
                if (!ImageCache.imageExists(path)) {
                    System.out.println(icon.toString() + " not found (" + path + ")");
                }
            }
        }
    }

    /**
     * The image of an icon in the current theme's icon set, as {@link IconRegistry2#getIcon(GuiIcon)}
     * gives it.
     */
    public static Image getIcon(GuiIcon icon) {
        // Static, so it needs no IconRegistry instance and never reads this class's iconPaths. Its
        // result comes wholly from IconRegistry2.getIcon.
        return IconRegistry2.getIcon(icon);
    }
}
