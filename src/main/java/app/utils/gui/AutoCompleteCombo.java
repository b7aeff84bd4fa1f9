package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Completes the text typed into a combo from the combo's items: a proposal popup lists the items
 * that start with the typed text (or contain it, after them), and only characters that
 * {@link #isValidChar(char)} accepts can be typed. Without free text input, text that is no item
 * is reverted to the last accepted item when the combo loses the focus.
 */
public class AutoCompleteCombo {

	protected final Combo combo;
	private final String[] items;
	private final boolean caseSensitive;
	private final boolean acceptTextInput;
	private final ContentProposalAdapter proposalAdapter;
	private final Listener verifyListener;
	private final Listener focusOutListener;
	private String lastAccepted;
	private boolean attached = true;

	/**
	 * @param combo           The combo to complete.
	 * @param contentAdapter  Reads and writes the combo's text for the proposal popup.
	 * @param items           The texts proposed.
	 * @param caseSensitive   Whether the typed text must match the case of an item.
	 * @param acceptTextInput Whether text that is no item may stay in the combo.
	 */
	public AutoCompleteCombo(Combo combo, IControlContentAdapter contentAdapter, String[] items, boolean caseSensitive,
			boolean acceptTextInput) {
		this.combo = combo;
		// Cloned, so later changes to the caller's array do not alter the proposals; null means no
		// proposals.
		this.items = items == null ? new String[0] : items.clone();
		this.caseSensitive = caseSensitive;
		this.acceptTextInput = acceptTextInput;
		// The starting text counts as accepted, so a focus loss before any valid choice restores
		// it.
		this.lastAccepted = combo.getText();

		proposalAdapter = new ContentProposalAdapter(combo, contentAdapter, createProvider(), null, null);
		// Choosing a proposal replaces the whole text instead of inserting it at the caret.
		proposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		// With both the key stroke and the activation characters null, any alphanumeric keystroke
		// opens the popup, and delay 0 opens it at once.
		proposalAdapter.setAutoActivationDelay(0);

		// Kept in fields so detach removes exactly these listener instances.
		verifyListener = this::verifyText;
		focusOutListener = this::checkText;
		combo.addListener(SWT.Verify, verifyListener);
		combo.addListener(SWT.FocusOut, focusOutListener);
	}

	private IContentProposalProvider createProvider() {
		return (contents, position) -> {
			String typed = normalize(contents);
			List<IContentProposal> starting = new ArrayList<>();
			List<IContentProposal> containing = new ArrayList<>();
			for (String item : items) {
				String candidate = normalize(item);
				// Example: typing "or" lists "order" before "color"; items matching neither are
				// left out. Empty text matches every item.
				if (candidate.startsWith(typed)) {
					starting.add(new ContentProposal(item));
				} else if (candidate.contains(typed)) {
					containing.add(new ContentProposal(item));
				}
			}
			// Prefix matches come first, and each group keeps the item order.
			starting.addAll(containing);
			return starting.toArray(new IContentProposal[0]);
		};
	}

	private String normalize(String text) {
		if (text == null) {
			return "";
		}
		// Locale.ROOT keeps the lower-casing the same under every default locale, such as the
		// Turkish dotted and dotless i.
		return caseSensitive ? text : text.toLowerCase(Locale.ROOT);
	}

	/**
	 * Typed text is checked character by character; text set by the program passes unchecked.
	 */
	private void verifyText(Event e) {
		// Deletions (empty text) and multi-character pastes pass too; only a single inserted
		// character is checked.
		if (!attached || e.text == null || e.text.length() != 1) {
			return;
		}
		if (!isValidChar(e.text.charAt(0))) {
			e.doit = false;
		}
	}

	private void checkText(Event e) {
		if (!attached || combo.isDisposed()) {
			return;
		}
		String text = combo.getText();
		// Empty text is always accepted, so the combo can be cleared even without free text input.
		// The item match is exact and case-sensitive whatever caseSensitive says.
		if (acceptTextInput || text.isEmpty() || Arrays.asList(items).contains(text)) {
			lastAccepted = text;
		} else {
			// Unmatched text stays visible while the combo has the focus and is only reverted
			// here.
			combo.setText(lastAccepted);
		}
	}

	/**
	 * @return Whether the character may be typed into the combo; subclasses narrow it.
	 */
	protected boolean isValidChar(char ch) {
		return !Character.isISOControl(ch);
	}

	/**
	 * Removes the completion from the combo, which keeps its text and items.
	 */
	public void detach() {
		// A second detach does nothing.
		if (!attached) {
			return;
		}
		attached = false;
		// The popup is disabled even when the combo is already disposed; listeners are removed
		// only from a live combo.
		proposalAdapter.setEnabled(false);
		if (!combo.isDisposed()) {
			combo.removeListener(SWT.Verify, verifyListener);
			combo.removeListener(SWT.FocusOut, focusOutListener);
		}
	}

	/**
	 * Selects the whole text of the combo.
	 */
	public void select() {
		if (!combo.isDisposed()) {
			combo.setSelection(new Point(0, combo.getText().length()));
		}
	}

	/**
	 * Removes the text selection and puts the caret after the text.
	 */
	public void deselect() {
		if (!combo.isDisposed()) {
			int end = combo.getText().length();
			combo.setSelection(new Point(end, end));
		}
	}
}
