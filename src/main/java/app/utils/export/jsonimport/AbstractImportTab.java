/*
 * Base for BSON import tabs that lets the user pick a target connection and toggle mongorestore
 * flags, and keeps those flags in sync with each BsonImportUnit's ExportOptions. Options live in
 * three insertion-ordered groups (main, restore, extra). Toggling one copies it into or out of
 * every source item, then refreshOptionStates disables any option whose canEnable fails and strips
 * its flag. Changing the target moves the closed-listener from the old connection to the new one,
 * refreshes the selector and marks the tab dirty, which adds "*" to the tab title and saves state.
 * Subclasses supply the source items and the archive, oplog and gzip modes.
 */
package app.utils.export.jsonimport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.cyretor.RestoreCommand;
import app.cli.RestoreFlag;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import app.task.ui.UnsavedChangesPrompt;
import app.task.ui.TaskEditorController;
import app.task.ui.Refreshable;
import app.task.ui.TaskToolBar;
import app.utils.AppInfo;
import app.utils.TaskEditorHost;
import app.utils.ExportPageSupport;
import app.utils.FileLocation;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionClosedListener;
import app.utils.export.NamedExportItem;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.importunit.BsonImportUnit;
import app.utils.gui.Lifecycle;
import app.utils.gui.OptionButton;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabBase;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.locators.RestoreToolLocator;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.TreeNode;

