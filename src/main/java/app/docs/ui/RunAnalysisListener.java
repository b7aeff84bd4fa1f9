/*
 * Handles the run-analysis button for an analysis tab. It requires the schema explorer feature,
 * then refreshes the tab's host. Only after the first successful run does it ask for confirmation.
 * Once the schema panel accepts its input, it logs the run, disables the toolbar and starts the
 * analysis on the parent tab.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils2;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.gui.dialogs.MessageDialogs;

class RunAnalysisListener extends SelectionAdapter
{
    /**
     * Per listener, becomes true only after a run has been started, which switches on both the
     * confirmation prompt and reading query and sort from the result panel.
     */
    private boolean hasRun = false;
    final AnalysisTab owner;

    RunAnalysisListener(AnalysisTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (AppInfo.requireFeature(this.owner.getShell(), AppFeature.SCHEMA_EXPLORER))
        {
            this.owner.refreshHost();

            // The first click skips the prompt; on later clicks a cancel ends the handler without
            // validating or running.
            if (!this.hasRun || MessageDialogs.confirmOkCancel(this.owner.getShell(), "Are you sure?", "Do you really want to re-run the analysis?"))
            {
                if (this.owner.schemaPanel.validateInput())
                {
                    // On reruns the query and sort come from the result panel's text fields, not
                    // from the schema panel; validateInput still checks the schema panel's own
                    // fields either way.
                    String query = this.hasRun ? this.owner.resultPanel.getQueryText().getText() : this.owner.schemaPanel.getQuery();
                    String sort = this.hasRun ? this.owner.resultPanel.getSortText().getText() : this.owner.schemaPanel.getSortOrder();

                    // Only whether query and sort are non-empty JSON is logged, as two booleans,
                    // not their text.
                    TelemetryLogger.INSTANCE.logRanAnalysisInSchemaExplorer(this.owner.schemaPanel.getSampleMode().toString(),
                                                                            this.owner.schemaPanel.getDocumentLimit(),
                                                                            this.owner.schemaPanel.isOmitElements(),
                                                                            !TextUtils2.isEmptyJson(query),
                                                                            !TextUtils2.isEmptyJson(sort));

                    // The toolbar is disabled before runAnalysis is called so the user cannot
                    // start a second run while this one is being set up.
                    this.owner.disableToolbar();
                    this.owner.parentTab.runAnalysis(this.owner, this.owner.getShell(),
                                           this.owner.currentSource().orElse(null), query, sort,
                                           this.owner.schemaPanel.getSampleMode(),
                                           this.owner.schemaPanel.getDocumentLimit(),
                                           this.owner.schemaPanel.isOmitElements());
                    // Set only when validation passed and the run was started, so a rejected input
                    // keeps the next click prompt-free.
                    this.hasRun = true;
                }
            }
        }
    }
}
