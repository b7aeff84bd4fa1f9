/*
 * Selection handler holding any Refreshable; each selection calls its refresh method, so one class
 * serves every view that implements it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Refreshable;

class RefreshViewListener extends SelectionAdapter {
  final Refreshable view;
  RefreshViewListener( Refreshable view ) {
    this.view = view;
  }
  @Override
  public void widgetSelected(SelectionEvent event) {
    view.refresh();
  }
}
