/*
 * Modal dialog that gathers connections from the clipboard, a chosen file or the service's current
 * selection, lists them with check boxes, and imports the checked ones into a chosen folder.
 * Parsed connections and their group paths are appended to importedConnections and pendingPairs,
 * and refresh2 then rebuilds the table input on the UI thread. On Import, okPressed reads the
 * folder combo and importSelected resolves or creates the folder chain for each connection's path,
 * makes names unique per folder, inserts new folders and then connections, writes audit records
 * when policy allows and saves which providers were listed. loadingFromFile stops a file load from
 * overlapping another load or the import itself.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.model.FolderKey;
import app.model.ShareableResource;
import app.sharing.invites.ShareItem;
import t3.veltavio.connection.SqlConnection;
import app.utils.AppInfo;
import app.utils.Clipboard2;
import app.utils.ConnectionUtils;
import app.utils.FeatureFlags;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.features.PolicyReader;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.NoticeComposite;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.settings.AppProperties;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ImportDialog extends BaseDialog2 implements FolderComboHelper {
  protected ConnectionManager connectionStore;
  /**
   * Set by importFromFile and cleared when the load finishes, fails or never starts;
   * importSelected refuses to run while it is set.
   */
  protected AtomicBoolean loadingFromFile = new AtomicBoolean(false);
  /**
   * Connections parsed from clipboard or file text; it is also the lock held while a parse appends
   * to it and to pendingPairs.
   */
  protected final List<Connection2> importedConnections = new ArrayList<>();
  /**
   * Filled from the service's selection only when the service reports a busy dialog; these rows
   * are listed after the parsed connections.
   */
  protected final List<Connection2> discoveredConnections = new ArrayList<>();
  /**
   * Rebuilt by refresh2 as imported connections followed by discovered ones, and used as the table
   * input.
   */
  protected List<Connection2> itemsToImport = new ArrayList<>();
  /**
   * Each parsed connection paired with its group path; it is handed to the table and turned into a
   * map in importSelected to find the folders a connection belongs in.
   */
  private List<Pair<Connection2, ConnectionGroupPath>> pendingPairs = new ArrayList<>();
  Label headerLabel;
  protected ConnectionListPanel connectionTable;
  protected Label folderLabel;
  protected ShareableResource targetFolder;
  private Combo folderCombo;
  /**
   * Folder list taken from the service at construction and returned by getFolders for the folder
   * combo helper.
   */
  private final List<Connection2> importItems;
  /**
   * Number of connections in ConnectionManager2's folder list that have a folder ID; under the
   * ROBO flag at most 3 may exist, so 3 minus this value is how many more can be chosen.
   */
  private final int existingCount;

  public ImportDialog(
      Shell parentShell, ConnectionManager connectionService, ShareableResource targetFolder) {
    super(parentShell);
    importItems = connectionService.getFolders();
    setBlockOnOpen(true);
    setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
    setTitle("Import Connections");
    connectionStore = connectionService;
    this.targetFolder = targetFolder;
    // Connections already selected in the service are offered only when the service reports a busy
    // dialog.
    if (connectionService.isBusyDialog()) {
      discoveredConnections.addAll(connectionService.getSelection());
    }
    existingCount =
        (int)
            ConnectionManager2.getInstance().getFolderList().stream()
                .filter(connection -> Objects.nonNull(connection.getFolderId()))
                .count();
  }

  void updateTargetFolder() {
    targetFolder = getSelectedFolder(folderCombo);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    if (FeatureFlags.ROBO.isEnabled()) {
      addLimitNotice(parent);
    }

    var page = (Composite) super.createDialogArea(parent);
    // create main dialog area
    var dialogAreaLayout = GridLayoutBuilder.withPlatformSpacing().columns(2).marginSize(10,10).build();
    page.setLayout(dialogAreaLayout);
    page.setLayoutData(ConnectionDefaults.defaultLayoutData().build());

    // add the folder selection combo
    folderLabel = new Label(page, SWT.NONE);
    folderLabel.setLayoutData(
        LayoutDataBuilder.createLabel()
            .grab(false, false)
            .span(1, 1)
            .alignment(SWT.FILL, SWT.CENTER)
            .build());

    // Shared between the SaveLocationCombo and the selection listener below, which keeps OK
    // disabled while the chosen folder is read-only.
    AtomicBoolean readOnly = new AtomicBoolean(false);
    folderCombo = new SaveLocationCombo(page, readOnly).getCombo();
    folderCombo.addListener(
        SWT.Selection,
        event -> {
          ShareableResource selectedFolder = getSelectedFolder(folderCombo);
          if (null != selectedFolder) {
            // The flag follows isReadOnly, so a read-only folder disables OK and a writable one
            // enables it; selecting nothing leaves the last value.
            readOnly.set(selectedFolder.isReadOnly());
          }
          Button buttonOk = getButton(IDialogConstants.OK_ID);
          if (!SwtUtils.isWidgetDisposedOrNull(buttonOk)) {
            buttonOk.setEnabled(!readOnly.get());
          }
        });

    // add header for paste and open actions
    addImportToolbar(page);

    // select settings to import table
    connectionTable = new ConnectionListPanel(page, true);
    connectionTable.setLayoutData(
        LayoutDataBuilder.createDefault()
            .alignment(SWT.FILL, SWT.FILL)
            .span(2, 1)
            .grab(true, true)
            .build());
    // The table gets the same pendingPairs list and a lookup into the store, so it sees pairs
    // added by later parses.
    connectionTable.setPairs(pendingPairs);
    connectionTable.setMapper(connectionStore::findConnection);
    if (FeatureFlags.ROBO.isEnabled()) {
      // Example: with 1 existing connection the table allows 2 checked rows; with 3 it allows 0.
      connectionTable.setMaxSelection(3 - this.existingCount);
    }

    // add source column
    addSourceColumn();
    addRowMenu();

    // Space toggles the checks of the selected rows, plain keys matched by the binder check them,
    // and the remove shortcut unchecks them.
    ShortcutTable actions = new ShortcutTable();
    actions.forKey(SWT.SPACE).setAction(this::toggleSelectedChecked);
    actions
        .newBuilder(ShortcutBinder.plainKeyMatcher())
        .setAction(() -> setSelectedChecked(true));
    actions.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).setAction(() -> setSelectedChecked(false));
    ShortcutListeners.attachKeyListeners(connectionTable.getTable(), actions);
    return page;
  }

  private void addLimitNotice(Composite parent) {
    Composite noticeComposite = new Composite(parent, SWT.NONE);
    noticeComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(10,10,10,0)
        .build());
    noticeComposite.setLayoutData(LayoutDataBuilder.createLabel().grab(true, false).build());
    // With existingCount 1, the notice reads "... 2 of which is still available."
    int remainingCount = 3 - this.existingCount;
    String description = AppInfo.getName() + " allows for a total of 3 "
        + "saved connections, " + remainingCount + " of which is still "
        + "available.";
    new NoticeComposite(noticeComposite, description, NotificationLevel.INFO);
}

  private void addImportToolbar(Composite parent) {
    ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(parent);
    toolbar.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.END).span(2, 1).grab(false, false).build());

    headerLabel = new Label(parent, SWT.NONE);
    headerLabel.setLayoutData(LayoutDataBuilder.createLabel().grab(true, false).alignment(SWT.FILL, SWT.CENTER).span(2,1).build());
    headerLabel.setText("Please select connection settings to import:");

    var pasteItem = new ToolItem(toolbar, SWT.PUSH);
    pasteItem.setText("Import from &Clipboard");
    pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
    pasteItem.addSelectionListener(new ForwardSelectionListener(this));

    var openItem = new ToolItem(toolbar, SWT.PUSH);
    openItem.setText("&Open Connection URI File");
    openItem.setImage(IconRegistry2.getIcon(GuiIcon.Open));
    openItem.addSelectionListener(new RunActionListener(this));
  }

  protected void addRowMenu() {
    Menu menu = new Menu(connectionTable.getTable());

    var miSelect = new MenuItem(menu, SWT.PUSH);
    miSelect.setText("Include in import");
    miSelect.addSelectionListener(new IncludeInImportListener(this));

    var miDeselect = new MenuItem(menu, SWT.PUSH);
    miDeselect.setText("Exclude from import");
    miDeselect.addSelectionListener(new ExcludeFromImportListener(this));

    connectionTable.getTable().setMenu(menu);
  }

  protected void addSourceColumn() {
    TableColumn colSource = new TableColumn(connectionTable.getTable(), SWT.NONE);
    colSource.setText("Source");
    ((TableColumnLayout) connectionTable.getTable().getParent().getLayout())
        .setColumnData(colSource, new ColumnWeightData(15));

    CheckboxTableViewer tableViewer = connectionTable.getViewer();
    TableViewerColumn colSourceViewer = new TableViewerColumn(tableViewer, colSource);
    colSourceViewer.setLabelProvider(new ImportSourceLabelProvider(this));
  }

  /**
   * Switches to the found-on-your-computer wording only when discovered connections exist;
   * otherwise the text set in addImportToolbar stays.
   */
  private void updateHeaderText() {
    if (!discoveredConnections.isEmpty()) {
      headerLabel.setText(
          "The following connection settings were found on your computer. Please select connection"
              + " settings to import:");
      headerLabel.getParent().layout(true, true);
    }
  }

  public void refresh2() {
    // A parse can finish after the dialog has closed; refreshing a disposed shell is skipped.
    if (SwtUtils.isWidgetDisposedOrNull(getShell())) {
      return;
    }
    // A fresh list replaces the old one on each refresh, with imported connections placed before
    // discovered ones.
    itemsToImport = new ArrayList<>();
    updateHeaderText();
    folderLabel.setText("Import into folder: ");
    folderLabel.getParent().layout();
    populate(folderCombo, targetFolder);
    itemsToImport.addAll(importedConnections);
    itemsToImport.addAll(discoveredConnections);
    connectionTable.getViewer().setInput(itemsToImport);
    connectionTable.setPairs(pendingPairs);
    // Pre-checking happens only without the ROBO flag, where no selection limit is set; rows with
    // no provider or a provider with an empty name are always checked, and the rest follow the
    // stored per-provider setting.
    if (!FeatureFlags.ROBO.isEnabled()) {
      for (int i = 0; i < itemsToImport.size(); i++) {
        var connection = itemsToImport.get(i);
        ConnectionProvider provider = connection.getProvider();
        boolean isChecked =
            (provider == null)
                || (provider.getImplementationName().isEmpty())
                || AppProperties.getInstance()
                    .isImportSourceChecked(provider.getImplementationName());
        if (isChecked) {
          connectionTable.addChecked(itemsToImport.get(i));
        }
      }
    }
    connectionTable.getViewer().refresh();
    connectionTable.getTable().getParent().layout(true, true);
  }

  /**
   * Parses text from the clipboard or a file, keeps the connections that parse and pass the
   * auth-mode check, and reports the rest in one message. UI updates are posted to the display
   * thread, and the finally block clears loadingFromFile on every exit, including the early return
   * for oversized text.
   */
  protected void importConnectionString(String filename, String connectionString) {
    try {
      int errors = 0;
      Set<String> errorMsgs = new HashSet<>();
      int count = 0;
      // The limit is 1024 * 1024 = 1,048,576 characters of text, not bytes.
      if (connectionString.length() > //1mb
          (1024 * 1024)) {
        SwtUtils.asyncExecIfAlive(
            getParentShell(),
            () -> {
              MessageDialog.openInformation(
                  getParentShell(), "Import Connections", "The connection string is too long.");
            });
        return;
      }

      Collection<Connection2> collection = new ArrayList<>();
      // Parsing and appending happen under this lock so that two imports running at once cannot
      // interleave their additions to importedConnections and pendingPairs.
      synchronized (importedConnections) {
        List<Pair<Connection2, ConnectionGroupPath>> pairs = connectionStore.parseList(connectionString);
        for (var pair : pairs) {
          var connection = pair.getKey();
          // A pair with no connection means that entry failed to parse; it counts as an error and
          // is added to none of the lists.
          if (connection == null) {
            errors++;
            errorMsgs.add("could not parse connection string");
            continue;
          }
          String errorMsg = ConnectionDefaults.authModeWarning(connection);
          // A non-empty warning rejects the connection; the Set keeps a single copy of each
          // distinct message.
          if (!errorMsg.isEmpty()) {
            errors++;
            errorMsgs.add(errorMsg);
            continue;
          }
          ConnectionUtils.nameIfBlank(connection);
          collection.add(connection);
          importedConnections.add(connection);
          pendingPairs.add(pair);
          ++count;
        }
      }

        // syncExec waits for the UI thread to rebuild the table and then selects just the
        // connections from this parse.
        if (count > 0) {
          Display.getDefault()
              .syncExec(
                  () -> {
                    refresh2();
                    connectionTable.getTable().setFocus();
                    connectionTable.getViewer().setSelection(new StructuredSelection(collection.toArray()));
                  });
        }

        if (errors > 0) {
          showRestrictionMessage(errorMsgs);
        }
    } finally {
      this.loadingFromFile.set(false);
    }
  }

  /**
   * Posted asynchronously and dropped if the parent shell is gone by then; the messages become a
   * bulleted list, each on its own line after a dash.
   */
  private void showRestrictionMessage(Set<String> errorMsgs) {
    Display.getDefault()
        .asyncExec(
            () -> {
              var shell = getParentShell();
              if (shell == null || shell.isDisposed()) {
                return;
              }
              MessageDialog.openInformation(
                  shell,
                  "Import Connections",
                  "Could not import some connections due to the following restrictions:\n- "
                      + String.join("\n- ", errorMsgs));
            });
  }

  protected void importFromClipboard() {
    String connectionString = Clipboard2.getText();
    // Only a null clipboard text is treated as empty; an empty string goes on to the parser.
    if (connectionString == null) {
      MessageDialogs.showInformation(
          getShell(),
          "Import from Clipboard",
          "Clipboard is empty. Cannot import any connection from it.");
      return;
    }
    // Clipboard text has no file name; this path also clears loadingFromFile when it finishes.
    importConnectionString(null, connectionString);
  }

  protected void importFromFile() {
    // compareAndSet claims the flag atomically, so a second click while a load runs gets a message
    // instead of starting another load.
    boolean canImport = loadingFromFile.compareAndSet(false, true);
    if (!canImport) {
      MessageDialog.openInformation(
          getShell(), "Import Connections", "Loading from file is still in progress");
      return;
    }

    FileOpenDialog d =
        new FileOpenDialog(getShell(), "Import connections from file...")
            .addFilters(ConnectionDefaults.SUPPORTED_TYPES);

    // The error callback and the finally block in importConnectionString both clear the flag; a
    // null task means no load started, so the flag is cleared here.
    String task =
        d.openFileAsync(
            e -> {
              Logger.error(e, "ImportDialog.fromFilePressed()");
              loadingFromFile.set(false);
            },
            this::importConnectionString);
    if (task == null) {
      loadingFromFile.set(false);
    }
  }

  protected void setSelectedChecked(boolean checked) {
    for (var item : connectionTable.getTable().getSelection()) {
      connectionTable.setItemChecked(item.getData(), checked);
    }
  }

  protected void toggleSelectedChecked() {
    for (var item : connectionTable.getTable().getSelection()) {
      // Each row flips according to its own current check, so a mixed selection is inverted row by
      // row rather than set to one state.
      connectionTable.setItemChecked(item.getData(), !item.getChecked());
    }
  }

  protected void importSelected() {
    // Connections still being parsed would be missed, so the import waits until the load ends.
    if (loadingFromFile.get()) {
      MessageDialog.openInformation(
          getShell(), "Import Connections", "Loading from file is still in progress");
      return;
    }

    List<Connection2> importing = new ArrayList<>();
    Set<Connection2> checkedSet = connectionTable.getChecked();
    for (Connection2 c : checkedSet) {
      importing.add(c);
    }
    if (importing.isEmpty()) {
      MessageDialog.openInformation(getShell(), "Import Connections", "No connections selected");
      return;
    }
    // Maps each connection to its group path; a connection without a pair gets an empty path in
    // assignFolders.
    Map<Connection2, ConnectionGroupPath> map =
        pendingPairs.stream().collect(Collectors.toMap(Pair::getKey, Pair::getValue));
    // Sets each connection's parent and returns only the folders that must be created.
    List<Connection2> newFolders = assignFolders(targetFolder, importing, map);
    // Connections are grouped by folder ID, and within each group their names are made unique
    // against existing connections in that folder; the first connection's type decides which store
    // supplies the existing names.
    importing.stream()
        .collect(Collectors.groupingBy(c -> Optional.ofNullable(c.getFolderId())))
        .forEach(
            (folderID, connections) -> {
              List<String> uniqueName = new ArrayList<>();
              // Matches existing items whose metadata resource ID, parsed as a UUID, equals the
              // group's folder ID; items without metadata never match, and an empty group key
              // matches items that have no resource ID.
              Predicate<ShareableResource> sameFolder =
                  c -> {
                    FolderKey metadata = c.getMetadata();
                    if (metadata == null) {
                      return false;
                    }
                    String uuid = metadata.getResourceId();
                    return Objects.equals(
                        folderID.orElse(null), uuid == null ? null : UUID.fromString(uuid));
                  };
              if (connections.get(0) instanceof Connection4) {
                uniqueName =
                    ConnectionUtils.merge(
                        connections.stream().map(Connection2::getName).collect(Collectors.toList()),
                        ConnectionManager2.getInstance().getAllConnections().stream()
                            .filter(sameFolder)
                            .map(ShareItem::getName)
                            .collect(Collectors.toList()));
              } else if (connections.get(0) instanceof SqlConnection) {
                uniqueName =
                    ConnectionUtils.merge(
                        connections.stream().map(Connection2::getName).collect(Collectors.toList()),
                        SqlConnectionManager.getInstance().getAllConnections().stream()
                            .filter(sameFolder)
                            .map(ShareItem::getName)
                            .collect(Collectors.toList()));
              }
              // Names are written back by position, so merge's result lines up index for index
              // with the group's connections.
              for (int i = 0; i < connections.size(); i++) {
                connections.get(i).setName(uniqueName.get(i));
              }
            });
    if (itemsToImport.isEmpty()) {
      MessageDialog.openInformation(getShell(), "Import Connections", "No connections to import");
      return;
    }

    // Folders are inserted before the connections that use them as parent.
    connectionStore.insertItems(-1, newFolders);
    connectionStore.insertItems(-1, importing);
    for (var importedConnection : importing) {
      // The policy is checked for each connection, and each imported connection gets one audit
      // record marked successful.
      if (PolicyReader.isAuditLogEnabled()) {
       AuditLog.log(ZonedDateTime.now(), "Connection Manager",
            importedConnection.getName(), "Import", true);
      }
    }
    // Every listed provider, checked or not, is stored as unchecked, so it is not pre-checked next
    // time; a null provider is skipped.
    itemsToImport.stream()
        .map(Connection2::getProvider)
        .filter(Objects::nonNull)
        .map(ConnectionProvider::getImplementationName)
        .forEach(AppProperties.getInstance()::addUncheckedImportSource);
    AppProperties.getInstance().saveProperties();
    // The dialog closes only after everything is stored; each earlier return leaves it open.
    super.okPressed();
  }

  /**
   * For each connection, resolves its group path under the target folder, parents the connection
   * to the deepest folder, and collects the folders created along the way. New folders are added
   * to allFolders so that a later connection with the same path reuses them. Example: for path
   * ["A","B"] where only A exists under the target, collectFolders yields [A, new B], the
   * connection goes under B, and only B is returned.
   */
  private List<Connection2> assignFolders(ShareableResource folder, List<Connection2> connections,
      Map<Connection2, ConnectionGroupPath> pairs) {
    List<Connection2> newFolders = new ArrayList<>();
    List<Connection2> allFolders = connectionStore.getWindow().getFolders();
    for (Connection2 connection : connections) {
      ConnectionGroupPath redaction = pairs.getOrDefault(connection, ConnectionGroupPath.empty());
      // With no target folder the path starts at the top with a null parent; an empty path leaves
      // the connection directly in the target.
      UUID parentID = folder == null ? null : folder.getMetadataUuid();
      List<Connection2> folders = collectFolders(parentID, redaction, allFolders);
      if (!folders.isEmpty()) {
        parentID = folders.get(folders.size()-1).getId();
      }
      connection.setParentId(parentID);
      // Removing the known folders leaves only the ones collectFolders has just created.
      folders.removeAll(allFolders);
      newFolders.addAll(folders);
      allFolders.addAll(folders);
    }
    return newFolders;
  }

  /**
   * Walks the path one segment at a time, looking for a folder whose folder ID equals the current
   * parent and whose name equals the segment, ignoring case. At the first segment with no match,
   * that segment and all after it are created as a new chain and returned after the matched
   * folders; an empty path returns an empty list.
   */
  private List<Connection2> collectFolders(
      UUID folderID, ConnectionGroupPath redaction, List<Connection2> allFolders) {
    List<String> remainingPath = new LinkedList<>(redaction.getPath());
    List<Connection2> folders = new ArrayList<>();
    UUID parentID = folderID;
    for(String path: redaction.getPath()) {
      final UUID tempfolderID = parentID;
      var folder = allFolders.stream()
          .filter(temp -> Objects.equals(tempfolderID, temp.getFolderId()))
          .collect(Collectors.toList()).stream()
          .filter(temp -> path.equalsIgnoreCase(temp.getName()))
          .findFirst().orElse(null);
      if(null != folder) {
        folders.add(folder);
        // remainingPath loses its head on each match, so at a miss it holds the missing segment
        // and everything after it.
        remainingPath.remove(0);
        parentID = folder.getId();
        continue;
      }
      connectionStore.getWindow().selectIds(folders);
      List<Connection2> newFolders = createFolders(remainingPath, parentID);
      folders.addAll(newFolders);
      return folders;
    }
    connectionStore.getWindow().selectIds(folders);
    return folders;
  }

  /**
   * Each new folder is marked pending and parented to the folder before it, with the first one
   * under parentID, so the list forms a single chain in path order.
   */
  private List<Connection2> createFolders(List<String> paths, UUID parentID) {
    List<Connection2> newFolders = new ArrayList<>();
    for (String path : paths) {
      var folder = connectionStore.createConnection();
      folder.setPending(true);
      folder.setName(path);
      folder.setParentId(parentID);
      newFolders.add(folder);
      parentID = folder.getId();
    }
    return newFolders;
  }

  @Override
  protected void okPressed() {
    // The combo's current choice must be read before importSelected uses targetFolder.
    updateTargetFolder();
    importSelected();
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, OK, "Import", true);
    createButton(parent, CANCEL, "Cancel", false);

    // move the focus to the Import button
    SwtUtils.asyncExecIfAlive(Display.getDefault(), () -> {
      if (getButton(IDialogConstants.OK_ID) != null) {
        getButton(IDialogConstants.OK_ID).setFocus();
      }
    });
  }

  @Override
  public List<Connection2> getFolders() {
    return importItems;
  }
}
