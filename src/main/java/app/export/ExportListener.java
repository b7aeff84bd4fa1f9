/*
 * Callbacks CsvExporter fires on finish, cancel, error and after each written row.
 */
package app.export;

public interface ExportListener {
    void onFinished();
    void onCancel();
    void onError(Throwable e);
    void update();
}
