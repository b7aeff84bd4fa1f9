/*
 * Copies a checkbox's state into the CSV option exportNullAsEmpty, then makes the owning CSV panel
 * redraw its preview and fire its change action.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxOptionListener extends SelectionAdapter{
	
	final Button optionButton;
	final CsvOptionsPanel owner;
	
	CheckboxOptionListener(CsvOptionsPanel owner, Button optionButton){
		this.owner= owner;
		this.optionButton = optionButton;
	}
    
	@Override
	public void widgetSelected(SelectionEvent e){
		// The option is written before the preview is refreshed, so the preview already reflects
		// the new setting.
		owner.exportOptions.getCsvOptions().exportNullAsEmpty = optionButton.getSelection();
		owner.refreshPreview();
		// The change action runs last, after the option and the preview are both up to date.
		owner.changeAction.run();	
	}

}
