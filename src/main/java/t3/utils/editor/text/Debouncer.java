package t3.utils.editor.text;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.editor.validation.BodyContext;
import t3.utils.editor2.ErrorSource;
import t3.utils.editor2.ScriptInfoListener;

/**
 * Keeps the parse result of a text taken from an editor. The text is parsed again only when it has
 * changed; trigger() asks for a parse after the given quiet time, so typing does not parse on every
 * keystroke. The text supplier and the listeners are used on the UI thread.
 */
public class Debouncer implements ErrorSource {

	private final Supplier<String> textSupplier;
	private final Function<String, ?> parser;
	private final long delayMillis;
	private final List<ScriptInfoListener> listeners = new CopyOnWriteArrayList<>();

	private Timer timer;
	private TimerTask pending;
	private String parsedText;
	private Object value;
	private boolean disposed;

	public Debouncer(Supplier<String> textSupplier, Function<String, ?> parser, long delayMillis) {
		this.textSupplier = textSupplier;
		this.parser = parser;
		this.delayMillis = delayMillis;
	}

	/**
	 * The result for the current text, parsed now if the text changed since the last parse.
	 */
	public synchronized Object getValue() {
		String text = textSupplier.get();
		// A null result counts as not parsed yet, so a parser that returns null runs again on
		// every call, even for unchanged text.
		if (value == null || !Objects.equals(text, parsedText)) {
			value = parser.apply(text);
			parsedText = text;
		}
		return value;
	}

	/**
	 * Parses and notifies once no further trigger came for the quiet time.
	 */
	public synchronized void trigger() {
		if (disposed) {
			return;
		}
		if (timer == null) {
			// Created on first use as a daemon thread, so a pending parse never keeps the JVM
			// alive.
			timer = new Timer("Debouncer", true);
		}
		if (pending != null) {
			// Cancelling the previous task restarts the quiet time; only the last trigger of a
			// burst parses.
			pending.cancel();
		}
		// Looked up on the calling thread, because on the timer thread Display.getCurrent is null.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		pending = new TimerTask() {
			@Override
			public void run() {
				if (!display.isDisposed()) {
					// The timer thread only hands over; parsing and listeners run on the UI
					// thread.
					display.asyncExec(Debouncer.this::refresh);
				}
			}
		};
		timer.schedule(pending, delayMillis);
	}

	@Override
	public void refresh() {
		synchronized (this) {
			// This also stops a refresh that was queued before dispose.
			if (disposed) {
				return;
			}
			try {
				getValue();
			} catch (RuntimeException ex) {
				Logger.error(ex, "Parsing the editor text failed");
				// A failed parse keeps the previous value and notifies no listener.
				return;
			}
		}
		// Listeners run after the lock is released.
		listeners.forEach(ScriptInfoListener::scriptInfoUpdate);
	}

	@Override
	public synchronized BodyContext getParseResult() {
		return value instanceof BodyContext ? (BodyContext) value : null;
	}

	@Override
	public void addUpdateListener(ScriptInfoListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeUpdateListener(ScriptInfoListener listener) {
		listeners.remove(listener);
	}

	public synchronized void dispose() {
		disposed = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		listeners.clear();
	}
}
