/*
 * Key handler that takes the first character of the delimiter field as the CSV delimiter, stores
 * it in the panel's format and CSV options, then refreshes the preview and fires the change
 * callback.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyListener extends KeyAdapter
{
    final Text text;
    final CsvOptionsPanel owner;

    DelimiterKeyListener(CsvOptionsPanel owner, Text text)
    {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        // An empty field leaves every setting as it is; for the text ";x" only ';' is used.
        if (!text.getText().isEmpty())
        {
            char delimiterChar = text.getText().charAt(0);

            // If the format rejects the character, doit is cleared and the method returns before
            // the options, preview or change callback are touched.
            try
            {
                owner.csvFormat = owner.csvFormat.withDelimiter(delimiterChar);
            }
            catch (Exception ex)
            {
                e.doit = false;
                return;
            }

            // The options take the delimiter back from the format, so both hold the same value.
            owner.exportOptions.getCsvOptions().delimiter = owner.csvFormat.getDelimiter();
            owner.refreshPreview();
            owner.changeAction.run();
        }
    }
}
