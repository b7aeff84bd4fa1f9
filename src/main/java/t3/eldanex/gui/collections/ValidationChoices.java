/*
 * Fixed level and action names offered by the dialog's validation combos.
 */
package t3.eldanex.gui.collections;

public class ValidationChoices {
	public static final String[] LEVELS = {"off", "strict", "moderate"};
	public static final String[] ACTIONS = {"error", "warn"};

	private ValidationChoices() {}
}