public abstract class AbstractImportTab extends TabBase
      implements Refreshable, Validatable, TaskEditorHost, ExportPageSupport, Lifecycle
{
   /**
    * Declared as HashMap but built as LinkedHashMap, so iteration follows insertion order. The
    * options panel and the argument lists therefore keep the order used in addDefaultOptions; a
    * later option with the same key replaces the earlier entry.
    */
   protected final HashMap<String, OptionButton> mainOptions = new LinkedHashMap<>();
   protected final HashMap<String, OptionButton> restoreOptions = new LinkedHashMap<>();
   protected final HashMap<String, OptionButton> extraOptions = new LinkedHashMap<>();
   /**
    * Assigned in addDefaultOptions before the oplog replay option is created, because
    * OplogReplayOption.canEnable reads its checked state.
    */
   protected ToolOption restoreUsersOption = null;
   protected ToolOption oplogReplayOption = null;
   protected OplogLimitOptionBase oplogLimitOption = null;
   protected TabHolder tabItem;
   /**
    * Set once by markDirty and read by validate to decide whether to prompt about unsaved changes.
    */
   protected boolean dirty;
   protected TaskToolBar sessionTarget;
   protected String importTitle;
   protected TaskEditorController helpSite;
   protected RestoreCommand toolVersion;
   protected DragAndDropComposite targetSelector;
   private NamedExportItem targetProvider;
   // Stops listening once the target connection is closed
   private final ConnectionClosedListener connectionListener = closedConnection -> onConnectionChanged();
   /**
    * Current target; kept apart from getConnection() and compared with it when choosing the
    * selector's initial action.
    */
   Connection3 connection;
   /**
    * While true, markDirty neither sets dirty nor adds the "*", but it still saves state.
    */
   protected boolean suppressDirty = false;

   protected AbstractImportTab(Composite parent, Connection3 connection)
   {
      super(parent, 0, connection);
   }

   @Override
   public boolean isReadOnly()
   {
      return false;
   }

   public boolean isSaveEnabled()
   {
      return false;
   }

   /**
    * Builds the bold "Target connection" header and the drag-and-drop selector, then fills the
    * selector from a RestoreTargetInfo. The selector starts in select mode only when both this
    * field and getConnection() are null; otherwise it starts in change mode.
    */
   protected final Composite buildTargetSection(Composite target)
   {
      Composite header = new Composite(target, 0);
      header.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 5).build());
      header.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

      Label title = new Label(header, 0);
      title.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      title.setText("Target connection");
      title.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());


      targetProvider = new RestoreTargetInfo(this);

      targetSelector = new DragAndDropComposite(header,
         connection == null && getConnection() == null ? ChangeSourceAction.SELECT_TARGET : ChangeSourceAction.CHANGE_TARGET,
         () -> {
            // Label supplier: with a target it switches the selector to change mode and shows the
            // connection name; without one it shows the prompt text.
            if (connection != null) {
               targetSelector.setConnectionInfo(ChangeSourceAction.CHANGE_TARGET);
               return new StyledString(connection.getInfo().getName());
            }
            return new StyledString("Select target connection");
         },
         () -> {
            // A null pick (the user cancelled) leaves the target unchanged; an OIDC connection is
            // refused with an error before any state changes.
            Connection3 picked = AppWindow.getInstance().getConnectionManager().chooseConnection(false);

            if (picked != null) {
               if (isOidcTarget(picked)) {
                  showOidcError();
                  return;
               }
               setTargetConnection(picked);
               targetSelector.setConnectionInfo(ChangeSourceAction.CHANGE_TARGET);
            }
         },
         (Consumer<List>) list -> {
            // Drops of zero or several items are ignored; only a single dropped node can become
            // the target.
            if (list.size() != 1) {
               return;
            }

            selectTargetNode(list);
         });

      // The selector is refilled through runIfNotPending rather than directly.
      SwtUtils.runIfNotPending(targetSelector, () -> {
         targetSelector.setContentPiece(targetProvider);
      });
      return header;
   }

   /**
    * The first list element is cast to TreeNode; a ConnectionNode becomes the target unless it
    * uses OIDC, and any other node shows an error.
    */
   private void selectTargetNode(List list)
   {
      TreeNode node = (TreeNode)list.get(0);

      if (node instanceof ConnectionNode) {
         Connection3 connection = node.getConnection();

         if (isOidcTarget(connection)) {
            showOidcError();
            return ;
         }

         setTargetConnection(connection);
      }
      else {
         MessageDialogs.showError(getShell(), "Invalid Import Target", "Selected target must be a connection node");
      }
   }

   private void showOidcError()
   {
      MessageDialogs.showError(getShell(), "Invalid Import Target", "Bson Import does not currently support OIDC authentication mode.");
   }

   /**
    * Requires a non-null connection; compares its auth mechanism with AuthMechanism.OIDC.
    */
   private static boolean isOidcTarget(Connection3 connection)
   {
      return connection.getInfo().getAuthMechanism().equals(AuthMechanism.OIDC);
   }


   /**
    * Order matters: the listener is detached while the field still points at the old connection,
    * then attached after the swap, so the old connection stops notifying this tab.
    */
   protected void setTargetConnection(Connection3 connection)
   {
      detachConnectionListener();
      this.connection = connection;
      updateToolbarState();
      setConnection(connection);
      attachConnectionListener();
      SwtUtils.runIfNotPending(targetSelector, () -> {
         targetSelector.setContentPiece(targetProvider);
      });
      markDirty();
   }

   /**
    * Only removes the listener; the connection field keeps pointing at the closed connection.
    */
   private void onConnectionChanged() {
      detachConnectionListener();
   }

   private void attachConnectionListener() {
      if (connection == null || connectionListener == null) {
         return;
      }

      connection.addClosedListener(connectionListener);
   }

   private void detachConnectionListener() {
      if (connection == null || connectionListener == null) {
         return;
      }

      connection.removeClosedListener(connectionListener);
   }

   /**
    * Returns null when no target has been chosen.
    */
   public final UUID getConnectionId()
   {
      return connection == null ? null : connection.getId();
   }

   /**
    * Registers the default flags: most are main options, one is the restore-users option, and the
    * two oplog options form the extra group. Each group gets its own selection listener type.
    */
   protected void addDefaultOptions()
   {
      addMainOption(new ToolOption(this, "--drop", "Drop collection before import",
         "Before restoring the collections from the dumped backup, drops the collections from the target database. --drop does not drop collections that are not in the backup.\n\nWhen the restore includes the admin database, mongorestore with --drop removes all user credentials and replaces them with the users defined in the dump file. Therefore, in systems with authorization enabled, mongorestore must be able to authenticate to an existing user and to a user defined in the dump file. If mongorestore can\u2019t authenticate to a user defined in the dump file, the restoration process will fail, leaving an empty database.\n", false));
      addMainOption(new ToolOption(this, "--keepIndexVersion", "Don't update index version", "Prevents mongorestore from upgrading the index to the latest version during the restoration process.", false));

      addMainOption(new ToolOption(this, "--noIndexRestore", "Don't restore indexes", "Prevents mongorestore from restoring and building indexes as specified in the corresponding mongodump output", false));
      addMainOption(new ToolOption(this, "--noOptionsRestore", "Don't restore collection options", "Prevents mongorestore from setting the collection options, such as those specified by the collMod database command, on restored collections.\n", false));
      addMainOption(new ToolOption(this, "--maintainInsertionOrder", "Preserve order of documents during restoration", "If specified, mongorestore inserts the documents in the order of their appearance in the input source, otherwise mongorestore may perform the insertions in an arbitrary order.", false));

      addMainOption(new ToolOption(this, "--stopOnError", "Stop restoring if an error is encountered on insert", "Forces mongorestore to halt the restore when it encounters an error.", false));
      addMainOption(new ToolOption(this, "--bypassDocumentValidation", "Bypass document validation during the operation", "New in mongorestore version 3.2.1.\n\nEnables mongorestore to bypass document validation during the operation. This lets you insert documents that do not meet the validation requirements.", false));
      addMainOption(new FixedValueOption(this, RestoreFlag.WRITE_CONCERN.getFlag(), "Force disable retryable writes by setting writeConcern to 0", "Imports the BSON archive/folder with the option writeConcern={w:0}, which will in turn disable retryable writes.", false, "{w:0}"));
      // The assignment inside the call fills restoreUsersOption before OplogReplayOption is built
      // just below.
      addRestoreOption(this.restoreUsersOption = new RestoreUsersOption(this, "--restoreDbUsersAndRoles", "Restore user and role definitions for selected databases", "Restore user and role definitions for all fully selected databases if the dump was created with the --dumpDbUsersAndRoles flag.\n\nThis option is incompatible with --oplogReplay.", false));
      this.oplogReplayOption = new OplogReplayOption(this, "--oplogReplay", "Replay oplog for point-in-time restore", "After restoring the database dump, replays the oplog entries from the oplog.bson file located in the top level of the dump directory. This will restore the database to the point-in-time backup captured with the mongodump --oplog command.\n\nThis option is incompatible with --restoreDbUsersAndRoles.", false);
      this.oplogLimitOption = new OplogLimitOptionBase(this, "--oplogLimit", "Only include oplog entries before the provided Timestamp", "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to <timestamp>. Specify <timestamp> values in the form of <seconds>[:<ordinal>], where <seconds> is the seconds since the UNIX epoch, and <ordinal> represents a counter of operations in the oplog that occurred in the specified second.\n\nYou must use --oplogLimit in conjunction with the --oplogReplay option.", false);
      // Input is trimmed, and a trailing ":" is rejected at once. Otherwise it is split on ":" and
      // each piece parsed as an Integer. "1700:3" passes and returns an empty string; "1700:0"
      // fails the ordinal check; "0" fails the seconds check; "1:2:3" has too many parts; "a:b" or
      // a blank value throws NumberFormatException and gets the form message.
      this.oplogLimitOption.setValidator((s) -> {
         String arg = s.trim();
         if (!arg.endsWith(":")) {
            List<String> fields = Arrays.asList(arg.trim().split(":"));

            try {
               List<Integer> seconds = (List) fields.stream().map(Integer::valueOf).collect(Collectors.toList());
               if (seconds.isEmpty() || seconds.size() > 2) {
                  return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
               } else if (seconds.get(0) <= 0) {
                  return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
               } else if (seconds.size() > 1 && seconds.get(1) <= 0) {
                  return "--oplogLimit: <ordinal> must be greater than 0";
               } else {
                  return "";
               }
            } catch (NumberFormatException e) {
               return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
            }
         } else {
            return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
         }
      });
      // Edits to the timestamp text only save state; they do not mark the tab dirty.
      oplogLimitOption.addChangeListener((ModifyListener) event -> {
         saveOwnState();
      });
      addExtraOption(oplogReplayOption);
      addExtraOption(oplogLimitOption);
   }

   /**
    * Adds a fresh copy of the option to every source item's ExportOptions when it is checked and
    * removes it otherwise. refreshOptionStates then runs, so a dependent option disabled by this
    * change also loses its flag; for example, checking restore-users disables and strips oplog
    * replay.
    */
   protected void applyOptionValues(OptionButton option)
   {
      for(Object sourceItem : this.getSourceItems()) {
         BsonImportUnit bsonSourceItem = (BsonImportUnit)sourceItem;

         ExportOptions options = bsonSourceItem.getFormatOptions();
         if(option.isChecked()) {
            options.addOption(option.copy());
         }
         else {
            options.removeOption(option.copy());
         }

      }
      refreshOptionStates();
      markDirty();
   }

   protected void addMainOption(OptionButton option)
   {
      this.mainOptions.put(option.key, option);
      option.addSelectionListener(new ItemSelectionListener(this, option));
   }

   protected void addRestoreOption(OptionButton option)
   {
      this.restoreOptions.put(option.key, option);
      option.addSelectionListener(new OptionsLayoutHelper(this, option));
   }

   protected void addExtraOption(OptionButton option)
   {
      this.extraOptions.put(option.key, option);
      option.addSelectionListener(new OptionSelectionChangeListener(this, option));
   }

   protected void refreshOptionStates()
   {
      allOptions().forEach(option -> {
         // Disabled options are unchecked only in effect: their flag is removed from every source
         // item that has it.
         if (!option.canEnable()) {
            option.setEnabled(false);

            for (Object item : this.getSourceItems()) {
               BsonImportUnit sourceItem = (BsonImportUnit)item;
               ExportOptions options = sourceItem.getFormatOptions();
               FileLocation opt = option.copy();
               if (options.findFlag(opt.getName()).isPresent()) {
                  options.removeOption(opt);
               }
            }
         } else {
            option.setEnabled(true);
            // For enabled, checked options the old entry is removed before a new copy is added.
            // This keeps a single entry per item and updates a changed value, such as a new
            // oplogLimit text. Enabled but unchecked options leave the items untouched.
            if (option.isChecked()) {
               for (Object item : this.getSourceItems()) {
                  BsonImportUnit sourceItem = (BsonImportUnit)item;
                  ExportOptions options = sourceItem.getFormatOptions();
                  FileLocation opt = option.copy();
                  if (options.findFlag(opt.getName()).isPresent()) {
                     options.removeOption(opt);
                  }

                  options.addOption(opt);
               }
            }
         }

      });
   }

   protected abstract boolean isArchiveMode();

   protected abstract boolean isOplogAllowed();

   protected abstract boolean isGzipEnabled();

   /**
    * Concatenates main, restore and extra options in that order; the panel and the sync methods
    * all rely on this order.
    */
   protected Stream<OptionButton> allOptions()
   {
      return Stream.of(this.mainOptions.values(), this.restoreOptions.values(), this.extraOptions.values()).flatMap(Collection::stream);
   }

   /**
    * Checked main options as FileLocation copies in insertion order, plus "--gzip" when the
    * subclass reports gzip enabled. The restore and extra lists never get "--gzip".
    */
   protected List getSelectedMainArgs()
   {
      List<FileLocation> mainArgs = (List)mainOptions.values().stream().filter(OptionButton::isChecked).map(OptionButton::copy).collect(Collectors.toCollection(ArrayList::new));
      if (this.isGzipEnabled()) {
         mainArgs.add(new FileLocation("--gzip"));
      }

      return mainArgs;
   }

   protected List getSelectedRestoreArgs()
   {
      return (List)this.restoreOptions.values().stream().filter(OptionButton::isChecked).map(OptionButton::copy).collect(Collectors.toList());
   }

   protected List getSelectedExtraArgs()
   {
      return (List)this.extraOptions.values().stream().filter(OptionButton::isChecked).map(OptionButton::copy).collect(Collectors.toList());
   }

   /**
    * Creates one control per option in allOptions order, so options must be registered before this
    * is called.
    */
   protected final Composite buildOptionsPanel(Composite optionsTarget, int horizontalMargin, int verticalMargin)
   {
      Composite parent = new Composite(optionsTarget, 0);
      parent.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(horizontalMargin, verticalMargin).build());

      Label title = new Label(parent, 0);
      title.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      title.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
      title.setText("BSON options");
      allOptions().forEach(option -> {
         option.createControl(parent, false);
      });
      return parent;
   }

   /**
    * With no connection the tool version becomes null; otherwise the restore executable is
    * resolved for the connection's info. Reconciling runs before refreshing so that check states
    * are set from the source items before the items are synced again.
    */
   protected void reloadToolVersion()
   {
      Connection3 connection = getConnection();
      if (connection == null) {
         toolVersion = null;
      }
      else {
         toolVersion = (RestoreCommand) new RestoreToolLocator(AppProperties.getInstance()).executableSupplier(getShell(), connection.getInfo()).get();
      }
      reconcileSelectedOptions();
      refreshOptionStates();
   }

   /**
    * Collects every option name held by any source item; when names repeat, the later item's entry
    * wins. Each known option becomes checked exactly when its name is found, and the matched names
    * are removed from the map. Whatever remains, apart from --db, --collection, --gzip and
    * --archive, is reported. For example, items holding --drop and --db check --drop and show no
    * warning.
    */
   protected void reconcileSelectedOptions()
   {
      Map<String, FileLocation> previouslySelected = new HashMap<>();
      for (Object sourceItem : getSourceItems()) {
         BsonImportUnit bsonSourceItem = (BsonImportUnit) sourceItem;
         for (FileLocation fileLocation : bsonSourceItem.getFormatOptions().getOptions()) {
            previouslySelected.put(fileLocation.getName(), fileLocation);
         }
      }

      allOptions().forEach(option -> {
         FileLocation removed = previouslySelected.remove(option.getKey());
         option.setSelected(removed != null);
      });

      previouslySelected.remove("--db");
      previouslySelected.remove("--collection");
      previouslySelected.remove("--gzip");
      previouslySelected.remove("--archive");


      if (!previouslySelected.isEmpty()) {
         StringBuilder message = new StringBuilder();
         message.append("The following previously selected options are not supported by the mongorestore that is ");
         message.append("currently configured for ").append(AppInfo.getVersion()).append(". They will not be part of the import when it is run:\n");

         for (FileLocation location : previouslySelected.values()) {
            message.append("\n");
            message.append(location.getName());
            if (location.hasValue()) {
               message.append(" ");
               message.append(location.getValue());
            }
         }

         // The warning is posted asynchronously and skipped if the tab or its shell has been
         // disposed by the time it runs.
         getDisplay().asyncExec(() -> {
            if (isDisposed() || getShell().isDisposed()) return;

            MessageDialogs.showWarning(getShell(), "Unsupported Options", message.toString());
         });
      }
   }

   @Override
   public void execute()
   {
      markDirty();
   }

   /**
    * Requires tabItem to be set; a null or disposed tab item makes this a no-op. The "*" is added
    * only on the first transition to dirty and never twice, but state is saved on every call.
    */
   protected void markDirty()
   {
      TabItem2 item = tabItem.getTabItem();

      if (SwtUtils.isWidgetDisposedOrNull(item)) {
         return;
      }

      if (!this.dirty && !suppressDirty) {
         this.dirty = true;
         String text = item.getText();
         if (!text.endsWith("*")) {
            item.setText(text + "*");
         }
      }

      saveOwnState();
   }

   public abstract List getSourceItems();

   /**
    * Returns null when there are no source items; otherwise the first item cast to BsonImportUnit.
    */
   public BsonImportUnit getFirstSourceItem()
   {
      List items = getSourceItems();
      if (items.isEmpty()) {
         return null;
      }
      return (BsonImportUnit)(items.get(0));
   }

   /**
    * Looks up the target by ID in the connection manager and returns readable problem messages,
    * empty when none apply. An unsaved target and an OIDC target each add one message.
    */
   protected List getTargetProblems()
   {
      List list = new ArrayList();

      Connection4 savedStoredConnection = AppWindow.getInstance().getConnectionManager().getConnectionManager().findConnection2(getConnectionId());
      if (savedStoredConnection == null) {
         list.add("The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection.");
      }

      if(savedStoredConnection != null && savedStoredConnection.getAuthMechanism() == AuthMechanism.OIDC) {
         list.add("Bson Import does not currently support OIDC authentication mode.");
      }
      return list;
   }

   @Override
   public void validate(StartupSettings startupSettings)
   {
      // Prompts only when the tab has unsaved changes.
      if(this.dirty) {
         UnsavedChangesPrompt.promptUnsaved(this, startupSettings, this.helpSite);
      }
   }

   @Override
   public boolean close(boolean force)
   {
      // A non-forced close is refused when isValid2() is false; a forced close always disposes the
      // tab item and reports success.
      if (!force && !isValid2()) {
         return false;
      }
      else {
         this.tabItem.getTabItem().dispose();
         return true;
      }
   }

   /**
    * Does nothing before the tab is initialized; otherwise selects the target connection in the
    * main window.
    */
   public void openTarget()
   {
      if(!isInitialized()) {
         return ;
      }

      AppWindow.getInstance().selectConnection(connection);
   }
}
