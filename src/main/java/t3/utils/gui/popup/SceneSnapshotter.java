package t3.utils.gui.popup;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import javafx.embed.swt.FXCanvas;
import t3.utils.widgets.SwtUtils;

/**
 * Gets a PNG image from a scene.
 *
 */
public final class SceneSnapshotter {
	/**
	 * Executor used for tasks.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new SnapshotThreadFactory());
	
	/**
	 * Hosts the scene.
	 */
	private final FXCanvas view;
	
	/**
	 * Creates a scene snapshotter.
	 */
	public SceneSnapshotter(final Composite host){
		// Flags 0 and zero computed size keep the host out of layout; it is hidden because it
		// exists only to render the scene off screen.
		view = new SnapshotHost(this, host, 0);
		view.setVisible(false);
	}
	
	/**
	 * The first 8 bytes of the MD5 digest serve as a cheap change detector between successive
	 * snapshots.
	 */
	@SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a hash code")
	private static long hashBytes(final byte [] bytes) {
		try {
			return ByteBuffer.wrap(DigestUtils.md5(bytes)).getLong(0);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static byte[] encodePng(final BufferedImage img) {
		try {
			try (final var bout = new ByteArrayOutputStream()) {
				ImageIO.write(img, "png", bout);
				final var ret = bout.toByteArray();
				return ret;
			}
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	

	/**
	 * Snapshots the current scene.
	 * The method shall only be called in the main FX thread.
	 * @return A future object that will return once the snapshot
	 * is done. Note that such object might be completed on a non-UI thread.
	 */
	public CompletableFuture<byte[]> snapshot2() {
		if(!Platform.isFxApplicationThread()) 
			throw new IllegalThreadStateException("This method shall only be called inside the main UI thread.");
		else {
			final var ret = new CompletableFuture<byte[]>();
			// Starts with hash 0 and no retries, so the first capture almost always triggers a
			// second one for comparison.
			captureUntilStable(ret, 0, 0);
			return ret;
		}
	}
	
	
	/**
	 * Captures until the a png image is no longer changing.
	 * @param returnPng The return future object.
	 * @param hash The previous hash value of the object.
	 * @param retries The number of retries occurred.
	 */
	private void captureUntilStable(final CompletableFuture<byte[]> returnPng, final long hash, final int retries) {
		if(!Platform.isFxApplicationThread()) 
			throw new IllegalThreadStateException("This method shall only be called inside the main UI thread.");
		else {
			captureImage().whenComplete((img, e) -> 
			{
				if(e != null) 
					returnPng.completeExceptionally(e);
				else {
					// PNG encoding and hashing run on the worker pool to keep the UI thread free.
					executor.submit(() ->{
						try {
							final var pngBytes = encodePng(img);
							final var newHash = hashBytes(pngBytes);
							// Comparison and any further capture go back to the UI thread, since
							// captureImage requires it.
							Display.getDefault().asyncExec(() ->  
							{
									// Keeps capturing while the PNG changes, for at most 7
									// captures (retries 0 to 6), then returns the last bytes even
									// if still changing.
									if(newHash != hash && retries <= 5) // capture again until the image is stable
										captureUntilStable(returnPng, newHash, retries + 1);
									else returnPng.complete(pngBytes);									
							});
						}catch(Exception ex) {
							SwtUtils.completeExceptionallyAsync(returnPng, ex);
						}
					});
				}
			});
		}
	}
	

	/**
	 * Captures an image from the current scene after some "time" duration.
	 * @return Gets a future value. Note that such value might be completed into a non UI thread, so
	 * you should always set the bindings in the UI thread.
	 */
	public CompletableFuture<BufferedImage> captureImage() {
		if(!Platform.isFxApplicationThread()) 
			throw new IllegalThreadStateException("This method shall only be called inside the main UI thread.");
		else {
			final var ret = new CompletableFuture<BufferedImage>();
			// Gives the scene 500 ms to lay out and render before the snapshot is taken.
			final var timeout = 500;
			Display.getDefault().timerExec(timeout, () ->  {
				try {
					// Snapshot must be taken on the UI thread; only conversion to BufferedImage is
					// moved to the pool.
					final var wi = view.getScene().snapshot(null);
					executor.submit(() -> {
						try {
							SwtUtils.completeWithValue(ret, SwingFXUtils.fromFXImage(wi, null));
						}catch(Exception e) {
							SwtUtils.completeExceptionallyAsync(ret, e);
						}
					});
				}catch(Exception e) {
					ret.completeExceptionally(e);
				}
			});
			return ret;
		}
	}
	
	
	/**
	 * Sets the content of the scene snapshotter.
	 * @param scene The scene the set the scene to.
	 */
	public void setScene(final Scene scene) {
		view.setScene(scene);
	}
}
