package t3.utils.gui.popup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.scene.Scene;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

/**
 * A pool of snapshotters for rendering Scenes from the JavaFX world. Requests are queued
 * and handed to idle snapshotters one at a time on the JavaFX application thread.
 */
public final class ChartRenderer extends Composite {

	/**
	 * Ten snapshotters wait in idleWorkers. pendingTasks is used as a stack, so the newest request
	 * is dispatched first.
	 */
	private Deque idleWorkers = new ArrayDeque<>();
	private Deque pendingTasks = new ArrayDeque<>();

	public ChartRenderer(Composite parent) {
		super(parent, SWT.NONE);
		setVisible(false);
		setSize(0, 0);
		IntStream.range(0, 10).forEach(i -> idleWorkers.add(new SceneSnapshotter(this)));
	}

	/**
	 * dispatchNext throws unless it runs on the JavaFX thread, so this must be called there. A
	 * request already cancelled is returned without being queued.
	 */
	public synchronized CompletableFuture submit(Supplier sceneSupplier, CompletableFuture sourceFuture) {
		CancelableRequest request = new CancelableRequest(this, sourceFuture);
		if (!request.isCancelled()) {
			request.supplier = sceneSupplier;
			pendingTasks.push(request);
			dispatchNext();
		}
		return request.result;
	}

	private synchronized void dispatchNext() {
		if (!Platform.isFxApplicationThread()) {
			throw new IllegalThreadStateException("This method shall only be called inside the main UI thread.");
		}
		if (pendingTasks.isEmpty() || idleWorkers.isEmpty()) {
			return;
		}
		CancelableRequest request = (CancelableRequest) pendingTasks.pop();
		// The supplier runs when the request is dequeued, not at submission.
		Optional maybeScene = (Optional) request.supplier.get();
		// No scene to render
		if (!maybeScene.isPresent()) {
			request.result.complete(null);
			dispatchNext();
			return;
		}
		// Could have been cancelled in the meantime
		if (request.isCancelled()) {
			dispatchNext();
			return;
		}
		SceneSnapshotter snapshotter = (SceneSnapshotter) idleWorkers.pop();
		snapshotter.setScene((Scene) maybeScene.get());
		snapshotter.snapshot2().whenComplete((image, ex) -> {
			try {
				if (ex != null) {
					request.result.completeExceptionally(ex);
				}
				else {
					request.result.complete(image);
					// The scene is released only after a successful snapshot.
					snapshotter.setScene(null);
				}
			}
			catch (Exception e) {
				Logger.error(e, "Unexpected exception while completing rendering task.");
			}
			finally {
				// Return worker back into the pool.
				idleWorkers.push(snapshotter);
				// Move to the next task.
				dispatchNext();
			}
		});
	}
}
