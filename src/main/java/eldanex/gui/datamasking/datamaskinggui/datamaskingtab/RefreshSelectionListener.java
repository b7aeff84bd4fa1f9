/*
 * On selection, executes the RemoveMappingsAction command through the history field of the
 * MaskingEditorPanel given at construction; the event details are not read.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMappingsAction;

class RefreshSelectionListener extends SelectionAdapter {
  final MaskingEditorPanel owner;

  RefreshSelectionListener( final MaskingEditorPanel maskingEditorPanel) { this.owner = maskingEditorPanel; }

  @Override
  public void widgetSelected( final SelectionEvent e ) {
    owner.history.execute(RemoveMappingsAction.instanceId);
  }
}
