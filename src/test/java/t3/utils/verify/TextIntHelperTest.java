package t3.utils.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The migration limit box is read as a number held to its range, and the box then shows the value
 * used; text that is no number gives the default.
 */
class TextIntHelperTest {

	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	@Test
	void valueIsClampedAndWrittenBack() {
		Text limit = new Text(shell, SWT.SINGLE);

		limit.setText("5000");
		assertEquals(999, TextIntHelper.readClampedInt(limit, 0, 999));
		assertEquals("999", limit.getText());

		limit.setText("0042");
		assertEquals(42, TextIntHelper.readClampedInt(limit, 0, 999));
		assertEquals("42", limit.getText());

		limit.setText("");
		assertEquals(0, TextIntHelper.readClampedInt(limit, 0, 999));
		assertEquals("0", limit.getText());
	}
}
