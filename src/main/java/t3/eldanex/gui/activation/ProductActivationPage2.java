/*
 * Introduces the two-step activation and starts a connectivity check each time the page is
 * refreshed. buildPage shows a title, a summary and an account step. The second step is a purchase
 * link for users who are not trial-eligible, or a trial offer for those who are. A footer link
 * opens the troubleshooting options. refresh focuses Next, resets the wizard's login state and
 * runs a License Manager connectivity check in the background. Back leads to the EULA page and
 * Next to the login page.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import javax.annotation.Nonnull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.licensing.client.LicenseApiClient;
import app.utils.DocLinks;
import app.utils.FutureUtils;
import app.utils.gui.FormLayouts;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ProductActivationPage2 extends LicenseWizardPage
{
    /**
     * Replaced on every refresh; a successful check resolves to the null returned by the task.
     */
    public ListenableFuture checkFuture;

    public ProductActivationPage2(String title)
    {
        super(title);
    }

    @Override
    void buildPage(Composite parent)
    {
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 15).margins(30, 30, 30, 30).build());
        root.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        Composite main = new Composite(root, SWT.NONE);
        main.setLayout(GridLayoutBuilder.withPlatformSpacing().verticalSpacing(13).margins(0, 0, 5, 0).build());
        main.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        final Label title = (Label)SwtUtils.createLinkOrLabel(main, false);
        title.setText("Activate your copy of Quillbase");
        title.setFont(getTitleFont());

        final Label summary = (Label)SwtUtils.createLinkOrLabel(main, false);
        summary.setText("Quillbase requires a simple two-step product activation. The process is as follows:");

        final Composite linesRoot = new Composite(root, SWT.NONE);
        linesRoot.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(11, 15).build());
        linesRoot.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        Label line1Icon = new Label(linesRoot, SWT.NONE);
        line1Icon.setImage(IconRegistry2.getIcon(GuiIcon.RegistrationGetStartedMan));

        Label line1Text = (Label)SwtUtils.createLinkOrLabel(linesRoot, false);
        line1Text.setText("You will need your own Quill Account - Create one now for free, or log in with an existing account.");

        SwtUtils.createSpacer(linesRoot, new Point(2, 1));

        // The choice between the purchase line and the trial line is made once during buildPage;
        // refresh does not revisit it.
        if(!activationState.isTrialEligible())
        {
            Label line2Icon = new Label(linesRoot, SWT.NONE);
            line2Icon.setImage(IconRegistry2.getIcon(GuiIcon.RegistrationGetStartedLicense));

            Link line2Text = new Link(linesRoot, SWT.NONE);
            line2Text.setText("Need a commercial license?\n"
                              + "<a href=\"" + DocLinks.buyGetLicense + "\">Purchase one here.</a>");
            SwtUtils.addLinkHandler(line2Text);
        }
        else
        {
            Label line2Icon = new Label(linesRoot, SWT.NONE);
            line2Icon.setImage(IconRegistry2.getIcon(GuiIcon.RegistrationGetStartedFireworks));

            Label line2Text = (Label)SwtUtils.createLinkOrLabel(linesRoot, false);
            line2Text.setText("Enjoy a 30-day trial of Quillbase Ultimate.");
            line2Text.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        }

        Composite footer = new Composite(root, SWT.NONE);
        footer.setLayout(FormLayouts.createGridLayout(1));
        footer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, true).align(SWT.LEFT, SWT.BOTTOM).build());

        // Jumps straight to the wizard's productActivationPage instead of following the Next flow.
        createActionLink(footer, null, "Troubleshooting options", () -> getContainer().showPage(getActivationWizard().productActivationPage));
    }

    @Override
    public void refresh()
    {
        ((DialogHelper)getActivationWizard().getContainer()).getButton(IDialogConstants.NEXT_ID).setFocus();
        // A fresh login state makes LoginPollTask ignore any sign-in still completing from an
        // earlier visit, because its stored receiver no longer equals the current one.
        getActivationWizard().resetLoginState();

        checkFuture = FutureUtils.runAsFuture(() ->
        {
            // Any exception thrown here fails the future, which the error callback below then
            // logs.
            new LicenseApiClient().checkConnectivity(30000);
            return null;
        }, "License Manager connectivity check");

        // Success is ignored; the check only shows up as a logged error when it fails.
        FutureUtils.addCallbackDirect(checkFuture,
                v -> {},
                throwable -> Logger.error(throwable)
        );
    }

    @Nonnull
    @Override
    public WizardStep getPageType()
    {
        return WizardStep.ProductActivation;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return getActivationWizard().eulaPage;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return getActivationWizard().loginPage;
    }
}
