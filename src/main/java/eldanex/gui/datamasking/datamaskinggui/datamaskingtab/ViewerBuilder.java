package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.SessionLogs;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.export.sink.ExportSink;

/**
 * Builds the masking sink ({@link CollectionState}) that an import, export or preview writes
 * through: it masks each document with the given masked fields before it reaches the next sink.
 * The session's exception log goes to the given log view or log file when the sink finishes.
 */
public final class ViewerBuilder {
	private final ExportSink next;
	private final List fields;
	private final SessionLogs session;
	private ContentAssistHelper logView;
	private File logFile;
	private boolean masking;
	private boolean deferLogExport;

	/**
	 * Private: instances come only from create, which never passes a null session.
	 */
	private ViewerBuilder(ExportSink next, List fields, SessionLogs session) {
		this.next = next;
		this.fields = fields;
		this.session = session;
	}

	/**
	 * @param next the sink that receives the masked documents
	 * @param fields the masked fields ({@link MaskingNode}s, see {@link ConfigNode#getFields()})
	 * @param session the session logs; a new one when null
	 */
	public static ViewerBuilder create(ExportSink next, List fields, SessionLogs session) {
		// A null session is replaced, so CollectionState always receives a SessionLogs.
		return new ViewerBuilder(next, fields, session != null ? session : new SessionLogs());
	}

	/** The view that shows the session's masking exceptions when the sink finishes. */
	public ViewerBuilder setFilter(ContentAssistHelper logView) {
		this.logView = logView;
		return this;
	}

	/** The file the session's masking exceptions are appended to when no log view is set. */
	public ViewerBuilder withLogFile(File logFile) {
		this.logFile = logFile;
		return this;
	}

	/** Sends every document through the masking copy, even when no field is masked. */
	public ViewerBuilder withExport() {
		this.masking = true;
		return this;
	}

	/** Nothing shows the session's log: the sink masks but leaves the log where it is. */
	public ViewerBuilder withReadOnly() {
		// Only records the flag. CollectionState receives it in build.
		this.deferLogExport = true;
		return this;
	}

	public CollectionState build() {
		// Options left unset go through as defaults: null log view and log file, and both flags
		// false.
		return new CollectionState(next, fields, session, logView, logFile, masking, deferLogExport);
	}
}
