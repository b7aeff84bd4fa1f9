/*
 * A text field for one tool option, labelled with its key in parentheses, that enables only when
 * the controller's tool version supports that key.
 */
package app.utils.export.jsonimport;

import app.utils.gui.ValidatedTextField;

public class ConnectionNode extends ValidatedTextField
{
	final AbstractImportTab controller;
	
	public ConnectionNode(AbstractImportTab controller, String key, String label, String verMonikerRange, boolean setWhenMonikerMatches)
	{
		// For example, label "Host" and key "host" give the label "Host (host)".
		super(key, label + " (" + key + ")", verMonikerRange, setWhenMonikerMatches); 
		
		this.controller = controller;
	}
	
	@Override
	public boolean canEnable()
	{
		// Until a tool version is set, the field stays disabled.
		return super.canEnable() && controller.toolVersion != null && controller.toolVersion.supportsFlag(key);
	}
}
