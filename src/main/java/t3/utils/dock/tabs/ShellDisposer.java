/*
 * Consumer that disposes a ResizableSashForm and, if its parent is a Shell, that shell too; accept
 * casts its argument, so any other type fails with ClassCastException.
 */
package t3.utils.dock.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.ResizableSashForm;

class ShellDisposer implements Consumer {
	final ExecutionContext context;

	ShellDisposer(ExecutionContext context) {
		this.context = context;
	}

	public void disposeWithShell(ResizableSashForm composite) {
		// The parent is read first because SWT rejects getParent on a widget that is already
		// disposed.
		Composite parent = composite.getParent();
		composite.dispose();
		if (parent instanceof Shell) {
			parent.dispose();
		}
	}

	@Override
	public void accept(Object t) {
		disposeWithShell((ResizableSashForm)t);
	}
}
