// Stand-in for OpenJFX's javafx.embed.swt.SWTFXUtils (module javafx.swt, not served on Maven Central): copies the
// pixels of images between SWT and JavaFX.
package javafx.embed.swt;

import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public final class SWTFXUtils {

	private SWTFXUtils() {
	}

	/**
	 * The SWT image data as a JavaFX image: into the given image when it has the same size, else into a new one.
	 */
	public static WritableImage toFXImage(ImageData data, WritableImage image) {
		if (image == null || (int) image.getWidth() != data.width || (int) image.getHeight() != data.height) {
			image = new WritableImage(data.width, data.height);
		}
		PixelWriter writer = image.getPixelWriter();
		ImageData mask = data.getTransparencyType() == org.eclipse.swt.SWT.TRANSPARENCY_MASK
				|| data.getTransparencyType() == org.eclipse.swt.SWT.TRANSPARENCY_PIXEL ? data.getTransparencyMask() : null;
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				int alpha = data.getAlpha(x, y);
				if (mask != null && mask.getPixel(x, y) == 0) {
					alpha = 0;
				}
				writer.setArgb(x, y, alpha << 24 | rgb.red << 16 | rgb.green << 8 | rgb.blue);
			}
		}
		return image;
	}

	/**
	 * The JavaFX image as SWT image data, with its alpha; the given image data is not reused.
	 */
	public static ImageData fromFXImage(javafx.scene.image.Image image, ImageData data) {
		int width = (int) image.getWidth();
		int height = (int) image.getHeight();
		ImageData result = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		PixelReader reader = image.getPixelReader();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = reader.getArgb(x, y);
				result.setPixel(x, y, argb & 0xFFFFFF);
				result.setAlpha(x, y, argb >>> 24);
			}
		}
		return result;
	}
}
