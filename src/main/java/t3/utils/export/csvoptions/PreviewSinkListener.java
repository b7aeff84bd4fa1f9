package t3.utils.export.csvoptions;

import t3.utils.pipeline.output.events.SinkListener;
import t3.utils.pipeline.output.events.SinkRequest;
import t3.utils.export.sink.CollectingSink;
import t3.utils.widgets.SwtUtils;

/** Shows the collected preview documents, or the error, in the preview text once loading ends */
class PreviewSinkListener    implements SinkListener{
final CollectingSink panel;
final ExportUnitTab host;

PreviewSinkListener(
    ExportUnitTab tab,
    CollectingSink sink) {
    host=tab;
    panel=sink;
}

@Override
public void       onSuccess(SinkRequest request)
{
    // The sink is captured here and read on the display thread when the runnable runs.
    CollectingSink sink=panel;
    SwtUtils.asyncExecOnDisplay( () -> {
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
public void  onCleared(SinkRequest request)
{
    SwtUtils.asyncExecOnDisplay( () -> {
                                     if ( SwtUtils.isWidgetDisposedOrNull( host.previewText ) )
                                     { return; }
                                     host.previewText.setText( "" );
                                     host.previewSpinner.setVisible( false );
                                     host.previewSpinner.stop();
                                 } );
}

@Override
public void              onFailure(SinkRequest request, Throwable throwable)
{
    SwtUtils.asyncExecOnDisplay( () -> {
                                     if ( SwtUtils.isWidgetDisposedOrNull( host.previewText ) )
                                     { return; }
                                     // Shows only the exception message, which may be null.
                                     host.previewText.setText( throwable.getMessage() );
                                     host.previewSpinner.setVisible( false );
                                     host.previewSpinner.stop();
                                 } );
}
}
