/*
 * Shows a two-tab dialog where the user edits a JSON query and a JSON update, with Upsert and
 * Multi check boxes and, when showUpdateModes is set, a choice between a plain update document and
 * an aggregation pipeline. Callers set the search query, the selection query, the update text and
 * the query mode before the dialog area is built, because createQueryTab and afterCreate read
 * those fields. The combo in the query tab refills the query editor through applyPredefinedQuery.
 * validateInput checks both texts and points at the first error it finds. On OK the editor texts
 * and check box states are copied into fields, so the getters still work after the widgets are
 * gone.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.capture.CaptureFlags;
import app.utils.Platform2;
import app.utils.gui.FormLayouts;
import t3.utils.datefilter.JsonValidator;
import t3.utils.datefilter.ParseException2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.IndentFormattingStrategy;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;

public class MaskingUnit extends BaseDialog2 {

	private TabFolder2 tabs;
	
	/**
	 * Checks the query and update texts in validateInput, and strict is passed through on each
	 * call.
	 */
	private final JsonValidator validator;
	
	private ContentAssistHelper queryEditor;
	private ContentAssistHelper updateEditor;
	
	/**
	 * These are the values getQueryText and getUpdateText return if OK is never pressed; okPressed
	 * overwrites them with the editor contents.
	 */
	private String queryText = "{}";
	private String updateText = "{}"; //$NON-NLS-1$
	
	/**
	 * When this is false, no mode radio buttons are built, and simpleUpdateButton and
	 * pipelineButton stay null.
	 */
	private boolean showUpdateModes;
	CaptureFlags captureFlags;
	
	/**
	 * usePipeline changes only in applyUpdateMode, and upsert and multi change only in okPressed.
	 * So multi reads false until OK, even though its box starts checked.
	 */
	private boolean usePipeline = false;
	private boolean upsert      = false;
	private boolean multi       = false;
	
	private Button upsertButton;
	private Button multiButton;
	
	private Button simpleUpdateButton;
	private Button pipelineButton;
	
	/**
	 * This mode picks the combo entry shown first; SELECTION falls back to SEARCH_QUERY when no
	 * selection query was set.
	 */
	private DocumentScope queryMode = DocumentScope.SEARCH_QUERY;
	/**
	 * The setters store these texts already indented, ready to be placed into the editors.
	 */
	private String selectionQuery = ""; //$NON-NLS-1$
	private String searchQuery  = ""; //$NON-NLS-1$
	private String simpleUpdate = ""; //$NON-NLS-1$
	private String pipelineUpdate = ""; //$NON-NLS-1$
	
	private Combo predefinedCombo;
	
	private IndentFormattingStrategy indentStrategy;
	
	private boolean strict;
	
	public MaskingUnit(Shell parent, JsonValidator validator, boolean showUpdateModes, boolean strict, CaptureFlags captureFlags) {
		super(parent);
		this.validator = validator;
		this.showUpdateModes = showUpdateModes;
		this.captureFlags = captureFlags;
		int tabLength = EditorTextSettings.getInstance().getEditorTabWidth();
		// The strategy is built here so that the setters, which format through it, can be called
		// right after construction.
		this.indentStrategy = new IndentFormattingStrategy(tabLength);
		this.strict = strict;
		
		setTitle("Update Documents"); //$NON-NLS-1$
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		
		// The Validate button uses NO_ID rather than OK_ID or CANCEL_ID; its action comes from the
		// attached listener.
		createButton(parent, IDialogConstants.NO_ID, "&Validate JSON", false).addSelectionListener(new ApplyListener(this)); //$NON-NLS-1$
		// The filler label grabs spare width and pushes the following buttons to the right. Unlike
		// createButton, it does not add a column to the bar's grid, so the column count is raised
		// by hand, and equal widths are turned off so the filler can be wider than the buttons.
		new Label(parent, SWT.NONE).setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		GridLayout pl = (GridLayout)parent.getLayout();
		pl.numColumns++;
		pl.makeColumnsEqualWidth = false;
		
		// Update comes before Cancel on Windows and after it on other platforms, following each
		// platform's usual button order.
		if(Platform2.isWindows()) {
			createButton(parent, IDialogConstants.OK_ID, "&Update", false); //$NON-NLS-1$
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
		else {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			createButton(parent, IDialogConstants.OK_ID, "&Update", false);//$NON-NLS-1$
		}
	}

	@Override
	protected void okPressed() {
		// State is copied out here because the editors and check boxes are disposed once the
		// dialog closes; the getters then read these fields.
		queryText = queryEditor.getText();
		updateText = updateEditor.getText();
		upsert = upsertButton.getSelection();
		multi  = multiButton.getSelection();
		
		super.okPressed();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite display = (Composite)super.createDialogArea(parent);
				
		display.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).hint(500, 350).build());
		display.setLayout(GridLayoutBuilder.swtDefaults().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build());
		
		tabs = new TabFolder2(display, true);
		tabs.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		
		// The tab order fixes the indexes that validateInput selects: 0 is Query and 1 is Update.
		tabs.addTab("Query", createQueryTab(tabs)); //$NON-NLS-1$
		tabs.addTab("Update", createUpdateTab(tabs)); //$NON-NLS-1$
		
		Composite upsertArea = new Composite(display, SWT.NONE);
		upsertArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, false).build());
		// This row holds the Upsert and Multi boxes, their help toolbars and a spacer label.
		upsertArea.setLayout(FormLayouts.createGridLayout(7));
		
		upsertButton = new Button(upsertArea, SWT.CHECK);
		upsertButton.setText("Upsert"); //$NON-NLS-1$
		SwtUtils.createToolBar(upsertArea, "If set to true, this will create a new document when no document matches the query criteria.\n\n" + //$NON-NLS-1$
		                                   "If set to false, no new document will be inserted when no match is found.", 400); //$NON-NLS-1$
		
		// The capture area is built only when capture is enabled. It sits below the upsert row
		// because it is added to display after upsertArea.
		if(captureFlags.getEnabled()) {
			Composite captureArea = new Composite(display, SWT.NONE);
			captureArea.setLayout(GridLayoutBuilder.swtDefaults().marginSize(0, 0).spacing(-1, 5).build());
			captureArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
	
			Button tempToggle = new Button(captureArea, SWT.CHECK);
			tempToggle.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			tempToggle.setText("Add documents updated through this operation to Collection History."); //$NON-NLS-1$
			// The box can be changed only when readOnly, verbose and sorted are all set, and it
			// starts checked exactly when sorted is set; the warning text uses the same enabling
			// rule.
			tempToggle.setEnabled(captureFlags.getReadOnly() && captureFlags.getVerbose() && captureFlags.getSorted());
			tempToggle.setSelection(captureFlags.getSorted());
			tempToggle.addSelectionListener(new MaskingToggleListener(this, tempToggle));
	
			Text warningText = new Text(captureArea, SWT.WRAP);
			warningText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			warningText.setEditable(false);
			warningText.setBackground(parent.getBackground());
			warningText.setText("This may increase the time necessary to complete this operation."); //$NON-NLS-1$
			warningText.setEnabled(captureFlags.getReadOnly() && captureFlags.getVerbose() && captureFlags.getSorted());
		}
		
		// This is a spacer between the Upsert and Multi groups. multiButton still lands in
		// upsertArea's row even though it is created after the capture area.
		new Label(upsertArea, SWT.NONE);
		multiButton = new Button(upsertArea, SWT.CHECK);
		multiButton.setText("Multi"); //$NON-NLS-1$
		multiButton.setSelection(true);
		SwtUtils.createToolBar(upsertArea, "If set to true, this will update multiple documents that meet the query criteria.\n\n" + //$NON-NLS-1$
                                           "If set to false, this will update only one document.", 400); //$NON-NLS-1$
		
		// A failed focus request is logged and does not stop the dialog from opening.
		try {
			SwtUtils.runOnViewerControl(queryEditor.getViewer(), () -> queryEditor.setFocus());
		}
		catch(Exception e) {
			Logger.error(e);
		}
		
		return display;
	}
	
	protected Composite createQueryTab(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		contents.setLayout(GridLayoutBuilder.swtDefaults().columns(1).equalWidthColumns(false).marginSize(10, 10).build());
		
		Label helpLabel = new Label(contents, SWT.WRAP);
		helpLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		helpLabel.setText("Update document(s) matching the query below:"); //$NON-NLS-1$
		
		queryEditor = new ContentAssistHelper(contents, SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
		
		queryEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).build());
		// Any edit of the query clears the combo selection, so the combo no longer names a
		// predefined query the text may not match. The listener relies on predefinedCombo, which
		// is assigned later in this method, existing before the first edit.
		queryEditor.getViewer().getTextWidget().addModifyListener(e -> {
			if(predefinedCombo.getSelectionIndex() >= 0) {
				predefinedCombo.deselectAll();
			}
		});
				
		int tabLength = EditorTextSettings.getInstance().getEditorTabWidth();
		queryEditor.setTabWidth(tabLength);
		
		Composite predefContainer = new Composite(contents, SWT.NONE);
		predefContainer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		predefContainer.setLayout(FormLayouts.createGridLayout(2));
		
		new Label(predefContainer, SWT.NONE).setText("Apply predefined query:"); //$NON-NLS-1$
		predefinedCombo = (Combo)WidgetFactory2.comboFactory.createWidget(predefContainer);
		predefinedCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.FILL).grab(false, false).build());
		
		// The item order must match the switch below and applyPredefinedQuery: 0 is all documents,
		// 1 is the search query and 2 is the selection.
		predefinedCombo.add("All Documents"); //$NON-NLS-1$
		predefinedCombo.add("Search Query from Collection View"); //$NON-NLS-1$
		// The selection item exists only when the selection query is non-empty. Without it,
		// SELECTION mode switches to SEARCH_QUERY, so index 2 is never selected in a two-item
		// combo.
		if(!selectionQuery.isEmpty()) {
			predefinedCombo.add("Selected Document(s)"); //$NON-NLS-1$
		}
		else {
			if(queryMode == DocumentScope.SELECTION) {
				queryMode = DocumentScope.SEARCH_QUERY;
			}
		}
		
		switch(queryMode) {
			case ALL          : predefinedCombo.select(0); break;
			case SELECTION    : predefinedCombo.select(2); break;
			case SEARCH_QUERY : predefinedCombo.select(1); break;
		}
		
		// The listener calls applyPredefinedQuery each time the user picks an item.
		predefinedCombo.addSelectionListener(new RenameFieldListener(this));
		
		return contents;
	}
		
	protected Composite createUpdateTab(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		contents.setLayout(GridLayoutBuilder.swtDefaults().columns(1).equalWidthColumns(false).marginSize(10, 10).build());
		
		Label helpLabel = new Label(contents, SWT.WRAP);
		helpLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		helpLabel.setText("Update command to be run on found document(s):"); //$NON-NLS-1$
		
		updateEditor = new ContentAssistHelper(contents, SWT.BORDER, LogLanguage.JAVA_JSON, 1030);
		updateEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		
		int tabLength = EditorTextSettings.getInstance().getEditorTabWidth();
		updateEditor.setTabWidth(tabLength);
		
		// The radio choice starts from usePipeline, and both buttons share one listener.
		if(showUpdateModes) {
			new Label(contents, SWT.NONE).setText("Update mode:");

			Composite group = new Composite(contents, SWT.NONE);
			group.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			group.setLayout(FormLayouts.createGridLayout(1));
			
			simpleUpdateButton = new Button(group, SWT.RADIO);
			simpleUpdateButton.setText("Simple Update with Update Document");
			pipelineButton = new Button(group, SWT.RADIO);
			pipelineButton.setText("Update with Aggregation Pipeline");
			
			if(!usePipeline) {
				simpleUpdateButton.setSelection(true);
			}
			else {
				pipelineButton.setSelection(true);
			}
			
			CancelListener sl = new CancelListener(this);
			simpleUpdateButton.addSelectionListener(sl);
			pipelineButton.addSelectionListener(sl);
		}
		
		return contents;
	}
	
	protected void applyPredefinedQuery() {
		// Index -1, meaning nothing is selected, matches no case and leaves the editor unchanged.
		// All Documents formats "{}" the same way the setters format the other texts.
		switch(predefinedCombo.getSelectionIndex()) {
			case 0 : queryEditor.replaceContent(indentStrategy.format("{}"), false); break; //$NON-NLS-1$
			case 1 : queryEditor.replaceContent(searchQuery, false); break;
			case 2 : queryEditor.replaceContent(selectionQuery, false); break;
		}
	}
	
	protected void applyUpdateMode() {
		// This needs showUpdateModes, since simpleUpdateButton exists only then. It replaces the
		// update editor's text with the prepared simple or pipeline text, dropping any edits, and
		// records the mode that getUpdateText and validateInput use.
		if(simpleUpdateButton.getSelection()) {
			updateEditor.replaceContent(simpleUpdate, false);
			usePipeline = false;
		}
		else {
			updateEditor.replaceContent(pipelineUpdate, false);
			usePipeline = true;
		}
	}
	
	public String getQueryText() {
		return queryText;
	}
	
	// A pipeline update is returned wrapped in an updatePipe document
	public String getUpdateText() {
		// For example, with usePipeline set and updateText [{$set:{a:1}}], the result is
		// {updatePipe:[{$set:{a:1}}]}; otherwise updateText is returned unchanged.
		return !usePipeline ? updateText : ("{updatePipe:" + updateText + "}"); //$NON-NLS-1$ //$NON-NLS-2$
	}
		
	public void setUpdateText(String updateText) {
		// Two prepared variants are kept: {$set:{a:1}} becomes the simple text as given and the
		// pipeline text [{$set:{a:1}}], each indented. updateText starts as the simple one, which
		// afterCreate shows.
		this.simpleUpdate = indentStrategy.format(updateText);
		this.updateText = simpleUpdate;
		this.pipelineUpdate = indentStrategy.format("[" + updateText + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public boolean usesPipeline() {
		return usePipeline;
	}
	
	public boolean isUpsert() {
		return upsert;
	}
	
	public boolean isMulti() {
		return multi;
	}
	
	protected void validateInput() {
		try {
			// The query is checked first. On failure the message gives line and column, the Query
			// tab is shown, the caret is placed at the error offset, and the update is not
			// checked.
			validator.validateJson(queryEditor.getText(), strict);
		}
		catch(ParseException2 pe) {
			MessageDialogs.showInformation(getShell(), "JSON Validation", //$NON-NLS-1$
			               "Query JSON is not valid:\n\n" + pe.getMessage() + //$NON-NLS-1$
			               " at line " + pe.getLine() + //$NON-NLS-1$
			               ", col " + pe.getColumn()); //$NON-NLS-1$
			tabs.setSelection(0);
			queryEditor.selectRange(pe.getOffset(), pe.getOffset());
			queryEditor.setFocus();
			
			return;
		}
		
		try {
			String updateJson = updateEditor.getText();
			// The pipeline text is wrapped the same way getUpdateText wraps it, so the validator
			// sees the form that is returned.
			if(usePipeline) {
				updateJson = "{updatePipe:" + updateJson + "}"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			validator.validateJson(updateJson, strict);
		}
		catch(ParseException2 pe) {
			MessageDialogs.showInformation(getShell(), "JSON Validation", //$NON-NLS-1$
			               "Update JSON is not valid:\n\n" + pe.getMessage() + //$NON-NLS-1$
			               " at line " + pe.getLine() + //$NON-NLS-1$
			               ", col " + pe.getColumn()); //$NON-NLS-1$
			tabs.setSelection(1);
			updateEditor.selectRange(pe.getOffset(), pe.getOffset());
			updateEditor.setFocus();
			
			return;
		}
		
		// This point is reached only when both texts pass.
		MessageDialogs.showInformation(getShell(), "JSON Validation", "Query and update JSON texts are valid."); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	protected void afterCreate() {
		// Fills the query editor from the combo entry chosen in createQueryTab, then shows the
		// simple update text. Focus goes to the update editor, and a failure there is ignored.
		applyPredefinedQuery();
		
		updateEditor.setText(updateText);
		try {
			updateEditor.getViewer().getTextWidget().setFocus();
		}
		catch(Exception ignore) {}
	}

	public void setSelectionQuery(String selectionQuery) {
		// This must be called before the dialog area is built, since createQueryTab decides from
		// this value whether to add the Selected Document(s) item.
		this.selectionQuery = indentStrategy.format(selectionQuery);
	}
	
	public void setSearchQuery(String searchQuery) {
		// This text is used when the user picks the search query entry, and as the starting query
		// in SEARCH_QUERY mode.
		this.searchQuery = indentStrategy.format(searchQuery);
	}

	public void setQueryMode(DocumentScope queryMode) {
		// The mode takes effect only if it is set before createQueryTab runs.
		this.queryMode = queryMode;
	}
	
}
