/*
 * Applies the quote character typed into the encapsulator field after each key release: the first
 * character becomes csvFormat's quote and the stored encapsulator, an empty field stores null, and
 * the preset switches to Custom before the preview refreshes and the unit is notified.
 */
package t3.utils.export.csvoptions;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

class QuoteCharKeyListener    extends KeyAdapter
{
final Text         quoteText;
final Combo        presetCombo;
final CsvOptionsPanel owner;

QuoteCharKeyListener(
                    CsvOptionsPanel panel,
                     Text tQuoteChar,
                     Combo comboPresets)
{
    owner=panel;
    quoteText=tQuoteChar;
    presetCombo=comboPresets;
}

public void            keyReleased(KeyEvent e)
{
    // A named preset is reloaded first so the quote applies on top of it; example: preset Excel
    // and typed ' gives the Excel format quoting with ' and the preset becomes Custom.
    if ( !owner.exportOptions.getCsvOptions().preset.equals( "Custom" ) )
    {
        owner.csvFormat = CSVFormat.valueOf( owner.exportOptions.getCsvOptions().preset );
    }
    if ( !quoteText.getText().isEmpty() )
    {
        char quoteChar = quoteText.getText().charAt( 0 );
        // If withQuote rejects the character, the key event is cancelled and the options, preset
        // and preview stay unchanged.
        try
        {
            owner.csvFormat = owner.csvFormat.withQuote( quoteChar );
        } catch ( Exception e1 )
        { e.doit=false;
          return;
        }
        // Read back from the format so the stored value is exactly the quote csvFormat uses.
        owner.exportOptions.getCsvOptions().encapsulator = owner.csvFormat.getQuoteCharacter();
    } else
    {
        owner.exportOptions.getCsvOptions().encapsulator = null;
    }
    presetCombo.select( presetCombo.indexOf( "Custom" ) );
    owner.exportOptions.getCsvOptions().preset = "Custom";
    owner.refreshPreview();
    owner.changeAction.run();
}
}
