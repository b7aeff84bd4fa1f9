/*
 * Tells the user that no active license exists and offers support, purchase, download and logout
 * links. buildContent lays out a warning icon beside the title and message. Below that it adds an
 * info container whose link rows are built by addInfoRow from an icon and link markup. The logout
 * row runs a supplied action instead of opening a URL. The action from buildPage logs the account
 * out, reloads the license and the main window if one exists, and returns to the activation intro
 * page.
 */
package t3.eldanex.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.licensing.LicenseRegistry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class NoLicensePage extends LicenseWizardPage
{

    public NoLicensePage(String title)
    {
        super(title);
    }

    @Override
    void buildPage(Composite root)
    {
        buildContent(root, () ->
        {
            // Logging out first means the license reload that follows reads the state after
            // logout.
            LicenseRegistry.getAccountManager().logUserOut();
            AppInfo.reloadLicense();

            final AppWindow appWindow = AppWindow.getInstance();
            // The main window may be absent; its reload is skipped in that case.
            if(appWindow != null)
            {
                appWindow.reloadAppWindow();
            }

            // Goes back to the activation intro page. The cast assumes the wizard container is a
            // DialogHelper.
            final IWizardPage previousPage = getPreviousPage();
            if(previousPage != null)
            {
                ((DialogHelper)getContainer()).showPage(previousPage);
            }

        });
    }

    public Composite buildContent(Composite root, Runnable logoutAction)
    {
        Composite content = new Composite(root, SWT.WRAP);
        // Two columns: the icon in the first, the title and message stacked in the second.
        content.setLayout(GridLayoutBuilder.create().margins(20, 20, 20, 20).marginSize(0, 0).spacing(20, 15).columns(2).build());
        content.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        Label iconLabel = new Label(content, SWT.NONE);
        // The icon spans three rows of the first column, so the title and message sit beside it in
        // rows one and two.
        iconLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, 1).span(1, 3).build());
        iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.WarningBig));

        Label titleLabel = new Label(content, SWT.WRAP);
        titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        titleLabel.setText("No active license detected");
        titleLabel.setFont(FontManager.getFontForDisplay(FontKeys.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay()));

        Link messageLabel = new Link(content, SWT.WRAP);
        messageLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        messageLabel.setText("You currently have no active Quillbase license.");

        // Added to root rather than content, so the link rows sit below the header block; only the
        // header composite is returned.
        Composite infoContainer = new Composite(root, SWT.NONE);
        infoContainer.setLayout(GridLayoutBuilder.create().margins(20, 20, 0, 0).horizontalSpacing(10).columns(1).build());
        infoContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        // Rows appear in call order: support, purchase, download, then logout.
        addSupportLink(infoContainer);
        addPurchaseLink(infoContainer);
        addDownloadLink(infoContainer);
        addLogoutLink(logoutAction, infoContainer);

        return content;
    }

    private void addLogoutLink(Runnable action, Composite infoContainer)
    {
        Composite logoutInformationLine = new Composite(infoContainer, SWT.NONE);
        logoutInformationLine.setLayout(GridLayoutBuilder.create().marginSize(0, 0).horizontalSpacing(10).columns(2).build());

        Label logoutIconLabel = new Label(logoutInformationLine, SWT.NONE);
        logoutIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.LogOut));
        logoutIconLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());

        Link logoutLabel = new Link(logoutInformationLine, SWT.WRAP);
        // The anchor has no href; a click goes to ActionSelectionListener, which is given the
        // logout action.
        logoutLabel.setText("<a>Log out and re-activate " + AppInfo.getName() + "</a>");
        logoutLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        logoutLabel.addSelectionListener(new ActionSelectionListener(this, action));
    }

    private void addDownloadLink(Composite infoContainer)
    {
        String downloadText = "<a href=\"" + DocLinks.robomongoSite + "\">Download the non-commercial Quillbase Community Edition</a>\n";
        addInfoRow(infoContainer, GuiIcon.Download_BW, downloadText);
    }

    private void addPurchaseLink(Composite infoContainer)
    {
        String purchaseText = "<a href=\"" + DocLinks.buyGetLicense + "\">Purchase a new license</a>\n";
        addInfoRow(infoContainer, GuiIcon.Purchase, purchaseText);
    }

    private void addSupportLink(Composite infoContainer)
    {
        String supportText = "<a href=\"" + DocLinks.helpMenuTechnicalSupport + "\">Contact support</a>";
        addInfoRow(infoContainer, GuiIcon.Link, supportText);
    }

    /**
     * Each row is its own two-column composite holding an icon and then a Link, whose anchors are
     * handled by addLinkHandler.
     */
    private void addInfoRow(Composite root, GuiIcon icon, String text)
    {
        Composite content = new Composite(root, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().marginSize(0, 0).horizontalSpacing(10).columns(2).build());

        Label imageLabel = new Label(content, SWT.NONE);
        imageLabel.setImage(IconRegistry2.getIcon(icon));
        imageLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());

        Link infoLabel = new Link(content, SWT.NONE);
        infoLabel.setText(text);
        infoLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        SwtUtils.addLinkHandler(infoLabel);
    }

    @NotNull
    @Override
    public WizardStep getPageType()
    {
        return WizardStep.Finish;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        // Back leads to the intro page, which is also where the logout action navigates.
        return getActivationWizard().activationIntroPage;
    }

    @Override
    public IWizardPage getNextPage()
    {
        // No next page; the flow stops here unless the user logs out.
        return null;
    }
}
