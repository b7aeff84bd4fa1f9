/*
 * Reacts to a click on an archive-format choice by setting the target button to the opposite of
 * the source button's state. It then tells the host dump-options page to select the BSON_ARCHIVE
 * format.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import app.utils.export.ExportFormat;

class ArchiveFormatListener extends SelectionAdapter{
	
	final Button targetButton;
	final Button sourceButton;
	final MongoDumpOptionsPage host;
	
	ArchiveFormatListener(MongoDumpOptionsPage host, Button targetButton, Button sourceButton){
        this.host = host;
		this.targetButton = targetButton;
		this.sourceButton = sourceButton;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The target's state is derived from the source button, not from the event, so the two
		// stay complementary whichever of them was clicked.
		targetButton.setSelection(!sourceButton.getSelection());
        host.selectFormat(ExportFormat.BSON_ARCHIVE);
	}
}
