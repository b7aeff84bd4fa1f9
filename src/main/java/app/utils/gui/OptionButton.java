/*
 * A labelled check button, identified by a key, with a named tool bar beside it. Its state lives
 * in the selected flag until createControl builds the SWT widgets once, inside their own holder
 * composite. Listeners added before that are queued and attached at creation. After creation,
 * setSelected, setEnabled and isButtonEnabled all work on the live button, and they fail if it has
 * not been created yet.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.FileLocation;
import app.utils.settings.PreferenceManager;
import app.utils.settings.PreferenceStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class OptionButton {
	/**
	 * This is a shared "OptionButton" sub-store by default. setStyle must be called before
	 * createControl to affect the binding made there.
	 */
	protected PreferenceStore style = PreferenceManager.getInstance().subStore("OptionButton");

	/**
	 * Selection listeners added before the button exists are held here; each is attached when
	 * createControl runs.
	 */
	protected final List listeners = new ArrayList();
	protected Button button = null;
	protected boolean selected;
	public final String key;
	public final String text;
	public final String toolBarName;
	private ToolBar toolBar;

	public OptionButton(String string, String string2, String string3, boolean selected) {
		key = string;
		text = string2;
		toolBarName = string3;
		this.selected = selected;
	}

	//## Create and initialize the check button inside its own holder composite
	public Button createButton(Composite parent) {
		return createControl(parent, true);
	}
	
	//## Create and initialize the check button inside its own holder composite, next to its tool bar
	public Button createControl(Composite parent, boolean addPopUpTools) {
		// createControl may run only once per instance, since the button and toolBar fields each
		// hold a single widget.
		if (button != null) {
			throw new SWTException(this.getClass() + " button has already been created");
		}

		// The holder has three columns: the check button, whatever decorate adds, and then the
		// tool bar.
		Composite holder = new Composite(parent, SWT.NO_RADIO_GROUP);
		holder.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
		holder.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		button = new Button(holder, SWT.CHECK);
		button.setText(text);
		button.setEnabled(true);
		button.addSelectionListener(new OptionButtonSelectionAdapter(this));
		button.setSelection(selected);
		// Queued listeners are added after the internal OptionButtonSelectionAdapter, so that
		// adapter is notified first.
		listeners.forEach((Consumer<SelectionListener>) button::addSelectionListener);

		decorate(holder);
		toolBar = SwtUtils.createToolBar(holder, toolBarName);

		// The button is bound to the preference key only when addPopUpTools is true. createButton
		// always passes true.
		if (addPopUpTools)
			getStyle().bindButton(button, key);
		
		// The flag is re-read from the live widget after all setup, so it reflects what the button
		// really shows.
		selected = button.getSelection() && button.isEnabled();
		return button;
	}

	public void setSelected(boolean select) {
		// A disabled button keeps its current check state. The flag is then synced to the widget
		// either way.
		if (button.isEnabled()) {
			button.setSelection(select);
		}
		this.selected = button.getSelection();
	}

	protected void decorate(Composite holder) {

	}

	public void setEnabled(boolean enabled) {
		// canEnable can keep the button disabled even when enabled is true. Disabling also clears
		// the check, and re-enabling does not restore it.
		button.setEnabled(enabled && canEnable());
		selected = button.isEnabled() && button.getSelection();
		button.setSelection(selected);
		// The tool bar follows the enabled argument directly, so canEnable does not affect it.
		toolBar.setEnabled(enabled);
	}

	public boolean isButtonEnabled() {
		return button.getEnabled();
	}

	public boolean canEnable() {
		return true;
	}

	public FileLocation copy() {
		return new FileLocation(key);
	}

	public boolean isChecked() {
		// A subclass that returns false from canEnable is never reported as checked, whatever the
		// flag says.
		return selected && canEnable();
	}

	public Button getButton() {
		return button;
	}

	public void addSelectionListener(SelectionListener selectionRunner) {
		// Once the button exists, listeners attach straight to it. Before that they are queued.
		if (button != null) {
			button.addSelectionListener(selectionRunner);
		} else {
			listeners.add(selectionRunner);
		}
	}

	protected PreferenceStore getStyle() {
		return style;
	}

	public void setStyle(PreferenceStore style2) {
		style = style2;
	}
	
	public String getKey() {
		return key;
	}

}
