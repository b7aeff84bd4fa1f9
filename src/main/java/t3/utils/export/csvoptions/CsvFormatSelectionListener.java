/*
 * Applies a chosen CSV preset from a combo to the other CSV option widgets and to the owner's CSV
 * options. The preset name is always stored first. For any preset other than "Custom", the name is
 * resolved to a predefined Commons CSV format. That format's delimiter and quote character are
 * copied into the delimiter, quote and line-ending widgets and into the options, together with a
 * line ending picked for the format. The listener then refreshes the owner's preview and runs its
 * change action.
 */
package t3.utils.export.csvoptions;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform2;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.LineEnding;

class CsvFormatSelectionListener extends SelectionAdapter {

		final Combo delimiterCombo;
		final Text customDelimiterText;
		final Combo delimiterOptionCombo;
		final Composite customDelimiterGroup;
		final Text quoteCharText;
		final Combo lineEndingCombo;
		final CsvOptionsPanel owner;

		CsvFormatSelectionListener(
		    CsvOptionsPanel owner, 
		    Combo delimiterCombo, 
		    Text customDelimiterText, 
		    Combo delimiterOptionCombo, 
		    Composite customDelimiterGroup, 
		    Text quoteCharText,
		    Combo lineEndingCombo) {
					this.owner = owner;
					this.delimiterCombo = delimiterCombo;
					this.customDelimiterText = customDelimiterText;
					this.delimiterOptionCombo = delimiterOptionCombo;
					this.customDelimiterGroup = customDelimiterGroup;
					this.quoteCharText = quoteCharText;
					this.lineEndingCombo = lineEndingCombo;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
		    String type = delimiterCombo.getText();
		    owner.exportOptions.getCsvOptions().preset = type;
				// "Custom" leaves the widgets and the other options as the user set them; only the
				// preset name is recorded.
				if (type.equals("Custom")) {
					return;
				}
				// CSVFormat.valueOf maps a predefined format name to its format; an unknown name
				// throws IllegalArgumentException.
				CSVFormat csv = CSVFormat.valueOf(delimiterCombo.getText());
				customDelimiterText.setText("");
				
				CsvDelimiter delimiterOption = Arrays
			      .stream(CsvDelimiter.values())
			      .filter(c -> c.getDelimiter() == csv.getDelimiter())
			      .findAny()
			      .orElse(null);
				
        // A delimiter with no matching CsvDelimiter entry is shown as "Other", with the character
        // placed in the visible custom field.
        if (delimiterOption == null) {
            delimiterOptionCombo.select(delimiterOptionCombo.indexOf("Other"));
            customDelimiterGroup.setVisible(true);
            customDelimiterText.setText(Character.toString(csv.getDelimiter()));
        } else {
            customDelimiterGroup.setVisible(false);
            delimiterOptionCombo.select(delimiterOptionCombo.indexOf(delimiterOption.getDescription()));
        }
				String qchar = String.valueOf(csv.getQuoteCharacter());
				// String.valueOf on a null Character yields "null", so a format without a quote
				// character gets an empty field instead.
				if (csv.getQuoteCharacter() == null) {
					qchar = "";
				}
				quoteCharText.setText(qchar);
				LineEnding lineEnding;
				// Identity comparison against the library constants: DEFAULT follows the running
				// platform, MYSQL uses the Unix ending, and every other preset uses the Windows
				// ending.
				if (csv == CSVFormat.DEFAULT) {
					lineEnding = Platform2.isWindows() ? LineEnding.WINDOWS_LF:LineEnding.UNIX_LF;
				} else if (csv == CSVFormat.MYSQL) {
					lineEnding = LineEnding.UNIX_LF;
				} else {
					lineEnding = LineEnding.WINDOWS_LF;
				}

				lineEndingCombo.select(lineEndingCombo.indexOf(lineEnding.getDescription()));
				
				owner.exportOptions.getCsvOptions().delimiter = csv.getDelimiter();
				// unixLineFeed follows the line ending shown in the combo.
				owner.exportOptions.getCsvOptions().unixLineFeed = lineEnding == LineEnding.UNIX_LF;
				owner.exportOptions.getCsvOptions().encapsulator = csv.getQuoteCharacter();
				
				owner.refreshPreview();
				owner.changeAction.run();
		}
	}
