/*
 * Minimal state object of type "OptionsTab" that keeps the job results tab it belongs to.
 */
package t3.eldanex.gui.mapreduce;

import app.utils.state.BasicState;

class OptionsTabType extends BasicState {

    final JobResultsTab owner;

    OptionsTabType(JobResultsTab resultsTab) {
        owner = resultsTab;
    }

    @Override
    public String getType() {
        return "OptionsTab";
    }
}
