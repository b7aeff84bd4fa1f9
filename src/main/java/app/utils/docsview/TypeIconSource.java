/*
 * Maps field types to SWT, JavaFX or AWT images through two tables built in the constructor:
 * iconsByType links each FieldType to a GuiIcon, and pathsByIcon links each GuiIcon to a resource
 * path. A lookup goes from type to icon to path, then to the loader for the wanted toolkit.
 * Subclasses choose the folder under the theme's type icon directory through getIconDirectory.
 */
package app.utils.docsview;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;
import app.utils.gui.ImageCache;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;

public abstract class TypeIconSource {

    /**
     * Keys are GuiIcon values and values are path strings; the three collection icons take their
     * paths from IconRegistry2 instead of the theme folder.
     */
    private final Map pathsByIcon = new HashMap<>();
    /**
     * Several types share one icon: OBJECT and DOCUMENT both map to iconObject, and MIXED and
     * MULTIPLE both map to multipleTypes.
     */
    private final Map iconsByType = new HashMap<>();

    public TypeIconSource() {
        // initPathMappings calls the abstract getIconDirectory from this constructor, before a
        // subclass's own fields are initialised, so an override must not depend on instance state.
        initPathMappings();
        initIconMappings();
    }

    private void initIconMappings() {
        iconsByType.put(FieldType.OBJECT, GuiIcon.iconObject);
        iconsByType.put(FieldType.DOCUMENT, GuiIcon.iconObject);
        iconsByType.put(FieldType.UNKNOWN, GuiIcon.iconOther);
        iconsByType.put(FieldType.ARRAY, GuiIcon.iconArray);
        iconsByType.put(FieldType.BINARY, GuiIcon.iconBinary);
        iconsByType.put(FieldType.BOOLEAN, GuiIcon.iconBool);
        iconsByType.put(FieldType.CODE, GuiIcon.iconCode);
        iconsByType.put(FieldType.CODE_WITH_SCOPE, GuiIcon.iconCodePlus);
        iconsByType.put(FieldType.DATE, GuiIcon.iconDate);
        iconsByType.put(FieldType.OBJECT_ID, GuiIcon.iconId);
        iconsByType.put(FieldType.NUMBER, GuiIcon.iconNumber);
        iconsByType.put(FieldType.NUMBER_INT, GuiIcon.iconInt32);
        iconsByType.put(FieldType.NUMBER_LONG, GuiIcon.iconInt64);
        iconsByType.put(FieldType.NUMBER_DECIMAL, GuiIcon.iconDecimal128);
        iconsByType.put(FieldType.DBREF, GuiIcon.iconDBRef);
        iconsByType.put(FieldType.STRING, GuiIcon.iconString);
        iconsByType.put(FieldType.SYMBOL, GuiIcon.iconSymbol);
        iconsByType.put(FieldType.TIMESTAMP, GuiIcon.iconTimestamp);
        iconsByType.put(FieldType.REGEX, GuiIcon.iconRegex);
        iconsByType.put(FieldType.MIN_KEY, GuiIcon.iconMinKey);
        iconsByType.put(FieldType.MAX_KEY, GuiIcon.iconMaxKey);
        iconsByType.put(FieldType.MIXED, GuiIcon.multipleTypes);
        iconsByType.put(FieldType.NULL, GuiIcon.iconNull);
        iconsByType.put(FieldType.MULTIPLE, GuiIcon.multipleTypes);
        iconsByType.put(FieldType.COLLECTION, GuiIcon.Collection);
        iconsByType.put(FieldType.TIMESERIES_COLLECTION, GuiIcon.CollectionTimeSeries);
        iconsByType.put(FieldType.CLUSTERED_COLLECTION, GuiIcon.CollectionClustered);
    }

