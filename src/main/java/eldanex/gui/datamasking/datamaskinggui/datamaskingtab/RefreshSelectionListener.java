package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMappingsAction;

/**
 * Runs the remove-mappings command through the owner's history when selected.
 */
class RefreshSelectionListener extends SelectionAdapter {
  final MaskingTabPanel2 owner;

  RefreshSelectionListener( final MaskingTabPanel2 MaskingTabPanel2) { this.owner = MaskingTabPanel2; }

  @Override
  public void widgetSelected( final SelectionEvent e ) {
    owner.history.execute(RemoveMappingsAction.instanceId);
  }
}
