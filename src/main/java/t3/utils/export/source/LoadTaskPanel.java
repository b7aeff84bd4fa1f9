/*
 * Embeds a filtered task tree for picking a saved task to load. The constructor stores the
 * callbacks, adds FOLDER to the allowed types and builds the tree, which is filtered to those
 * types and expanded one level. Selection in the tree panel goes to onSelect. A listened tree
 * event on an item sends onSelect a list holding that one task and then calls onLoaded.
 */
package t3.utils.export.source;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.task2.Task;
import app.task2.TaskPanelSettings;
import app.task2.TaskTreePanel;
import app.task.ui.TaskType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class LoadTaskPanel {
   private final Set allowedTypes;
   private final Consumer onSelect;
   private final Runnable onLoaded;

   public LoadTaskPanel(Composite parent, Consumer onSelect, Runnable onLoaded, Set allowedTypes) {
      this.onSelect = onSelect;
      this.onLoaded = onLoaded;
      // The set is copied before FOLDER is added, so the caller's set stays unchanged and folders
      // also pass the filter.
      Set types = new HashSet<>(allowedTypes);
      types.add(TaskType.FOLDER);
      this.allowedTypes = types;
      this.buildTree(parent);
   }

   public static String getTitle() {
      return "Load task";
   }

   public static String buildMessage(Set allowedTypes) {
      // The type description is inserted only when exactly one type is allowed. Each & is doubled,
      // so "A&B" becomes "A&&B" and is shown literally instead of as a mnemonic.
      return "Select a previously saved " + (allowedTypes.size() == 1 ? ((TaskType)allowedTypes.stream().findFirst().get()).getDescription().replace("&", "&&") + " " : "") + "task. Acme Workbench will load and restore all its units and configurations.";
   }

   private void buildTree(final Composite parent) {
      final Composite treeComposite = new Composite(parent, 0);
      treeComposite.setLayout(GridLayoutBuilder.create().equalWidthColumns(false).marginSize(0, 0).spacing(-1, 0).build());
      treeComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());
      final TaskTreePanel panel = new TaskTreePanel(treeComposite, false, TaskPanelSettings.of(SwtUtils.scaleX(680), 0, 0), this.onSelect, () -> {
      }, true);
      panel.applyFilter(this.allowedTypes);
      final Tree tree = panel.getTree();
      tree.layout();
      panel.expandToLevel(1);
      tree.addListener(8, new Listener() {
         public void handleEvent(Event event) {
            List selected = new ArrayList();
            // Only an item under the event point triggers the callbacks; events over empty space
            // are ignored.
            TreeItem treeItem = tree.getItem(new Point(event.x, event.y));
            if (treeItem != null) {
               selected.add((Task)treeItem.getData());
               // onSelect runs before onLoaded, so the selection is already recorded when loading
               // is signalled.
               LoadTaskPanel.this.onSelect.accept(selected);
               LoadTaskPanel.this.onLoaded.run();
            }

         }
      });
   }
}