    private void initPathMappings() {
        String root = ThemeSettings.instance.getTypeIconDir();
        // Each path is the theme root, then the subclass folder, then the file name; with
        // "treeTypeIcons/" as the folder, the object icon is the root followed by
        // "treeTypeIcons/Type-object-color.png".
        pathsByIcon.put(GuiIcon.iconObject, root + getIconDirectory() + "Type-object-color.png");
        pathsByIcon.put(GuiIcon.iconOther, root + getIconDirectory() + "Type-other-color.png");
        pathsByIcon.put(GuiIcon.iconArray, root + getIconDirectory() + "Type-array-color.png");
        pathsByIcon.put(GuiIcon.iconBinary, root + getIconDirectory() + "Type-binary-color.png");
        pathsByIcon.put(GuiIcon.iconBool, root + getIconDirectory() + "Type-boolean-color.png");
        pathsByIcon.put(GuiIcon.iconCode, root + getIconDirectory() + "Type-code-color.png");
        pathsByIcon.put(GuiIcon.iconCodePlus, root + getIconDirectory() + "Type-code-plus-color.png");
        pathsByIcon.put(GuiIcon.iconDate, root + getIconDirectory() + "Type-date-color.png");
        pathsByIcon.put(GuiIcon.iconId, root + getIconDirectory() + "Type-id-color.png");
        pathsByIcon.put(GuiIcon.iconNumber, root + getIconDirectory() + "Type-number-color.png");
        pathsByIcon.put(GuiIcon.iconInt32, root + getIconDirectory() + "Type-int32-color.png");
        pathsByIcon.put(GuiIcon.iconInt64, root + getIconDirectory() + "Type-int64-color.png");
        pathsByIcon.put(GuiIcon.iconDecimal128, root + getIconDirectory() + "Type-decimal128-color.png");
        pathsByIcon.put(GuiIcon.iconDBRef, root + getIconDirectory() + "Type-ref-color.png");
        pathsByIcon.put(GuiIcon.iconString, root + getIconDirectory() + "Type-string-color.png");
        pathsByIcon.put(GuiIcon.iconSymbol, root + getIconDirectory() + "Type-symbol-color.png");
        pathsByIcon.put(GuiIcon.iconTimestamp, root + getIconDirectory() + "Type-timestamp-color.png");
        pathsByIcon.put(GuiIcon.iconRegex, root + getIconDirectory() + "Type-regex-color.png");
        pathsByIcon.put(GuiIcon.iconMinKey, root + getIconDirectory() + "Type-minkey-color.png");
        pathsByIcon.put(GuiIcon.iconMaxKey, root + getIconDirectory() + "Type-maxkey-color.png");
        pathsByIcon.put(GuiIcon.iconNull, root + getIconDirectory() + "Type-null-color.png");
        pathsByIcon.put(GuiIcon.multipleTypes, root + getIconDirectory() + "Type-multiple-color.png");
        pathsByIcon.put(GuiIcon.Collection, IconRegistry2.getIconPath(GuiIcon.Collection));
        pathsByIcon.put(GuiIcon.CollectionTimeSeries, IconRegistry2.getIconPath(GuiIcon.CollectionTimeSeries));
        pathsByIcon.put(GuiIcon.CollectionClustered, IconRegistry2.getIconPath(GuiIcon.CollectionClustered));
    }

    /**
     * Runs during construction; its result is joined directly to each file name, so it needs its
     * own trailing separator.
     */
    protected abstract String getIconDirectory();

    public Image getIcon(FieldType fieldType) {
        // A type missing from iconsByType gives null rather than an exception.
        if (iconsByType.containsKey(fieldType))
            return loadIcon((GuiIcon) iconsByType.get(fieldType));
        return null;
    }

    /**
     * The icon for the type, if the source has one.
     */
    public Optional<Image> iconFor(FieldType fieldType) {
        return Optional.ofNullable(getIcon(fieldType));
    }

    public Image loadIcon(GuiIcon icon, boolean cached) {
        // An icon without a path gives null; otherwise the cached flag is passed straight to
        // ImageCache.
        String path = (String) pathsByIcon.get(icon);
        if (path == null)
            return null;
        return ImageCache.loadImageCached(path, cached);
    }

    public Image loadIcon(GuiIcon icon) {
        // Defaults to cached = true.
        return loadIcon(icon, true);
    }

    public Optional<String> getIconPath(FieldType type) {
        GuiIcon icn = (GuiIcon) iconsByType.get(type);
        // The result is empty when the type has no icon, or when that icon has no path.
        if (icn == null) {
            return Optional.empty();
        }
        return Optional.ofNullable((String) pathsByIcon.get(icn));
    }

    public Optional getFxIcon(FieldType type) {
        // Optional.map turns a null from the loader into an empty result, so a type that has a
        // path can still yield empty.
        return getIconPath(type).map(TypeIconSource::loadFxImage);
    }

    public static javafx.scene.image.Image loadFxImage(String resourcePath) {
        return ImageCache.loadImage(resourcePath);
    }

    public Optional getAwtIcon(FieldType type) {
        // Unlike a missing mapping, a mapped path whose resource cannot be read makes this throw,
        // because loadAwtImage throws.
        return getIconPath(type).map(TypeIconSource::loadAwtImage);
    }

    public static BufferedImage loadAwtImage(String resourcePath) {
        try (InputStream resourceAsStream = TypeIconSource.class.getClassLoader().getResourceAsStream(resourcePath)) {
            // A missing resource becomes an IOException, so it takes the same log-and-throw path
            // as a read failure.
            if (resourceAsStream == null)
                throw new IOException();
            // ImageIO.read returns null when no installed reader handles the format, and
            // getAwtIcon then gives an empty Optional.
            return ImageIO.read(resourceAsStream);
        } catch (IOException exc) {
            Logger.error(exc, "Could not load image at resource path '" + resourcePath + "'.");
            // The failure is logged first, then rethrown unchecked with the path in the message.
            throw new RuntimeException("Could not load image at resource path '" + resourcePath + "'.", exc);
        }
    }
}
