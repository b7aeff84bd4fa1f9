package t3.eldanex.gui.reschema2;

/**
 * Actions for the reschema.
 */
public enum ReschemaAction {
	
	CHANGE_SOURCE, 

	MERGE; 

}
