/*
 * A tool-option field that also requires the controller's oplog replay option to be checked before
 * it can enable.
 */
package app.utils.export.jsonimport;

class OplogLimitOptionBase extends ConnectionNode
{
	final AbstractImportTab controller;
	
	OplogLimitOptionBase(AbstractImportTab controller, String key, String label, String verMonikerRange, boolean setWhenMonikerMatches)
	{
		super(controller, key, label, verMonikerRange, setWhenMonikerMatches);
		
		this.controller = controller;
	}

	@Override
	public boolean canEnable()
	{
		// If replay is unchecked, this returns false whatever the version check says.
		return super.canEnable() && controller.oplogReplayOption.isChecked();
	}
}
