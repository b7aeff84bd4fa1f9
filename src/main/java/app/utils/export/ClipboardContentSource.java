/*
 * Supplies clipboard text as import content, reading it on the UI thread and caching it.
 * openReader and getLength both go through getClipboardText, so once a String has been read, later
 * calls reuse it. If the clipboard is empty or holds no String, nothing is cached and the next
 * call tries again. Serialization through toMap stores only the type id, and fromMap rebuilds a
 * source bound to the main shell's display.
 */
package app.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.Clipboard2;

/**
 * A content source that reads the clipboard text once and keeps it.
 */
public final class ClipboardContentSource extends ExportUnit {

	private static final String TYPE_NAME = "CLIPBOARD";

	private final Display display;
	private String clipboardText = null; //remember clipboard as text once

	private ClipboardContentSource( Display display ) {
		this.display = display;
	}

	public static ClipboardContentSource fromShell() {
		return new ClipboardContentSource( AppWindow.getShell().getDisplay() );
	}

	public static ClipboardContentSource fromDisplay( Display display ) {
		return new ClipboardContentSource( display );
	}

	/**
	 * With a null display nothing is read and the cached value, possibly null, is returned.
	 */
	public String getClipboardText() {
		if( ( display != null ) && clipboardText == null ) {

			// syncExec blocks until the runnable has run on the display thread, so clipboardText
			// is set before the return below.
			display.syncExec( () -> {
				try {
					Object obj = Clipboard2.getRawText();
					if( obj == null )
						return;
					if( obj instanceof String ) {
						clipboardText = ( String ) obj;
					}
				} catch( Exception e1 ) {
					Logger.error( e1 );
				}
			} );

			return clipboardText;
		} else
			return clipboardText;
	}

	public String toString() {
		return "Clipboard";
	}

	@Override
	public String toDisplayString() {
		return toString();
	}

	public Reader openReader() throws IOException {
		String s = getClipboardText();
		if( s == null )
			throw new IOException( "no data found in clipboard" );
		else
			return new StringReader( s );
	}

	/**
	 * Unlike openReader, a missing clipboard text is reported here with an unchecked exception;
	 * the length counts chars, not bytes.
	 */
	public long getLength() {
		final String text = getClipboardText();
		if( text == null )
			throw new RuntimeException( "no data found in clipboard" );
		return text.length();
	}

	static String typeId() {
		return TYPE_NAME;
	}

	@Override
	public String getType() {
		return typeId();
	}

	@Override
	public Map toMap() {
		Map m = new HashMap();
		m.put( "typeId", typeId() );
		return m;
	}

	/**
	 * The map's contents are ignored because a clipboard source holds no state of its own.
	 */
	public static ClipboardContentSource fromMap( Map map ) {
		return fromShell();
	}

}
