/*
 * A resizable JFace dialog that hosts a JSON code editor with Validate and Format JSON buttons, a
 * word-wrap checkbox and OK/Cancel. Text set before or between editor builds is kept in
 * pendingText and applied each time createEditor builds a new editor, which is how setEditorText,
 * refreshEditor and reopenUnder carry text over. When completion settings are passed in, a
 * QueryHolder is bound to each new editor to supply content assist. The Validate button and
 * formatting share one validation path, and a failure moves the caret to the error offset.
 */
package t3.utils.datefilter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ConfigurableItem;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.findquery.QueryHolder;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.extjson.ExtendedJsonParser;
import app.utils.schema.MongoCompletionSource;
import app.utils.schema.QueryClause;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 *
 * Opens new composite dialog for input
 *
 */
public class JsonInputDialog extends BaseDialog2 implements ConfigurableItem {

	/**
	 * Custom button ids handled in buttonPressed; any other id goes to the base dialog.
	 */
	protected static final int FORMAT_BUTTON_ID = 100;
	protected static final int VALIDATE_BUTTON_ID = 101;
	/**
	 * Caret position applied whenever createDialogArea builds the editor.
	 */
	private final int caretLine;
	private final int caretColumn;
	/**
	 * Chooses the document parse over the simple parse in validateJson.
	 */
	private final boolean strictValidation;
	protected Composite editorContainer;
	
	/**
	 * Null until createDialogArea runs and replaced by each refreshEditor, so listeners read it at
	 * event time instead of keeping a copy.
	 */
	public ContentAssistHelper editor = null;
	protected String title = "";
	protected String okLabel = IDialogConstants.OK_LABEL;
	protected Button wordWrapCheckbox;
	
	private Composite dialogArea;
	/**
	 * Stays set after being applied, so every later editor rebuild starts from the same text until
	 * it is set again.
	 */
	private String pendingText = null;
	/**
	 * Non-null only when completion settings were given; it is re-pointed at every new editor.
	 */
	private QueryHolder editorBinding = null;
	private MongoCompletionSource initialSettings = null;
	protected CaptureFlags callback;
	private final boolean autoFormat;
	
	public JsonInputDialog (Shell shell, int caretLine, int caretColumn, boolean strictValidation) {
		this (shell, caretLine, caretColumn, strictValidation, null, true);
	}
	
	public JsonInputDialog (Shell shell, int caretLine, int caretColumn, boolean strictValidation, MongoCompletionSource initialSettings, boolean autoFormat) {
		super (shell);
		
		this.caretLine = caretLine;
		this.caretColumn = caretColumn;
		this.strictValidation = strictValidation;
		this.autoFormat = autoFormat;
		
		if (initialSettings != null) {
			this.initialSettings = initialSettings;
			editorBinding = new QueryHolder (QueryClause.Find);
		}
		
		setSettingsKey ("JsonDocEditorDialog_");
	}
	
	public JsonInputDialog(Shell shell, int caretLine, int caretColumn, MongoCompletionSource initialSettings, boolean autoFormat) {
		this (shell, caretLine, caretColumn, false, initialSettings, autoFormat);
	}
	
