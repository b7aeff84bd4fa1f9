/*
 * Shows the operations of an OperationController as a tree. The controller calls onTaskAdded,
 * onTaskUpdated and onTaskRemoved. Each of these runs its work on the UI thread, edits the
 * OperationNode model and then refreshes the JFace viewer, whose input is the rootNodes list.
 * nodesByOperation maps every operation and every one of its steps to a node, so updates find
 * their node without walking the widgets. activeOperationIds holds the operations that have not
 * yet finished as DONE or ERROR and have not been removed, and each time it empties the refresh
 * callbacks run. Users act on operations through a context menu that is rebuilt on every show, a
 * remove shortcut, and the copy, reveal and status-log helpers.
 */
package t3.utils.operations.ui;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.Clipboard2;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.docsview.LogLevel;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.MessageDialog2;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.ops.OperationListener;
import t3.utils.ops.OperationNode;
import t3.utils.ops.OperationStatus;
import t3.utils.ops.OperationStep;
import t3.utils.widgets.FileExplorer;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.StyledTextUtils;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class OperationTreeView extends Composite implements OperationListener {
  private final OperationTreeViewer viewer;
  private final Tree tree;
  /**
   * Keys are both ElapsedTimer operations and OperationStep objects, which is why the key type is
   * Object.
   */
  private final HashMap<Object, OperationNode> nodesByOperation = new HashMap<>();
  /**
   * The viewer's input list. New top-level operations go to the front, so the newest appears
   * first.
   */
  private final LinkedList<OperationNode> rootNodes = new LinkedList<>();
  /**
   * A concurrent set of id strings. It can be read from non-UI threads, although every change
   * shown here happens inside a UI-thread runnable.
   */
  private final Set<String> activeOperationIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
  private final List<Runnable> refreshCallbacks = new ArrayList<>();
  final OperationController controller;



  public OperationTreeView(Composite parent, OperationController c) {
    super(parent, SWT.NONE);

    controller = c;
    final Composite self = this;

    setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(0, 0).margins(1, 1, 1, 1).build());

    tree = (Tree)WidgetFactory2.treeFactory.createWidget(this);
    tree.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());

    ShortcutTable sht = new ShortcutTable();
    // The remove-item shortcut either cancels or removes the selection, following the same rule as
    // the context menu.
    sht.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).perform(this::cancelOrRemoveSelected);
    ShortcutListeners.attachKeyListeners(tree, sht);

    tree.addMouseListener(new ItemDoubleClickListener(this));

    // The border color comes from the theme key and falls back to system gray when the theme does
    // not define it.
    addPaintListener(e -> SwtUtils.drawBorder(e.gc, self, Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, false, false, false));

    Menu menu = new Menu(getShell(), SWT.POP_UP);
    tree.setMenu(menu);

    // The menu starts empty; ContextMenuShownListener fills it on each show, presumably through
    // populateMenu.
    menu.addMenuListener(new ContextMenuShownListener(this, menu));

    viewer = new OperationTreeViewer(tree);
    // Setting the input after the tree is built binds the viewer to rootNodes. Later edits to that
    // list only show up after viewer.refresh().
    viewer.setInput(rootNodes);
  }


  public void deselectAll() {
    tree.deselectAll();
  }


  private OperationNode getSelectedNode() {
    TreeItem[] items = tree.getSelection();
    // Only the first selected item counts, even when several items are selected.
    if(items == null || items.length == 0) return null;
    Object data = items[0].getData();
    if(data instanceof OperationNode) return (OperationNode)data;
    return null;
  }


  /**
   * Returns the currently selected {@link ElapsedTimer} from this tree
   * widget or {@code null} if none is selected.
   */
  public ElapsedTimer getSelectedOperation() {
    OperationNode node = getSelectedNode();
    return node == null ? null : node.getTask();
  }

  public ElapsedTimer getRootOperation() {
    ElapsedTimer op = getSelectedOperation();
    // Climbs the parent chain of the selected operation. With no selection the result stays null.
    op = findRoot(op);
    return op;
  }

  private ElapsedTimer findRoot(ElapsedTimer op) {
    while(op != null && op.getParent() != null) {
      op = op.getParent();
    }
    return op;
  }

  private void cancelOrRemoveSelected() {
    ElapsedTimer op = getSelectedOperation();
    if(op == null) return;
    // Running or pending operations are cancelled and finished ones are removed. An operation in
    // any other status is left alone.
    if(op.getStatus() == OperationStatus.RUNNING
        || op.getStatus() == OperationStatus.PENDING) {
      controller.cancelTask(op);
    } else if(op.isFinished()) {
      controller.removeTask(op);
    }
  }


  public static OperationNode getNode(TreeItem item) {
    Object data = item.getData();
    if(data instanceof OperationNode) return (OperationNode)data;
    return null;
  }


  private ElapsedTimer getOperationOf(TreeItem item) {
    OperationNode node = getNode(item);
    return node != null ? node.getTask() : null;
  }


  /**
   * Removes only top-level items whose operation is finished and equal to op. Child items are not
   * scanned, and an unfinished op is left in place.
   */
  public void removeOperationItems(ElapsedTimer op) {
    ArrayList<ElapsedTimer> deferred = new ArrayList<ElapsedTimer>();

    TreeItem[] items = tree.getItems();
    for(TreeItem i : items) {
      ElapsedTimer data = getOperationOf(i);
      if(data != null && data.isFinished()) {
        if(data.equals(op)) deferred.add(data);
      }
    }
    // Collects first and removes afterwards, so the item array being looped over is not changed
    // while the loop runs.
    for(ElapsedTimer el : deferred) removeOperation(el); // remove deferred
    viewer.refresh();
    // When the tree has no top-level items left, the controller is asked to notify its listeners
    // through OperationListener.add.
    if(isTreeEmpty()) controller.notifyListeners((Consumer<OperationListener>) OperationListener::add);   // notify listeners when empty
  }


  /**
   * Removes every finished top-level operation. Their children go too, through the recursion in
   * removeOperation. Top-level operations that are still running stay.
   */
  public void clear() {
    ArrayList<ElapsedTimer> deferred = new ArrayList<ElapsedTimer>();
    TreeItem[] items = tree.getItems();
    for(TreeItem i : items) {
      ElapsedTimer op = getOperationOf(i);
      if(op == null) continue;
      if(op.isFinished()) deferred.add(op);
    }

    for(ElapsedTimer op : deferred) removeOperation(op);
  }


  @Override
  public void onTaskAdded(final ElapsedTimer op) {
    SwtUtils.runInUiThread(() -> {
      OperationNode node;

      // A top-level operation becomes a root node. A child becomes a child of its parent's node if
      // that node is known. If not, it gets a node with no parent, and that node is not added to
      // rootNodes.
      if(op.getParent() == null) {
        node = new OperationNode(op);
        rootNodes.addFirst(node);
      } else {
        final OperationNode par = nodesByOperation.get(op.getParent());
        if(par != null) node = new OperationNode(par, op);
        else node = new OperationNode(op);
      }

      if(op.hasSummary()) {
        // For example, a title "Export" with a summary S becomes the label "Export S".
        node.setStyledLabel(appendSummary(op.getTitle(), op));
      } else node.setStyledLabel(op.getTitle());
      node.setImage(op.getIcon());
      nodesByOperation.put(op, node);

      // Ids are stored as strings, so the set compares operations by the text of their id.
      activeOperationIds.add(op.getId().toString());


      // Each step gets a child node. Only the current step has the summary appended, and only when
      // hasStepSummary is true; every other step shows its plain text.
      for(OperationStep desc : op.getSteps()) {
        final OperationNode n = new OperationNode(node, desc);
        if(op.getCurrentStep() == desc && op.hasStepSummary()) {
          n.setStyledLabel(appendSummary(desc.getText(), op));
        } else if(op.getLastStep() == desc) {
          n.setStyledLabel(desc.getText());
        } else {
          n.setStyledLabel(desc.getText());
        }
        // Steps are registered in the map so that onTaskUpdated can relabel them later without
        // creating them again.
        nodesByOperation.put(desc, n);
      }

      viewer.refresh();
      // The tree may have been disposed while this runnable waited for the UI thread.
      if(SwtUtils.isWidgetDisposedOrNull(tree)) return;

      if(!isTreeEmpty()) {
        // Only top-level operations are scrolled into view; adding a child does not move the tree.
        if(op.getParent() == null) viewer.reveal(node);
      }
    });
  }


  @Override
  public void onTaskRemoved(final ElapsedTimer op) {
    removeOperation(op);

  }


  private void removeOperation(final ElapsedTimer op) {
    SwtUtils.runInUiThread(() -> {
      // Children are removed before their parent, so their nodes and ids leave the map and the set
      // first.
      for(ElapsedTimer child : op.getSubTasks()) {
        removeOperation(child);
      }
      final OperationNode item = nodesByOperation.get(op);
      // An operation with no node, because it was never added or was already removed, stops here,
      // and the empty check and notification below are skipped.
      if(item == null) return;
      nodesByOperation.remove(op);

      // Only root nodes are removed from the input list. A child node disappears from the map but
      // still hangs under its parent node, which is dropped along with the parent.
      if(item.getParent() == null) rootNodes.remove(item);

      activeOperationIds.remove(op.getId().toString());
      // This fires both when the last active operation finishes and when it is removed, so
      // callbacks may run more than once.
      if(activeOperationIds.isEmpty()) {
        runRefreshCallbacks();
      }

      for(OperationStep desc : op.getSteps()) {
        nodesByOperation.remove(desc);
      }
      viewer.refresh();

      if(isTreeEmpty()) controller.notifyListeners((Consumer<OperationListener>) OperationListener::add);  // notify listeners when empty
    });
  }


  public boolean isTreeEmpty() {
    // Counts top-level items only, so the tree counts as empty only when no root items are left.
    return tree.getItems().length == 0;
  }



  /**
   * Operations that already have an update queued for the UI thread. Further updates for them are
   * dropped until the queued one runs.
   */
  private final Set<ElapsedTimer> pendingUpdates = ConcurrentHashMap.newKeySet();


  @Override
  public void onTaskUpdated(final ElapsedTimer op) {
    // Coalesces bursts of updates: many onTaskUpdated calls before the UI thread runs lead to a
    // single relabel.
    if(pendingUpdates.contains(op)) return; // already scheduled
    pendingUpdates.add(op);

    SwtUtils.runInUiThread(() -> {
      // Removed before reading any state, so an update arriving during the relabel schedules a new
      // pass and is not lost.
      pendingUpdates.remove(op);

      final OperationNode item = nodesByOperation.get(op);
      if(item == null) {
        Logger.debug("Couldn't find tree item for background op");
        return;
      }

      if(op.hasSummary()) {
        if(op.isFinished()) {
          // A finished operation gets a plain label with a local timestamp in front, formatted
          // yyyy-MM-dd HH:mm:ss. The timestamp records when this update ran, not when the
          // operation ended.
          item.setPlainLabel(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + ":  " + appendSummary(op.getTitle(), op));
        } else {
          item.setStyledLabel(appendSummary(op.getTitle(), op));
        }
      } else {
        if(op.isFinished()) {
          item.setPlainLabel(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + ":  " + op.getTitle());
        } else {
          item.setStyledLabel(op.getTitle());
        }
      }
      item.setImage(op.getIcon());

      // Only DONE and ERROR count as ending an operation here. Other finished states do not remove
      // the id, so they do not trigger the callbacks.
      if(op.getStatus() == OperationStatus.DONE || op.getStatus() == OperationStatus.ERROR) {
        activeOperationIds.remove(op.getId().toString());
        if(activeOperationIds.isEmpty()) {
          runRefreshCallbacks();
        }
      }

      for(OperationStep desc : op.getSteps()) {
        OperationNode desc_item = nodesByOperation.get(desc);
        if(desc_item == null) {
          // a step the operation took after it was added, such as its done message
          desc_item = new OperationNode(item, desc);
          nodesByOperation.put(desc, desc_item);
          viewer.refresh(item);
        }

        // The current step shows the summary, and every other step goes back to its plain text, so
        // the summary moves along as the current step changes.
        if(op.getCurrentStep() == desc && op.hasStepSummary()) {
          desc_item.setStyledLabel(appendSummary(desc.getText(), op));
          viewer.update(desc_item, null);
        } else {
          desc_item.setStyledLabel(desc.getText());
          viewer.update(desc_item, null);
        }
      }

      // The viewer field is final and assigned in the constructor, so only the tree's disposal
      // guard has any effect.
      if(null != viewer && !SwtUtils.isWidgetDisposedOrNull(viewer.getTree())) viewer.update(item, null);
    });
  }


  public void addRefreshCallback(final Runnable callback) {
    // Callbacks run on the UI thread each time activeOperationIds becomes empty, in the order they
    // were added.
    refreshCallbacks.add(callback);
  }


  private void runRefreshCallbacks() {
    refreshCallbacks.forEach(Runnable::run);
  }


  private static String getSummary(ElapsedTimer op) {
    // A finished operation with sub-tasks shows the summary of its children; in every other case
    // the progress summary is shown.
    return op.isFinished() && !op.getSubTasks().isEmpty() ? op.getChildrenSummary() : op.getProgressSummary();
  }


  private static StyledString appendSummary(final StyledString text, final ElapsedTimer op) {
    // Works on a copy so the caller's StyledString, which may be the node's current label, is not
    // changed.
    final StyledString rst = StyledTextUtils.copyStyled(text);
    // The separating space is added only when the text is not empty. An empty title gives just the
    // summary, with no leading space.
    if(!rst.isEmpty()) rst.append(" ");
    return rst.append(getSummary(op));
  }


  final void populateMenu(Menu menu) {
    MenuItem[] items = menu.getItems();
    // Existing items are disposed on every show, so the menu always matches the current selection.
    for(MenuItem item : items) item.dispose();

    ElapsedTimer op = getSelectedOperation();
    OperationNode node = getSelectedNode();
    // An empty selection, or a step node (which has no task), leaves the menu empty.
    if(node == null || op == null) return;

    ActionMenuItem copyItem = new ActionMenuItem(menu, SWT.PUSH);
    copyItem.setText("Co&py");
    copyItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
    copyItem.addSelectionListener(new CopyItemListener(this, node));

    ActionMenuItem copyAllItem = new ActionMenuItem(menu, SWT.PUSH);
    copyAllItem.applyBlankImage();
    copyAllItem.setText("Copy &All");
    copyAllItem.addSelectionListener(new ToolbarActionListener(this));

    if(op.getStatus() == OperationStatus.RUNNING
        || op.getStatus() == OperationStatus.PENDING) {
      new MenuItem(menu, SWT.SEPARATOR);
      ActionMenuItem cancelItem = new ActionMenuItem(menu, SWT.PUSH);
      cancelItem.setText("&Cancel");
      ShortcutBinder.setMenuAccelerator(cancelItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
      cancelItem.applyBlankImage();
      cancelItem.addSelectionListener(new ItemDismissListener(this, op));
      // The Cancel item is shown for any running or pending operation but enabled only when the
      // operation can be cancelled.
      cancelItem.setEnabled(op.isCancellable());
    } else if(op.isFinished()) {
      ActionMenuItem dismissItem = new ActionMenuItem(menu, SWT.PUSH);
      dismissItem.setText("&Remove");
      dismissItem.applyBlankImage();
      ShortcutBinder.setMenuAccelerator(dismissItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
      dismissItem.addSelectionListener(new ItemDismissListener(this, op));
    }




    List<ActionEntry> actions = buildMenuEntries(op);
    // The separator is added only when there are entries to follow it. buildMenuEntries always
    // adds the status-log entry, so in practice it is always there.
    if(!actions.isEmpty()) new MenuItem(menu, SWT.SEPARATOR);

    for(ActionEntry entry : actions) {
      ActionMenuItem btn = new ActionMenuItem(menu, SWT.PUSH);
      btn.setText(entry.name);
      btn.applyBlankImage();
      btn.addSelectionListener(new RunActionListener(this, entry));
      btn.setEnabled(entry.enabled);
    }
  }


  private List<ActionEntry> buildMenuEntries(ElapsedTimer op) {
    List<ActionEntry> rv = new ArrayList<>();

    // Always listed, but enabled only when the log has an entry at NORMAL severity or higher.
    rv.add(new ActionEntry("Show status log...", () -> showStatusLog(op), hasNotableLog(op)));

    if(op.getOutputPath() != null) {
      try {
        // The opener is prepared now and run later from the menu. It is enabled only after the
        // operation finishes.
        rv.add(new ActionEntry(Platform2.isMac() ? "Reveal in Finder..." : "Open in File Explorer...", FileExplorer.prepareOpen(op.getOutputPath()), op.isFinished()));
      } catch(final Exception ex) {
        // If preparing the opener throws, the entry is left out and the warning is logged, so the
        // menu still opens.
        Logger.warn(ex);
      }
    }

    if(op.getLogPath() != null) {
      try {
        rv.add(new ActionEntry(Platform2.isMac() ? "Reveal Log in Finder..." : "Open Log in File Explorer...", FileExplorer.prepareOpen(op.getLogPath()), op.isFinished()));
      } catch(final Exception ex) {
        Logger.warn(ex);
      }
    }

    return rv;
  }



  /**
   * Displays the "Status Log" report dialog for an operation.
   */
  public void showStatusLog(ElapsedTimer op) {
    MessageType t;
    // DONE shows INFORMATION, or WARNING if there are warnings or errors. ERROR shows WARNING when
    // the operation has sub-tasks and the error is not fatal, and ERROR otherwise. Any other
    // status shows INFORMATION.
    switch(op.getStatus()) {
      case DONE: {
        t = !op.hasWarnings() && !op.hasErrors() ? MessageType.INFORMATION : MessageType.WARNING;
        break;
      }
      case ERROR: {
        t = !op.getSubTasks().isEmpty() && !op.isFatalError() ? MessageType.WARNING : MessageType.ERROR;
        break;
      }
      default: {
        t = MessageType.INFORMATION;
      }
    }

    // When the task bar is collapsed, the dialog is parented to this view's shell; otherwise it
    // goes on the main window shell.
    Shell sh = AppWindow.getInstance().getTaskBar().isCollapsed() ? getShell() : AppWindow.getShell();
    MessageDialog2.show(sh, "Report", op.formatLog(LogLevel.NORMAL), MessageDialog2.builder().setSeverity(t).setHelpText("Status Log"));
  }


  final void copyAllText() {
    StringBuilder out = new StringBuilder();

    List<TreeItem> items = new ArrayList<>();
    if(tree.getItems() != null) items.addAll(Arrays.asList(tree.getItems()));

    // Walks the tree depth-first in display order. Children are put at the front of the list in
    // reverse, so root A with children B and C is written as A, B, C and then the next root.
    while(!items.isEmpty()) {
      TreeItem i = items.remove(0);
      out.append(i.getText());
      out.append('\n');

      TreeItem[] sub = i.getItems();
      if(sub != null) {
        for(int x = sub.length - 1; x >= 0; --x) items.add(0, sub[x]);
      }
    }

    String str = out.toString();
    // An empty tree leaves the clipboard as it was.
    if(!str.isEmpty()) {
      Clipboard2.copyText(str);
    }
  }


  public void revealOperation(ElapsedTimer operation) {
    if(operation == null) return;
    TreeItem[] items = tree.getItems();
    if(items == null) return;

    // Searches breadth-first, level by level, and selects and shows only the first item whose
    // operation matches.
    Queue<TreeItem> queue = new ArrayDeque<>(Arrays.asList(items));

    TreeItem item;

    while(!queue.isEmpty()) {
      item = queue.poll();

      if(operation.equals(getOperationOf(item))) {
        tree.select(item);
        tree.showItem(item);
        break;
      }

      queue.addAll(Arrays.asList(item.getItems()));
    }
  }


  @Override
  public void setBackground(Color color) {
    super.setBackground(color);
    // Passes the color on so the tree matches the composite around it.
    tree.setBackground(color);
  }


  public void addSelectionListener(SelectionListener listener) {
    if(!SwtUtils.isWidgetDisposedOrNull(tree)) tree.addSelectionListener(listener);
  }


  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    // The listener is added to the viewer as a post-selection listener, so it is called after the
    // viewer has processed the selection.
    if(!SwtUtils.isWidgetDisposedOrNull(tree)) viewer.addPostSelectionChangedListener(listener);
  }


  public boolean hasNotableLog(ElapsedTimer operation) {
    // For example, a log that holds only entries below NORMAL severity returns false, which
    // disables the status-log menu entry.
    return !operation.getLog().isEmpty() && operation.getLog().getEntries().stream().anyMatch(e -> e.getLevel().severity >= LogLevel.NORMAL.severity);
  }
}
