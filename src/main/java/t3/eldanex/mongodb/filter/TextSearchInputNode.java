/*
 * Persisted state node for a text search input, with type "TextSearchInput" and default version 1.
 * It builds a TextSearchEditor bound to itself and exposes the stored search text.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class TextSearchInputNode extends AppState {
	
	public TextSearchInputNode() {
	}
	
	public TextSearchInputNode(final Map<String,Object> values) {
		super(values);
	}
	
	@Override public int defaultVersion() {
		return 1;
	}
	
	@Override public String getType() {
		return "TextSearchInput";
	}
	
	public TextSearchEditor createComponent(final KeyValues factory) {
		return new TextSearchEditor(this, factory);
	}
	
	final String getText() {
		// A non-String value stored under "input.text" makes this cast throw ClassCastException.
		return (String) get("input.text");
	}
	
	@Override public StatefulObject createAction(KeyValues store) {
		return createComponent(store);
	}
}
