/*
 * Feeds a tree viewer a flat list: the input must be a List, each entry becomes a top-level row,
 * and no row has children or a parent.
 */
package t3.eldanex.gui.intellishell.tab;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class UnitTreeContentProvider implements ITreeContentProvider {
  final IntelliShellScriptTab controller;

  UnitTreeContentProvider(IntelliShellScriptTab tab) {
    this.controller = tab;
  }

  public Object[] getElements(Object inputElement) {
    List inputList = (List)inputElement;
    return inputList.toArray();
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    return new Object[0];
  }

  public Object getParent(Object element) {
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    return false;
  }
}
