/*
 * Sets up a JFace tray dialog whose subclasses can preset size, minimum size, location and title,
 * and can keep the shell's geometry in the app's WindowStateManager. During super.create(), JFace
 * calls getInitialSize and then getInitialLocation. Each starts from the preset value, or from the
 * JFace default when nothing is preset, and then takes any stored value. close() writes the
 * current size and location back before the shell goes away. The sharedSettings flag picks between
 * the plain and the Temp load and save methods. Geometry is neither read nor written when
 * settingsKey is null or empty, or when the shell is missing or disposed.
 */
package t3.utils.gui.dialogs;

import static java.util.Objects.nonNull;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.settings.AppProperties;
import app.utils.settings.WindowStateManager;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class BaseDialog extends TrayDialog {

    private final WindowStateManager geometryStore;
    /**
     * When set, this replaces the size JFace would compute, before any stored size is applied.
     */
    private Point preferredSize;
    private Point initialLocation;
    /**
     * Either part may be -1, and create() then replaces it with that part of the shell's current
     * size.
     */
    private Point minimumSize;
    /**
     * Filled by getInitialSize during super.create() and applied again by create() afterwards, so
     * it must not be read before then.
     */
    private Point initialSize;
    private String title;
    /**
     * A null or empty key turns off all loading and saving of geometry.
     */
    private final String settingsKey;
    private final boolean sharedSettings;

    protected BaseDialog(Shell parentShell) {
        this(parentShell, null, false);
    }

    protected BaseDialog(Shell parentShell, String settingsKey, boolean sharedSettings) {
        super(parentShell);
        this.geometryStore = AppProperties.getInstance().getHistory();
        this.settingsKey = settingsKey;
        this.sharedSettings = sharedSettings;
    }

    protected void setInitialLocation(int x, int y) {
        initialLocation = new Point(x, y);
    }

    protected void setPreferredSize(int width, int height) {
        preferredSize = new Point(width, height);
    }

    protected void setMinimumSize2(int width, int height) {
        minimumSize = new Point(width, height);
    }

    /**
     * Checked again on each load and save, because the shell can be gone by the time close() runs.
     */
    private boolean shouldSkipPersistence() {
        return Strings.isNullOrEmpty(settingsKey) || SwtUtils.isWidgetDisposedOrNull(getShell());
    }

    private String settingsId() {
        // Appends the current shell's fingerprint to settingsKey, so the key needs a live shell
        // and is built fresh on each call.
        return settingsKey + SwtUtils.shellFingerprint(getShell());
    }

    @Override
    protected Point getInitialSize() {
        // Stored values are looked up with this size as the fallback, so a preset size only wins
        // when nothing is stored.
        initialSize = preferredSize == null ? super.getInitialSize() : preferredSize;
        if (shouldSkipPersistence()) {
            return initialSize;
        }
        if (sharedSettings) {
            initialSize = geometryStore.loadSize(settingsId(), initialSize);
        } else {
            initialSize = geometryStore.loadTempSize(settingsId(), initialSize);
        }
        return initialSize;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Point loc = initialLocation == null ? super.getInitialLocation(initialSize) : initialLocation;
        if (shouldSkipPersistence()) {
            return loc;
        }
        if (sharedSettings) {
            return geometryStore.loadLocation(settingsId(), loc);
        }
        return geometryStore.loadTempLocation(settingsId(), loc);
    }

    /**
     * The sizes are scaled by SwtUtils before use and become both the minimum and the preferred
     * size. The dialog is centred on the parent's bounds, so a parent shell is needed. Example:
     * parent x=100, width=1000 and a scaled width of 400 give x = (1000-400)/2+100 = 400.
     */
    public void centerWithSize(int width, int height) {
        Shell parent = getParentShell();
        Rectangle parentSize = parent.getBounds();
        int scaledWidth = SwtUtils.scaleX(width);
        int scaledHeight = SwtUtils.scaleY(height);
        setMinimumSize2(scaledWidth, scaledHeight);
        setPreferredSize(scaledWidth, scaledHeight);
        setInitialLocation(
                (parentSize.width - scaledWidth) / 2 + parentSize.x,
                (parentSize.height - scaledHeight) / 2 + parentSize.y
                          );
    }

    private void saveSize() {
        if (shouldSkipPersistence()) {
            return;
        }

        if (sharedSettings) {
            geometryStore.saveSize(settingsId(), getShell().getSize());
        } else {
            geometryStore.saveTempSize(settingsId(), getShell().getSize());
        }
    }

    private void saveLocation() {
        if (shouldSkipPersistence()) {
            return;
        }

        if (sharedSettings) {
            geometryStore.saveLocation(settingsId(), getShell().getLocation());
        } else {
            geometryStore.saveTempLocation(settingsId(), getShell().getLocation());
        }
    }

    protected void setTitle(String aTitle) {
        title = aTitle;
    }

    protected Label createLabel(Composite parent, String text) {
        return createLabelWithFont(parent, text, null);
    }

    protected Label createBoldLabel(Composite parent, String text) {
        return createLabelWithFont(parent, text, JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    }

    private Label createLabelWithFont(Composite parent, String text, Font font) {
        Label label = new Label(parent, SWT.WRAP);
        label.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        label.setText(text);
        if (nonNull(font)) {
            label.setFont(font);
        }
        return label;
    }

    @Override
    public boolean close() {
        // Geometry is saved before super.close() because that call disposes the shell, after which
        // shouldSkipPersistence returns true and nothing could be read.
        saveSize();
        saveLocation();

        return super.close();
    }

    protected boolean isResizable() {
        return true;
    }

    @Override
    public void create() {
        super.create();
        if (nonNull(initialSize)) {
            // With persistence off, the size is passed to computeSize as width and height hints. A
            // stored size is applied as it is.
            getShell().setSize(shouldSkipPersistence() ? getShell().computeSize(initialSize.x, initialSize.y, true) : initialSize);
        }
        if (nonNull(minimumSize)) {
            // Runs after the size is set, so any -1 part takes the final shell size. Example:
            // minimum (-1, 300) on a 600x400 shell gives (600, 300).
            getShell().setMinimumSize(resolveSize(minimumSize, getShell().getSize()));
        }
        if (nonNull(title)) {
            getShell().setText(title);
        }
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // The separator is added to the parent before the button bar, so it sits above the
        // buttons.
        SwtUtils.createSeparator(parent);
        return super.createButtonBar(parent);
    }

    private Point resolveSize(Point given, Point fallback) {
        return new Point(given.x == -1 ? fallback.x : given.x, given.y == -1 ? fallback.y : given.y);
    }
}
