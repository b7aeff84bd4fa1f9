/*
 * Binds a StyledText to a cached copy of its text. Each widget edit refreshes the cache and
 * forwards the event to extra listeners. getFormattedText formats the cache once and reuses the
 * result until the next edit or setText.
 */
package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.settings.EditorTextSettings;
import t3.utils.editor2.IndentFormattingStrategy;

public class EditableTextBinding {

	private final StyledText textWidget;
	private final List listeners;
	private String fullText;
	/**
	 * True means fullText already holds the formatted result. Edits and setText reset it to false.
	 */
	private boolean dirty;
	private final IndentFormattingStrategy formatter = new IndentFormattingStrategy(
		EditorTextSettings.getInstance().getEditorTabWidth());

	public EditableTextBinding( StyledText textWidget ) {
		this.listeners = new ArrayList<>();
		this.textWidget = textWidget;
		fullText = textWidget.getText();
		// Runs on every modification, including one caused by setText, and then calls the added
		// listeners in the order they were added.
		textWidget.addModifyListener(e -> { 
			fullText = textWidget.getText();
			dirty = false;
			for( ModifyListener ml : (List<ModifyListener>) listeners ) {
				ml.modifyText( e );
			}
		});
	}

	public void setText( String newText ) {
		String formattedText = formatter.formatLines( newText, true );
		// Compares the formatted text, so setting text that formats to the widget's current
		// content changes nothing, not even the cache.
		if ( textWidget.getText().equals( formattedText ) ) {
            return;
		}
		textWidget.setText( formattedText );
		// The widget's modify listener runs during setText and stores the widget's formatted text.
		// This line then replaces it with the unformatted input.
		fullText = newText;
        dirty = false;
	}
	
	@SuppressWarnings("unchecked")
	public String getFormattedText( Function formatter ) {
		if ( !dirty ) {
			// The caller's function is applied before the indent formatter. A second call with a
			// different function returns the cached result until the text changes.
			fullText = this.formatter.formatText( (String) formatter.apply( fullText ) );
			dirty = true;
		}
		return fullText;
	}

	@SuppressWarnings("unchecked")
	public void addModifyListener( ModifyListener listener ) {
		listeners.add( listener );
	}

}
