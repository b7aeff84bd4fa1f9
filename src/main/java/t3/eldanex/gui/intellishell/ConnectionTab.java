package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.settings.QueryAssistSettings;
import app.utils.settings.AppProperties;
import app.utils.settings.FeatureFlags;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.gui.ColorUtil;
import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * A shell console built on a source viewer. It shows typed output lines, a prompt and an editable
 * input region after the prompt.
 */
public class ConnectionTab extends ContentAssistHelper {

	/** The maximum number of lines in the console */
	int maxLines;

	static final int  MAX_ITEM_LENGTH = 64000;

	/** The line type for command prompts */
	public static final String PROMPT_TYPE = "prompt";

	public static final String REMARK_TYPE = "remark";

	public static final String OUTPUT_TYPE = "output";

	public static final String WELCOME_TYPE = "welcome";

	/** The offset to the command prompt of the terminal */
	private int promptOffset = -1;

	/**
	 * The offset to the start of the current input text, right after the prompt
	 */
	private int inputOffset = 0;

	/** The list containing the start offset of each typed line segment in the document */
	private List lineOffsets;

	/** The list containing the type of each typed line segment in the document */
	private List lineTypes;

	private final AtomicBoolean focusRequested = new AtomicBoolean();

	/**
	 * Creates and initializes an instance of this class
	 *
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the SWT style bits
	 */
	public ConnectionTab(final Composite parent, int style) {
		super(parent, style, LogLanguage.MEGASHELL,
				14);

		maxLines = new QueryAssistSettings().getRawShellOutputLimit();

		initialize();
	}

	/**
	 * Shows or hides the tool bar above the text, if there is one.
	 */
	public void setShowToolbar(boolean show) {
		if (toolBar != null && !toolBar.isDisposed()) {
			toolBar.setVisible(show);
			layout(true, true);
		}
	}

	/**
	 * Turns the find bar on or off.
	 */
	public void setShowFilter(boolean show) {
		setFlag(FLAG_FIND, show);
	}

	/**
	 * Returns the active prompt offset
	 *
	 * @return the active prompt offset
	 */
	public int getPromptOffset() {
		return this.promptOffset;
	}

	/**
	 * Returns the offset to the current input text that is in progress
	 *
	 * @return the offset to the current input text that is in progress
	 */
	public int getInputOffset() {
		return this.inputOffset;
	}

	/**
	 * Returns the end offset of the document
	 *
	 * @return the end offset of the document
	 */
	public int getDocumentEnd() {
		IDocument document = getDocument();
		int length = document.getLength();
		try {
			if (length <= 0) {
				return length;
			} else if (document.getChar(length - 1) == '\n') {
				return --length;
			} else {
				return length;
			}
		} catch (BadLocationException e) {
			return length;
		}
	}

	/**
	 * Returns the current caret offset
	 *
	 * @return the current caret offset
	 */
	public int getCaretOffset() {
		return ((SourceViewer) this.getViewer()).getTextWidget().getCaretOffset();
	}

	/**
	 * Returns the caret position relative to the start of the user input
	 *
	 * @return the caret position relative to the start of the user input
	 */
	public int getInputCaretOffset() {
		if (this.promptOffset < 0) {
			return -1;
		} else if (this.inputOffset < 0) {
			return -1;
		} else {
			return this.getCaretOffset() - this.inputOffset;
		}
	}

	/**
	 * Scroll to the end of the viewer
	 */
	public void scrollToEnd() {
		requestScroll(true);
		this.revealCaretAtEnd();
	}

