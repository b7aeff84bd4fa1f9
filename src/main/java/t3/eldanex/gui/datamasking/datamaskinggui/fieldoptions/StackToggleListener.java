/*
 * Swaps the subtract-percentage panel between its fixed-percentage input and its random-range
 * inputs when the checkbox is toggled. The choice is recorded in the panel's
 * useSubtractFixedPercentage, which saveTo later stores.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class StackToggleListener extends SelectionAdapter {
  final StackLayout stackLayout;
  final Composite checkedPanel;
  final Composite uncheckedPanel;
  final Composite parentPanel;
  final SubtractPercentagePanel owner;

  StackToggleListener(SubtractPercentagePanel owner, StackLayout stackLayout, Composite checkedPanel, Composite uncheckedPanel, Composite parentPanel) {
    this.owner = owner;
    this.stackLayout = stackLayout;
    this.checkedPanel = checkedPanel;
    this.uncheckedPanel = uncheckedPanel;
    this.parentPanel = parentPanel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    boolean b = this.owner.fixedPercentageCheck.getSelection();
    this.stackLayout.topControl = b ? this.checkedPanel : this.uncheckedPanel;
    this.stackLayout.topControl.setVisible(true);
    // StackLayout applies a new topControl only on layout. For example, checking the box shows
    // checkedPanel and sets the flag to true.
    this.parentPanel.layout();
    this.owner.useSubtractFixedPercentage = b;
  }
}
