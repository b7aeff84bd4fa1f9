/*
 * Selection listener for a history checkbox in MultilineEditorDialog: each click copies the
 * checkbox's current selection into the owner's historyOptions as an override.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ToggleSelectionListener extends SelectionAdapter {
		final Button checkbox;
		final MultilineEditorDialog owner;

		ToggleSelectionListener(final MultilineEditorDialog owner, final Button checkbox) {
			this.owner = owner;
			this.checkbox = checkbox;
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			owner.historyOptions.setOverride(checkbox.getSelection());
		}
	}
