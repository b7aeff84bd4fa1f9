/*
 * When a text field of the JSON import tab gains focus, the app window applies its light flags to
 * the tab's shell.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

class TextFocusListener extends FocusAdapter {

  final JsonImportTab tab;

  TextFocusListener(JsonImportTab tab) {
    this.tab = tab;
  }

  @Override
  public void focusGained(FocusEvent e) {
    AppWindow.getInstance().applyLightFlags(tab.getShell());
  }
}
