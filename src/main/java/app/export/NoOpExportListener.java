/*
 * Do-nothing listener that CsvExporter holds until setListener supplies another.
 */
package app.export;

class NoOpExportListener implements ExportListener {
    final CsvExporter owner;

    NoOpExportListener(CsvExporter owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {}

    @Override
    public void onCancel() {}

    @Override
    public void onError(Throwable e) {}

    @Override
    public void update() {}
}
