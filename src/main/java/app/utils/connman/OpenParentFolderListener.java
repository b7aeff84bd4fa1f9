/*
 * Opens the folder that contains the file path typed in the certificate dialog, using the
 * platform's program for that folder.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

class OpenParentFolderListener extends SelectionAdapter {
	final CertificateDialog editor;
	final Text pathField;
	
	OpenParentFolderListener(CertificateDialog editor, Text pathField) {
		super();
		this.editor = editor;
		this.pathField = pathField;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		String filePath = pathField.getText();
		// An empty or null path does nothing.
		if(Strings.isNullOrEmpty(filePath)) {
			return;
		}
		
		Path dir = Paths.get(filePath).getParent();
		// A bare file name such as "cert.pem" has no parent, so nothing is launched.
		if(null != dir) {
			Program.launch(dir.toString());
		}
	}
}
