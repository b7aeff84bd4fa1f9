/*
 * Handles a selection by opening a support URL with the platform's default program. The URL is
 * tagged with source, medium and content values that identify the connectivity-failure dialog's
 * contact link.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.support.SupportUrlBuilder;

class ContactSupportListener extends SelectionAdapter
{
    final ActivationFailurePage owner;

    ContactSupportListener(ActivationFailurePage owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        Program.launch(SupportUrlBuilder.buildSupportUrl()
                .withSource("connectivity-failure-dialog")
                .withMedium("link")
                .withContent("contact-support")
                .asString()
        );
    }
}
