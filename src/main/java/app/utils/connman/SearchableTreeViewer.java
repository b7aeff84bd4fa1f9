package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.model.ResourceType;
import app.utils.gui.FilterTextBox;

/**
 * Keeps a tree of resources of one type in step with a search box: the tree shows the items whose
 * label holds the search text, ignoring case, and is refreshed as the text changes.
 */
abstract class SearchableTreeViewer {

  protected final TreeViewer treeViewer;
  protected final FilterTextBox searchText;
  protected final ResourceType resourceType;

  SearchableTreeViewer(TreeViewer treeViewer, FilterTextBox searchText, ResourceType resourceType) {
    this.treeViewer = treeViewer;
    this.searchText = searchText;
    this.resourceType = resourceType;
    treeViewer.addFilter(new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parent, Object element) {
        // Absent or empty text matches every item. Both sides are lower-cased, so matching ignores
        // case.
        String text = searchText.getValue().orElse("").toLowerCase();
        // The viewer's label provider must be an ILabelProvider. An item with no label is hidden
        // while any text is entered.
        String label = ((ILabelProvider) treeViewer.getLabelProvider()).getText(element);
        return text.isEmpty() || (label != null && label.toLowerCase().contains(text));
      }
    });
    // Each text change refreshes the tree, which re-runs this filter.
    searchText.addChangeListener(this::refreshTree);
  }

  /**
   * Shows the given items, added to the tree.
   */
  public abstract void refreshItems(List items);

  protected void addItems(List items, TreeViewer viewer) {
    // Items go in at the top level, under the viewer's input.
    viewer.add(viewer.getInput(), items.toArray());
  }

  protected void updateView() {
    refreshTree();
  }

  public void refreshTree() {
    treeViewer.refresh();
  }
}
