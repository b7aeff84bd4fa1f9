package t3.utils.export.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.q.fieldchange.FieldWizardPage;
import app.utils.connman.Connection3;
import t3.utils.export.wizard.ConnectionTreeSelectionPage;
import t3.utils.export.wizard.NewSourcePage;
import t3.utils.export.wizard.SourceCollectionPage;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.ExportSource;

/**
 * Wizard for exporting collections or query results to a file.
 * Pages: {@link NewSourcePage}, {@link ConnectionTreeSelectionPage}, {@link SourceCollectionPage} and
 * {@link ConnectionEndPage} (scan settings).
 */
public class ExportWizard extends ExportWizardBase
{
	NewSourcePage sourceTypePage;
	ConnectionTreeSelectionPage formatPage;
	FieldWizardPage formatOptionsPage;
	SourceCollectionPage outputFormatPage;

	/**
	 * Creates a wizard pre-configured with all dialog-driven parameters.
	 *
	 * @param source           the export source type (connection tree item, query, etc.)
	 * @param outputFormat     the file format to export to (JSON, CSV, etc.)
	 * @param connection       the connection handler
	 * @param exportFile       initial export file name
	 * @param scanOptions      the scan settings; the wizard works on a copy
	 */
	public ExportWizard(t3.utils.export.source.ExportSource source,ExportFormat outputFormat,
						Connection3 connection,String exportFile,ScanSettings scanOptions)
	{
		wizardState.exportFormat=outputFormat;
		wizardState.sourceType=source;
		wizardState.connectionHandler=connection;
		// The same connection serves as both the connection handler and the tree handler.
		wizardState.treeHandler=connection;
		wizardState.exportFileName=exportFile;

		//create a new copy of ScanSettings as this object is modified by the wizard pages
		ScanSettings newOptions=new ScanSettings();
		newOptions.setScanMode(scanOptions.getScanMode());
		newOptions.setNumDocsToScan(scanOptions.getNumDocsToScan());
		wizardState.exportOptions=newOptions;
	}

	@Override
	public void addPages()
	{
		sourceTypePage=new TargetSelectionPage(this,wizardState,wizardState.exportFormat);
		addBasePage(sourceTypePage);

		formatPage=new FormatPage(this,wizardState,wizardState.exportFormat);
		addBasePage(formatPage);

		outputFormatPage=new OutputFormatPage(this,wizardState);
		addBasePage(outputFormatPage);

		formatOptionsPage=new ConnectionEndPage(this,wizardState.exportOptions,true,true,true);
		addBasePage(formatOptionsPage);
	}

	@Override
	public boolean canFinish()
	{
		boolean finishConditionMet=false;
		// getFirstSource is called only after the empty check, so get(0) cannot fail here.
		if ((wizardState.exportFormat==ExportFormat.CSV ||
			 wizardState.exportFormat==ExportFormat.SQL ||
			 wizardState.exportFormat==ExportFormat.EXCEL) && !wizardState.selectedSources.isEmpty() &&
				(getFirstSource().isSchemaOnly()||getFirstSource().isServerBacked()))
		{
			// Scannable CSV, SQL and Excel exports need the scan settings page complete; all paths
			// also need exactly one source.
			finishConditionMet=wizardState.selectedSources.size()==1&&formatOptionsPage.isPageComplete();
		}
		else
		{
			// Otherwise either the tree page or the collection page being complete is enough.
			finishConditionMet=wizardState.selectedSources.size()==1&&(formatPage.isPageComplete()||outputFormatPage.isPageComplete());
		}
		return finishConditionMet;
	}

	public Connection3 getSourceHandler()
	{
		return wizardState.treeHandler;
	}

	public ExportSource getFirstSource()
	{
		// Throws if no source is selected.
		return (ExportSource)wizardState.selectedSources.get(0);
	}

	public ScanSettings getScanSettings()
	{
		return wizardState.exportOptions;
	}

	public boolean supportsQuickScan()
	{
		return getFirstSource().isServerBacked();
	}

	public boolean supportsSampleScan()
	{
		return getFirstSource().isSchemaOnly();
	}

	/// Labels the finish button "OK" instead of the shared wizard's "Configure".
	@Override public String getFinishLabel()
	{
		return IDialogConstants.OK_LABEL;
	}
}
