/*
 * Database task that sets or clears the hidden flag of one index, looked up by name, in the tab's
 * current connection, database and collection through the tab's index service.
 */
package app.eldanex.gui.index;

import t3.utils.task.AbstractDbTask;

import app.eldanex.gui.index.model.IndexInfo;

class IndexSetHiddenTask extends AbstractDbTask {
    final IndexInfo index;
    final boolean hidden;
    final IndexManagerTab panel;

    IndexSetHiddenTask(IndexManagerTab parentComposite, IndexInfo iIndex, boolean isHidden) {
        panel = parentComposite;
        index = iIndex;
        hidden = isHidden;
    }

    @Override
    public void doExecute() {
        panel.indexService.setIndexHidden(panel.connection, panel.database, panel.collection, index.getName(), hidden);
    }
}
