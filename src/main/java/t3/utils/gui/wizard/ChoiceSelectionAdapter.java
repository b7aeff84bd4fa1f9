/*
 * Selection listener that makes its radio-choice wizard page refresh each time the watched widget
 * is selected.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtUtils;

class ChoiceSelectionAdapter extends SelectionAdapter
{
    final RadioChoiceWizardPage radioPage;

    ChoiceSelectionAdapter(RadioChoiceWizardPage radioPage)
    {
        this.radioPage = radioPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Skips the refresh when the page's second description label is null or already disposed.
        if (!SwtUtils.isWidgetDisposedOrNull(radioPage.descriptionLabel2))
            radioPage.refresh();
    }
}
