/*
 * Handles the next-page button: it sets the skip field to skip plus limit and reruns the query,
 * which reads the new skip back from the field.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.verify.TextIntHelper;

class SumFieldsListener extends SelectionAdapter
{
    /**
     * @param panel The panel's entry point.
     */
    SumFieldsListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    /**
     * Advance the skip value by the limit, guarding against overflow.
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        int xSkip = TextIntHelper.readClampedInt(panel.skipText, panel.lastSkip);
        int xLimit = TextIntHelper.readClampedInt(panel.limitText, panel.lastLimit);
        int next = xSkip+xLimit;
        // If the sum wraps negative, for example skip 2147483600 plus limit 100, the skip becomes
        // 2147483647 - 100 = 2147483547.
        if (next < 0) next = Integer.MAX_VALUE-xLimit;
        panel.skipText.setText(String.valueOf(next));
        panel.showEmptyState();
    }

    final GridFsViewTab panel;
}
