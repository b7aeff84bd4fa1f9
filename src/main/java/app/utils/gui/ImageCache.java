package app.utils.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javafx.scene.image.Image;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import javafx.embed.swt.SWTFXUtils;
import t3.utils.widgets.SwtUtils;

/**
 * Keeps SWT images in one shared JFace ImageRegistry, keyed by image path without extension, so
 * each image is loaded once and owned by the registry.
 */
public class ImageCache
{
	private static final ImageCache INSTANCE = new ImageCache();
	protected final org.eclipse.jface.resource.ImageRegistry registry;

	private ImageCache()
	{
		this.registry = new ImageRegistry();
	}

	/**
	 * Retrieves an image from the image cache, loading it as needed, and converts it to a JavaFX image.
	 * 
	 * @param path Image path
	 * @return Image
	 */
	public static Image loadImage(String path)
	{
		org.eclipse.swt.graphics.Image image = getImage(path);
		return SWTFXUtils.toFXImage(image.getImageData(), null);
	}

	/**
	 * Retrieves an SWT image from the cache or loads it from the class path and caches it.
	 * 
	 * @param path Image resource path, for example "images/clip_24x24.png"
	 * @param useHiDpi whether a density version of the image is looked up on HiDPI screens
	 * @return Image from the map
	 */
	public static org.eclipse.swt.graphics.Image loadImageCached(String path, boolean useHiDpi)
	{
		// Keys drop the extension, so "a.png" and "a.gif" share one cache entry and whichever
		// loads first wins.
		String key = stripExtension(path);
		org.eclipse.swt.graphics.Image image = INSTANCE.registry.get(key);
		if (null == image)
		{
			if (useHiDpi && isHiDpi())
			{
				String densityVersionPath = resolveDensityPath(path);
				ImageDescriptor descriptor = ImageDescriptor.createFromURL(INSTANCE.getClass().getClassLoader().getResource(densityVersionPath));
				org.eclipse.swt.graphics.Image densityImage = descriptor.createImage(false);

				// createImage(false) returns null instead of a default image, so a null result
				// means the density file could not be loaded.
				if (descriptor == ImageDescriptor.getMissingImageDescriptor() || densityImage == null)
				{
					Logger.warn("Image doesn't exist: " + densityVersionPath);

					// The fallback is the largest existing integer scale not above the screen
					// scale, or the plain path with scale 1.
					Pair densityPathAndScale = findDensityFallback(path);
					Logger.warn("Using: " + densityPathAndScale.getFirst());

					densityImage = ImageDescriptor.createFromURL(INSTANCE.getClass().getClassLoader().getResource((String) densityPathAndScale.getFirst())).createImage(false);
					int scale = (int) densityPathAndScale.getSecond();
					if (densityImage != null)
					{
						// Rescale the found image to the current screen
						Rectangle bounds = densityImage.getBounds();
						// Dividing by the file's scale gives the logical size, which is then
						// scaled to the screen; for example a 48 px "@2x" file is 24 logical
						// pixels, which becomes 36 at a factor of 1.5.
						int scaledWidth = SwtUtils.scaleX(bounds.width / scale);
						int scaledHeight = SwtUtils.scaleY(bounds.height / scale);
						if (scaledWidth != bounds.width || scaledHeight != bounds.height)
						{
							densityImage = scaleImage(densityImage, scaledWidth, scaledHeight);
						}

						INSTANCE.registry.put(key, densityImage);
					}
					else
					{
						Logger.warn("Image doesn't exist: " + densityPathAndScale.getFirst());

						// Fall back to the image at the original path
						INSTANCE.registry.put(key, ImageDescriptor.createFromURL(INSTANCE.getClass().getClassLoader().getResource(path)).createImage());
					}
				}
				else
				{
					INSTANCE.registry.put(key, densityImage);
				}
			}
			else
			{
				if (!imageExists(path))
				{
					Logger.warn("Image doesn't exist: " + path);
				}
				// The warning is only logged; the load still goes ahead and caches the default
				// image when the resource is absent.
				INSTANCE.registry.put(key, ImageDescriptor.createFromURL(INSTANCE.getClass().getClassLoader().getResource(path)).createImage());
			}

			// Read back from the registry so the caller gets the instance the registry owns.
			image = INSTANCE.registry.get(key);
		}
		return image;
	}

	/**
	 * Retrieves an image from the image cache, and has it loaded as needed.
	 * 
	 * @param name image path
	 * @return Image
	 */
	public static org.eclipse.swt.graphics.Image getImage(String name)
	{
		return loadImageCached(name, true);
	}

	/**
	 * @param imagePath path to image
	 * @return base64 image representation encoding
	 */
	public static String toBase64(String imagePath)
	{
		org.eclipse.swt.graphics.Image image = getImage(imagePath);

		// Re-encodes the cached image as PNG regardless of its source format; returns null if
		// writing fails.
		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
		{
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.data = new ImageData[]{image.getImageData()};
			imageLoader.save(outputStream, SWT.IMAGE_PNG);
			byte[] bytes = outputStream.toByteArray();
			return Base64.getEncoder().encodeToString(bytes);
		}
		catch (IOException e)
		{
			Logger.error(e, "Problem encountered during converting image into base64. Image path: " + imagePath);
			return null;
		}
	}

