package t3.utils.export.gui.wizard;

import java.util.List;

import app.utils.FeatureFlags;
import t3.utils.export.wizard.ConnectionTreeSelectionPage;
import t3.utils.export.wizard.ExportFormatPage;
import t3.utils.export.wizard.NewSourcePage;
import t3.utils.export.wizard.SourceCollectionPage;

/**
 * MultiSource wizard for connection tree or query exporting flows.
 */
public class MultiSourceWizard extends ExportWizardBase
{
	NewSourcePage sourceTypePage;
	ConnectionTreeSelectionPage connectionPage;
	private ExportFormatPage finalPage;
	SourceCollectionPage queryPage;

	@Override
	public void addPages()
	{
		sourceTypePage=new SourceSelectionPage(this);
		addBasePage(sourceTypePage);

		connectionPage=new ConnectionStepPage(this);
		addBasePage(connectionPage);

		// The page is created whatever the flag, yet registered only when ROBO is off.
		finalPage=new FinalPage(this);
		//the format page is only shown when ROBO is disabled
		if (!FeatureFlags.ROBO.isEnabled())
		{
			addBasePage(finalPage);
		}

		queryPage=new ReviewPage(this);
		addBasePage(queryPage);
	}

	@Override public boolean canFinish()
	{
		if (FeatureFlags.ROBO.isEnabled())
		{
			//without a format page the wizard can finish once past the source type page
			return !sourceTypePage.isCurrent();
		}
		return finalPage.isPageComplete();
	}

	public List getSelectedSources()
	{
		return wizardState.selectedSources;
	}

	final ExportFormatPage getFinalPage()
	{
		// With ROBO enabled the unregistered page is hidden, so the query page gets no next page.
		if (FeatureFlags.ROBO.isEnabled())
		{
			return null;
		}
		return finalPage;
	}
}
