/*
 * Two-column composite that shows an info icon next to a wrapping message label.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class MessageComposite extends Composite {

  public MessageComposite(Composite parent, String message) {
    super(parent, SWT.NONE);
    setLayout(GridLayoutBuilder
        .withPlatformSpacing()
        .columns(2)
        .spacing(10, 0)
        .build());

    Label info = new Label(this, SWT.NONE);
    // The icon cell does not grab space and is top-aligned, so the icon stays beside the first
    // line of a multi-line message.
    info.setLayoutData(LayoutDataBuilder
        .create()
        .alignment(SWT.CENTER, SWT.TOP)
        .build()
        );
    info.setImage(IconRegistry2.getIcon(GuiIcon.Info));

    Label message2 = new Label(this, SWT.WRAP);
    // Only the text cell grabs extra space, so the WRAP label takes the remaining width and wraps
    // inside it instead of widening the composite.
    message2.setLayoutData(LayoutDataBuilder
        .create()
        .grab(true, true)
        .build()
        );
    message2.setText(message);
  }

}
