package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.SourceCollectionPage;

/**
 * Source collection page of {@link ExportWizard}; CSV, Excel and SQL exports continue to the scan settings page.
 */
class OutputFormatPage extends SourceCollectionPage
{
	final ExportWizard wizard3;

	OutputFormatPage(ExportWizard aqtWizard,WizardState wizardState)
	{
		super(wizardState);
		this.wizard3=aqtWizard;
	}

	@Override public IWizardPage getNextPage()
	{
		// Formats that do not need a scan end here with no next page.
		switch (wizard3.wizardState.exportFormat)
		{
			case CSV:
			case EXCEL:
			case SQL:
				return wizard3.formatOptionsPage;
			default:return null;
		}
	}

	@Override public IWizardPage getPreviousPage()
	{
		return wizard3.sourceTypePage;
	}
}
