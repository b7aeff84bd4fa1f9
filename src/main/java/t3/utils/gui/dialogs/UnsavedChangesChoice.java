package t3.utils.gui.dialogs;

/**
 * Choices offered for unsaved changes, each with its button label, where the letter after "&" is
 * the keyboard mnemonic.
 */
public enum UnsavedChangesChoice
{
	DISCARD_ALL("Discard &All"),
	SAVE("&Save"),
	SAVE_AS_QUERY("&Save as query"),
	SAVE_AS_SCRIPT("&Save as script"),
	SAVE_AS_FILE("&Save as file"),
	DISCARD("&Discard"),
	CANCEL("&Cancel");

	final String buttonText;

	UnsavedChangesChoice(String buttonText)
	{
		this.buttonText = buttonText;
	}

	public String getButtonText()
	{
		return buttonText;
	}
}
