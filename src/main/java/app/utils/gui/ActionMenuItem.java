/*
 * A push menu item that keeps the plain label text and the accelerator separately, so the shortcut
 * text can be rebuilt whenever either one changes. The static factories create, label and wire an
 * item in one call, and the label-and-accelerator logic depends on the platform: on Windows and
 * Linux the shortcut is written into the label, and on Linux the native accelerator is set only
 * when forced. applyAccelerator and setText call each other through the stored fields, so the
 * label is rebuilt from the plain text each time and suffixes never pile up.
 */
package app.utils.gui;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.bindings.keys.formatting.IKeyFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class ActionMenuItem extends MenuItem {

	  /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 // Static methods 															    //
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static ActionMenuItem create(final String text, final Menu menu, final Listener listener) {
		// The text is set before applying the image, and applyBlankImage only adds a blank icon on
		// platforms other than Windows.
		final ActionMenuItem	item = new ActionMenuItem(menu, SWT.PUSH);
		
		item.setText(text);
		item.applyBlankImage();
		item.addListener(SWT.Selection, listener);
		
		return (item);
	}
	public static ActionMenuItem create(final String text, final Menu menu, final SelectionAdapter listener) {
		final ActionMenuItem	item = new ActionMenuItem(menu, SWT.PUSH);
		
		item.setText(text);
		item.applyBlankImage();
		item.addSelectionListener(listener);
		
		return (item);
	}
	/**
	 * Unlike create, this skips applyBlankImage, so the item has no image on any platform.
	 */
	public static ActionMenuItem createPlain(final String text, final Menu menu, final Listener listener) {
		final ActionMenuItem	item = new ActionMenuItem(menu, SWT.PUSH);
		
		item.setText(text);
		item.addListener(SWT.Selection, listener);
		
		return (item);
	}
	
	  /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 // Constructors 															    //
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public ActionMenuItem(Menu parent, int style) {
		super(parent, style);
	}

	/**
	 * SWT widgets throw an error when subclassed unless checkSubclass is overridden; the empty
	 * body lets this subclass be built.
	 */
	@Override
	protected void checkSubclass() {
		/*ignore*/
	}
	
	public ActionMenuItem(Menu parent, int style, int index) {
		super(parent, style, index);
	}
	
	public ActionMenuItem(Menu parent, int style, boolean ignore) {
		this(parent, style);
	}

	  /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 // Public api 																    //
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void applyBlankImage() {
		// On Windows no image is set; elsewhere the blank icon gives the item an image slot even
		// without a real icon.
		if(!Platform2.isWindows()) {
			setImage(IconRegistry2.getIcon(GuiIcon.Blank));
		}
	}
	@Override
	public void setAccelerator(final int keyCode) {
		applyAccelerator(keyCode, false);
	}
	public void applyAccelerator(final int keyCode, final boolean force) {
		// The key code is stored before anything else so that a later setText can re-append the
		// same shortcut.
		this.accelerator = keyCode;
		// On Linux the native accelerator is set only when force is true; setAccelerator always
		// passes false, so there it reaches SWT only through applyAccelerator(code, true).
		if(force || !Platform2.isLinux()) {
			super.setAccelerator(keyCode);
		}
		
		if(Platform2.isWindows() || Platform2.isLinux()) {
			// The label is built from the stored plain text, not the current widget text, so
			// calling this twice yields one suffix, not two.
			String text = this.text;
			
			// A key code of 0 appends nothing, which resets the label to the plain text and clears
			// any earlier suffix.
			if(keyCode != 0) {
				final IKeyFormatter			formatter    = SWTKeySupport.getKeyFormatterForPlatform();
				final KeyStroke				stroke       = SWTKeySupport.convertAcceleratorToKeyStroke(keyCode);
				final String				formattedText = formatter.format(stroke);
				
				if(Platform2.isLinux()) {
					// With formatted text F, the label "Open" becomes "Open     (F)".
					text += "     (" + formattedText + ")";
				}
				else {
					// On Windows a tab separates the label from the shortcut text, which the menu
					// shows right-aligned.
					text += "\t" + formattedText;
				}
			}
			
			// super.setText is called so the overridden setText is not entered again, which would
			// recurse.
			super.setText(text);
		}
	}
	@Override
	public void setText(final String text) {
		// The widget text is set first, then stored as the plain text from which applyAccelerator
		// rebuilds the label.
		super.setText(text);
		this.text = text;
		// With a stored accelerator the label is rebuilt with its suffix. Because this goes
		// through setAccelerator with force false, on Linux it does not set the native
		// accelerator.
		if(accelerator != 0) {
			setAccelerator(accelerator);
		}
	}
	
	  /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 // Data 																		    //
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private String text		 = "";
	/**
	 * Key code last passed to applyAccelerator; 0 means no shortcut text is appended.
	 */
	private int    accelerator = 0;
}
