package t3.utils.export.gui.wizard;

import java.util.List;

import app.utils.FeatureFlags;
import t3.utils.export.wizard.ExportFormatPage;
import t3.utils.export.wizard.ExportSourcePage;
import t3.utils.export.source.ExportFeatures;

/**
 * SingleSource wizard for existing data sources.
 * The pages added are {@link ExportSourcePage} and, unless ROBO is enabled, {@link ExportFormatPage}.
 */
public class SingleSourceWizard extends ExportWizardBase
{
	private ExportFormatPage formatPage;

	public SingleSourceWizard(ExportFeatures sourceConfig)
	{
		this.wizardState.sourceConfig=sourceConfig;
		this.wizardState.singleSource=true;
	}

	@Override
	public void addPages()
	{
		addBasePage(new ExportSourcePage(wizardState));

		// With ROBO enabled the format page is never created, so formatPage stays null.
		if (!FeatureFlags.ROBO.isEnabled())
		{
			formatPage=new ExportFormatPage(wizardState);
			addBasePage(formatPage);
		}
	}

	@Override public boolean canFinish()
	{
		//without a format page there is nothing more to complete
		if (FeatureFlags.ROBO.isEnabled())
		{
			return true;
		}
		// This is reached only when ROBO is off, so formatPage exists here.
		return formatPage.isPageComplete();
	}

	public List getSelectedSources()
	{
		return wizardState.selectedSources;
	}
}
