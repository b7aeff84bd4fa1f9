package t3.utils.gui.settings;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.actions.KeyCombination;
import app.utils.actions.ShortcutAction2;

@SuppressWarnings("InnerClassMayBeStatic")
class AssignShortcutListener extends SelectionAdapter {

  final Object target;
  final KeyCombination keyBinding;
  final TreeViewer viewer;
  final KeymapEditor owner;

  AssignShortcutListener(final KeymapEditor owner, final Object target, final KeyCombination keyBinding,
      final TreeViewer viewer) {

    this.owner = owner;
    this.target = target;
    this.keyBinding = keyBinding;
    this.viewer = viewer;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {

    // Target must be a ShortcutAction2, or the cast throws ClassCastException; the binding is
    // removed from the editor's store before the tree is refreshed.
    owner.shortcutStore.remove((ShortcutAction2) target, keyBinding);
    // Refreshing only the target row makes it show the remaining key combinations.
    viewer.refresh(target);
  }

}
