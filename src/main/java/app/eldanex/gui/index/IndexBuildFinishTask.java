package app.eldanex.gui.index;

import t3.utils.task.BaseTask;

import app.eldanex.gui.index.model.IndexAction;
import app.eldanex.gui.index.model.IndexInfo;

/**
 * Runs on the UI thread after IndexBuildTask: reports a failed build, or puts the new index into
 * the navigator and the tab.
 */
class IndexBuildFinishTask extends BaseTask {
    /**
     * All fields are fixed when the task is built, and run only reads them.
     */
    final IndexManagerTab panel;
    final IndexInfo index;
    final String indexName;
    final boolean recreate;
    final String oldName;

    IndexBuildFinishTask(IndexManagerTab parentComposite, IndexInfo index, String indexName, boolean recreate, String oldName) {
        this.panel = parentComposite;
        this.index = index;
        this.indexName = indexName;
        this.recreate = recreate;
        this.oldName = oldName;
    }

    @Override
    public void run() {
        // On failure only the error is reported, and the navigator and tab are left unchanged.
        if (hasError()) {
            panel.onIndexCreationError(error, index);
            return;
        }
        // A recreated index replaces the navigator node of its old name; a new one adds a node.
        if (recreate) {
            // oldName identifies the node to replace, because the rebuilt index may carry a
            // different name.
            panel.finishIndexBuild(index, IndexAction.DROP_AND_RECREATE, oldName);
        } else {
            panel.finishIndexBuild(index, IndexAction.ADD, indexName);
        }
    }
}
