/*
 * A panel for a user-chosen binary subtype: it only shows instructions for picking or typing a
 * subtype. It holds whatever bytes setData gives it and returns the same array from getData
 * unchanged, with no widget of its own that edits them.
 */
package t3.utils.docsview.binary.edit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class BinarySubtypePanel extends AbstractDataPanel {

    /**
     * Stays null until setData is called.
     */
    byte[] data;

    public BinarySubtypePanel(Composite parent, int type)
    {
        super(parent, type);
        
        this.setLayout(GridLayoutBuilder.create().columns(1)
                .equalWidthColumns(false).spacing(10, 10).marginSize(0, 0)
                .build());

        {
            Label label = new Label(this, SWT.NONE);
            label.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).span(1, 1).grab(true, true).build());
            // The %n markers give platform line breaks, so the note appears as two separate
            // paragraphs.
            label.setText(String.format(
                    "Select the binary subtype from the list above or type in your custom value, e.g. 0x89" +
                    "%n%n" +
                    "Subtype Ids above 0x80 are reserved for the user space."));
        }
    }

    @Override
    public byte[] getData()
    {
        return data;
    }

    @Override
    public void setData(byte[] data)
    {
        this.data = data;
    }

}
