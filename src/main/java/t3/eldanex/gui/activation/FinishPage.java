/*
 * Builds the closing page of activation: an image beside a title and a trial line, then a
 * separator and a link, all holding placeholder text. refresh reads the installed license and the
 * current license from AppInfo, rewrites the title, and either sets the trial day count or hides
 * the trial row. It then picks the closing link text and lays out the parent again. Both
 * getPreviousPage and getNextPage return null, so the page offers no back or next navigation.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license2.DaysLeftLicense;
import app.utils.AppInfo;
import app.utils.DocLinks;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class FinishPage extends LicenseWizardPage
{
	private Composite contentPanel;
	private Label titleLabel;
	private Label trialLabel;
	private Label spacer;
	private Link licenseLink;

	public FinishPage(String name)
	{
		super(name);
	}

	@Override
	void buildPage(Composite parent) {

		contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(30, 30, 30, 0).spacing(0, 15).build());
		contentPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		Composite container = new Composite(contentPanel, SWT.NONE);
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		container.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		Label imageLabel = new Label(container, SWT.NONE);
		imageLabel.setImage(IconRegistry2.getIcon(GuiIcon.RegistrationSuccess));

		Composite text = new Composite(container, SWT.NONE);
		text.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		text.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		// The cast depends on createLinkOrLabel returning a Label when its flag is false; with
		// true it returns a Link, as used below.
		titleLabel = (Label) SwtUtils.createLinkOrLabel(text, false);
		titleLabel.setText("Thank you for activating Acme Workbench");
		titleLabel.setFont(getTitleFont());

		trialLabel = new Label(text, SWT.NONE);
		// The XX placeholder is shown only until refresh replaces it with the day count for a
		// trial license.
		trialLabel.setText("Your XX day full product trial is now active.");

		spacer = SwtUtils.createSeparator(contentPanel);
		// A Link is used here because refresh may put anchor markup into this text for free
		// installations.
		licenseLink = (Link) SwtUtils.createLinkOrLabel(contentPanel, true);
		SwtUtils.addLinkHandler(licenseLink);
	}

	/**
	 * Setting exclude as well as hiding makes GridLayout give these rows no space at all, where
	 * setVisible alone would leave a gap. The casts assume both widgets carry GridData.
	 */
	private void hideTrialDetails() {
		trialLabel.setVisible(false);
		((GridData)trialLabel.getLayoutData()).exclude = true;
		spacer.setVisible(false);
		((GridData)spacer.getLayoutData()).exclude = true;
	}

	@Override
	public void refresh()
	{
		License installedEdition = AppInfo.getLicense();
		License activatedEdition = AppInfo.getCurrentLicense();

		boolean activatedTrial = activatedEdition.isTrialOnly();

		// A trial gets no edition suffix. Otherwise the display string of the installed license's
		// most valuable edition is appended to the title.
		titleLabel.setText("Thank you for activating Acme Workbench " + (activatedTrial ? "" : installedEdition.getMostValuableEdition().displayString()));

		// The trial row is touched only while neither widget is disposed. Enterprise is tested
		// first, so an enterprise installation hides the row even when the current license is a
		// trial. Example: a trial with 14 days remaining reads "Your 14 day full product trial is
		// now active."
		if (!SwtUtils.anyDisposed(new Widget[]{trialLabel, spacer})) {
			if (installedEdition.isEnterprise()) {
				hideTrialDetails();
			} else if (activatedTrial) {
				// The cast assumes that any trial-only current license is a DaysLeftLicense.
				DaysLeftLicense daysLeftLicense = (DaysLeftLicense) activatedEdition;
				int days = daysLeftLicense.getDaysRemaining();
				trialLabel.setText("Your " + days + " day full product trial is now active.");
			} else {
				Logger.error("Couldn't update success login page correctly."); //$NON-NLS-1$
				hideTrialDetails();
			}
		}

		if (activatedTrial)
		{
			String name = installedEdition.getMostValuableEdition().displayString();
			String trialText;
			// A free installation points to buying a license through an anchor that the Link
			// renders. Any other installation says the copy will fall back to its own edition
			// name.
			if (installedEdition.isFree()){
				trialText = "Once the trials ends " +
						"you will need to <a href=\"" + DocLinks.buyGetLicense + "\">purchase a license</a>.";
			} else {
				trialText = "Once the trials ends " + " your copy will revert to the " + name + " edition.";
			}

			licenseLink.setText(trialText);
		}
		else
		{
			licenseLink.setText("You can now use all the features of the " + installedEdition.getMostValuableEdition().displayString() + " edition.");
		}
		// layout(true, true) clears cached sizes throughout the tree, so the changed text lengths
		// and any excluded rows are reflowed.
		contentPanel.getParent().layout(true, true);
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
		return null;
	}

	@Override
	public IWizardPage getNextPage()
	{
		return null;
	}
}
