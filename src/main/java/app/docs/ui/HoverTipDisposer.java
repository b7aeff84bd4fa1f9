package app.docs.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class HoverTipDisposer implements DisposeListener{
	
    final ExportView panel;
	
    HoverTipDisposer(ExportView panel) {
        this.panel = panel;
    }
	
		@Override
		public void widgetDisposed(DisposeEvent e) {
			// The panel's font is disposed together with the panel, so it does not outlive it.
			if (panel.font != null)
				panel.font.dispose();
		}
	
}
