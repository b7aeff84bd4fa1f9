/*
 * Picks the sink for an export unit. A file-backed unit gets a file writer on its path, and a
 * clipboard unit gets a clipboard writer bound to the application shell. Path resolution returns
 * the source's own path unchanged.
 */
package t3.utils.importexport;

import java.nio.file.Path;

import app.eldanex.gui.AppWindow;
import app.utils.export.ClipboardContentSource;
import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;
import t3.utils.export.sinks.ClipboardWriter;
import t3.utils.export.sinks.ExportTarget;
import t3.utils.export.sinks.FileExport;

public class DefaultIoResolver implements IoResolver {

	@Override
	public ExportTarget resolveIo( ExportUnit unit ) {
		if ( unit instanceof FileContentSource ) {
			return new FileExport( ( (FileContentSource) unit ).getPath().toString() );
		} else if ( unit instanceof ClipboardContentSource ) {
			return new ClipboardWriter( AppWindow.getShell() );
		}
		// Any other unit type is rejected; there is no default sink.
		throw new UnsupportedOperationException( "Unrecognized IOContainer: " + unit );
	}

	@Override
	public Path resolvePath( FileContentSource source ) {
		return source.getPath();
	}
}
