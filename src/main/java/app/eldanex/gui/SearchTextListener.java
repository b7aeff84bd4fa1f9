/*
 * After each key release, acts only when the index spec editor's text differs from the last text
 * seen.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchTextListener extends KeyAdapter {
  final IndexHintComposite owner;
  SearchTextListener( IndexHintComposite owner ) {
    this.owner = owner;
  }
  @Override
  public void keyReleased(KeyEvent e) {
    String newText = owner.indexSpecEditor.getDocument().get();
    if( !newText.equals(owner.lastIndexSpecText) ) {
      owner.updateHintValue();
      owner.saveOwnState();
      owner.fireChanged();
      // Stored last, so keys that leave the text unchanged, such as arrow keys, trigger nothing
      // further.
      owner.lastIndexSpecText = newText;
    }
  }
}
