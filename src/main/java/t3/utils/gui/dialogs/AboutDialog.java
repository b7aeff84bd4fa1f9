/*
 * JFace About dialog with two tabs. The first shows the product icon, the name and version, and a
 * legal line. The second holds the licence text added by EulaContent. The product name and the
 * icon variant both depend on the ROBO feature flag, and the icon is loaded once, when the dialog
 * is constructed. The dialog has only an OK button, cannot be resized, and opens at a DPI-scaled
 * fixed size.
 */
package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.gui.ImageCache;
import t3.utils.gui.eula.EulaContent;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

public class AboutDialog extends Dialog {

    protected Shell shell;

    /**
     * The fixed suffix is appended only when the ROBO flag is off. Otherwise the name is the
     * edition name alone.
     */
    private final String productName = AppInfo.getEditionName() + (FeatureFlags.ROBO.isEnabled() ? "" : " for MongoDB");
    private final String appVersion;

    private final Image iconImage;

    public AboutDialog(Shell parent, String version) {
        super(parent);
        this.appVersion = version;
        // The icon is resolved once, here, and reused by createAboutPage.
        this.iconImage = getIconImage();
    }

    private Image getIconImage() {
        // The folder is "mac" on Mac and "windows" everywhere else. On Linux with the flag off,
        // this gives "t3/eldanex/icons/windows/256.png".
        String iconName = (FeatureFlags.ROBO.isEnabled()) ? "/256-ce.png" : "/256.png";
        return ImageCache.getImage("t3/eldanex/icons/" + (Platform2.isMac() ? "mac" : "windows") + iconName);
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("About " + productName);
    }

    protected Control createDialogArea(Composite parent) {
        Composite top = (Composite) super.createDialogArea(parent);
        top.setLayout(GridLayoutBuilder.create().marginSize(10,10).build());

        TabFolder2 folder = new TabFolder2(top, false);
        folder.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
        folder.addTab("About", createAboutPage(folder));
        folder.addTab("License Agreement", createLicensePage(folder));
        return top;
    }

    protected boolean isResizable() {
        return false;
    }

    private Composite createAboutPage(Composite body) {
        Composite composite = new Composite(body, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).build());

        Label image = new Label(composite, 0);
        image.setImage(iconImage);
        image.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.FILL).build());

        Label textLabel = new Label(composite, SWT.WRAP | SWT.CENTER);
        textLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.BOTTOM).build());

        // An SWT Label treats "&" as a mnemonic marker, so each one is doubled to show literally.
        // nullToEmpty guards against a null edition name.
        textLabel.setText(Strings.nullToEmpty(productName).replaceAll("&", "&&") + " " + appVersion);

        Link legend = new Link(composite, 0);
        String legendText = "© 2025 Example Vendor Inc.";
        // When the flag is off, the Link gets an anchor whose visible text is DocLinks.homePage.
        // Clicks on the link are routed to OpenLinkSelectionListener.
        if (FeatureFlags.ROBO.isEnabled()) {
            legend.setText(legendText);
        } else {
            legend.setText(legendText + " <a href=\"#internal-link\">" + DocLinks.homePage + "</a>");
        }

        legend.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
        legend.addSelectionListener(new OpenLinkSelectionListener(this));

        return composite;
    }

    private Composite createLicensePage(Composite body) {
        Composite composite = new Composite(body, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true ).build());
        // The licence composite uses two columns of unequal width for whatever EulaContent adds to
        // it.
        composite.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).build());
        EulaContent.getInstance().addEulaText(composite);
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the only button and is the default.
        createButton(parent, OK, IDialogConstants.OK_LABEL, true);
    }

    protected Point getInitialSize() {
        // Mac is 450 pixels high and other platforms 475, both by 600 wide before SwtUtils
        // scaling.
        int height = Platform2.isMac() ? 450 : 475;
        return new Point(SwtUtils.scaleX(600), SwtUtils.scaleY(height));
    }
}