	/**
	 * Scales the image to the given size. Note that original image remains the same.
	 * 
	 * @param image Source image
	 * @param width Target width
	 * @param height Target height
	 * @return the scaled image, or the source image if it already has the target size
	 */
	public static org.eclipse.swt.graphics.Image scaleImage(org.eclipse.swt.graphics.Image image, int width, int height)
	{
		Rectangle bounds = image.getBounds();
		if (bounds.width == width && bounds.height == height)
		{
			return image;
		}

		// The source image is left untouched; the caller owns and must dispose the new image. The
		// same instance is returned when the size already matches, so compare before disposing.
		ImageData imageData = image.getImageData();
		ImageData newImageData = new ImageData(width, height, imageData.depth, imageData.palette);
		// Start with a fully transparent alpha channel
		newImageData.alphaData = new byte[width * height];
		org.eclipse.swt.graphics.Image newImage = new org.eclipse.swt.graphics.Image(image.getDevice(), newImageData);
		GC gc = new GC(newImage);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, bounds.width, bounds.height, 0, 0, width, height);
		gc.dispose();

		return newImage;
	}

	/**
	 * @param name image path, for example "images/clip.png"
	 * @return path with the density suffix inserted before the extension, for instance "images/clip@2x.png"
	 */
	private static String resolveDensityPath(String name)
	{
		String densitySuffix = densitySuffix();
		if (!name.contains("."))
		{
			return name + densitySuffix;
		}

		String pathPrefix = name.substring(0, name.lastIndexOf('.'));
		String pathSuffix = name.substring(name.lastIndexOf('.'));
		return pathPrefix + densitySuffix + pathSuffix;
	}

	/**
	 * Creates a tile of size {@code width}*{@code height} which is filled with the given {@code color}.
	 * 
	 * @param color Background color, optional
	 * @param width Tile width
	 * @param height Tile height
	 * @return SWT image
	 */
	public static org.eclipse.swt.graphics.Image createColorTile(Color color, int width, int height)
	{
		return createColorTile(color, width, height, null);
	}

	/**
	 * Creates a tile of size {@code width}*{@code height} which is filled with the given {@code color}.
	 * 
	 * @param color Background color, optional
	 * @param width Tile width
	 * @param height Tile height
	 * @param suffix Cache key suffix
	 * @return SWT image
	 */
	public static org.eclipse.swt.graphics.Image createColorTile(Color color, int width, int height, @Nullable String suffix)
	{
		// The requested size is logical; on HiDPI it is converted to pixels before it is used in
		// the key, so logical and pixel requests of the same size share one entry.
		if (isHiDpi())
		{
			width = SwtUtils.scaleX(width);
			height = SwtUtils.scaleY(height);
		}

		// Color toString() is part of the key, so equal colors from different Color objects map to
		// the same tile.
		StringBuilder strBuilder = new StringBuilder().append("$*//color_tile:").append(width).append(",").append(height).append(",").append(color);
		if (suffix != null)
		{
			strBuilder.append(",").append(suffix);
		}
		String key = strBuilder.toString();

		org.eclipse.swt.graphics.Image image = INSTANCE.registry.get(key);
		if (image == null)
		{
			image = new org.eclipse.swt.graphics.Image(Display.getCurrent(), width, height);

			if (color != null)
			{
				GC gc = null;
				try
				{
					gc = new GC(image);
					gc.setBackground(color);
					gc.fillRectangle(0, 0, width, height);
				}
				finally
				{
					if (gc != null)
					{
						gc.dispose();
					}
				}
			}
			else
			{
				// With no color, the blank image's first pixel is marked transparent, so the whole
				// tile appears empty.
				ImageData imageData = image.getImageData();
				imageData.transparentPixel = imageData.getPixel(0, 0);
				// The old image is disposed before the replacement is built, so only one native
				// image is held per key.
				image.dispose();
				image = new org.eclipse.swt.graphics.Image(Display.getCurrent(), imageData);
			}
			INSTANCE.registry.put(key, image);
		}
		return image;
	}

	/**
	 * @return true if the screen resolution is above 96 DPI
	 */
	public static boolean isHiDpi()
	{
		return SwtUtils.getDpiX() > 96 || SwtUtils.getDpiY() > 96;
	}

	/**
	 * Returns the density version suffix for the current screen scale, for example "@1.5x" or "@2x".
	 */
	private static String densitySuffix()
	{
		// Factors close to 1.5 and 2 use the common "@1.5x" and "@2x" names; any other factor
		// above 1.1 uses one decimal, for example 1.25 gives "@1.2x".
		double scaleFactorX = SwtUtils.getScaleFactorX();
		String surfaceFactor = "";
		// Factors below 1.1 mean the plain file name with no suffix.
		if (scaleFactorX < 1.1)
		{
			surfaceFactor = "";
		}
		else if (scaleFactorX < 1.6 && scaleFactorX > 1.4)
		{
			surfaceFactor = "@1.5x";
		}
		else if (scaleFactorX < 2.37 && scaleFactorX > 1.8)
		{
			surfaceFactor = "@2x";
		}
		else
		{
			// String.format uses the default locale here, so the decimal separator may be a comma.
			surfaceFactor = "@" + String.format("%1.1f", scaleFactorX) + "x";
		}

		return surfaceFactor;
	}

	/**
	 * Looks for the best available integer scale version of the given image, falling back to the image itself.
	 * 
	 * @param x2_filename image path
	 * @return Pair with (path, scale)
	 */
	private static Pair findDensityFallback(String x2_filename)
	{
		String filename = "";
		int scaleUsed = 1;

		double scaleFactorX = SwtUtils.getScaleFactorX();
		if (scaleFactorX < 1)
		{
			scaleFactorX = 1;
		}
		// Rounds up, so a factor of 1.5 starts the search at "@2x" and then steps down to scale 1.
		int value = Double.valueOf(Math.ceil(scaleFactorX)).intValue();

		String prefixExt = "";
		String suffixExt = "";
		if (x2_filename.contains("."))
		{
			prefixExt = x2_filename.substring(0, x2_filename.lastIndexOf('.'));
			suffixExt = x2_filename.substring(x2_filename.lastIndexOf('.'));
		}
		else
		{
			prefixExt = x2_filename;
		}

		int scale = value;
		// Scale 1 is never probed with a suffix; it falls back to the plain path.
		while (scale > 1)
		{
			String x3_filename = prefixExt + "@" + scale + "x" + suffixExt;
			if (imageExists(x3_filename))
			{
				filename = x3_filename;
				scaleUsed = scale;
				break;
			}

			scale -= 1;
		}

		if (filename.isEmpty())
		{
			filename = x2_filename;
			scaleUsed = 1;
		}

		return new Pair(filename, scaleUsed);
	}

	/**
	 * Verifies whether the image with the specified path exists.
	 * 
	 * @param path path of the image
	 * @return true if the image exists; false otherwise
	 */
	public static boolean imageExists(String path)
	{
		org.eclipse.swt.graphics.Image newImage = null;
		try
		{
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(INSTANCE.getClass().getClassLoader().getResource(path));
			// An actual load is attempted because a URL alone does not prove the file is readable;
			// the trial image is disposed in finally.
			return descriptor != ImageDescriptor.getMissingImageDescriptor() && (newImage = descriptor.createImage(false)) != null;
		}
		catch (Exception ignored)
		{
			return false;
		}
		finally
		{
			if (null != newImage)
			{
				newImage.dispose();
			}
		}
	}

	/**
	 * Adds an overlay icon to a main image
	 * 
	 * @param main Main image
	 * @param overlayKey Icon image path
	 * @return Image instance
	 */
	public static org.eclipse.swt.graphics.Image createOverlayIcon(org.eclipse.swt.graphics.Image main, String overlayKey)
	{
		if (main == null)
		{
			// With no main image, the overlay image itself is returned instead of a composite.
			return getImage(overlayKey);
		}

		String key = overlayKey(main, overlayKey);
		org.eclipse.swt.graphics.Image image = INSTANCE.registry.get(key);
		if (image == null)
		{
			image = new DecorationOverlayIcon(main, new ImageDescriptor[]{ImageDescriptor.createFromImage(getImage(overlayKey))}).createImage();
			INSTANCE.registry.put(key, image);
		}
		return image;
	}

	private static String overlayKey(org.eclipse.swt.graphics.Image main, String overlay)
	{
		// The key relies on the main image's toString(), which identifies that instance, so a new
		// image with the same pixels produces a new entry.
		return String.format("$%s+%s$", main.toString(), overlay);
	}

	/**
	 * Removes the extension of img name if such is present in that name
	 * 
	 * @param name image name
	 * @return img name w/o extension
	 */
	private static String stripExtension(String name)
	{
		if (null == name)
		{
			return null;
		}

		// A name without a dot is used as its own key, and a warning is logged.
		return name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : logAndReturnImg(name);
	}

	/**
	 * Logs that the name has no extension and returns it as is.
	 * 
	 * @param path img path.
	 * @return img.
	 */
	private static String logAndReturnImg(String path)
	{
		Logger.warn("No extension in image name " + path);
		return path;
	}

	/**
	 * Removes an image from the cache
	 * 
	 * @param path image path
	 */
	public static void evictImage(String path)
	{
		if (StringUtils.isEmpty(path))
		{
			return;
		}

		// Images are stored w/o extension
		String key = stripExtension(path);
		// ImageRegistry.remove disposes the image, so callers must no longer use a previously
		// returned instance.
		INSTANCE.registry.remove(key);
	}
}
