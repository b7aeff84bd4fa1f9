/*
 * A wizard page where the user picks which resources to copy into the shared folder. It shows one
 * tab per resource type, and each tab holds a CheckableTreeEditor; the Tasks tab appears only when
 * its feature flag is on. A panel field is set only when its pane factory calls the matching
 * create method, so each field may be null and every consumer checks for that. collectResources
 * merges the checked mappings of the existing panels and records per-type counts. The static
 * mergeDuplicates collapses duplicate sibling folder hierarchies and then renames any remaining
 * name clashes.
 */
package t3.i.c.b.sharing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.model.Resource2;
import app.model.ResourceType;
import app.sharing.roles.CheckableTreeEditor;
import app.utils.FeatureFlags;
import app.utils.ListUtil;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

public class ResourceSharePage extends BaseWizardPage {

  private CheckableTreeEditor mongoPanel;
  private CheckableTreeEditor sqlPanel;
  private CheckableTreeEditor taskPanel;
  private CheckableTreeEditor bookmarkPanel;

  /**
   * Raw map from a ResourceType description to the number of checked mappings of that type. Only
   * collectResources fills it, and it adds a type only when that type has at least one checked
   * mapping.
   */
  private Map connectionCounts = new HashMap();

  protected ResourceSharePage() {
    super("");
  }

