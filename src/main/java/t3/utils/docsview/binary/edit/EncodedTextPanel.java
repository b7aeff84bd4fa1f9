/*
 * Edits a UUID-style binary value as text through a UuidCodec chosen by the type number. Types 3,
 * 4 and 5 pick a codec; any other type leaves format null, so getData returns null and setData
 * does nothing. Each text change refreshes a validity hint and a fresh random example link.
 * Clicking the link copies its value into the input through UseExampleListener. getData decodes
 * the current text on every call instead of returning the stored data field.
 */
package t3.utils.docsview.binary.edit;

import com.google.common.io.BaseEncoding;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.utils.uuid.HexUuidCodec;
import t3.utils.uuid.UndashedHexUuidCodec;
import t3.utils.uuid.TransformingUuidCodec;
import t3.utils.uuid.UuidCodec;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class EncodedTextPanel extends AbstractDataPanel
{
    Text input;
    Label hintLabel;
    Link exampleLink;

    byte[] data;

    /**
     * Null for types other than 3, 4 and 5; every method below checks for null first.
     */
    UuidCodec format;

    public EncodedTextPanel(Composite parent, int type)
    {
        super(parent, type);

        switch (type)
        {
        case 3:
            format = new TransformingUuidCodec();
            break;
        case 4:
            format = new HexUuidCodec();
            break;
        case 5:
            format = new UndashedHexUuidCodec();
            break;
        default:
            break;
        }

        this.setLayout(GridLayoutBuilder.create().columns(1)
                .equalWidthColumns(false).spacing(10, 10).marginSize(0, 0)
                .build());

        {
            input = (Text) WidgetFactory2.textFactory.createWidget(this);
            input.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).span(1, 1).grab(true, true)
                    .build());
            // Every edit produces a new random example as well as a new hint.
            input.addModifyListener(e -> { updateHint(); updateExample(); });
        }
        {
            hintLabel = new Label(this, SWT.NONE);
            hintLabel.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).grab(true, true)
                    .build());
        }
        {
            exampleLink = new Link(this, SWT.NONE);
            exampleLink.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).span(1, 1).grab(true, true)
                    .build());
            exampleLink.addSelectionListener(new UseExampleListener(this));
            // Called once here so the link shows an example before any typing; the hint stays
            // empty until the first change.
            updateExample();
        }
    }

    private void updateExample()
    {
        if (null == format)
            return;
        String uuid = format.randomUuid();
        // The UUID is both the link's href and its label, so the selection event text is the UUID
        // itself.
        exampleLink.setText(String.format("Use this example: <a href=\"%s\">%s</a>", uuid, uuid));
    }

    private void updateHint()
    {
        if (null == format)
            return;
        hintLabel.setText("Hint: " + format.describeInvalidInput(input.getText()));
    }

    @Override
    public byte[] getData()
    {
        if (null == format)
            return null;
        return format.decode2(input.getText());
    }

    @Override
    public void setData(byte[] data)
    {
        if (null == format)
            return;

        try {
            // Setting the text fires the modify listener, so the hint and example refresh too;
            // data is stored only after encode2 returns.
            input.setText(format.encode2(data));
            this.data = data;
        }
        catch (IllegalArgumentException e)
        {
            // data the codec can't represent is shown as Base64
            input.setText(BaseEncoding.base64().encode(data));
            this.data = data;
        }
    }
}
