/*
 * Holds one entry of an ActionHost: its text, icon, ShortcutAction2 tip and Runnable. The
 * owner-only constructor makes a separator entry with none of these set. A Callable can be
 * attached afterwards with setCallable.
 */
package app.utils.gui;

import java.util.concurrent.Callable;

import app.utils.actions.ShortcutAction2;
import t3.utils.gui.icons.GuiIcon;

public class ActionItem {
	String text;
	GuiIcon icon;
	Runnable action;
	ShortcutAction2 tip;
	boolean separator;
	final ActionHost owner;
	Callable callable;
	
	ActionItem(ActionHost owner2, String text, GuiIcon icon, ShortcutAction2 tip2, Runnable run) {
		owner = owner2;
		this.separator = false;
		this.text = text;
		this.icon = icon;
		this.action = run;
		this.tip = tip2;
	}
	
	//## Separator
	ActionItem(ActionHost owner2) {
		owner = owner2;
		this.separator = false;
		this.separator = true;
	}

	public void setCallable(Callable r) {
		callable = r;
	}

}
