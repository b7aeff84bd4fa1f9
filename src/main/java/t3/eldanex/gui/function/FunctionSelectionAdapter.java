/*
 * When selected, asks the editor's owner panel to reload that editor's function from the store,
 * but only while the editor's isValid2 check returns true.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FunctionSelectionAdapter extends SelectionAdapter {

    final FunctionEditor function;

    FunctionSelectionAdapter(FunctionEditor function) {
        this.function = function;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        if (function.isValid2()) {
            function.owner.reloadFunction(function);
        }
    }

}
