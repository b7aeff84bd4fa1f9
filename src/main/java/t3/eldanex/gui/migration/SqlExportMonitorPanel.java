package t3.eldanex.gui.migration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.sqlexport.ExportStats;
import t3.utils.sqlexport.MigrationSettings;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Panel to display messages from a single migration
 * session.
 */
public class SqlExportMonitorPanel extends Composite {

	/**
	 * Upper bound on messages kept in the viewer; older ones are replaced by a summary line.
	 */
	public final int MAX_LINES = 4000;
	
	private Supplier statusSupplier;
	private SqlRecordSession session;

	/* indices of the first and last message shown */
	private long shownFrom = 0;
	private long shownTo = 0;

	/* line viewer */
	private final ContentAssistHelper logViewer;

	private final Label statusLabel;

	private Timer refreshTimer;

	private Consumer countListener;

	/**
	 * Creates the log viewer.
	 * 
	 * @param parent
	 * @param style
	 */
	public SqlExportMonitorPanel(Composite parent, int style) {
		super(parent, style);

		setLayout(GridLayoutBuilder.withoutSpacing().build());

		/* STATUS SECTION */
		final Composite statusArea = new Composite(this, SWT.NONE);
		statusArea.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(5, 5).build());
		statusArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		this.statusLabel = new Label(statusArea, SWT.NONE);
		this.statusLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		/* separator */
		SwtUtils.createSeparator(this);

