/*
 * Builds a page with a title, a hint and a column of icon links, each created through
 * createActionLink with its own click action. Going back returns to the wizard's intro page, and
 * getNextPage returns null, so there is no next page.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.wizard.ActivationWizard;
import app.utils.DocLinks;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.support.SupportUrlBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Product activation troubleshooting page.<br>
 * Offers proxy settings, legacy license import and help links.
 */
public class ProductActivationPage extends LicenseWizardPage
{
	public ProductActivationPage(String name)
	{
		super(name);
	}

	@Nonnull
	@Override
	public WizardStep getPageType()
	{
		return WizardStep.ProductActivation;
	}

	@Override
	void buildPage(Composite parent) {

		Composite actionsArea = new Composite(parent, SWT.NONE);
		actionsArea.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 10).margins(30, 30, 30, 0).build());
		actionsArea.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		Label actionsTitle = (Label) SwtUtils.createLinkOrLabel(actionsArea, false);
		actionsTitle.setText("Troubleshooting options");
		actionsTitle.setFont(getTitleFont());

		Label actionsHint = (Label) SwtUtils.createLinkOrLabel(actionsArea, false);
		actionsHint.setText("If you are using a legacy license or require a proxy server to connect, please choose the appropriate option below.");

		Composite actionContainer = new Composite(actionsArea, SWT.NONE);
		actionContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0,5).build());
		actionContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		createActionLink(actionContainer, GuiIcon.CogWheel, "Configure my network proxy settings", () -> {
			DialogLauncher.openConnectivityDialog(getShell());
		});

		// finishPage is shown only when importLicense returns true, which happens after an OK
		// import and a license reload. A refused or cancelled import leaves the user on this page.
		createActionLink(actionContainer, GuiIcon.CogWheel, "Activate Acme Workbench using a legacy license", () -> {
			ActivationWizard activationWizard = getActivationWizard();
			boolean imported = activationWizard.importLicense();
			if (imported)
			{
				getContainer().showPage(activationWizard.finishPage);
			}
		});

		createActionLink(actionContainer, GuiIcon.Help, "Troubleshoot the most common activation issues", () -> {
			Program.launch(DocLinks.activationTroubleshoot.asString());
		});

		createActionLink(actionContainer, GuiIcon.Help, "Contact support", () -> {
			// The support URL is tagged with source, medium and content values before it is opened
			// in the default browser.
			String url = SupportUrlBuilder.buildSupportUrl()
					.withSource("email-verification-dialog")
					.withMedium("link")
					.withContent("contact-support")
					.asString();
			Program.launch(url);
		});
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return getActivationWizard().activationIntroPage;
	}

	@Override
	public IWizardPage getNextPage()
	{
		return null;
	}

}
