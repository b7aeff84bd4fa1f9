/*
 * Shows the result of a successful activation and adapts its wording to the license that is
 * loaded. buildPage lays out an icon beside a title and a trial message, then a separator and a
 * machine-limit notice with a mailto support link. refresh adds the most valuable edition to the
 * title unless the license is trial-only. It then replaces the trial message or removes it from
 * the layout, rewrites the limit notice and lays the page out again. The page has no previous or
 * next page, so the flow ends here.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.License;
import app.utils.AppInfo;
import app.utils.DocLinks;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ActivationSuccessPage extends LicenseWizardPage
{
    private Composite root;
    /**
     * Title, trial message and limit notice are fields because refresh rewrites them once the
     * license is known.
     */
    private Label titleLabel;
    private Label trialLabel;
    private Link limitLink;

    public ActivationSuccessPage(String title)
    {
        super(title);
    }

    @Override
    void buildPage(Composite parent)
    {
        root = new Composite(parent, SWT.NONE);
        root.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(30, 30, 30, 0).spacing(0, 15).build());
        root.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        final Composite main = new Composite(root, SWT.NONE);
        main.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        main.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());

        Composite imageRoot = new Composite(main, SWT.NONE);
        imageRoot.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        imageRoot.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, 128).build());

        Label image = new Label(imageRoot, SWT.NONE);
        image.setImage(IconRegistry2.getIcon(GuiIcon.RegistrationSuccessWithWarning));

        Composite textRoot = new Composite(main, SWT.NONE);
        textRoot.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        textRoot.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        titleLabel = (Label)SwtUtils.createLinkOrLabel(textRoot, false);
        titleLabel.setText("Thank you for activating Quillbase");
        titleLabel.setFont(getTitleFont());

        trialLabel = (Label)SwtUtils.createLinkOrLabel(textRoot, false);
        // Initial text only; refresh either replaces it or hides and excludes the label.
        trialLabel.setText("Your 30-day full product trial is now active. Switch to Free at any time by disabling your trial in the profile area of the Preferences.");

        SwtUtils.createSeparator(root);

        Composite messageRoot = new Composite(root, SWT.NONE);
        messageRoot.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        messageRoot.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        // Passing true makes createLinkOrLabel return a Link, so the cast holds and the anchor
        // markup becomes clickable.
        limitLink = (Link)SwtUtils.createLinkOrLabel(messageRoot, true);
        limitLink.setText("You have activated your last Quillbase instance. Please note that logging into a further VM or machine " +
                          "will mean you are limited to using the Free edition only. Please <a href=\"mailto:" + DocLinks.supportEmail + "\">contact us</a> if you have any questions.");
        SwtUtils.addLinkHandler(limitLink);
    }

    @Override
    public void refresh()
    {
        // The license is read on every refresh, so the text follows whichever license is current
        // at that moment.
        License license = AppInfo.getLicense();

        // For a trial-only license the suffix is empty and the title ends in "Quillbase " with a
        // trailing space; otherwise the edition's display string follows it.
        titleLabel.setText("Thank you for activating Quillbase " +
                           (license.isTrialOnly() ? "" : license.getMostValuableEdition().displayString()));

        if(AppInfo.getCurrentLicense().isTrialOnly())
        {
            trialLabel.setText("Your 14-day trial is now active and you will get to experience all the features of Quillbase for the duration of the trial.");
        }
        else
        {
            // Hiding alone would leave a blank gap. Setting exclude also takes the label out of
            // the grid, and the cast assumes its layout data is a GridData.
            trialLabel.setVisible(false);
            ((GridData)trialLabel.getLayoutData()).exclude = true;
        }

        limitLink.setText("You have reached the limit of machines Quillbase can be used on. Please note that logging into a new VM or machine " +
                          "will not work. Please <a href=\"mailto:" + DocLinks.supportEmail + "\">contact us</a> if you have any questions.");
        // Passing true twice flushes cached sizes and lays out every descendant, which the new
        // texts and the excluded label need.
        root.layout(true, true);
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
        // A terminal page: Back and Next have nowhere to go.
        return null;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return null;
    }
}