  /**
   * Contents:
   *      title, help message
   *      connections tree (select connections to share)
   */
  @Override
  protected void addContent(Composite parent) {
    Label lbl = new Label(parent, SWT.NONE);
    lbl.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, SwtUtils.getDisplay()));
    lbl.setText("Copy resources to the shared folder");
    lbl.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

    lbl = new Label(parent, SWT.NONE);
    lbl.setText("Select the resources to be copied to the shared folder.");
    lbl.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

    TabFolder2 tabs = new TabFolder2(parent, true);
    tabs.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    // Each pane factory lambda assigns the matching panel field as a side effect of building the
    // tab.
    tabs.addTab("Connections", SwtUtils.createScrolledFunctionPane(tabs, p -> createMongoPanel((Composite) p)));
    tabs.addTab("SQL Connections", SwtUtils.createScrolledFunctionPane(tabs, p -> createSqlPanel((Composite) p)));
    if (FeatureFlags.SHAREABLE_TASKS.isEnabled())
      tabs.addTab("Tasks", SwtUtils.createScrolledFunctionPane(tabs, p -> createTaskPanel((Composite) p)));
    tabs.addTab("Queries", SwtUtils.createScrolledFunctionPane(tabs, p -> createBookmarkPanel((Composite) p)));
  }

  public void flushLayout() {
    // Turns deferred layout off on each panel that exists and skips panels that were never
    // created.
    if (mongoPanel != null) mongoPanel.setLayoutDeferred(false);
    if (sqlPanel != null) sqlPanel.setLayoutDeferred(false);
    if (taskPanel != null) taskPanel.setLayoutDeferred(false);
    if (bookmarkPanel != null) bookmarkPanel.setLayoutDeferred(false);
  }

  private Composite createMongoPanel(Composite parent) {
    mongoPanel = new CheckableTreeEditor(parent, ResourceType.MONGODB_CONNECTION);
    return mongoPanel;
  }

  private Composite createSqlPanel(Composite parent) {
    sqlPanel = new CheckableTreeEditor(parent, ResourceType.SQL_CONNECTION);
    return sqlPanel;
  }

  private Composite createTaskPanel(Composite parent) {
    taskPanel = new CheckableTreeEditor(parent, ResourceType.TASK);
    return taskPanel;
  }

  private Composite createBookmarkPanel(Composite parent) {
    bookmarkPanel = new CheckableTreeEditor(parent, ResourceType.BOOKMARK);
    return bookmarkPanel;
  }

  @Override
  public boolean canFlipToNextPage() {
    // Always false, so the wizard offers no Next button from this page.
    return false;
  }

  @Override
  public boolean canAdvance() {
    return super.canAdvance();
  }

  /**
   * Merges the panels in a fixed order: Mongo, SQL, tasks, then queries. If two panels return the
   * same key, the later panel's value wins. Example: with two SQL connections checked, trees gains
   * two entries and connectionCounts maps the SQL description to 2.
   */
  public Map collectResources() {
    Map trees = new HashMap();
    if (mongoPanel != null) {
      Map m = mongoPanel.getCheckedMappings();
      trees.putAll(m);
      if (!m.isEmpty())
        connectionCounts.put(ResourceType.MONGODB_CONNECTION.getDescription(), m.size());
    }
    if (sqlPanel != null) {
      Map m = sqlPanel.getCheckedMappings();
      trees.putAll(m);
      if (!m.isEmpty())
        connectionCounts.put(ResourceType.SQL_CONNECTION.getDescription(), m.size());
    }
    if (taskPanel != null) {
      Map m = taskPanel.getCheckedMappings();
      trees.putAll(m);
      if (!m.isEmpty())
        connectionCounts.put(ResourceType.TASK.getDescription(), m.size());
    }
    if (bookmarkPanel != null) {
      Map m = bookmarkPanel.getCheckedMappings();
      trees.putAll(m);
      if (!m.isEmpty())
        connectionCounts.put(ResourceType.BOOKMARK.getDescription(), m.size());
    }
    return trees;
  }

  public Map getConnectionCounts() {
    return connectionCounts;
  }

  /** collapses sibling duplicate hierarchies */
  public static Collection<Resource2> mergeDuplicates(Collection<Resource2> checked) {
    // Repeats collapsing until a pass removes nothing, because merging two parent folders brings
    // their children together as new siblings. Example: folders A and A2 are duplicates and each
    // holds folder B. Pass 1 merges A2 into A and moves A2's B under A. Pass 2 merges the two Bs.
    // Pass 3 changes nothing, so the loop stops. Parent ids of the input resources are rewritten
    // in place.
    Collection<Resource2> prev = checked;
    int count;
    do {
      count = prev.size();
      prev = collapseDuplicates(prev);
    }
    while (prev.size() != count);
    // re-organize the resources
    prev.stream().collect(Collectors.groupingBy(p -> p.getOwner()))
        .forEach((type, list) -> {
          ListUtil.renameDuplicates(list, new PermissionTableAdapter());
        });
    return prev;
  }

  private static Collection<Resource2> collapseDuplicates(Collection<Resource2> checked) {
    List<Resource2> result = new ArrayList<>();
    // Maps each resource UUID to the UUID of the sibling it merges into, or to itself when it is
    // kept.
    Map<UUID, UUID> dupMap = new HashMap<>();
    // Parents are wrapped in Optional because Collectors.groupingBy rejects null keys, so all root
    // resources fall into one Optional.empty() group.
    checked.stream()
        .collect(Collectors.groupingBy(p -> Optional.ofNullable(p.getParentId())))
        .values().forEach(list -> {
            // Non-folders always map to themselves. For a folder, the search covers the whole
            // sibling list, the folder itself included, and takes the first match in list order.
            list.forEach(p -> dupMap.put(p.getUuid(), list.stream()
                .filter(p2 -> p.isFolder() && p.isDuplicateOf(p2))
                .map(Resource2::getUuid)
                .findFirst().orElse(p.getUuid())));
          });
    checked.forEach(p -> {
      // Reparents the children of a merged folder onto the surviving folder. A parent id that is
      // not in dupMap, including null, is kept unchanged.
      UUID pid = p.getParentId();
      p.setParentId(dupMap.getOrDefault(pid, pid));
      UUID id = p.getUuid();
      // keep only the nodes that were not merged into a sibling
      if (Objects.equals(id, dupMap.get(id))) result.add(p);
    });
    return result;
  }
}
