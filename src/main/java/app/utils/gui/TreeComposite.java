/*
 * Wraps a single JFace TreeViewer over ItemSource models, each shown as a TreeNodeWrapper and
 * loaded through a LazyTreeContentProvider that is given this composite. Selection and
 * double-click events are turned back into model lists before reaching listeners. setRoot sets the
 * viewer input and then replaces loadedFuture.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class TreeComposite extends Composite {
  private final TreeViewer viewer;
  CompletableFuture loadedFuture;

  public TreeComposite(Composite parent, int style, boolean useLines) {
    super(parent, style);
    loadedFuture = new CompletableFuture();

    setLayout(GridLayoutBuilder.withPlatformSpacing().build());

    final Tree tree;

    if (useLines) {
      tree = (Tree) WidgetFactory2.linedTreeFactory.createWidget(this);
    } else {
      tree = (Tree) WidgetFactory2.plainTreeFactory.createWidget(this);
    }
    // Tree lines are switched off whichever factory built the tree.
    tree.setLinesVisible(false);

    viewer = new TreeViewer(tree);
    // Hash lookup lets a fresh TreeNodeWrapper, as built in toggleExpand, find the
    // matching item through equals/hashCode.
    viewer.setUseHashlookup(true);
    viewer.setLabelProvider(new ItemLabelProvider());
    viewer.setContentProvider(new LazyTreeContentProvider(this));
    viewer.getTree().setLayoutData(LayoutDataBuilder.create()
       .fill(true, true)
       .build());

  }

  public void addSelectionListener(Consumer<List<ItemSource>> listener) {
    viewer.addSelectionChangedListener(event -> listener.accept(toModels(event.getStructuredSelection())));
  }

  public void addDoubleClickListener(Consumer<List<ItemSource>> listener) {
    viewer.addDoubleClickListener(event -> listener.accept(toModels((IStructuredSelection)event.getSelection())));
  }

  public List<ItemSource> getSelection() {
    IStructuredSelection s = viewer.getStructuredSelection();
    return toModels(s);
  }

  /**
   * Elements that are not TreeNodeWrapper are skipped, so an empty selection, or one with only
   * other elements, gives an empty list.
   */
  private List<ItemSource> toModels(IStructuredSelection selection) {
    final List<ItemSource> ret = new ArrayList<>();
    for (final Object o : selection.toList()) {
      if (o instanceof TreeNodeWrapper) {
        ret.add(((TreeNodeWrapper) o).node);
      }
    }
    return ret;
  }

  /**
   * The throwaway wrapper only serves as a lookup key; an expanded node collapses with all its
   * descendants, a collapsed one opens a single level.
   */
  public void toggleExpand(ItemSource model) {
    TreeNodeWrapper wrapper = new TreeNodeWrapper(model, null);
    if (viewer.getExpandedState(wrapper)) {
      viewer.collapseToLevel(wrapper, AbstractTreeViewer.ALL_LEVELS);
    } else {
      viewer.expandToLevel(wrapper, 1);
    }
  }

  public void setRoot(ItemSource model) {
    viewer.setInput(new TreeNodeWrapper(model, null));
    // The new future is created after setInput, so getLoadedFuture returns it only once setRoot
    // has returned.
    loadedFuture = new CompletableFuture();
  }

  public TreeViewer getViewer() {
    return viewer;
  }

  public CompletableFuture getLoadedFuture() {
    return loadedFuture;
  }

}
