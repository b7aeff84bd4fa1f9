// Stand-in for OpenJFX's javafx.embed.swt.FXCanvas (module javafx.swt, not served on Maven Central): an SWT canvas
// that shows a JavaFX scene. JavaFX runs on the SWT thread, as in an embedded JavaFX view; the scene is drawn from
// snapshots of its root, so it shows the scene but takes no mouse or keyboard input.
package javafx.embed.swt;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class FXCanvas extends Canvas {

	/** How often a shown scene is drawn again, so that changes to it appear. */
	private static final int REFRESH_MILLIS = 500;

	private static boolean toolkitStarted;

	private Scene scene;

	public FXCanvas(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		startToolkit();
		addPaintListener(e -> paint(e.gc));
		getDisplay().timerExec(REFRESH_MILLIS, this::refresh);
	}

	/**
	 * Starts JavaFX on the SWT thread (once): its runnables then run from the SWT event loop.
	 */
	private static void startToolkit() {
		if (toolkitStarted) {
			return;
		}
		toolkitStarted = true;
		System.setProperty("javafx.embed.isEventThread", "true");
		System.setProperty("javafx.embed.singleThread", "true");
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// Started elsewhere: nothing to do.
		}
		Platform.setImplicitExit(false);
	}

	public void setScene(Scene scene) {
		checkWidget();
		this.scene = scene;
		redraw();
	}

	public Scene getScene() {
		checkWidget();
		return scene;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		if (scene == null) {
			return super.computeSize(wHint, hHint, changed);
		}
		Parent root = scene.getRoot();
		root.applyCss();
		int width = wHint != SWT.DEFAULT ? wHint : (int) Math.ceil(root.prefWidth(-1));
		int height = hHint != SWT.DEFAULT ? hHint : (int) Math.ceil(root.prefHeight(width));
		Rectangle trim = computeTrim(0, 0, width, height);
		return new Point(trim.width, trim.height);
	}

	private void refresh() {
		if (isDisposed()) {
			return;
		}
		if (scene != null && isVisible()) {
			redraw();
		}
		getDisplay().timerExec(REFRESH_MILLIS, this::refresh);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		if (scene == null || area.width <= 0 || area.height <= 0) {
			gc.fillRectangle(area);
			return;
		}
		Parent root = scene.getRoot();
		root.resize(area.width, area.height);
		root.applyCss();
		root.layout();
		SnapshotParameters parameters = new SnapshotParameters();
		parameters.setFill(scene.getFill());
		Image image = new Image(getDisplay(), SWTFXUtils.fromFXImage(root.snapshot(parameters, null), null));
		try {
			gc.drawImage(image, area.x, area.y);
		} finally {
			image.dispose();
		}
	}
}
