/*
 * Shows a clickable profile header: an icon in one column, and the user's name, e-mail subtitle
 * and license summary stacked in the other. createControls builds the widgets once and attaches
 * the same mouse listener to each of them. updateProfile later fills the labels from a
 * LicenseSummary, hiding rows that do not apply. applyColors recolors the whole header. setVisible
 * hides the header and removes its space in the layout.
 */
package t3.utils.gui.preferences;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.common.license.License;
import app.utils.TextUtils2;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.licensing.LicenseSummary;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class UserProfilePanel {
    private Composite container;
    private MouseListener mouseListener;
    private Label nameLabel;
    private Label subtitleLabel;
    private Label licenseLabel;
    /**
     * Resolved once at construction from the theme key, with the given RGB passed alongside.
     */
    private final Color backgroundColor = Theme.resolveColor("alternate-background", new RGB(227, 227, 227));
    /**
     * Used only when the summary holds exactly one license.
     */
    private LicenseDescriber licenseDescriber = new LicenseDescriber(this);

    public UserProfilePanel(final Composite parent, final MouseListener clickListener) {
        // Must be set before createControls, which attaches this listener to every widget.
        this.mouseListener = clickListener;
        createControls(parent);
    }

    private void createControls(final Composite parent) {
        this.container = new ProfileContainer(parent, SWT.NONE);
        // Two columns: the icon, then the text stack.
        this.container.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .spacing(10, 0)
                .marginSize(15, 10)
                .build());
        this.container.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .align(SWT.FILL, SWT.FILL)
                .create());
        this.container.setBackground(backgroundColor);

        final var iconContainer = new Label(this.container, SWT.NONE);
        iconContainer.setImage(IconRegistry2.getIcon(GuiIcon.Profile));
        // BEGINNING keeps the icon at the top while the text beside it grows.
        iconContainer.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.BEGINNING)
                .create());

        final var saasUserProfileTextContainer = new Composite(this.container, SWT.NONE);
        saasUserProfileTextContainer.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .spacing(0, 5)
                .build());
        saasUserProfileTextContainer.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .create());

        // WRAP lets a long name take several lines. The subtitle below is instead truncated by
        // hand in updateProfile.
        this.nameLabel = new Label(saasUserProfileTextContainer, SWT.WRAP);

        final var fontRegistry = JFaceResources.getFontRegistry();
        final var boldFont = fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
        this.nameLabel.setFont(boldFont);
        this.nameLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .create());

        final var detailsCompositeWrapper = new Composite(saasUserProfileTextContainer, SWT.NONE);
        detailsCompositeWrapper.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .spacing(0, 3)
                .marginSize(0, 0)
                .build());
        detailsCompositeWrapper.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .create());

        this.subtitleLabel = new Label(detailsCompositeWrapper, SWT.NONE);
        this.subtitleLabel.setFont(FontManager.getFontForDisplay(FontKeys.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));
        this.subtitleLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .create());

        this.licenseLabel = new Label(detailsCompositeWrapper, SWT.NONE);
        this.licenseLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .create());
        this.licenseLabel.setFont(FontManager.getFontForDisplay(FontKeys.PREFERENCES_USER_PROFILE_SUBTITLE, Display.getDefault()));

        // SWT does not pass mouse events from a child up to its parent. Each control gets the
        // listener so a click anywhere in the header reaches it.
        this.container.addMouseListener(this.mouseListener);
        iconContainer.addMouseListener(this.mouseListener);
        saasUserProfileTextContainer.addMouseListener(this.mouseListener);
        this.nameLabel.addMouseListener(this.mouseListener);
        detailsCompositeWrapper.addMouseListener(this.mouseListener);
        this.subtitleLabel.addMouseListener(this.mouseListener);
        this.licenseLabel.addMouseListener(this.mouseListener);
    }

    public void updateProfile(final LicenseSummary result) {
        final String fullName = result.getFullName();
        final String email = result.getEmail();
        final List licenses = result.getLicenses();
        String licenseText;
        // None gives "No license", one gives the visitor's label, and more give the count. For
        // example, three licenses give "3 " followed by TextUtils2.pluralize("active license", 3).
        if (licenses.isEmpty()) {
            licenseText = "No license";
        } else if (licenses.size() == 1) {
            final var license = (License) licenses.get(0);
            licenseText = (String) license.accept(licenseDescriber);
        } else {
            licenseText = licenses.size() + " " + TextUtils2.pluralize("active license", licenses.size());
        }
        if (result.isSignedIn()) {
            // Signed in: show the name and the e-mail
            if (Strings.isNullOrEmpty(fullName)) {
                // An empty or null name is hidden and excluded so no blank row remains.
                this.nameLabel.setVisible(false);
                ((GridData) this.nameLabel.getLayoutData()).exclude = true;
            } else {
                this.nameLabel.setText(fullName);
                this.nameLabel.setVisible(true);
                ((GridData) this.nameLabel.getLayoutData()).exclude = false;
            }
            this.subtitleLabel.setVisible(true);
            ((GridData) this.subtitleLabel.getLayoutData()).exclude = false;

            // Runs through SwtUtils.runIfNotPending, and the sizes are measured when the task
            // runs.
            SwtUtils.runIfNotPending(this.subtitleLabel, () -> {
                final var parentContainerSize = this.subtitleLabel.getParent().getSize();
                final var gc = new GC(this.subtitleLabel);

                // Add a tooltip to the label only when the email text is longer than the label
                String text = email;
                boolean truncated = false;
                // Drops one trailing character at a time until text plus "..." fits the parent
                // width minus 5 pixels. With a 200-pixel parent, it stops once the width is at
                // most 195. A zero width or an emptied string ends the loop at once.
                while (parentContainerSize.x > 0 && StringUtils.isNotEmpty(text) && gc.textExtent(text + "...").x > (parentContainerSize.x - 5)) {
                    text = StringUtils.chop(text);
                    truncated = true;
                }
                // The GC holds a native resource, so it is disposed before the text is set.
                gc.dispose();
                if (truncated) {
                    text += "...";
                    this.subtitleLabel.setToolTipText(email);
                } else {
                    // Text is not truncated, so we don't need the tooltip
                    this.subtitleLabel.setToolTipText("");
                }

                this.subtitleLabel.setText(text);
            });
        } else {
            // User is not signed in
            this.nameLabel.setText("Studio 3T User");
            this.nameLabel.setVisible(true);
            ((GridData) this.nameLabel.getLayoutData()).exclude = false;

            this.subtitleLabel.setVisible(false);
            ((GridData) this.subtitleLabel.getLayoutData()).exclude = true;
        }
        // The license text is set whether or not the user is signed in.
        this.licenseLabel.setText(licenseText);
        // Requests layout so the changed exclude flags and texts take effect.
        this.nameLabel.requestLayout();
        this.subtitleLabel.requestLayout();
    }

    public void applyColors(final Color backgroundColor, final Color textColor) {
        // Starting from the root container, pop takes from the front and children are appended, so
        // every descendant is recolored breadth-first.
        final Deque nodes = new ArrayDeque();
        nodes.add(this.container);

        while (!nodes.isEmpty()) {
            final var nextNode = (Control) nodes.pop();
            nextNode.setBackground(backgroundColor);
            nextNode.setForeground(textColor);

            if (nextNode instanceof Composite) {
                nodes.addAll(Arrays.asList(((Composite) nextNode).getChildren()));
            }
        }
    }

    public void setVisible(boolean isVisible) {
        // exclude only matters because the container's layout data is a GridData. The change
        // appears at the parent's next layout, which this method does not trigger.
        this.container.setVisible(isVisible);
        ((GridData) this.container.getLayoutData()).exclude = !isVisible;
    }
}
