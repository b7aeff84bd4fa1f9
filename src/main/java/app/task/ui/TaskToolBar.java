/*
 * Builds a task editor's toolbar once, in the constructor, in a fixed order. Caller-supplied
 * actions come first, then the task items if the TASKS feature is on, then a scheduling item if
 * TASK_SCHEDULING is on. After those come the run item, an optional run-selection item and the
 * remaining caller actions. Each item gets a listener that holds this toolbar, and the shared
 * runner is reached through it. Only the caller-supplied items are kept in the registry, which
 * findItem and setActionsEnabled use.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class TaskToolBar
      extends Composite {

   /**
    * Callbacks registered through addListener and run by fireListeners.
    */
   private final List<Runnable> listeners = new ArrayList<>();
   private       ToolBar        toolBar;
   private       ToolItem       loadItem;
   private       ToolItem       openItem;
   ToolItem         saveItem;
   private       ToolItem       saveAsItem;
   private       ToolItem       runItem;
   private       ToolItem       unusedItem;
   /**
    * Holds only the caller-supplied items, keyed by their text, so findItem cannot find the
    * built-in save, load or run items.
    */
   private       ToolItemRegistry     itemRegistry;
   Menu             saveMenu;
   /**
    * Shared with the listeners; RunTaskSelectionListener reads the task type from it and calls run
    * on it.
    */
   final         TaskEditorController  runner;

   TaskToolBar(final Composite parent, final int style, final TaskEditorController runner, final boolean showLoadTask,
               final String runToolTip, final boolean showRunSelection, final String runSelectionToolTip,
               final List<ToolbarAction> before, final List<ToolbarAction> after, final boolean showQuickTask,
               final boolean showRecentTasks) {
      super(parent, style);
      this.runner = runner;

      itemRegistry = new ToolItemRegistry(this);
      // The layout is set before buildToolBar, so the new bar is laid out with this grid.
      setLayout(GridLayoutBuilder.withPlatformSpacing().build());

      buildToolBar(showLoadTask, runToolTip, showRunSelection, runSelectionToolTip, before, after, showQuickTask,
                   showRecentTasks);
   }

   private void buildToolBar(final boolean showLoadTask, final String runToolTip, final boolean showRunSelection,
                             final String runSelectionToolTip, final List<ToolbarAction> before,
                             final List<ToolbarAction> after, final boolean showQuickTask,
                             final boolean showRecentTasks) {

      toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(this);
      toolBar.setLayoutData(LayoutDataBuilder.create().build());

      // A separator entry creates no item and calls SwtUtils.getToolBarSections on the bar
      // instead. Every other entry becomes a push item with its own handler.
      for (final ToolbarAction item: before) {
         if (item.separator) {
            SwtUtils.getToolBarSections(toolBar);
         } else {
            final ToolItem tmpItem = new ToolItem(toolBar, SWT.PUSH);
            tmpItem.setText(item.text);
            tmpItem.setImage(item.image);
            tmpItem.addSelectionListener(new HandlerSelectionAdapter(this, item));
            // Registered under the text just set, which is the key findItem expects.
            itemRegistry.register(tmpItem.getText(), tmpItem);
         }
      }

      // With TASKS off, none of the open, load, save or save-as items exist, and those fields stay
      // null.
      if (AppInfo.hasFeature(AppFeature.TASKS)) {
         if (showQuickTask) {
            openItem = new ToolItem(toolBar, SWT.PUSH);
            openItem.setImage(IconRegistry2.getIcon(GuiIcon.Open));
            openItem.setText("Open from disk");
            openItem.setToolTipText("Opens and loads a configuration from disk");
            openItem.addSelectionListener(new PanelCancelListener(this));

            // The menu's parent is the shell, not this composite. The dispose listener keeps it
            // from living on after the toolbar is gone.
            saveMenu = new Menu(getShell(), SWT.POP_UP);
            addDisposeListener(de -> saveMenu.dispose());

            SwtUtils.attachMenuToComposite(this, saveMenu);

            final ActionMenuItem saveTaskItem = new ActionMenuItem(saveMenu, SWT.PUSH);
            saveTaskItem.setText("Save task");
            saveTaskItem.addSelectionListener(new PanelSaveListener(this));

            final ActionMenuItem saveAs = new ActionMenuItem(saveMenu, SWT.PUSH);
            saveAs.setText("Save to disk");
            saveAs.addSelectionListener(new RefreshSelectionAdapter(this));
         }
         if (showLoadTask) {

            loadItem = new ToolItem(toolBar, SWT.PUSH);
            loadItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenTask));
            loadItem.setText("Load task");
            loadItem.addSelectionListener(new ReloadSelectionAdapter(this));
            ShortcutBinder.setToolTipShortcutDefault(loadItem, "Load a previously saved Task",
                                                     ShortcutAction2.MAIN_MENU_TASK_LOAD_TASK);

         }
         // DROP_DOWN is used only when showQuickTask is set, the same case that created saveMenu.
         // Otherwise the item is a plain push and saveMenu stays null.
         saveItem = new ToolItem(toolBar, showQuickTask ? SWT.DROP_DOWN : SWT.PUSH);
         saveItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsTask));
         saveItem.setText("Save task");
         saveItem.addSelectionListener(new DropdownSelectionListener(this));
         ShortcutBinder.setToolTipShortcutDefault(saveItem,
                                                  "Save the current configuration as a Task to be executed later",
                                                  ShortcutAction2.MAIN_MENU_TASK_SAVE_TASK);

         saveAsItem = new ToolItem(toolBar, SWT.PUSH);
         saveAsItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsTask));
         saveAsItem.setText("Save task as");
         saveAsItem.addSelectionListener(new PanelSaveNamedListener(this));
         ShortcutBinder.setToolTipShortcutDefault(saveAsItem, "Save the current configuration as...",
                                                  ShortcutAction2.MAIN_MENU_TASK_SAVE_TASK_AS);

         SwtUtils.getToolBarSections(toolBar);
      }

      if (AppInfo.hasFeature(AppFeature.TASK_SCHEDULING)) {
         final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
         item.setImage(IconRegistry2.getIcon(GuiIcon.TasksSchedule));
         item.setText("Schedule");
         item.setToolTipText("Schedule the current task configuration");
         item.addSelectionListener(new PanelResetListener(this));

         SwtUtils.getToolBarSections(toolBar);
      }

      // Always created. Its label doubles as the tooltip and as the task name sent to telemetry.
      runItem = new ToolItem(toolBar, SWT.PUSH);
      runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
      runItem.setToolTipText(runToolTip);
      runItem.setText(runToolTip);
      runItem.addSelectionListener(new RunTaskSelectionListener(this, runToolTip));

      // Only added when asked for, and never kept in a field, so setActionsEnabled does not change
      // it.
      if (showRunSelection) {
         final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
         item.setImage(IconRegistry2.getIcon(GuiIcon.RunSelection));
         item.setToolTipText(runSelectionToolTip);
         item.setText(runSelectionToolTip);
         item.addSelectionListener(new LogRunTaskListener(this, runSelectionToolTip));
      }

      // Handled the same way as the "before" list, but these items come after run.
      for (final ToolbarAction item: after) {
         if (item.separator) {
            SwtUtils.getToolBarSections(toolBar);
         } else {
            final ToolItem tmpItem = new ToolItem(toolBar, SWT.PUSH);
            tmpItem.setText(item.text);
            tmpItem.setImage(item.image);
            tmpItem.addSelectionListener(new HandlerSelectionAdapter(this, item));
            itemRegistry.register(tmpItem.getText(), tmpItem);
         }
      }
   }

   public ToolItem findItem(final String text) {
      return itemRegistry.get(text);
   }

   public void setActionsEnabled(final boolean enabled) {
      // saveItem and saveAsItem are null when the TASKS feature is off, so they are checked first.
      // runItem always exists.
      if (!SwtUtils.isWidgetDisposedOrNull(saveItem)) {
         saveItem.setEnabled(enabled);
      }
      if (!SwtUtils.isWidgetDisposedOrNull(saveAsItem)) {
         saveAsItem.setEnabled(enabled);
      }
      runItem.setEnabled(enabled);

      // Also toggles every caller-supplied item in the registry.
      itemRegistry.forEach(item -> item.setEnabled(enabled));
   }

   public void addListener(final Runnable run) {
      this.listeners.add(run);
   }

   public void removeListener(final Runnable run) {
      this.listeners.remove(run);
   }

   private void fireListeners() {
      // Iterates a copy, so a listener may add or remove listeners while it runs without breaking
      // the loop.
      for (final Runnable listener: new ArrayList<>(this.listeners)) {
         listener.run();
      }
   }

   public ToolBar getToolBar() {
      return toolBar;
   }

}
