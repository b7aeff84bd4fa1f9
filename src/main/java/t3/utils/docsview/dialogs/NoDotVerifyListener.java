/*
 * Vetoes any text insertion or replacement that contains a dot.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

class NoDotVerifyListener
	implements VerifyListener
{
	NoDotVerifyListener(RenameFieldDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void verifyText(VerifyEvent e)
	{
		// One dot anywhere in the inserted text cancels the whole edit, not just that character.
		if (e.text.indexOf('.') >= 0)
			e.doit = false;
	}

	final RenameFieldDialog owner;
}
