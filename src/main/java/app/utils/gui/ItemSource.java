/*
 * Exposes an item's display text and image, whether it is active, and a CompletableFuture.
 */
package app.utils.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

public interface ItemSource {
	
	public abstract CompletableFuture getFuture();

	public abstract boolean isActive();

	public abstract String getText();
	
	public abstract Image getImage();

}
