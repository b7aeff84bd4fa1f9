/*
 * Shows the end of an activation that completed with an over-use warning. An icon and title sit
 * beside a message linking to support by email, followed by a separator and a purchase prompt.
 * buildTrialMessage assembles the prompt once during buildPage, and this class has no refresh
 * override. The text therefore reflects the license state at build time. The page has no previous
 * or next page.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppInfo;
import app.utils.DocLinks;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ActivationWarningPage extends LicenseWizardPage
{
    public ActivationWarningPage(String title)
    {
        super(title);
    }

    @Override
    void buildPage(Composite parent)
    {
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(30, 30, 30, 0).spacing(0, 15).build());
        root.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        final Composite main = new Composite(root, SWT.NONE);
        main.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        main.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        Composite imageRoot = new Composite(main, SWT.NONE);
        imageRoot.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        // Places the icon in its own single-column composite so it stays in the first column of
        // main.
        imageRoot.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, 128).build());

        Label image = new Label(imageRoot, SWT.NONE);
        image.setImage(IconRegistry2.getIcon(GuiIcon.RegistrationWarningWithOk));

        Composite textRoot = new Composite(main, SWT.NONE);
        textRoot.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        textRoot.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        Label titleLabel = (Label)SwtUtils.createLinkOrLabel(textRoot, false);
        titleLabel.setText("Activation completed with warning");
        titleLabel.setFont(getTitleFont());

        // Passing true yields a Link, so the cast holds and the mailto anchor is rendered as a
        // clickable link.
        Link messageLabel = (Link)SwtUtils.createLinkOrLabel(textRoot, true);
        messageLabel.setText("Your license is being used on too many computers. Please <a href=\"mailto:" + DocLinks.supportEmail + "\">contact our customer support</a> to resolve this issue. ");
        SwtUtils.addLinkHandler(messageLabel);

        SwtUtils.createSeparator(root);

        Composite messageRoot = new Composite(root, SWT.NONE);
        messageRoot.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        messageRoot.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        // The prompt is computed once here; later license changes do not update it.
        String message = buildTrialMessage();
        Link trialLabel = (Link)SwtUtils.createLinkOrLabel(messageRoot, true);
        // Horizontal grab lets the prompt use the full width of messageRoot.
        trialLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        trialLabel.setText(message);
        SwtUtils.addLinkHandler(trialLabel);
    }

    /**
     * Starts empty and adds the trial-ending sentence only for a trial-only license, then always
     * appends the License Manager and Community Edition links. For a non-trial license the result
     * therefore begins with "To continue enjoying".
     */
    private static String buildTrialMessage()
    {
        String message = "";

        if(AppInfo.getCurrentLicense().isTrialOnly())
        {
            message = message + "When your free trial ends, you won't be able to use the application unless you purchase a Quillbase license. ";
        }

        return message +
               "To continue enjoying all the features you've experienced, please visit the " +
               "<a href=\"" + DocLinks.licenseSite + "\">License Manager</a> to buy your license. If you're looking for a free tool, you can download " +
               "<a href=\"" + DocLinks.robomongoSite + "\">Quillbase Community Edition</a>.";
    }

    @Nonnull
    @Override
    public WizardStep getPageType()
    {
        return WizardStep.Finish;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        // A terminal page: neither Back nor Next leads anywhere.
        return null;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return null;
    }
}
