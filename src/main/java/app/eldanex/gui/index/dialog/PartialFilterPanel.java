package app.eldanex.gui.index.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.index.model.IndexDefinition;
import t3.utils.datefilter.ParseException2;
import app.utils.document.DocumentField2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ConfigurableItem;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.IndentFormattingStrategy;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * PartialFilterPanel - partial filter expression editor of an index
 */
public class PartialFilterPanel implements ConfigurableItem {

	// model
	private final IndexDefinition indexDefinition;
	/**
	 * Fixed at construction. When true, updateEnablement keeps editing off whatever the checkbox
	 * says.
	 */
	private boolean readOnly;
	
	final Button partialCheckbox;
	private final Button validateButton;
	
	
	private final Button wordWrapButton;
	private final Composite editorHolder;
	
	/**
	 * Replaced by recreateEditor, so callers must not keep a reference across setEnabled2. It is
	 * briefly null during that rebuild.
	 */
	ContentAssistHelper jsonEditor;
	
	private final IndexOptionsPanel owner;
	private final Composite rootComposite;
	private final Button formatButton;
	/**
	 * Starts true so the modify listener ignores the text set while the editor is built. It is
	 * cleared at the end of the constructor.
	 */
	private boolean updating = true;
	
	
	/**
	 * Keeps updating true until every control exists, so the editor listener stores nothing during
	 * construction.
	 */
	public PartialFilterPanel(Composite tab, boolean readOnly, IndexDefinition indexDefinition, IndexOptionsPanel owner) {
		this.readOnly = readOnly;
		this.indexDefinition = indexDefinition;
		this.owner = owner;
		rootComposite = new Composite(tab, SWT.NONE);
		rootComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		rootComposite.setLayout(GridLayoutBuilder.create().build());

		partialCheckbox = new Button(rootComposite, SWT.CHECK);
		partialCheckbox.setText("Partial");
		partialCheckbox.addSelectionListener(new PartialIndexListener(this, owner, tab, indexDefinition));

		// short label
		Label shortInstructions = new Label(rootComposite, SWT.WRAP);
		shortInstructions.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		shortInstructions.setText("Only index the documents in a collection that meet the filter expression entered below:");
		shortInstructions.setEnabled(!readOnly);

		// editor
		editorHolder = new Composite(rootComposite, SWT.NONE);
		editorHolder.setLayout(GridLayoutBuilder.create().build());
		editorHolder.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		// Must run before the word-wrap button is created, since that button reads
		// jsonEditor.isWordWrap.
		createEditor();

		// buttons
		Composite buttons = new Composite(rootComposite, SWT.NONE);
		buttons.setLayout(GridLayoutBuilder.create().columns(3).build());
		buttons.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

		// validate
		validateButton = new Button(buttons, SWT.NONE);
		validateButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.FILL).build());
		validateButton.setText("Validate");
		validateButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			if (validateAndStore()) {
				// Shown only on success; parseFilter has already reported any error.
				MessageDialogs.showInformation(jsonEditor.getParent().getShell(), "JSON Validation", "Partial filter expression is valid");
			}
		}));
		// The buttons stay disabled until updateEnablement finds Partial checked and the panel
		// editable.
		validateButton.setEnabled(false);
		
		// format
		formatButton = new Button(buttons, SWT.NONE);
		formatButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.FILL).build());
		formatButton.setText("Format");
		formatButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> formatJson()));
		formatButton.setEnabled(false);
		
		// wrap button
		wordWrapButton = new Button(buttons, SWT.CHECK);
		wordWrapButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.END, SWT.CENTER).grab(true, false).build());
		wordWrapButton.setText("Enable word wrap");
		wordWrapButton.addSelectionListener(new FieldSelectionAdapter(this));
		// Starts out matching the editor, and updateEnablement syncs it again after each change.
		wordWrapButton.setSelection(jsonEditor.isWordWrap());
		wordWrapButton.setEnabled(false);
		
		// From here on, editor changes are written to the index definition.
		updating = false;
	}

	/**
	 * Called by the constructor and by recreateEditor. The new editor starts with the placeholder
	 * and then shows any pending text.
	 */
	public void createEditor() {
		jsonEditor = new ContentAssistHelper(editorHolder, 
				SWT.BORDER,
					LogLanguage.JAVA_JSON,
					1538,
					this);
		// The height is seven editor lines, so a line height of 16 gives 112 before unscaling.
		jsonEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(-1, SwtUtils.unscaleY(jsonEditor.getLineHeight2() * 7)).build());

		// Placeholder text. applyPendingText replaces it when text was remembered earlier.
		jsonEditor.setText("{\n}");
		
		// While updating is set, edits are not stored, which keeps placeholder and programmatic
		// text out of the definition.
		jsonEditor.addEditorModifyListener((ModifyListener) e -> {
			if (updating) {
				return;
			}
			// save any changes
			indexDefinition.setPartialFilterExpression(partialCheckbox.getSelection() ? parseFilter(false) : null);
			// Invalid JSON stores null here without any message; only Validate and Format report
			// the error.
			owner.getController().notifyInfoChangedForced();								
		});
		
		// During recreateEditor updating is false, so any modify event raised here is handled as a
		// normal edit.
		applyPendingText();
		
		rootComposite.layout(true, true);
	}
	

	private void formatJson() {
		String s = jsonEditor.getText();

		// Parses first so invalid JSON is reported and left unformatted.
		if (null == parseFilter(true)) {
			return;
		}

		final String formatted = IndentFormattingStrategy.formatCode(s, EditorTextSettings.getInstance().getEditorTabWidth());
		jsonEditor.setTextInternal(formatted, false);
	}
	
	

	public Composite getEditorHolder() {
		return editorHolder;
	}

	public Button getPartialCheckbox() {
		return partialCheckbox;
	}

	public ContentAssistHelper getJsonEditor() {
		return jsonEditor;
	}

	/**
	 * Editing is allowed only when the panel is not read-only and Partial is checked.
	 */
	public void updateEnablement() {
		boolean enable = !readOnly && partialCheckbox.getSelection();
		jsonEditor.setEditableInternal(enable);
		jsonEditor.updateEnabledAppearance(enable);
		jsonEditor.getContextMenu().setEnabled(enable);
		formatButton.setEnabled(enable);
		validateButton.setEnabled(enable);
		
		// The editor may have been recreated, so the checkbox is synced to its current wrap state.
		wordWrapButton.setSelection(jsonEditor.isWordWrap());
		wordWrapButton.setEnabled(enable);
		rootComposite.layout(true, true);
	}

	/**
	 * Returns null on a parse error. With showError set, it also reports the line and column and
	 * moves the caret to the error offset.
	 */
	final DocumentField2 parseFilter(boolean showError) {
		ExtendedJsonParser parser = new ExtendedJsonParser();
		
		try {
			return parser.parseSimple(jsonEditor.getText(), true);
		} catch (ParseException2 pe) {
			if (showError) {
				MessageDialogs.showInformation(jsonEditor.getParent().getShell(), "JSON Validation", 
						"Partial filter expression contains invalid JSON:\n\n" + pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn()); 
				jsonEditor.selectRange(pe.getOffset(), pe.getOffset());
			}
			return null;
		}
	}
	
	@Override
	public String getName2() {
		return "IndexPartialFilterExpressionEditor";
	}

	@Override
	public void setEnabled2(boolean enabled) {
		// The enabled flag is ignored, and every call rebuilds the editor.
		recreateEditor();
	}

	/**
	 * Not cleared after use, so each rebuild shows the last remembered text.
	 */
	private String pendingText = null;

	/**
	 * Remembers text to be shown when the editor is (re)created
	 * @param text
	 */
	public void setPendingText(String text) {
		// Null is ignored, so earlier pending text is kept.
		if (text == null) {
			return;
		}
		pendingText = text;
	}

	/**
	 * Text and selection are saved before dispose. createEditor then restores the text, and the
	 * selection is reapplied after enablement.
	 */
	private void recreateEditor() {
		if (SwtUtils.isWidgetDisposedOrNull(jsonEditor)) {
			return;
		}
		
		// The current text replaces any pending text, so user edits survive the rebuild.
		setPendingText(jsonEditor.getText());
		
		// Read before dispose and applied after updateEnablement, so the ranges land on the
		// restored text.
		int [] selections = jsonEditor.getSelectionRanges2();
		
		jsonEditor.dispose();
		jsonEditor = null;

		createEditor();
		// Reapplies editability, the button states and the wrap checkbox to the new editor.
		updateEnablement();
		
		jsonEditor.setSelectionRanges2(selections);
		rootComposite.layout(true, true);
	}


	/**
	 * Sets the filter text and shows it in the editor
	 * @param text
	 */
	public void setFilterText(String text) {
		if (text == null) {
			return;
		}
		
		pendingText = text;
		// The old value is restored rather than cleared, so a call made during construction keeps
		// the listener muted until the constructor ends.
		boolean wasUpdating = updating;
		// Muted so that text set from code is neither stored back nor reported as a user change.
		updating = true;
		try {
			applyPendingText();
		} finally {
			updating = wasUpdating;
		}
	}

	private void applyPendingText() {
		if ((jsonEditor != null) && (pendingText != null)) {
			jsonEditor.setTextWithoutUndo(pendingText);
		}
	}

	/**
	 * Returns false only when the checkbox is disposed or the JSON does not parse. An unchecked
	 * box clears the expression and returns true without notifying.
	 */
	public boolean validateAndStore() {
		if (SwtUtils.isWidgetDisposedOrNull(this.partialCheckbox)) {
			return false;
		}
		
		// validate
		if (!partialCheckbox.getSelection()) {
			indexDefinition.setPartialFilterExpression(null);
		} else {
			DocumentField2 valueMap = parseFilter(true);
			if (null == valueMap) {
				return false;
			}
			// store
			indexDefinition.setPartialFilterExpression(partialCheckbox.getSelection() ? valueMap : null);
			// An unforced notification, unlike the one sent by the editor listener.
			owner.getController().notifyInfoChanged();
		}
		return true;
	}
}
