package t3.utils.export.gui.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils2;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.CollectionSource;
import t3.utils.export.source2.DatabaseSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.ServerSource;
import t3.utils.gui.wizard.WizardBase;
import app.utils.settings.PreferenceManager;

/**
 * Abstract base for all export wizards. Owns the single {@link WizardState} instance shared across all pages.
 */
public abstract class ExportWizardBase extends WizardBase
{
	//shared wizard state - pages read/write this directly
	protected WizardState wizardState=new WizardState();

	/// Saves the export wizard preferences after the base has finished.
	@Override public boolean performFinish()
	{
		// Preferences are saved whatever the base returns, and its result is passed on.
		boolean commit=super.performFinish();
		PreferenceManager.getInstance().subStore("ExportWizard").save();
		return commit;
	}

	public ExportFormat getExportFormat()
	{
		return wizardState.exportFormat;
	}

	@Override
	public String getWindowTitle()
	{
		return "Export";
	}

	/// Returns a styled one-liner describing the current source selection. A single source shows its label;
	/// multiple sources show counts of servers, databases, and collections.
	/// @return the styled selection summary
	public StyledString getSelectionSummary()
	{
		int count=wizardState.selectedSources.size();
		// The label is pluralized by the total number of selected sources.
		StyledString summary=new StyledString(TextUtils2.pluralize("Selected source",count)+": ");
		if (count==1)
		{
			// A single source is shown by its own styled label.
			summary.append(((ExportSource)wizardState.selectedSources.get(0)).getStyledLabel());
		}
		else
		{
			// All three kinds start at zero, so counting by replace always finds the key; sources
			// of any other type are not counted.
			Map<String,Integer> counts=new HashMap<>();
			counts.put("server",0);
			counts.put("database",0);
			counts.put("collection",0);
			for (ExportSource s:(List<ExportSource>)wizardState.selectedSources)
			{
				if (s instanceof ServerSource)
				{
					counts.replace("server",counts.get("server")+1);
				}
				else if (s instanceof DatabaseSource)
				{
					counts.replace("database",counts.get("database")+1);
				}
				else if (s instanceof CollectionSource)
				{
					counts.replace("collection",counts.get("collection")+1);
				}
			}
			List<String> parts=new ArrayList<>();
			// HashMap iteration order is unspecified, so the order of the parts may vary; zero
			// counts are left out.
			counts.forEach((kind,n)->{
				if (n>0) parts.add(TextUtils2.formatCount(n,kind));
			});
			// With no sources selected this appends an empty string.
			summary.append(String.join(", ",parts));
		}
		return summary;
	}

	/// Labels the finish button "Configure".
	@Override public String getFinishLabel()
	{
		return "Configure";
	}
}
