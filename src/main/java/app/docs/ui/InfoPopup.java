/*
 * Shows a small help window explaining the option to analyse array elements per index as well as
 * summarised. The constructor builds a child shell of the given parent, sized by the scaling
 * helpers, with one wrapping label; setPosition places it and show reveals and focuses it. Once it
 * loses focus its shell is disposed, so each showing needs a new InfoPopup.
 */
package app.docs.ui;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class InfoPopup
{
	final Shell shell;

	public InfoPopup(Shell parent)
	{
		this.shell = new Shell(parent, 68);
		this.shell.setBackground(parent.getDisplay().getSystemColor(29));
	    this.shell.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).build());
	    this.shell.setSize(SwtUtils.scaleX(300),
	                       SwtUtils.scaleY(250));
	    Label label = new Label(this.shell, 64);
	    StringBuilder textBuilder = new StringBuilder();
	    textBuilder.append("For an array field, the default analysis will summarize all of the field's array elements across all documents into one result node.");
	    textBuilder.append("\n\nSelect this option if you also want to generate analysis results for array elements on a per-index basis across documents:");
	    textBuilder.append("\ni.e. always compare all found field[0] instances across all documents, all found field[1] instances, etc.");
	    textBuilder.append("\n\n(This option may need significantly more memory)");
	    label.setText(textBuilder.toString());
	    label.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).
	                        span(1, 1).grab(true, true).build());
	    // The closer disposes the shell on focus loss, which is what hides the popup; there is no
	    // other close path here.
	    this.shell.addFocusListener(new PopupFocusCloser(this));
	}

	public void setPosition(int x, int y)
	{
		this.shell.setLocation(x, y);
	}

	public void show()
	{
	    this.shell.setVisible(true);
	    // Taking focus right away is needed so that a later click elsewhere fires focusLost and
	    // closes the popup.
	    this.shell.setFocus();
	}
}
