/*
 * Reports the end of a preview load to the tab on the SWT display thread: completion shows the
 * documents collected in the sink as formatted by the tab's formatPreview, cancel clears the
 * preview text, and an exception shows its message. Each path first returns if the preview text is
 * gone, then hides and stops the spinner.
 */
package t3.utils.export.csvoptions;

import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;
import t3.utils.export.sink.CollectingSink;
import t3.utils.widgets.SwtUtils;

/** Shows the collected preview documents, or the error, in the preview text once loading ends */
class PreviewSinkListener    implements ImportCallback{
final CollectingSink panel;
final ExportUnitTab host;

PreviewSinkListener(
    ExportUnitTab tab,
    CollectingSink sink) {
    host=tab;
    panel=sink;
}

@Override
public void       onComplete(TransferStats stats)
{
    CollectingSink sink=panel;
    // The update is handed to the display thread, where SWT widgets must be accessed.
    SwtUtils.asyncExecOnDisplay( () -> {
                                     // The tab may have been disposed while the load ran; then
                                     // nothing is updated, not even the spinner.
                                     if ( SwtUtils
                                          .isWidgetDisposedOrNull( host.previewText ) )
                                     { return; }
                                     host.previewText
                                     .setText( host.formatPreview( sink.getDocuments() ) );
                                     host.previewSpinner.setVisible( false );
                                     host.previewSpinner.stop();
                                 } );
}

@Override
public void  onCancel(TransferStats stats)
{
    SwtUtils.asyncExecOnDisplay( () -> {
                                     if ( SwtUtils.isWidgetDisposedOrNull( host.previewText ) )
                                     { return; }
                                     // Cancel shows no partial result, since the sink's documents
                                     // are not read here.
                                     host.previewText.setText( "" );
                                     host.previewSpinner.setVisible( false );
                                     host.previewSpinner.stop();
                                 } );
}

@Override
public void              onException(TransferStats stats, Throwable throwable)
{
    SwtUtils.asyncExecOnDisplay( () -> {
                                     if ( SwtUtils.isWidgetDisposedOrNull( host.previewText ) )
                                     { return; }
                                     // Shows the exception message, or the exception itself when it has none.
                                     host.previewText.setText( throwable.getMessage() != null ? throwable.getMessage() : throwable.toString() );
                                     host.previewSpinner.setVisible( false );
                                     host.previewSpinner.stop();
                                 } );
}
}
