/*
 * Base for SWT panels that edit a byte array: each keeps the int type it was built with and moves
 * values between its widgets and bytes through getData and setData.
 */
package t3.utils.docsview.binary.edit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractDataPanel extends Composite
{
    protected int type;

    public AbstractDataPanel(Composite parent, int type)
    {
        super(parent, SWT.NONE);
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public abstract byte[] getData() throws IllegalArgumentException;
    public abstract void setData(byte[] data);
}
