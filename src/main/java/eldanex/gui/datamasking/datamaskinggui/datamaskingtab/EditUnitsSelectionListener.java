/*
 * Turns a widget selection into a call to editSelectedUnits on the DataMaskingTab passed in; the
 * event details are not read.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitsSelectionListener extends SelectionAdapter {
  final DataMaskingTab mapper;

  EditUnitsSelectionListener( final DataMaskingTab mapper ) { this.mapper = mapper; }

  @Override
  public void widgetSelected( final SelectionEvent e ) {
    mapper.editSelectedUnits();
  }
}
