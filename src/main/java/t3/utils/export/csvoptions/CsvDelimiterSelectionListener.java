/*
 * Handles a change in the delimiter combo. It first builds the owner's CSVFormat from the saved
 * options if there is none yet. It then either reveals the "Other" text panel or applies the
 * chosen delimiter to the format and the stored options. In both cases the preset becomes
 * "Custom", the preview refreshes and a change is reported.
 */
package t3.utils.export.csvoptions;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvDelimiter;

class CsvDelimiterSelectionListener extends SelectionAdapter {
    final Combo formatCombo;
    final Composite otherPanel;
    final Text otherText;
    final Combo presetCombo;
    final CsvOptionsPanel owner;

    CsvDelimiterSelectionListener(CsvOptionsPanel owner, Combo formatCombo, Composite otherPanel, Text otherText, Combo presetCombo) {
        this.owner = owner;
        this.formatCombo = formatCombo;
        this.otherPanel = otherPanel;
        this.otherText = otherText;
        this.presetCombo = presetCombo;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        //get format item
        if (owner.csvFormat == null) {
            // With no format yet, a "Custom" preset builds one from the stored delimiter, and any
            // other preset name is looked up as a predefined CSVFormat.
            if (owner.exportOptions.getCsvOptions().preset.equals("Custom")) {
                owner.csvFormat = CSVFormat.newFormat(owner.exportOptions.getCsvOptions().delimiter);
            } else {
                owner.csvFormat = CSVFormat.valueOf(owner.exportOptions.getCsvOptions().preset);
            }
        }
        // "Other" only reveals the text entry; the delimiter stays unchanged here, but the preset
        // still turns "Custom".
        if (formatCombo.getText().equals("Other")) {
            //show other text entry
            otherPanel.setVisible(true);
            otherText.setFocus();
            otherPanel.requestLayout();
        } else {
            otherPanel.setVisible(false);
            //pick selected format
            String selectedFormat = formatCombo.getText();
            // A description that matches no CsvDelimiter falls back to COMMA.
            CsvDelimiter delim = Arrays.stream(CsvDelimiter.values())
                    .filter(cd -> cd.getDescription().equals(selectedFormat))
                    .findAny()
                    .orElse(CsvDelimiter.COMMA);

            //CSVFormat expects a single char delimiter
            try {
                owner.csvFormat = owner.csvFormat.withDelimiter(delim.getDelimiter());
            } catch (Exception ex) {
                // On failure the handler returns before the preset, preview or change notification
                // are touched.
                return;
            }
            // The stored delimiter is read back from the format, so options and format agree.
            owner.exportOptions.getCsvOptions().delimiter = owner.csvFormat.getDelimiter();
        }

        //select and store "Custom" preset
        presetCombo.select(presetCombo.indexOf("Custom"));
        // Any delimiter pick marks the preset "Custom", so the next lazy build uses newFormat with
        // the stored delimiter.
        owner.exportOptions.getCsvOptions().preset = "Custom";
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
