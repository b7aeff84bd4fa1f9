package t3.utils.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A number field (e.g. the query tab's skip box) refuses an edit whose result is no longer a
 * number it accepts, judging the text as it would be after the edit; clearing it is allowed.
 */
class TextVerifierTest {

	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	@Test
	void editIsJudgedOnTheResultingText() {
		Text skip = new Text(shell, SWT.SINGLE);
		skip.setText("12");
		skip.addVerifyListener(new NonNegativeIntVerifier());

		skip.setSelection(1);
		skip.insert("5");
		assertEquals("152", skip.getText());

		skip.setSelection(0);
		skip.insert("-");
		assertEquals("152", skip.getText());

		skip.setSelection(3);
		skip.insert("x");
		assertEquals("152", skip.getText());

		skip.setText("");
		assertEquals("", skip.getText());
	}
}
