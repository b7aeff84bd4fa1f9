/*
 * Creates a masked FilterTextBox for password entry and also returns it through the WidgetFactory2
 * createWidget hook.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform2;
import app.utils.gui.FilterTextBox;

class PasswordFieldFactory  extends WidgetFactory2 {
  public FilterTextBox createPasswordField(Composite parent) {
    // Bullet as echo character on macOS and Windows, asterisk elsewhere
    int echoChar;
    if (Platform2.isMac() || Platform2.isWindows()) {
      // U+25CF, a filled circle.
      echoChar = '\u25CF';
    } else {
      echoChar = '*';
    }
    FilterTextBox passwordField = new FilterTextBox(parent, "", 128);
    // The echo character is set on the inner text control, so typed characters show only as that
    // character.
    passwordField.getTextControl().setEchoChar((char) echoChar);
    return passwordField;
  }
  
  @Override
  public Widget createWidget(Composite parent) {
    return createPasswordField(parent);
  }
}
