/*
 * Opens a documentation link in the system's default program when a control is selected, choosing
 * the link from the application's current license.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.common.certificates.AccountLicense;
import app.utils.AppInfo;
import app.utils.DocLinks;

/**
 * Opens the documentation page that matches the current license type.
 */
class DocsLaunchListener extends SelectionAdapter
{
    final AuthenticationPanel owner;

    DocsLaunchListener(AuthenticationPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt)
    {
        // Account licenses get the license setup help; any other license, or a null one, fails
        // instanceof and gets the knowledge base link.
        if (AppInfo.getLicense() instanceof AccountLicense)
            Program.launch(DocLinks.licenseSetupHelp.asString());
        else
            Program.launch(DocLinks.knowledgeBaseLink.asString());
    }
}
