/*
 * Reacts to the end of an export unit's run by registering the id of the job that owns the unit
 * with the shared Dialogs instance. Completion and failure take the same path.
 */
package t3.utils.sqlexport;

class ExportCompletionHandler implements ExportResultListener {
    final MigrationExporter handler;

    ExportCompletionHandler(MigrationExporter bootstrapper) {
        this.handler = bootstrapper;
    }

    @Override
    public void onCompleted(ExportUnit unit, String jobId) {
        final MigrationToSqlJob job = unit.getContext();

        t3.utils.importexport.Dialogs.getInstance().register(job.getId());
    }

    @Override
    public void onFailed(ExportUnit unit, Throwable error) {
        final MigrationToSqlJob job = unit.getContext();
        t3.utils.importexport.Dialogs.getInstance().register(job.getId());
    }
}
