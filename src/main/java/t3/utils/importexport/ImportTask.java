/*
 * Holds one import unit: an optional type label, the scan result to read, the sink to write to,
 * and an optional path. The constructor used decides what is set. The form with type but no path
 * leaves the path null, so hasPath is false. The form with path but no type leaves getType
 * returning null.
 */
package t3.utils.importexport;

import java.nio.file.Path;

import t3.utils.cursor.ScanResult;
import t3.utils.export.sink.ExportSink;

class ImportTask {

	String type;
	ScanResult handler;
	ExportSink connection;
	Path path;

	public ImportTask(String type, ScanResult handler, ExportSink connection, Path path) {
		this.type = type;
		this.handler = handler;
		this.connection = connection;
		this.path = path;
	}

	public ImportTask(String type, ScanResult handler, ExportSink connection) {
		this.type = type;
		this.handler = handler;
		this.connection = connection;
	}

	public ImportTask(ScanResult handler, ExportSink connection, Path path) {
		this.handler = handler;
		this.connection = connection;
		this.path = path;
	}

	public boolean hasPath() {
		return path != null;
	}

	public Path getPath() {
		return path;
	}

	public ScanResult getScanResult() {
		return handler;
	}

	public ExportSink getSink() {
		return connection;
	}

	public String getType() {
		return type;
	}
}
