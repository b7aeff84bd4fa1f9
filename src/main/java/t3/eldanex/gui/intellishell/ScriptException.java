/*
 * Checked exception for script failures, created with or without a message.
 */
package t3.eldanex.gui.intellishell;

public class ScriptException
	extends Exception
{
	public ScriptException()
	{
		super();
	}

	public ScriptException(String message_)
	{
		super(message_);
	}
}
