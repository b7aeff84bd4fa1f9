/*
 * FX canvas tied to a SceneSnapshotter that always reports a zero size, so it takes no space in
 * its host's layout.
 */
package t3.utils.gui.popup;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import javafx.embed.swt.FXCanvas;

class SnapshotHost extends FXCanvas {
	final SceneSnapshotter owner;
	SnapshotHost(final SceneSnapshotter owner, final Composite host, final int flags){
		super(host, flags);
		this.owner = owner;
	}
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(0,0);
	}
}
