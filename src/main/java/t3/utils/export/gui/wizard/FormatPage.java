package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.source.ExportFormat;
import t3.utils.export.wizard.ConnectionTreeSelectionPage;

/**
 * Connection tree-based source selection page of {@link ExportWizard}.
 *
 * <p>{@link #getNextPage()} leads to the scan settings page for CSV, Excel and SQL exports,
 * otherwise this is the last page.
 */
class FormatPage extends ConnectionTreeSelectionPage
{
	final ExportWizard wizard;

	FormatPage(ExportWizard aqtWizard,WizardState wizardState,ExportFormat exportFormat)
	{
		super(wizardState,exportFormat);
		this.wizard=aqtWizard;
	}

	@Override public IWizardPage getNextPage()
	{
		// SQL, CSV and Excel all go on to the scan settings page; other formats have no next page.
		switch (wizard.wizardState.exportFormat)
		{
			case SQL:
				return wizard.formatOptionsPage;
			case CSV:
			case EXCEL:
				return wizard.formatOptionsPage;
			default:return null;
		}
	}

	@Override public IWizardPage getPreviousPage()
	{
		// Back always goes to the wizard's starting page.
		return wizard.getStartingPage();
	}

}
