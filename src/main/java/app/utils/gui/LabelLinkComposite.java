/*
 * An icon next to a wrapping link in a two-column grid, which spans four columns of its parent.
 * Link selections go to an OwnerSelectionDelegate built with this composite, and the callback
 * field holds the consumer that setCallback replaces. The overloads fill in SWT.BORDER as the
 * style and null as the background when either is left out.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class LabelLinkComposite extends Composite {

	///// Creation /////

	public LabelLinkComposite (final Composite parent, final String linkText, final GuiIcon icon, final Consumer callback) {
		// Bordered style, no background colour.
		this(parent, linkText, icon, callback, SWT.BORDER);
	}
	public LabelLinkComposite (final Composite parent, final String linkText, final GuiIcon icon, final Consumer callback, final int style) {
		this(parent, linkText, icon, callback, style, null);
	}
	public LabelLinkComposite (final Composite parent, final String linkText, final GuiIcon icon, final Consumer callback, final Color background) {
		this(parent, linkText, icon, callback, SWT.BORDER, background);
	}
	public LabelLinkComposite (final Composite parent, final String linkText, final GuiIcon icon, final Consumer callback, final int style, final Color background) {
		super(parent, style);
		// The span of 4 columns assumes the parent's grid leaves room for it.
		setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(4, 1).create());
		
		// Two columns: the icon label first, then the link.
		setLayout(GridLayoutBuilder.create().columns(2).build());
		
		// A null background leaves the default colours; otherwise the same colour is also applied
		// to both children below, so they match the composite.
		if(background != null) {
			setBackground(background);
		}

		label = new	Label(this, SWT.NONE	);
		label.setImage(IconRegistry2.getIcon(icon));
		// The icon is aligned to the top, so it stays beside the first line when the link wraps.
		label.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).create());
		link  = new	Link(this, SWT.WRAP);
		// 4 is the value of SWT.FILL, so the link fills its cell both ways and takes extra space.
		link.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
		if(background != null) {
			link.setBackground(background);
			label.setBackground(background);
		}

		///// State /////
		
		this.callback = callback;

		///// Initialization /////
		link.setText(linkText);
		
		///// Event handlers /////

		link.addSelectionListener(new OwnerSelectionDelegate(this));

	}
	

	///// Public API /////
	
	public void setIcon (final GuiIcon icon) {
		// Looks the icon up in the registry again, so it can be changed after construction.
		label.setImage(IconRegistry2.getIcon(icon));
	}
	public void setCallback (final Consumer callback) {
		// Replaces the consumer held in callback; the link listener stays the same.
		this.callback = callback;
	}
	public void setText (final String text) {
		// Replaces the link's text, including any link markup it has.
		link.setText(text);
	}
	

	///// Implementation /////
	
	///// Control references /////
	private Label label;
	/**
	 * Wrapping link that shows the text and raises the selection events.
	 */
	private Link  link;
	private Color background = null;
	///// Data /////
	Consumer callback;

}
