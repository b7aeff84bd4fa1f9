/*
 * Query step of MultiSourceWizard, between the source type page and the format page.
 */
package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.SourceCollectionPage;

/**
 * Query page of {@link MultiSourceWizard}; leads to the format page.
 */
class ReviewPage extends SourceCollectionPage
{
	final MultiSourceWizard wizard4;

	public ReviewPage(MultiSourceWizard aqtWizard)
	{
		super(aqtWizard.wizardState);
		this.wizard4=aqtWizard;
	}

	@Override public IWizardPage getNextPage()
	{
		// getFinalPage returns null when ROBO is enabled, so this page is then the last one.
		return wizard4.getFinalPage();
	}

	@Override public IWizardPage getPreviousPage()
	{
		return wizard4.sourceTypePage;
	}
}
