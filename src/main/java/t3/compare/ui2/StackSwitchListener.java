/*
 * Switches a stack-layout container to pageA while sameProjectionButton is selected and to pageB
 * otherwise. Before the switch, the selected state copies sourceProjection's text into
 * projectionEditor and the cleared state copies it back, so both fields agree.
 */
package t3.compare.ui2;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class StackSwitchListener extends SelectionAdapter {
	final StackLayout stackLayout;
	final Composite pageA;
	final Composite pageB;
	final Composite container;
	final CompareDialog dialog;

	StackSwitchListener(CompareDialog dialog, StackLayout stackLayout, Composite pageA, Composite pageB, Composite container) {
		this.dialog = dialog;
		this.stackLayout = stackLayout;
		this.pageA = pageA;
		this.pageB = pageB;
		this.container = container;
	}

	@Override
	public void widgetSelected(SelectionEvent se0) {
		if (dialog.sameProjectionButton.getSelection()) {
			dialog.projectionEditor.setText(dialog.sourceProjection.getText());
			stackLayout.topControl = pageA;

		} else {
			dialog.sourceProjection.setText(dialog.projectionEditor.getText());
			stackLayout.topControl = pageB;
		}

		// Changing topControl has no visible effect until layout(true, true) lays out the
		// container and all its descendants again.
		container.layout(true, true);
	}
}
