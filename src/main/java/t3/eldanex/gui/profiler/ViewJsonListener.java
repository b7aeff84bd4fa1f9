/*
 * Opens the full JSON of the selected profiler row in a viewer dialog. It logs telemetry, converts
 * the row to a BSON Document and drops the generated command field before showing it. When no row
 * is selected, nothing happens.
 */
package t3.eldanex.gui.profiler;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;
import app.utils.document.DocumentField2;
import t3.eldanex.gui.profiler.flags.SlowQueryColumn;
import t3.utils.uuid.DocumentConverter;
import t3.utils.widgets.SwtUtils;

class ViewJsonListener extends SelectionAdapter {

	final DocumentsPanel owner;

	ViewJsonListener(DocumentsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		DocumentField2 doc = owner.getSelectedDocument();
		if (null != doc) {
			TelemetryLogger.INSTANCE.logQueryProfilerOpenViewFullJson();

			Document document = DocumentConverter.toDocument(doc);

			// remove the generated command field
			document.remove(SlowQueryColumn.GENERATED_COMMAND.getFieldName());

			SwtUtils.showDocumentJsonViewer(owner.container.getShell(), document);
		}
	}

}
