package t3.utils.export.gui.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.FeatureFlags;
import app.utils.connman.Connection3;
import t3.utils.export.source.ExportFeatures;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source.ExportSource;
import app.utils.export.ExportUnit;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.sqlexport.schema.FieldSpec;

/**
 * Shared mutable state for the export wizard flow. Created once per wizard instance and passed by
 * reference to all pages, so any page can read values set by an earlier page.
 */
public class WizardState
{
	public ExportSource sourceType;
	public boolean dirty=false;
	public ExportFeatures sourceConfig;
	public Set excludedSources;
	public Set includedSources;
	
	public FieldSpec sqlExport;
	public List selectedSources=new ArrayList<>();
	public ExportUnit exportResult;

	public boolean singleSource=false;
	public ExportFormat exportFormat;
	public Connection3 connectionHandler=null;
	public Connection3 treeHandler=null;
	public String exportFileName=null;
	public ScanSettings exportOptions=null;


	public WizardState()
	{
		KeyValueStore prefs=PreferenceManager.getInstance().subStore("ExportWizard");

		// valueOf throws if the stored name no longer matches a constant.
		sourceType=ExportSource.valueOf(
				prefs.getProperty("lastSelectedNewSourceType",ExportSource.CONNECTION_TREE_ITEM.toString()));

		//ROBO always uses MONGODUMP, otherwise restore the last selected format
		if (FeatureFlags.ROBO.isEnabled())
		{
			exportFormat=ExportFormat.MONGODUMP;
		}
		else
		{
			// Like the source type, an unknown stored format name makes valueOf throw.
			exportFormat=ExportFormat.valueOf(
					prefs.getProperty("lastSelectedExportFormat",ExportFormat.JSON.toString()));
		}
	}

}