	public JsonInputDialog(Shell shell, int caretLine, int caretColumn) {
		this (shell, caretLine, caretColumn, false, null, true);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell (Shell newShell) {
		super.configureShell (newShell);
		newShell.setText(title);
	}
	
	@Override
	protected Control createDialogArea (Composite parent) {
		dialogArea = (Composite) super.createDialogArea(parent);
		
		dialogArea.setLayout(GridLayoutBuilder.create ().columns (1).equalWidthColumns (false).spacing (5, 0).marginSize (0, 0).build ());
		// The editor must exist before the caret is placed, and the undo history is cleared so the
		// initial text is not an undo step.
		createEditor ();
		
		editor.selectRange (caretLine, caretColumn);
		editor.resetUndo ();
		// Focus is requested on a later event-loop turn and skipped if the editor was disposed in
		// between.
		Display.getCurrent ().asyncExec (() -> {
			if (!SwtUtils.isWidgetDisposedOrNull (editor))
				editor.focusEditor ();
		});

		installTextFilter ();
		
		return dialogArea;
	}

	public void setDialogTitle (String dialogTitle) {
		this.title = dialogTitle;
	}
	
	// the shell shows this class's title, so a title set through the base class is kept here too
	@Override
	public void setTitle (String newTitle) {
		this.title = newTitle;
		super.setTitle(newTitle);
	}
	
	public void setOkLabel (String okLabel) {
		this.okLabel = okLabel;
	}
	
	public boolean isEditorDirty () {
		return editor.isDirty ();
	}
	
	@Override
	protected void buttonPressed (int buttonId) {
		switch (buttonId) {
			case FORMAT_BUTTON_ID:
				formatJson ();
				break;

			case VALIDATE_BUTTON_ID:
				// Only success is reported here; validateJson shows the failure itself.
				if (validateJson (editor.getText ()))
					MessageDialogs.showInformation (getShell (), "JSON Validation", "The text contains valid JSON.");
				break;
 
			default:
				super.buttonPressed (buttonId);
		}
	}
	
	@Override
	protected Control createButtonBar (Composite parent) {
		Control ret = super.createButtonBar (parent);
		ret.setLayoutData (LayoutDataBuilder.create ().alignment (SWT.FILL, SWT.CENTER).grab (true, false).build ());
		
		return ret;
	}
	
	@Override
	protected void createButtonsForButtonBar (Composite parent) {
		createButton (parent, VALIDATE_BUTTON_ID, "Validate", false);
		createButton (parent, FORMAT_BUTTON_ID, "Format JSON", false);
		
		GridLayout layout = (GridLayout)parent.getLayout ();
        // JFace's createButton adds a grid column for each button, but the checkbox is created
        // directly and needs its own column.
        ++layout.numColumns;
        
        wordWrapCheckbox = new Button (parent, SWT.CHECK);
        wordWrapCheckbox.setText ("Enable word wrap");
        wordWrapCheckbox.addSelectionListener (new WordWrapListener (this));
        // Reads the editor, which relies on the dialog area being built before the button bar.
        wordWrapCheckbox.setSelection (editor.isWordWrap ());
        
        addSpacer (parent);
        createButton (parent, IDialogConstants.OK_ID, okLabel, true);
		createButton (parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void initializeBounds() {
	   super.initializeBounds();
	   // The first laid-out size becomes the minimum, so the dialog can grow but not shrink below
	   // it.
	   getShell ().setMinimumSize (getShell ().getSize ());
	} 

	private void formatJson() {
		// Invalid JSON is left untouched; the error has already been shown.
		if (!validateJson (editor.getText ()))
			return;
		
		editor.formatCode ();
	}
	
	protected boolean validateJson(String json) {
		try {
			if (strictValidation)
				new ExtendedJsonParser ().parseDocument (json, false, true, true);
			else
				new ExtendedJsonParser ().parseSimple (json, true);
		} catch (ParseException2 e) {
			MessageDialogs.showInformation (getShell (), "JSON Validation", e.getMessage () + " at line " + e.getLine () + ", col " + e.getColumn ());
			
			// The message gives line and column, while the caret goes to the character offset.
			editor.selectRange (e.getOffset (), e.getOffset ());
			editor.getViewer ().getTextWidget ().setFocus ();
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public String getName2() {
		return "JsonDocEditorDialog";
	}

	@Override
	public void setEnabled2(boolean enabled) {
		// The editor is rebuilt before the checkbox is updated; the checkbox is null until the
		// button bar exists.
		refreshEditor ();
		if (wordWrapCheckbox == null)
			return;
		
		wordWrapCheckbox.setSelection (enabled);
	}

	// recreates the editor, keeping its text and selection
	private void refreshEditor() {
		if (SwtUtils.isWidgetDisposedOrNull (editor))
			return;
		
		// Copying the text into pendingText lets createEditor restore it.
		setEditorText (editor.getText ());
		
		// The selection is read before the old container is disposed.
		final int [] selection = editor.getSelectionRanges2 ();
		editorContainer.dispose ();
		editor = null;
		// Detached before the rebuild so the binding does not point at a disposed editor.
		if (editorBinding != null)
			editorBinding.setEditor (null);
		
		createEditor ();
		// The key listeners were on the old text widget, so they are attached again.
		installTextFilter ();
		editor.setSelectionRanges2 (selection);
		// Relayout so the new container takes the old one's place.
		dialogArea.layout (true, true);
	}

	protected void createEditor () {
		// Needs dialogArea to be set, so it can only run once createDialogArea has started.
		editorContainer = new Composite (dialogArea, SWT.NONE);
		editorContainer.setLayoutData (LayoutDataBuilder.create ().alignment (SWT.FILL, SWT.FILL).grab (true, true).build ());
		editorContainer.setLayout (GridLayoutBuilder.create ().marginSize (8, 0).build ());
		
		editor = new ContentAssistHelper (editorContainer, SWT.BORDER, LogLanguage.JAVA_JSON, 1542, this);
		
		if (editorBinding != null) {
			editorBinding.setEditor (editor);
			// The query is opened only when the editor has no content assist processor yet.
			if (editorBinding.getEditor ().getContentAssistProcessor () == null)
				editorBinding.openQuery (initialSettings, true, EditorTextSettings.getInstance ().getEditorTabWidth ());
			editorBinding.setOptionsEnabled (autoFormat);
		}
		// Preferred height is 20 editor lines, converted back to unscaled units.
		editor.setLayoutData (LayoutDataBuilder.create ().alignment (SWT.FILL, SWT.FILL).grab (true, true).size (640, SwtUtils.unscaleY (editor.getLineHeight2 () * 20)).build ());
		
		applyPendingText ();
	}

	public void setEditorText(String doc) {
		// Null is ignored and keeps any earlier text.
		if (null == doc)
            return;
		
		// Only stored here; it reaches the editor at the editor's next creation, whereas setText3
		// also applies it at once.
		pendingText = doc;
	}
	
	private void applyPendingText() {
		if (editor != null && pendingText != null) {
			// Set without undo so that loading text is not an undo step.
			editor.setTextWithoutUndo (pendingText);
		}
	}

	public String getText() {
		// Reads the live editor, so it needs the dialog area to exist.
		return editor.getText ();
	}
	
	public void setText3(String text) {
		if (null == text)
            return;
		
		pendingText = text;
		applyPendingText ();
	}
	
	public void focusEditor () {
		editor.setFocus ();
	}
	
	public boolean isDisposed () {
		// True when either the editor or the shell is gone or was never created.
		return SwtUtils.isWidgetDisposedOrNull (editor) || SwtUtils.isWidgetDisposedOrNull (getShell ());
	}
	
	private void installTextFilter () {
		// A new table per call, since each editor build has a fresh text widget.
		ShortcutTable shortcuts = new ShortcutTable ();
		ShortcutListeners.attachVerifyKeyListeners (editor.getViewer ().getTextWidget (), shortcuts);
	}
	
	public void reopenUnder (Shell shell) {
		if (!SwtUtils.isWidgetDisposedOrNull (editor))
			setEditorText (editor.getText ());
		super.close ();
		// Close, re-parent, then open; open builds a new shell and dialog area under the given
		// parent.
		setParentShell (shell);
		open ();
	}
	
	public void setCallback (CaptureFlags callback) {
		this.callback = callback;
	}
}
