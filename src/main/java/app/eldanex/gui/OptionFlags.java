/*
 * Plain holder of public boolean flags that callers read and write directly; it has no methods, no
 * checks and only the implicit constructor, so every flag starts false. There are 45 numbered
 * flags and a set of named flags, each a separate field, and the class enforces no relation
 * between any two of them.
 */
package app.eldanex.gui;

/**
 * Holds a set of public boolean option flags.
 */
public class OptionFlags {
  
  /**
   * option1 to option45 carry no meaning inside this class; what each stands for lies with the
   * code that sets and reads it.
   */
  public boolean option1;
  public boolean option2;
  public boolean option3;
  public boolean option4;
  public boolean option5;
  public boolean option6;
  public boolean option7;
  public boolean option8;
  public boolean option9;
  public boolean option10;
  public boolean option11;
  public boolean option12;
  public boolean option13;
  public boolean option14;
  public boolean option15;
  public boolean option16;
  public boolean option17;
  public boolean option18;
  public boolean option19;
  public boolean option20;
  public boolean option21;
  public boolean option22;
  public boolean option23;
  public boolean option24;
  public boolean option25;
  public boolean option26;
  public boolean option27;
  public boolean option28;
  public boolean option29;
  public boolean option30;
  public boolean option31;
  public boolean option32;
  public boolean option33;
  public boolean option34;
  public boolean option35;
  public boolean option36;
  public boolean option37;
  public boolean option38;
  public boolean option39;
  public boolean option40;
  public boolean option41;
  public boolean option42;
  public boolean option43;
  public boolean option44;
  public boolean option45;

  /**
   * Named flags of the connection tree menus, set by the menu state builders and read by the
   * menus and shortcuts.
   */
  public boolean addIndex;
  /**
   * The named flags are listed in ASCII order of name, so a new one goes at its sorted place.
   */
  public boolean addItem;
  public boolean addView;
  public boolean canAddCollection;
  public boolean canAddView;
  public boolean canCopy;
  public boolean canCopyAllCollections;
  public boolean canCopyDatabases;
  public boolean canDrop;
  public boolean canDropDatabase;
  public boolean canEdit;
  public boolean canExecute;
  public boolean canExportCollections;
  public boolean canImportCollections;
  public boolean canManageRoles;
  public boolean canManageUsers;
  /**
   * canOpen, openEnabled and showOpenTab are independent fields; setting one leaves the others
   * unchanged.
   */
  public boolean canOpen;
  public boolean canPaste;
  public boolean canPasteCollections;
  public boolean canPasteDatabases;
  public boolean canProfileQueries;
  public boolean canReload;
  public boolean canShowCollectionStatistics;
  public boolean canShowDatabaseStatistics;
  public boolean copyEnabled;
  public boolean copyItem;
  public boolean copyName;
  public boolean currentOperations;
  public boolean dropDisabled;
  /**
   * dropEnabled and dropDisabled are two separate fields, not one value and its negation; both can
   * be true or both false, so a reader must check the one it means.
   */
  public boolean dropEnabled;
  public boolean dropItem;
  public boolean editFunctions;
  public boolean editItem;
  public boolean exportItem;
  public boolean exportUri;
  /**
   * hasMultipleSelected, multipleSelected and multipleDatabasesSelected are distinct fields, and
   * none is derived from hasSelection or singleSelection.
   */
  public boolean hasMultipleSelected;
  public boolean hasSelection;
  public boolean importItem;
  public boolean intelliShell;
  public boolean manageRoles;
  public boolean manageUsers;
  public boolean multipleDatabasesSelected;
  public boolean multipleSelected;
  public boolean openDirect;
  public boolean openEnabled;
  public boolean pasteDatabases;
  public boolean pasteItem;
  /**
   * readOnly is a plain field as well; no other flag here is set or cleared when it changes.
   */
  public boolean readOnly;
  public boolean refreshEntry;
  public boolean refreshItem;
  public boolean refreshNode;
  public boolean renameItem;
  public boolean searchValues;
  public boolean serverMenu;
  public boolean shellEnabled;
  public boolean showAddCollection;
  public boolean showAddIndex;
  public boolean showAddView;
  public boolean showAggregationEditor;
  public boolean showAliasAndNote;
  public boolean showAnalyzeSchema;
  public boolean showClear;
  public boolean showCopy;
  public boolean showCopyCollectionNames;
  public boolean showCopyDatabases;
  public boolean showCopyName;
  public boolean showCurrentOperations;
  public boolean showDataMasking;
  public boolean showDatabaseProperties;
  public boolean showDisconnect;
  public boolean showDrop;
  public boolean showDuplicate;
  public boolean showEditConnection;
  public boolean showEditView;
  public boolean showExport;
  public boolean showGridFsView;
  public boolean showHideFromIntelliShell;
  public boolean showImport;
  public boolean showIntelliShell;
  public boolean showManageIndexes;
  public boolean showManageRoles;
  public boolean showManageUsers;
  public boolean showMapReduce;
  public boolean showOpenTab;
  public boolean showPaste;
  public boolean showPasteDatabases;
  public boolean showQueryProfiler;
  public boolean showRefresh;
  public boolean showRename;
  public boolean showResetSchema;
  public boolean showSearchValues;
  public boolean showSqlEditor;
  public boolean showStatistics;
  public boolean showStoredFunctions;
  public boolean showValidator;
  /**
   * singleItemSelected, singleSelection and singleVisible start false like every flag, so a fresh
   * instance reports no single selection until a caller sets one.
   */
  public boolean singleItemSelected;
  public boolean singleSelection;
  public boolean singleVisible;
}
