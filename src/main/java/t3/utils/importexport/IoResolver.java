/*
 * Chooses the export sink for an export unit and the file path for a file source.
 */
package t3.utils.importexport;

import java.nio.file.Path;

import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;
import t3.utils.export.sinks.ExportTarget;

public interface IoResolver {
	ExportTarget resolveIo( ExportUnit unit );

	Path resolvePath( FileContentSource source );
}
