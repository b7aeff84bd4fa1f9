/*
 * Copies a text widget's whole content into the store under a fixed key on every SWT modify event,
 * so each keystroke becomes a separate put.
 */
package app.utils.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class TextModifyListener implements ModifyListener {

  final String key;
  final Text text;
  final PreferenceStore store;

  TextModifyListener(PreferenceStore store, String key, Text text) {
    this.store = store;
    this.key = key;
    this.text = text;
  }

  @Override
  public void modifyText(ModifyEvent e) {
    store.put(key, text.getText());
  }
}
