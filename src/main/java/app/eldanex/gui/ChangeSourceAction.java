/*
 * Five source and target actions, each pairing a verb label with the component it applies to; for
 * example CHANGE_MERGE_SOURCE yields "Change/merge" and "source" from its getters.
 */
package app.eldanex.gui;

/**
 * Actions that change or select the source or the target.
 */
public enum ChangeSourceAction {

	CHANGE_SOURCE("Change", "source"),
	CHANGE_MERGE_SOURCE("Change/merge", "source"),
	CHANGE_TARGET("Change", "target"),
	SELECT_SOURCE("Select", "source"),
	SELECT_TARGET("Select", "target");
	
	private String type;
	private String applicableComponent;
	
	ChangeSourceAction(final String type, final String applicableComponent) {
		this.type = type;
		this.applicableComponent = applicableComponent;
	}

	public String getType() {
		return type;
	}

	public String getApplicableComponent() {
		return applicableComponent;
	}

}
