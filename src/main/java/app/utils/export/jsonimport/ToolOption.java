package app.utils.export.jsonimport;

import app.utils.gui.OptionButton;

/**
 * Option button that is only enabled when a tool version is known and supports the option.
 */
public class ToolOption extends OptionButton {
	final AbstractImportTab owner;
	
	public ToolOption(AbstractImportTab owner, String name, String shortCode, String description, boolean selected) {
		// For example, short code "d" and name "drop" give the label "d (drop)".
		super(name, shortCode + " (" + name + ")", description, selected);
		this.owner = owner;
	}
	
	@Override
	public boolean canEnable() {
		// Stays disabled until a tool version is known and that version supports this option.
		return super.canEnable() && owner.toolVersion != null && owner.toolVersion.supportsFlag(key);
	}
	
}
