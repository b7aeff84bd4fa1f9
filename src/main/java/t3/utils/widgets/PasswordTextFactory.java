/*
 * Supplies, through createWidget, a bordered text field that hides what is typed behind an echo
 * character. On macOS and Windows the echo character is a filled circle. On other platforms it is
 * an asterisk.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform2;

class PasswordTextFactory extends WidgetFactory2 {

	public Text createText(Composite parent) {
		
		int echoChar = (Platform2.isMac() || Platform2.isWindows())
				? '\u25CF' : '*';
				
		Text t = new Text(parent, SWT.BORDER);
		t.setEchoChar((char) echoChar);
		return t;
	}
	
	@Override
	public Widget createWidget(Composite parent) {
		
		return createText(parent);
	}
}
