package t3.utils.export.gui.wizard;

import java.util.List;

import t3.utils.export.wizard.ExportFormatPage;
import t3.utils.export.source2.ExportSource;

/**
 * Simple wizard for exporting a pre-selected list of sources.
 * The list is already known, so there is no selection page, only the format page.
 */
public class SourceListWizard extends ExportWizardBase
{
	private ExportFormatPage formatPage;
	public SourceListWizard(List selectedSources)
	{
		this.wizardState.selectedSources = selectedSources;
		// Single-source mode needs exactly one source that is a folder export; an empty list gives
		// false.
		this.wizardState.singleSource = selectedSources.size() == 1 && ((ExportSource)selectedSources.get(0)).isFolderExport();
	}

	@Override
	public void addPages()
	{
		formatPage = new ExportFormatPage(wizardState);
		addBasePage(formatPage);
	}

	@Override public boolean canFinish()
	{
		return formatPage.isPageComplete();
	}

	/// Suppresses the Next/Back buttons - this wizard has a single page.
	@Override public boolean needsPreviousAndNextButtons()
	{
		return false;
	}

}