	/**
	 * Returns, on the current document, provided that some input text after prompt exists, the
	 * portion of text corresponding to the current user input
	 *
	 * @return a string containing the current user input
	 */
	public String getInputText() {

		/* Check if there is a prompt */
		if (this.promptOffset < 0) {
			return null;
		}

		/* Try to retrieve the document */
		try {

			/* Try to grab the source viewer */
			SourceViewer sourceViewer = (SourceViewer) this.getViewer();
			IDocument document = sourceViewer.getDocument();

			/* Check if the document is not null */
			if (document == null) {
				return null;
			}

			/*
			 * Read the line of text, remove trailing new lines
			 */
			int inputTextEnd = this.getDocumentEnd();
			int inputTextLength = inputTextEnd - this.inputOffset;
			String inputText = document.get(inputOffset, inputTextLength);

			return inputText;
		}

		/* Absorb the BadLocationException */
		catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Writes the given prompt on a new line and starts a new input region right after it
	 *
	 * @param prompt
	 *            the text used for the prompt
	 */
	public void writeScript(String prompt) {
		try {
			SourceViewer sourceViewer = (SourceViewer) this.getViewer();
			IDocument document = sourceViewer.getDocument();

			/* Go to new line */
			document.replace(document.getLength(), 0, "\n");
			this.addLineType(PROMPT_TYPE);

			/* Write prompt */
			this.promptOffset = document.getLength();
			document.replace(document.getLength(), 0, prompt);

			/* Input is reset after prompt */
			this.inputOffset = document.getLength();

			/* Reset the undo manager each time a command is entered */
			if (sourceViewer.getUndoManager() != null) {
				sourceViewer.getUndoManager().reset();
			}

			/* update line offsets */
			addLineType("script");
			document.replace(document.getLength(), 0, "\n");

			/* Move scroll and caret to end of document */
			this.setSelectionAt(this.getDocumentEnd(), true);

			/* Update editable status */
			updateEditState();
		}

		/* Absorb the bad location exception */
		catch (BadLocationException e) {
			Logger.error(e);
		}
	}

	/**
	 * Clear the active prompt
	 */
	public void clearPrompt() {

		/* Reset the offsets */
		this.promptOffset = -1;
		this.inputOffset = -1;

		/* Following text is output */
		this.addLineType(ConnectionTab.OUTPUT_TYPE);
		this.revealCaretAtEnd();
		this.reconnectPartitioner();

		updateEditState();
	}

	private void revealCaretAtEnd() {
		IDocument document = getDocument();

		/* Check if prompt is not present */
		if (this.promptOffset < 0) {
			this.setSelectionAt(document.getLength(), true);
		} else {
			this.setSelectionAt(this.getDocumentEnd(), true);
		}
	}

	/**
	 * Moves the caret to the given offset, optionally scrolling to it
	 *
	 * @param offset
	 *            the new caret offset, a negative value moves the caret to the start
	 * @param scroll
	 *            true to reveal the offset
	 */
	public void setSelectionAt(int offset, boolean scroll) {

		SourceViewer sourceViewer = ((SourceViewer) this.getViewer());
		if (offset < 0) {
			sourceViewer.setSelection(new TextSelection(0, 0), false);
			return;
		}
		/* Set selection at end and perform scroll to end */
		int documentLength = sourceViewer.getDocument().getLength();
		sourceViewer.setSelection(new TextSelection(documentLength, 0), false);

		/* Set selection at caret position and perform scrolling to it */
		sourceViewer.setSelection(new TextSelection(offset, 0), scroll);
	}

	/**
	 * Replaces the current string of input text
	 *
	 * @param inputText
	 *            the new input text
	 */
	public void replaceInput(String inputText) {
		// Try to grab the source viewer
		SourceViewer sourceViewer = (SourceViewer) this.getViewer();
		IDocument document = sourceViewer.getDocument();

		// Read the line of text, remove trailing new lines
		int inputTextEnd = this.getDocumentEnd();
		int inputTextLength = inputTextEnd - this.inputOffset;

		try {
			// Keep the current caret position
			int caretPosition = this.getCaretOffset();

			// Replace the input text
			document.replace(inputOffset, inputTextLength, inputText);

			// Restore the original caret position on the current input text
			if (caretPosition <= document.getLength()) {
				sourceViewer.getTextWidget().setCaretOffset(caretPosition);
			}
		} catch (BadLocationException e) {
			Logger.error(e);
		}
	}

	@Override
	public int getLineStartOffset(int offset) {
		int indexFound = -1;

		// Exit early if no line offsets are available
		if (this.lineOffsets == null || this.lineOffsets.isEmpty()) {
			return indexFound;
		}

		int lineOffsetsLength = this.lineOffsets.size();
		int finalIndex = lineOffsetsLength - 1;

		// Do a quick check to see if the offset in question is
		// on the last of the line offsets
		if (offset >= ((Integer) this.lineOffsets.get(finalIndex))) {
			return finalIndex;
		}

		/* Begin the methodical search to find the index */
		int searchIndex = Collections.binarySearch(this.lineOffsets, offset);

		// A negative result encodes the insertion point, use the entry before it
		if (searchIndex < 0) {
			searchIndex = -1 * (searchIndex + 1) - 1;
		}

		// if index is out of bounds then use final index
		if (searchIndex >= lineOffsetsLength) {
			indexFound = finalIndex;
		} else {
			indexFound = searchIndex;
		}

		return indexFound;
	}

	@Override
	public int getIndentLevel(int index) {

		/* Check if an actual index was requested (absence is -1) */
		if (index >= 0) {
			return (Integer) this.lineOffsets.get(index);
		}

		/* Use the default service */
		else {
			return super.getIndentLevel(index);
		}
	}

	@Override
	public int getTextLength(int index) {

		/* Check if an actual index was requested (absence is -1) */
		if (index >= 0) {
			int nextIndex = index + 1;
			int lineOffsetsLength = this.lineOffsets.size();

			if (nextIndex < lineOffsetsLength) {
				return (Integer) this.lineOffsets.get(nextIndex);
			} else if (nextIndex == lineOffsetsLength) {
				return this.getDocument().getLength();
			}
		}

		/* Use the default service to provide the value */
		return super.getTextLength(index);
	}

	@Override
	public String getLanguageId(int index) {

		/* Check if an actual index was requested (absence is -1) */
		if (index >= 0) {
			return (String) this.lineTypes.get(index);
		}

		/* Use the default service to provide the value */
		return super.getLanguageId(index);
	}

	@Override
	public void detach() {
		this.lineOffsets = new ArrayList(Collections.singletonList(0));
		this.lineTypes = new ArrayList(
				Collections.singletonList(OUTPUT_TYPE));
	}

	/**
	 * Called to add the given line type at the current offset
	 *
	 * @param lineType
	 *            one of the line type constants specified by this class
	 */
	public void addLineType(String lineType) {

		int caretOffset = this.getDocument().getLength();

		// Retrieve with the line offset data structure
		// the caret offset and the last index of the data structure
		Integer value = -1;
		int lastIndex = this.lineOffsets.size() - 1;
		if (lastIndex >= 0) {
			value = (Integer) this.lineOffsets.get(lastIndex);
		}

		// If a new line was actually added then the caret offset
		// and the last index value in the data structure will not
		// be equal and therefore add a new entry into the data structure
		// with the caret position
		if (!value.equals(caretOffset)) {
			this.lineOffsets.add(caretOffset);
			this.lineTypes.add(lineType);
		}

		// If the caret position has NOT changed, then we want to
		// assume a new line was not added, so do a set on the line
		// offset data structure
		else {
			this.lineTypes.set(lastIndex, lineType);
		}
	}

	/**
	 * Offsets after the line are shifted before the replace. The delta is the new text length
	 * minus the old line length.
	 */
	void replaceLineText(int index, String text) {

		/* Retrieve the start and end offset of the line */
		int lineStart = this.getIndentLevel(index);
		int lineEnd = this.getTextLength(index);

		/* Validate offsets */
		if (lineStart < 0 || lineEnd < 0) {
			return;
		}

		/* Update the text */
		try {

			/* Compute length and delta */
			int lineLength = lineEnd - lineStart;
			int delta = text.length() - (lineEnd - lineStart);

			/* Shift offset data */
			this.shiftOffsets(lineEnd, delta);

			/* Replace the text */
			getDocument().replace(lineStart, lineLength, text);
		}

		/* Absorb the exception */
		catch (BadLocationException e) {
		}
	}

	private void insertNewline() {
		insertAtSelection("\n");
	}

	private void insertTab() {
		insertAtSelection("\t");
	}

	/**
	 * Called to request SWT to update the content of the source viewer and eventually give focus
	 * after scrolling
	 */
	public void requestScroll(boolean focus) {

		/* If focus is true reset the focus flag to true */
		if (focusRequested.get() == false && focus) {
			focusRequested.set(true);
		}

		/* If an update request was already pending simply return */
		SwtUtils.runIfNotPending(focusRequested, () -> {

			/* Check if the widget is disposed */
			if (this.isDisposed()) {
				return;
			}

			StyledText styledText = ((SourceViewer) this.getViewer())
					.getTextWidget();

			/*
			 * Perform scrolling within the SWT Thread
			 */
			styledText.setRedraw(false);
			try {
				// Showing the last line as the top index scrolls the view to the bottom of the
				// console.
				styledText.setTopIndex(styledText.getLineCount() - 1);

				/* Check if focus was requested */
				if (focusRequested.getAndSet(false)) {
					styledText.setFocus();
				}
			} finally {
				styledText.setRedraw(true);
			}
		});
	}

	/** Initializes the control with the default values */
	private void initialize() {

		/* Initialize the offsets data structure */
		this.detach();

		/*
		 * Set the action for the ENTER key
		 */
		((SourceViewer) this.getViewer()).getTextWidget().addVerifyKeyListener(e -> {
			if (e.doit && e.stateMask == 0 && SwtUtils.isEnterKey(e.keyCode)) {
				handleEnter();
			}
		});

		/* Add the resize listener */
		this.addControlListener(new ResizeListener(this));

		/* Track caret and selection changes */
		StyledText styledText = ((SourceViewer) this.getViewer()).getTextWidget();
		styledText.addCaretListener(this::onCaretMoved);
		styledText.addSelectionListener(new SelectionHandler(this));

		/*
		 * Construct the shortcuts table and call the configureShortcuts() method
		 */
		ShortcutTable shortcuts = new ShortcutTable();
		this.configureShortcuts(shortcuts);

		/*
		 * Add the verify listener that will look through the shortcut table and consume the detected
		 * event
		 */
		styledText.addVerifyKeyListener(ShortcutListeners.verifyKeyListener(shortcuts));

		styledText.setBackground(ColorUtil.rgb(250, 250, 250));
	}

	@Override
	protected Menu populateMenu(Menu menu) {

		menu = super.populateMenu(menu);

		/* Add menu item separator */
		new MenuItem(menu, SWT.SEPARATOR);

		FeatureFlags intellishellState = AppProperties.getInstance().getIntelliShellState();
		addLimitMenuItem(menu, intellishellState);

		/* Return the final menu */
		return menu;
	}

	private void addLimitMenuItem(Menu menu, FeatureFlags intellishellState) {
		/* Construct the menu item to allow limiting the shell output */
		MenuItem limitShellItem = new MenuItem(menu, SWT.NONE);
		limitShellItem.setText("&Limit Output Lines");
		limitShellItem.addSelectionListener(new OutputLimitListener(this, intellishellState));
	}

	final boolean confirmRawLimit() {

		/* Create the message */
		String message = "The shell output limit is set more than default value. "
							 + "This action can affect the performance.\n" + "\n"
							 + "Are you sure you want to proceed?";

		/* Return the user choice */
		return MessageDialogs.confirmOkCancelOnce(this.getShell(),
				"Shell Output Limit", message, "intellishell_set_raw_shell_output_limit");
	}

	/**
	 * Enter selects the whole input when the caret is inside it. Otherwise it selects the typed
	 * segment under the caret.
	 */
	private void handleEnter() {
		if (this.isCaretInInput()) {
			int start = this.inputOffset;
			int end = this.getDocumentEnd();
			selectRange(start, end);
		} else {
			int caretLine = getLineStartOffset(getCaretOffset());
			selectRange(getIndentLevel(caretLine), getTextLength(caretLine));
		}
		updateEditState();
	}

	private void insertAtSelection(String newText) {
		StyledText widget = ((SourceViewer) this.getViewer()).getTextWidget();
		// Keep data around the current selection or the current caret position
		Point selection = widget.getSelection();
		if (selection == null || selection.x == selection.y) {
			insertText(getCaretOffset(), 0, newText, true);
		} else {
			int start = Math.min(selection.x, selection.y);
			int end = Math.max(selection.x, selection.y);
			insertText(start, end - start, newText, true);
		}
	}

	/**
	 * Counts columns with each tab widened to the widget's tab width.
	 */
	public int columnAt(int offset) {
		StyledText text = this.getViewer().getTextWidget();
		int lineAtOffset = text.getLineAtOffset(offset);
		int start = text.getOffsetAtLine(lineAtOffset);
		// Tabs are counted as the widget's tab width
		String currentLine = text.getTextRange(start, offset - start);
		currentLine = currentLine.replace("\t", StringUtils.repeat(" ", text.getTabs()));
		return currentLine.length();
	}

	public int getCurrentColumn() {
		return columnAt(getCaretOffset());
	}

	public boolean isOnInputFirstLine() {
		return lineIndexFromInput(getCaretOffset()) == 0;
	}

	public boolean isOnInputSecondLine() {
		return lineIndexFromInput(getCaretOffset()) == 1;
	}

	public boolean isCaretOnLastLine() {
		int caretOffset = this.getCaretOffset();
		int documentEnd = this.getDocumentEnd();

		return lineIndexFromInput(caretOffset) == lineIndexFromInput(documentEnd);
	}

	/**
	 * Returns how many widget lines the given offset lies below the line holding the input start.
	 * A value of 0 means the offset is on the first input line.
	 */
	public int lineIndexFromInput(int absoluteLineOffset) {
		int inputLine = this.getInputOffset();
		StyledText styledText = ((SourceViewer) this.getViewer()).getTextWidget();
		int lineFromInput = styledText.getLineAtOffset(inputLine);
		int lineFromCaret = styledText.getLineAtOffset(absoluteLineOffset);
		return lineFromCaret - lineFromInput;
	}

	public boolean isCaretInInput() {
		int caretPosition = this.getCaretOffset();
		return isInInput(caretPosition);
	}

	private boolean isInInput(int position) {
		if (this.inputOffset < 0) {
			return false;
		}

		int documentEnd = this.getDocumentEnd();

		return position >= this.inputOffset && position <= documentEnd;
	}

	public boolean isCaretBeforeInputColumn() {
		int columnFromLine = this.getCurrentColumn();
		int rawColumn = columnAt(getInputOffset());
		return columnFromLine < rawColumn;
	}

	public void appendOutput(String text) {
		appendText(text, false);
	}

	public void appendText(String text, boolean updateCaret) {
		int documentLength = this.getDocument().getLength();
		insertText(documentLength, 0, text, updateCaret);
	}

	/**
	 * After inserting, the scrollback may be trimmed. The caret target is moved back by the
	 * trimmed length, so it still lands right after the inserted text.
	 */
	private void insertText(int offset, int length, String text, boolean updateCaret) {
		IDocument document = this.getDocument();

		try {
			document.replace(offset, length, text);
			int shiftOffset = trimScrollback(document);
			int endOffset = offset - shiftOffset + text.length();
			SourceViewer sourceViewer = this.getViewer();
			if (updateCaret) {
				sourceViewer.getTextWidget().setCaretOffset(endOffset);
			}
			// scroll to start offset
			sourceViewer.revealRange(endOffset - text.length(), text.length());
		} catch (BadLocationException e) {
			Logger.error(e);
		}

	}

	/**
	 * Called to append new line(s) to the bottom of the viewer
	 *
	 * @param newLines
	 *            the list of lines to append
	 * @param scrollToStart
	 *            true to scroll to the start offset of the inserted text
	 * @return true if some of the lines added are greater than the character limit defined by
	 *         MAX_ITEM_LENGTH
	 */
	public boolean appendLines(List newLines, boolean scrollToStart) {

		// Flag used to be returned in case text was truncated
		boolean textTruncated = false;

		// Get the document
		IDocument document = this.getDocument();
		// Redraw stays off while text is appended and trimmed. The finally block always turns it
		// back on.
		this.setRedraw(false);

		try {
			// Construct a StringBuilder which will eventually
			// become the string literal added to the document
			StringBuilder stringBuilder = new StringBuilder();
			textTruncated = buildText(newLines, stringBuilder);

			// Record current length
			int scrollToOffset = document.getLength();

			// Append the text
			document.replace(document.getLength(), 0, stringBuilder.toString());

			// Move to the start of the first line
			if (scrollToStart) {

				// Scroll to the start of the appended text
				this.getViewer().setTopIndex(document.getLineOfOffset(scrollToOffset));
			}

			trimScrollback(document);
			SourceViewer sourceViewer = this.getViewer();
			int endOffset = document.getLength();
			if (!scrollToStart) {
				sourceViewer.revealRange(endOffset, 0);
			}

		} catch (BadLocationException e) {

			// Hand exception off to logger (we never expect this to
			// occur so we don't provide an actual application message)
			Logger.error(e);
		} finally {
			this.setRedraw(true);
		}

		return textTruncated;
	}

	/**
	 * Items shorter than MAX_ITEM_LENGTH + 10 are kept whole. Longer items are cut to
	 * MAX_ITEM_LENGTH characters and followed by a count of what was omitted. For example, an item
	 * of 64020 characters keeps 64000 and reports 20 omitted.
	 */
	private boolean buildText(List newLines, StringBuilder stringBuilder) {
		boolean textTruncated = false;
		for (Iterator i = newLines.iterator(); i.hasNext();) {
			String item = (String) i.next();

			if (item.length() < MAX_ITEM_LENGTH + 10) {
				stringBuilder.append(item);
			}
			// Include the excess notification
			else {
				stringBuilder.append(item, 0, MAX_ITEM_LENGTH);
				stringBuilder.append(" ... (");
				stringBuilder.append(item.length() - MAX_ITEM_LENGTH);
				stringBuilder.append(" characters omitted)\n");
				textTruncated = true;
			}
		}
		return textTruncated;
	}

	// ---- Event handlers
	private boolean canBackspace() {
		Point selection = ((SourceViewer) getViewer()).getTextWidget().getSelection();
		if (selection != null && selection.x != selection.y) {
			// the selection must not start before the input offset
			return selection.x >= inputOffset && selection.y >= inputOffset;
		}

		// shouldn't delete before input start
		return getInputCaretOffset() > 0;
	}

	/**
	 * Without a selection, Delete is allowed only while a character of the input remains after the
	 * caret.
	 */
	private boolean canDelete() {
		Point selection = ((SourceViewer) getViewer()).getTextWidget().getSelection();
		int documentEnd = getDocumentEnd();
		if (selection != null && selection.x != selection.y) {
			return isSelectionInInput(selection);
		}

		int caret = getCaretOffset();
		// shouldn't delete before input start or after end of document
		return caret >= inputOffset && caret < documentEnd;
	}

	private boolean isSelectionInInput(Point selection) {
		int documentEnd = getDocumentEnd();
		return selection.x >= inputOffset && selection.y >= inputOffset && selection.x <= documentEnd
					   && selection.y <= documentEnd;
	}

	private void selectTo(int target) {
		int caretOffset = getCaretOffset();
		int selStart = Math.min(caretOffset, target);
		int selEnd = Math.max(caretOffset, target);
		selectRange(selStart, selEnd);
	}

	private void moveToInputStart() {
		setSelectionAt(inputOffset, true);
	}

	private void moveToEnd() {
		int end = getDocumentEnd();
		setSelectionAt(end, true);
	}

	private void selectToInputStart() {
		selectTo(inputOffset);
	}

	private void selectToEnd() {
		selectTo(getDocumentEnd());
	}

	private void updateEditable(int position) {
		((SourceViewer) getViewer()).setEditable(isEditable2() && isInInput(position));
	}

	/**
	 * Editing is first allowed based on the caret position. It is then narrowed so that any
	 * selection must also lie fully inside the input region.
	 */
	final void updateEditState() {
		updateEditable(getCaretOffset());
		SourceViewer sourceViewer = this.getViewer();
		if (sourceViewer.isEditable()) {
			Point selection = sourceViewer.getTextWidget().getSelection();
			sourceViewer.setEditable(isEditable2() && isSelectionInInput(selection));
		}
	}

	/**
	 * A caret past the input end is pulled back to the document end, but only when a prompt is
	 * active and nothing is selected.
	 */
	private void onCaretMoved(CaretEvent event) {
		int documentEnd = getDocumentEnd();
		if (event.caretOffset <= documentEnd) {
			updateEditable(event.caretOffset);
		} else {
			if (promptOffset >= 0) {
				// if caret is beyond bottom and a prompt is active -> place caret at end
				SourceViewer sourceViewer = this.getViewer();
				StyledText textWidget = sourceViewer.getTextWidget();
				Point selection = sourceViewer.getTextWidget().getSelection();
				if (selection == null || selection.x == selection.y) {
					textWidget.setCaretOffset(documentEnd);
					updateEditable(documentEnd);
				}
			}
		}
	}

	/**
	 * Clamps a selection that crosses the input boundary or runs past the document end so it fits
	 * inside [inputOffset, documentEnd]. The side where the caret sits is kept as the selection's
	 * anchor direction.
	 */
	final void onSelectionChanged(SelectionEvent event) {
		if (promptOffset < 0) {
			return;
		}
		int documentEnd = getDocumentEnd();
		boolean xInInput = isInInput(event.x);
		boolean yInInput = isInInput(event.y);
		if (event.y <= documentEnd && xInInput == yInInput) {
			// nothing to correct
			return;
		}
		int start = Math.max(inputOffset, Math.min(event.x, documentEnd));
		int end = Math.max(inputOffset, Math.min(event.y, documentEnd));
		if (start != event.x || end != event.y) {
			StyledText styledText = ((SourceViewer) getViewer()).getTextWidget();
			// update the selection
			if (this.getCaretOffset() <= event.x) {
				styledText.setSelection(end, start);
			} else {
				styledText.setSelection(start, end);
			}
		}
	}

	/**
	 * Drops whole lines from the top once the document holds more than maxLines lines. The cut
	 * length is the offset of the first kept line, so with 1003 lines and a limit of 1000 the
	 * first three lines go. The returned count lets callers move their own offsets back by the
	 * same amount.
	 */
	private int trimScrollback(IDocument document) throws BadLocationException {
		int n = 0;
		int lineCount = document.getNumberOfLines();
		int overflow = lineCount - maxLines;
		if (overflow > 0) {
			// Remove the oldest lines above the maximum line count and shift the offsets
			n = document.getLineOffset(overflow);
			// Offsets are shifted before the text is removed so that shiftOffsets still sees the
			// old document length as its starting caret value.
			shiftOffsets(0, -1 * n);
			document.replace(0, n, "");
		}

		return n;
	}

	/**
	 * Moves the prompt and input offsets unconditionally, and every recorded line offset at or
	 * after startOffset, by delta. Offsets pushed below zero are clamped to zero, so after a trim
	 * several leading segments can collapse onto offset 0.
	 */
	private void shiftOffsets(int startOffset, int delta) {
		/* Updates the offsets to the prompt and the beginning of the input text */
		promptOffset += delta;
		inputOffset += delta;

		int caret = getDocument().getLength();

		/* Update all data structure values >= startOffset by delta */
		for (int index = lineOffsets.size() - 1; index >= 0; index--) {

			if (caret <= 0) {
				lineOffsets.remove(index);
				lineTypes.remove(index);
			}

			/* Retrieve the current delta */
			int currentOffset = (Integer) lineOffsets.get(index);
			if (currentOffset >= startOffset) {
				int newOffset = currentOffset + delta;
				// Update line number
				lineOffsets.set(index, Math.max(newOffset, 0));
				caret = newOffset;
			}
		}
	}

	// ---- Config

	protected void configureShortcuts(ShortcutTable shortcuts) {
		// intercept delete
		shortcuts.forKey(SWT.DEL).withCondition(v -> !canDelete()).perform(() -> {
		});
		shortcuts.forKey(SWT.BS).withCondition(v -> !canBackspace()).perform(() -> {
		});
		// consume backspace with modifiers other than Shift
		shortcuts.newBuilder(
				(key, stateMask) -> (key == SWT.BS && stateMask != 0 && !ShortcutBinder.sameModifiers(stateMask, SWT.SHIFT)))
				.perform(() -> {
				});

		// HOME
		shortcuts.forKey(SWT.HOME).withCondition(v -> isCaretInInput()).perform(this::moveToInputStart);
		// Mac OS
		shortcuts.forKeyCombination(SWT.COMMAND, SWT.ARROW_LEFT).withCondition(v -> isCaretInInput())
				.perform(this::moveToInputStart);
		// END
		shortcuts.forKey(SWT.END).withCondition(v -> isCaretInInput()).perform(this::moveToEnd);
		// Mac OS
		shortcuts.forKeyCombination(SWT.COMMAND, SWT.ARROW_RIGHT).withCondition(v -> isCaretInInput())
				.perform(this::moveToEnd);
		// Shift+HOME
		shortcuts.forKeyCombination(SWT.SHIFT, SWT.HOME).withCondition(v -> isCaretInInput())
				.perform(this::selectToInputStart);
		// Shift+Command+Left
		shortcuts.forKeyCombination(0x420000, SWT.ARROW_LEFT).withCondition(v -> isCaretInInput())
				.perform(this::selectToInputStart);
		// shift+END
		shortcuts.forKeyCombination(SWT.SHIFT, SWT.END).withCondition(v -> isCaretInInput())
				.perform(this::selectToEnd);
		// Shift+Command+Right
		shortcuts.forKeyCombination(0x420000, SWT.ARROW_RIGHT).withCondition(v -> isCaretInInput())
				.perform(this::selectToEnd);
		// Shift+TAB inserts a tab
		shortcuts.forKeyCombination(SWT.SHIFT, SWT.TAB).withCondition(v -> isCaretInInput())
				.perform(this::insertTab);
		// Content Assist
		shortcuts.forKey(SWT.TAB).withCondition(v -> isCaretInInput() && getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
				.perform(() -> getViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS));
		// newline
		shortcuts.newBuilder((key, stateMask) -> ShortcutBinder.sameModifiers(SWT.SHIFT, stateMask) && SwtUtils.isEnterKey(key))
				.withCondition(v -> isCaretInInput()).perform(this::insertNewline);
	}
}
