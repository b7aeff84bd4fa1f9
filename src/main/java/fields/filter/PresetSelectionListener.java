/*
 * Applies the preset chosen in the preset combo. It resolves a CSVFormat: for Custom it reuses
 * dialog.csvFormat and builds one from the dialog's current values on first use, and any other
 * entry is looked up with CSVFormat.valueOf. The format's delimiter, quote character and record
 * separator are then mirrored into the delimiter combo, the custom delimiter field, the quote text
 * and the separator selector, and finally into the dialog's fields.
 */
package fields.filter;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.LineEnding;
import app.utils.gui.EnumCombo;

class PresetSelectionListener extends SelectionAdapter {
    final Combo presetCombo;
    final Text customDelimiterText;
    final Combo delimiterCombo;
    final Composite otherDelimiterComposite;
    final Text quoteText;
    final EnumCombo recordSeparatorSelector;
    final ExportDialog dialog;

    PresetSelectionListener(ExportDialog dialog,
                            Combo presetCombo,
                            Text customDelimiterText,
                            Combo delimiterCombo,
                            Composite otherDelimiterComposite,
                            Text quoteText,
                            EnumCombo recordSeparatorSelector) {
        this.dialog = dialog;
        this.presetCombo = presetCombo;
        this.customDelimiterText = customDelimiterText;
        this.delimiterCombo = delimiterCombo;
        this.otherDelimiterComposite = otherDelimiterComposite;
        this.quoteText = quoteText;
        this.recordSeparatorSelector = recordSeparatorSelector;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final CSVFormat format;
        // Compares against the literal "Custom", which must equal the first entry ExportDialog
        // puts in the combo.
        if (presetCombo.getText().equals("Custom")) {
            if (dialog.csvFormat == null) { //no custom format yet; build one from the current settings
                dialog.csvFormat = CSVFormat.newFormat(dialog.delimiter).withQuote(dialog.quoteCharacter).withRecordSeparator(dialog.separator);
            }
            format = dialog.csvFormat;
        } else {
            format = CSVFormat.valueOf(presetCombo.getText());
            customDelimiterText.setText(""); //clear custom text field even if delimiter matches a predefined one
        }

        // Searches for a CsvDelimiter whose character equals the format's delimiter; null means
        // the delimiter has no named entry.
        CsvDelimiter csvDelimiter = Arrays.stream(CsvDelimiter.values()).filter(candidate -> candidate.getDelimiter() == format.getDelimiter()).findAny().orElse(null);

        if (csvDelimiter == null) { //set delimiter to "Other"
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherDelimiterComposite.setVisible(true);
            customDelimiterText.setText(Character.toString(format.getDelimiter()));
        } else {
            otherDelimiterComposite.setVisible(false);
            delimiterCombo.select(delimiterCombo.indexOf(csvDelimiter.getDescription()));
        }

        // A format without quoting has a null quote character, and the quote text is then left
        // empty.
        String quoteString = format.getQuoteCharacter() == null ? "" : String.valueOf(format.getQuoteCharacter());
        quoteText.setText(quoteString);

        // Only "\r\n" maps to WINDOWS_LF; any other separator, for example "\n", selects UNIX_LF.
        final LineEnding lineEnding = format.getRecordSeparator().equals("\r\n") ? LineEnding.WINDOWS_LF : LineEnding.UNIX_LF;
        recordSeparatorSelector.select(lineEnding);

        // The dialog fields are updated last, and createExportOptions reads these fields rather
        // than the widgets. A missing quote character is stored as char 0.
        dialog.delimiter = format.getDelimiter();
        dialog.quoteCharacter = format.getQuoteCharacter() == null ? 0 : format.getQuoteCharacter();
        dialog.separator = format.getRecordSeparator();
    }
}