		/* LOG VIEWER SECTION */
		this.logViewer = new ContentAssistHelper(this, SWT.BORDER, LogLanguage.NO_LANGUAGE, 5);
		this.logViewer.setLayout(GridLayoutBuilder.create().marginSize(0,  0).spacing(0, 0).build());
		this.logViewer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
	}

	/**
	 * Sets the session to get status from. Use
	 * <code>null</code> to clear the pane. 
	 * 
	 * @param session the ongoing operation.
	 */
	public void monitor(SqlRecordSession session) {
		this.monitor(session, null);
		
	}
	
	/**
	 * Sets the session to get status from. Use
	 * <code>null</code> to clear the pane. 
	 * 
	 * @param session the ongoing operation.
	 * @param statusSupplier supplies settings for this session.
	 */
	@SuppressWarnings("unchecked")
	public void monitor(SqlRecordSession session, Supplier statusSupplier) {
		// Stops any earlier polling before switching sessions, so only one timer ever refreshes
		// this panel.
		if(this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
		
		this.session = session;
		this.statusSupplier = statusSupplier;
		
		refreshContent(true);
		
		
		if(this.session != null) {
			final MonitorRefreshTask refreshTask = new MonitorRefreshTask(this);
			// Daemon thread so polling never keeps the JVM alive; first run after 500 ms, then
			// every 500 ms.
			this.refreshTimer = new Timer("SQL Export Monitor Timer Thread", true);
			this.refreshTimer.schedule(refreshTask, 500L, 500L);
		}
	}
	
	/**
	 * Recurring event handler.
	 */
	final void refreshMonitor() {
		
		/* updates status region of this pane */
		updateStatusText();
		updateLogView();
		
		/* is work truly done? */
		if(this.session == null || this.session.getState() == SqlRecordSession.State.DONE) {
			// After cancelling, one more refresh is queued so messages logged between the last
			// tick and completion are still shown; the timer is null then, so it does not queue
			// again.
			if(this.refreshTimer != null) {
				
				/* stop repeating event */
				this.refreshTimer.cancel();
				this.refreshTimer = null;
				
				/* run one final refresh */
				SwtUtils.asyncExecIfAlive(this, (Runnable) this::refreshMonitor);
			}
		}
	}
	
	/**
	 * Update the viewer with fresh log messages.
	 */
	private void updateLogView() {

		SwtUtils.runIfNotPending(this.logViewer, () -> {
			if(this.logViewer.isDisposed())
				return;
		
			/* abort without session data */
			if(this.session == null)
				return;

			/* desired log view */
			final long desiredLastIndex = this.shownTo + 1;
			final long desiredRowCount = (this.shownTo - this.shownFrom + 1);

			/* current log messages */
			final long messageCount;
			final long lastIndex;
			final SqlRecordSession.Log log = this.session.getLog();
			final List<SqlRecordSession.Log.Message> messages;
			final long firstIndex;
			final List<SqlRecordSession.Log.Message> desiredMessages;
			// Counts and copies are taken under the log lock so the count and in-memory list
			// agree.
			synchronized (log) {
				messageCount = log.getMessageCount();
				
				// Nothing new beyond the shown range.
				if(messageCount <= desiredLastIndex)
					return;

				messages = log.getMessages();
				final long inMemoryRowCount = messages.size();
				// The log keeps only the tail in memory; e.g. 10000 messages with 3000 in memory
				// makes 7000 the first in-memory index.
				final long firstInMemoryIndex = messageCount - inMemoryRowCount;
				
				// Shown window starts at the later of the in-memory start and the last MAX_LINES
				// messages.
				firstIndex = Math.max(firstInMemoryIndex, messageCount - MAX_LINES);
				lastIndex = messageCount - 1;

				/* take new messages */
				final long messageIndex = Math.max(this.shownTo + 1, firstIndex);
				// Converts the global index to a list index; e.g. shownTo 7499, first in memory
				// 7000 gives list index 500.
				final int modelIndex = (int)(messageIndex - firstInMemoryIndex);
				desiredMessages = new ArrayList<>(messages.subList(modelIndex, messages.size()));
			}
			
			if(this.countListener != null) {
				this.countListener.accept(messageCount);
			}

			/* compute viewport lines to delete */
			int deleteFront = 0;
			// A summary line is present when earlier messages were hidden; it is deleted too and
			// rewritten below.
			if(this.shownFrom > 0)
				deleteFront++;
			// Drops shown messages that fell before the new window, at most all of them.
			deleteFront += Math.min(this.shownTo - this.shownFrom + 1, firstIndex - this.shownFrom);
			
			final IDocument document = this.logViewer.getDocument();
			this.logViewer.setRedraw(false);
			final int lastDocumentLine = document.getNumberOfLines() - 1;
			// Read before editing so the caret can follow the tail only if it was at the last
			// line.
			final boolean wasLastLineShown = this.logViewer.getViewer().getBottomIndex() >= lastDocumentLine;
			final ISelection selection = this.logViewer.getViewer().getSelection();
			final boolean wasMarkerAtLastLine = selection instanceof TextSelection ?
					lastDocumentLine == ((TextSelection)selection).getEndLine()
					: false;
			try {
				
				if(deleteFront > 0) {
					final int deleteLength = document.getLineOffset(deleteFront);
					// Line offset of deleteFront is the character count of the first deleteFront
					// lines.
					document.replace(0, deleteLength, "");
				}
				
				/* insert "missing messages" line */
				if(firstIndex > 0) {
					document.replace(0, 0, notShowingPreviousMessage(firstIndex));
				}

				/* update using multi-line rows */
				final String edit = formatMessages(desiredMessages);
				// Every message ends with a newline, so appending keeps one message per line.
				document.replace(document.getLength(), 0, edit);
				if(wasMarkerAtLastLine) {
					SourceViewer sourceViewer = this.logViewer.getViewer();
					int newOffset = document.getLength();
					sourceViewer.setSelection(new TextSelection(newOffset, newOffset), wasLastLineShown);
				}
				this.shownFrom = firstIndex;
				this.shownTo = lastIndex;	
			}
			catch (BadLocationException e) {
				
				String header = "";
				if(firstIndex > 0)
					header += notShowingPreviousMessage(firstIndex);
				final String content = formatMessages(desiredMessages);
				this.logViewer.setText(header + content);
				// Fallback rebuilds the whole text when offsets no longer match the document.
				this.shownFrom = lastIndex - desiredRowCount;
				this.shownTo = lastIndex;
			}
			finally {
				// In finally so drawing is always turned back on, even after a rebuild.
				this.logViewer.setRedraw(true);
			}
		});
	}
	
	/**
	 * Update the SQL monitor status label.
	 */
	@SuppressWarnings("unchecked")
	private void updateStatusText() {
		
		// Without a supplier or settings the status label keeps its old text.
		if(this.statusSupplier == null)
			return;

		MigrationSettings settings = (MigrationSettings) this.statusSupplier.get();
		if(settings == null)
			return;

		/* get the progress values */
		final Duration pollInterval = settings.getPollInterval();
		final long maxBytes = settings.getMaxBytes();
		final long maxDocs = settings.getMaxRows();
		final ExportStats stats = settings.getMapping();
		final long elapsedTimeMillis = stats == null ? 0 : stats.getElapsed().toMillis();
		final long dbRoundTrips = stats == null ? 0 : stats.getStatementCount();
		final long dbByteCount = stats == null ? 0 : stats.getByteCount();
		// Used as a divisor only when statements were counted; elapsed time 0 would then give an
		// infinite rate.
		final double elapsedSeconds = elapsedTimeMillis / 1000.0;

		/* create the base for the new label */
		final StringBuilder builder = new StringBuilder();

		/* state */
		builder.append(this.session.getState().name());
		
		final String messageDuration = formatDuration(pollInterval.getSeconds(), false, true);
		final int workerCount = settings.getWorkerCount();
		builder.append(String.format(" - %d%% in %s", workerCount, messageDuration));
		builder.append(String.format(" - %d/%d documents", maxDocs, maxBytes));
		if(dbRoundTrips > 0) {
			final String durationText = formatDuration(Math.round(elapsedSeconds), false, false);
			final String speedText = TextUtils2.formatBytes(Double.valueOf(dbByteCount / elapsedSeconds));
			builder.append(String.format(" written via %d statements with an execution time of %s (%s/s)",
					dbRoundTrips, durationText, speedText));
			// Estimated fraction done, averaging two ratios; the remaining time scales the poll
			// interval by its inverse.
			final double writePromise = ((double)maxDocs / maxBytes + workerCount / 100.0) / 2.0; 
			final long remainingSeconds = session.getState() == SqlRecordSession.State.DONE ? 0 : Math.round((pollInterval.toMillis() / 1000.0)/ writePromise) - pollInterval.getSeconds();
			builder.append(String.format(" - about %s left", formatDuration(remainingSeconds, false, true)));
		}

		/* update label */
		SwtUtils.asyncExecIfAlive(this.statusLabel, () -> this.statusLabel.setText(builder.toString()));
	}

	private static String notShowingPreviousMessage(final long messageIndex) {
		return "(not showing " + messageIndex + " previous log messages)\n";
	}

	private static String formatDuration(long timeDelta, boolean omittMinutes, boolean omittSeconds) {

		// E.g. 3725 seconds gives 1:02:05s; 65 gives 1:05s; 5 gives 5s unless omittSeconds forces
		// minutes.
		int hours = (int)(timeDelta / 3600);
		int minutes = (int)((timeDelta % 3600) / 60);
		int seconds = (int)(timeDelta % 60);
		return hours > 0 || omittMinutes
				? String.format("%d:%02d:%02ds", hours, minutes, seconds) //$NON-NLS-1$
						: minutes > 0 || omittSeconds 
						? String.format("%d:%02ds", minutes, seconds) //$NON-NLS-1$
								: String.format("%ds", seconds); //$NON-NLS-1$
	}

	/**
	 * Reloads the log viewer from the current session.
	 */
	public void refresh(boolean isLoading) {
		this.refreshContent(isLoading);
	}


	/**
	 * Reloads the log viewer.
	 * @param isLoading whether to show a loading text first
	 */
	private void refreshContent(boolean isLoading) {
		
		if(isLoading) {
			this.logViewer.setText("LOADING ...");
		}

		/* get model */
		final long messageCount;
		List<SqlRecordSession.Log.Message> messages = Collections.emptyList();
		if(this.session != null) {
			final SqlRecordSession.Log log = this.session.getLog();
			synchronized (log) {
				messages = new ArrayList<>(log.getMessages());
				messageCount = log.getMessageCount();
			}
		}
		else
			messageCount = 0;
		
		/* update count observer */
		if(this.countListener != null) {
			this.countListener.accept(messageCount);
		}
		
		/* take last rows of model */
		int size = messages.size();
		int toIndex = size;
		// Shows at most the last MAX_LINES messages in memory.
		int fromIndex = Math.max(0,  toIndex - MAX_LINES);
		List<SqlRecordSession.Log.Message> subList = messages.subList(fromIndex, toIndex);

		/* set values */
		this.setLogContent(subList, messageCount - subList.size(), messageCount - 1);
	}


	/**
	 * Format message list and add a statement on incomplete 
	 * content (if needed). This method also stores the
	 * indices of the shown messages.
	 * 
	 * @param messages list of log message to display
	 * @param firstIndex index of the first shown message.
	 * @param lastIndex index of the last shown message.
	 */
	private void setLogContent(List<SqlRecordSession.Log.Message> messages, final long firstIndex, final long lastIndex) {
		
		StringBuilder combinedContent = new StringBuilder();
		if(firstIndex > 0) {
			combinedContent.append(notShowingPreviousMessage(firstIndex));
		}
		
		final String fullText = formatMessages(messages);
		combinedContent.append(fullText);
		this.logViewer.setText(combinedContent.toString());

		this.shownFrom = firstIndex;
		this.shownTo = lastIndex;
	}

	/**
	 * Generate output text from message list.
	 * 
	 * @param sourceList list of log messages
	 * @return formatted text
	 */
	private String formatMessages(List<SqlRecordSession.Log.Message> sourceList) {
		
		final StringBuilder messageBuilder = new StringBuilder();
		for (final SqlRecordSession.Log.Message message : sourceList) {
			messageBuilder.append(message.toString());
			messageBuilder.append("\n");
		}
		
		return messageBuilder.toString();
	}

	/**
	 * Attach an observer to the log message count.
	 * @param consumer the observer
	 */
	public void setCountListener(Consumer consumer) {
		this.countListener = consumer;
	}
	
}
