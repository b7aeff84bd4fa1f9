/*
 * Clipboard save target that keeps its Display as the ValueWrapper value. It reads and caches
 * clipboard text the same way ClipboardContentSource does, and it describes itself with one fixed
 * line.
 */
package app.utils.export;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.Clipboard2;

public final class ClipboardSaveTarget extends ValueWrapper {

	private String clipboardText = null; //remember clipboard as text once

	private ClipboardSaveTarget( Display display ) {
		super( display );
	}

	@Override
	public void appendTo( StringBuilder buff ) {
		buff.append( "Save to clipboard\n" );
	}

	public static ClipboardSaveTarget create( Display display ) {
		return new ClipboardSaveTarget( display );
	}

	public String getClipboardText() {
		// The stored value is cast to Display, so this works only when it was built through create
		// with a Display.
		if( ( value != null ) && clipboardText == null ) {
			( ( Display ) value ).syncExec( () -> {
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

	@Override
	public String toString() {
		return "Clipboard";
	}

}
