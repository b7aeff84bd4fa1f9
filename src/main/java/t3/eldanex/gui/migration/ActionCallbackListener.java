/*
 * Relays an export unit's completion or failure to its UnitEditorDialog, passing each callback
 * through runInUiThread so the dialog is only touched on the UI thread.
 */
package t3.eldanex.gui.migration;

import t3.utils.importexport.Dialogs;

class ActionCallbackListener implements t3.utils.sqlexport.ExportResultListener {
    final UnitEditorDialog view;

    ActionCallbackListener(UnitEditorDialog view) {
        this.view = view;
    }

    @Override
    public void onCompleted(t3.utils.sqlexport.ExportUnit unit, String text) {
        t3.utils.widgets.SwtUtils.runInUiThread(() -> {
            // The unit's context id is registered with Dialogs before the disposed check, so this
            // still happens after the dialog has been closed.
            Dialogs.getInstance().register(unit.getContext().getId());
            if (view.isDisposed()) return;

            view.onExportFinished();
        });
    }

    @Override
    public void onFailed(t3.utils.sqlexport.ExportUnit unit, Throwable e) {
        t3.utils.widgets.SwtUtils.runInUiThread(() -> {
            Dialogs.getInstance().register(unit.getContext().getId());
            if (view.isDisposed()) return;

            view.onExportFailed();
        });
    }
}
