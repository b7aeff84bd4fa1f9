package t3.utils.gui.licensing;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import t3.utils.gui.proxy.NoticeComposite;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A panel which presents a license notice in a standardized form.
 */
public class LicenseStatusPanel extends Composite {
    /**
     * Presentation data for the panel; read once during construction, so a panel never changes
     * after the license it shows changes.
     */
    final TargetTab info;

    /**
     * Theme colors fall back to the given RGB or system gray when the theme defines no value for
     * the key.
     */
    private final Color backgroundColor = Theme.resolveColor("alternate-background", new RGB(227, 227, 227));
    private final Color borderColor = Theme.resolveColorFrom("smooth-border",
            Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
    private final Color disabledTextColor = Theme.resolveColor("license-text-disabled", new RGB(153, 153, 153));

    // Use create() instead.
    LicenseStatusPanel(Composite parent, TargetTab info) {
        // SWT.BORDER draws the outer frame; the sections inside use zero spacing and zero margins
        // so they sit flush against it.
        super(parent, SWT.BORDER);
        this.info = info;

        // Needs info to be set first, because every widget built here reads from it.
        buildUi();
    }

    /**
     * Build a LicenseStatusPanel for the specified <b>license</b>.
     *
     * @param parent     the parent composite.
     * @param license    the license with which to fill the panel.
     * @param onComplete this callback is run after an action that changes the license state,
     *                   such as reactivating a trial.
     */
    public static LicenseStatusPanel create(Composite parent, License license, Runnable onComplete) {
        // The visitor returns null for NoLicense and RoboLicense, so a panel for those would fail
        // on info.title while the UI is built.
        TargetTab target = (TargetTab) license.accept(new LicenseNoticeVisitor(onComplete));

        return new LicenseStatusPanel(parent, target);
    }

    /**
     * Builds a header (title plus optional action), a separator, then details (optional notice
     * plus link text), stacked in a single column.
     */
    private void buildUi() {
        // Panel layout
        setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).marginSize(0, 0).build());
        setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        setBackground(backgroundColor);
        setForeground(borderColor);

        // Panel containing the license name and action button
        Composite headerPane = new Composite(this, SWT.NONE);
        headerPane.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(10, 10).columns(2).build());
        headerPane.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        headerPane.setBackground(backgroundColor);

        Label titleLabel = new Label(headerPane, SWT.NONE);
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        titleLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        titleLabel.setBackground(backgroundColor);
        titleLabel.setText(info.title);

        // Ended or deactivated trials draw their title in the disabled gray; every other license
        // uses the theme text color.
        if (!info.active) {
            titleLabel.setForeground(disabledTextColor);
        } else {
            titleLabel.setForeground(Theme.aliasColor("text"));
        }

        // If the license warrants an action button, place it here in the toolbar
        if (info.action != null) {
            ToolBar actionToolbar = new ToolBar(headerPane, SWT.RIGHT | SWT.FLAT);
            actionToolbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).build());
            actionToolbar.setBackground(backgroundColor);
            actionToolbar.setForeground(Theme.aliasColor("text"));

            ToolItem actionButton = new ToolItem(actionToolbar, SWT.PUSH);
            actionButton.setImage(IconRegistry2.getIcon(info.action.icon));
            actionButton.setText(info.action.description);
            // The listener runs info.action with this panel, and the callback can reach the shell
            // through it.
            actionButton.addSelectionListener(new ActionButtonListener(this));
        }

        SwtUtils.createSeparator(this);

        // Panel containing a notice (if present) and the license description/expiration date
        Composite detailsPanel = new Composite(this, SWT.NONE);
        detailsPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(10, 10).build());
        detailsPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        detailsPanel.setBackground(backgroundColor);

        // If this license warrants a notice, insert it
        if (info.notice != null) {
            String message = info.notice.text;
            // The switch covers every Severity constant; adding a constant will not compile until
            // a case is added here.
            NotificationLevel level = switch (info.notice.severity) {
                case INFO -> NotificationLevel.INFO;
                case WARNING -> NotificationLevel.WARNING;
                case ERROR -> NotificationLevel.ERROR;
            };

            new NoticeComposite(detailsPanel, message, level);
        }

        // Link containing the license description/expiration date
        Link detailLabel = new Link(detailsPanel, SWT.WRAP);
        detailLabel.setText(info.text);
        detailLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        detailLabel.addSelectionListener(new LinkOpenListener(this, detailLabel));
        detailLabel.setBackground(backgroundColor);

        // Uses the same active rule as the title so the header and details read as one state.
        if (!info.active) {
            detailLabel.setForeground(disabledTextColor);
        } else {
            detailLabel.setForeground(Theme.aliasColor("text"));
        }
    }
}
