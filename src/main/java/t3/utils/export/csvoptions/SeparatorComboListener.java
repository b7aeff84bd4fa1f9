/*
 * Handles a change of the record separator in the CSV options panel. The listener switches the
 * preset to "Custom", applies the chosen line ending to the panel's CSVFormat, updates the
 * unixLineFeed option, and then refreshes the preview and fires the change action.
 */
package t3.utils.export.csvoptions;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.export.formatoptions.LineEnding;

class SeparatorComboListener extends SelectionAdapter {
	
	final Combo presetCombo;
	final Combo separatorCombo;
	final CsvOptionsPanel owner;
	/**
	 * The fallback used when no LineEnding has a description equal to the combo's text.
	 */
	final LineEnding defaultSeparatorFormat;

	SeparatorComboListener(CsvOptionsPanel owner, Combo presetCombo, Combo separatorCombo, LineEnding defaultSeparatorFormat) {
		this.owner = owner;
		this.presetCombo = presetCombo;
		this.separatorCombo = separatorCombo;
		this.defaultSeparatorFormat = defaultSeparatorFormat;
	}
    
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The format is created lazily from the stored preset name, because withRecordSeparator
		// below needs an existing format to derive from.
		if (owner.csvFormat==null){
			owner.csvFormat = CSVFormat.valueOf(owner.exportOptions.getCsvOptions().preset);
		}
		// Any manual separator choice turns the preset into "Custom", both in the combo and in the
		// stored options, so the two stay in agreement.
		presetCombo.select(presetCombo.indexOf("Custom"));
		owner.exportOptions.getCsvOptions().preset= "Custom";
		String sep = 
				Arrays.stream(LineEnding.values()).filter(ending-> ending.getDescription().equals(separatorCombo.getText())).findAny().orElse(defaultSeparatorFormat).getSeparator();
		owner.csvFormat = owner.csvFormat.withRecordSeparator(sep);
		// The flag is true only when the chosen separator is exactly the UNIX_LF separator; for
		// example, a CRLF choice sets it to false.
		owner.exportOptions.getCsvOptions().unixLineFeed = sep.equals(LineEnding.UNIX_LF.getSeparator());
		owner.refreshPreview();
		owner.changeAction.run();
	}

	

}
