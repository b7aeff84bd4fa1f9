/*
 * Holds one completion request: the typed prefix, the replacement text, whether the cursor sits
 * inside quotes, the cursor position and the candidate list, which setCandidates may replace after
 * the object is built.
 */
package app.utils.schema;

import java.util.List;

public class CompletionContext {
	private String prefix;
	private String replacement;
	private boolean quoted;
	private int position;
	private List candidates;

	public CompletionContext(String prefix, String replacement, boolean quoted, int position, List candidates) {
		this.prefix = prefix;
		this.replacement = replacement;
		this.quoted = quoted;
		this.position = position;
		this.candidates = candidates;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getPosition() {
		return position;
	}

	public String getReplacement() {
		return replacement;
	}

	public boolean isQuoted() {
		return quoted;
	}

	public List<CompletionItem> getCandidates() {
		return candidates;
	}
	
	public void setCandidates(List candidates) {
		this.candidates = candidates;
	}

}
