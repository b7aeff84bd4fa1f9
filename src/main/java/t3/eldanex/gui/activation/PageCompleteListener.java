/*
 * Keeps the EULA page's completion in step with its agree checkbox: each selection marks the page
 * complete exactly when the button is selected.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageCompleteListener extends SelectionAdapter
{
    final EulaPage page;

    PageCompleteListener(EulaPage page)
    {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        page.setPageComplete(page.agreeButton.getSelection());
    }
}
