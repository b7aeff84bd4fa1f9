/*
 * Disposes one graphics resource when the widget it is registered on is disposed; disposeResource
 * skips null or already disposed resources.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Resource;

class ResourceDisposeListener implements DisposeListener {
	ResourceDisposeListener(Resource resource) {
		this.resource = resource;
	}

	final Resource resource;
	public void widgetDisposed(DisposeEvent evt) {
		ToggleSwitch.disposeResource(resource);
	}
}
