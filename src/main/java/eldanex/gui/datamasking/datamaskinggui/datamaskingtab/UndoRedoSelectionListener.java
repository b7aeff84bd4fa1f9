/*
 * On selection, executes the RemoveMappingsAction command on the CommandController passed in; the
 * event is not read, so every widget it is attached to triggers that same command.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMappingsAction;

class UndoRedoSelectionListener extends SelectionAdapter {
  final CommandController commands;

  UndoRedoSelectionListener( CommandController commands ) {
    this.commands = commands;
  }

  @Override
  public void widgetSelected( final SelectionEvent e ) {
    commands.execute( RemoveMappingsAction.instanceId );
  }
}
