/*
 * Dialog for creating, editing or viewing one index definition. The constructor copies the index's
 * last event into workingIndex. The name field, the background checkbox, the JSON sub-dialog and
 * the five tab panels work on that copy; the panels receive the model whose owner is set to it.
 * IndexDialogModel events reach onModelChanged, which enables and relabels the OK button. On OK,
 * validation runs, then a drop-and-recreate confirmation for edits, and only then is the copy
 * written into the IndexInfo and passed to onCreate; an edit where requiresRecreate holds goes to
 * onApply instead.
 */
package app.eldanex.gui.index;

import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.index.dialog.CollationPanel;
import app.eldanex.gui.index.dialog.GeoOptionsPanel;
import app.eldanex.gui.index.dialog.IndexDialog;
import app.eldanex.gui.index.dialog.IndexDialogModel;
import app.eldanex.gui.index.dialog.IndexListEditor;
import app.eldanex.gui.index.dialog.IndexOptionsPanel;
import app.eldanex.gui.index.dialog.IndexedFieldsPanel;
import app.eldanex.gui.index.model.IndexDefinition;
import app.eldanex.gui.index.model.IndexInfo;
import app.eldanex.gui.index.model.PendingIndexAction;
import app.utils.Platform2;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;

public class IndexEditDialog extends TrayDialog {

	/**
	 * Working copy of the index's last event. hasChanges and requiresRecreate compare it with the
	 * original, which stays unchanged until OK commits the copy.
	 */
	final IndexDefinition workingIndex;
	private Text nameText;

	private final IndexDialogModel model;
	private Composite dialogArea;
	
	Button createInBackgroundButton;
	
	Button applyButton;

	private final Consumer<IndexInfo> onApply;
	private final Consumer<PendingIndexAction> onCreate;
	private final IndexInfo editedIndex;
	/**
	 * True while createDialogArea builds the controls, so the name field's modify listener, fired
	 * by the initial setText, does not enable the apply button.
	 */
	boolean building = false;
	/**
	 * Base size in unscaled pixels, larger on Linux; getInitialSize scales it and configureShell
	 * also uses it as the minimum size.
	 */
	private static final int dialogWidth = Platform2.isLinux() ? 665 : 550;
	private static final int dialogHeight = Platform2.isLinux() ? 690 : 590;

	

	/**
	 * Custom button id for the JSON button, handled in buttonPressed beside OK_ID.
	 */
	protected static final int JSON_BUTTON_ID = 100;
	
	/**
	 * The five tab panels exist with the dialog but get their controls only in buildContent;
	 * loadDefinition refreshes all of them together.
	 */
	IndexedFieldsPanel fieldsPanel = new IndexedFieldsPanel();

	IndexOptionsPanel optionsPanel = new IndexOptionsPanel();

	IndexListEditor textOptionsPanel = new IndexListEditor();

	GeoOptionsPanel geoOptionsPanel = new GeoOptionsPanel();

	CollationPanel collationPanel = new CollationPanel();


	public IndexEditDialog(final Shell shell, IndexInfo newModel, IndexDialogModel dialogModel, final Consumer<PendingIndexAction> onCreateCallback, final Consumer<IndexInfo> onApplyCallback) {
		super(shell);
		
		this.model =dialogModel;

		this.onCreate = onCreateCallback;
		this.onApply = onApplyCallback;
		
		this.editedIndex = newModel;
		
		// Because of the copy, edits leave editedIndex unchanged until OK and Cancel discards
		// them; getLastEvent must not return null here.
		this.workingIndex = editedIndex.getLastEvent().copy();
	}


	@Override
	protected Control createDialogArea(Composite parent)
	{
		building = true;
		
		dialogArea = (Composite) super.createDialogArea(parent);
		
		this.getShell().setText(model.getTitle());
		
		dialogArea.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL,SWT.FILL).grab(true,true).build());
		dialogArea.setLayout(GridLayoutBuilder.create().marginSize(10, 10).spacing(0, 10).build());
		
		buildContent(dialogArea);
		
		building = false;
		
		return dialogArea;	
	}
	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		
		// Created before OK and Cancel, so the JSON button sits at the left end of the button bar.
		createButton(parent, JSON_BUTTON_ID, "JSON", false);
		
		parent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.CENTER).grab(true,false).build());
		
		((GridLayout) parent.getLayout()).numColumns++;
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		
		// Spacer label to separate the buttons
		Label l = new Label(parent,SWT.NONE);
		
		// Grabbing the horizontal space pushes OK and Cancel to the right edge, away from JSON.
		l.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,false).hint(50,-1).build());
		
		// Windows puts the action button before Cancel; other platforms put Cancel first.
		if(Platform2.isWindows()) {
			
			applyButton = createButton(parent, IDialogConstants.OK_ID, model.getActionLabel(), true);
			// Starts disabled; the name listener or onModelChanged enables it once something
			// changes.
			applyButton.setEnabled(false);
			
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		} else {

			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

			applyButton = createButton(parent, IDialogConstants.OK_ID, model.getActionLabel(), true);
			applyButton.setEnabled(false);
		}
		// Sparse and read-only dialogs get an enabled button from the start; in read-only mode OK
		// only closes the dialog.
		if(model.isSparse() || model.isReadOnly()) {
			applyButton.setEnabled(true);
			updateApplyButton();
		}
	}
	
	
	@Override
    protected void buttonPressed(int buttonId)
    {
        switch (buttonId)
        {
            case JSON_BUTTON_ID:
                new IndexDialog(dialogArea.getShell(), workingIndex, model.isReadOnly(), model.getServerInfo(), model.isServerAtLeast44()).open();
                // The JSON dialog edits workingIndex in place, so the panels are reloaded from it
                // after it closes, and the apply button is enabled when it changed anything.
                loadDefinition(workingIndex);
                model.notifyInfoChanged();
                break;
                
            case IDialogConstants.OK_ID:
            	
            		// A read-only dialog never writes back and never calls either callback.
            		if(model.isReadOnly()) {
            			close();
            			return;
            		}
					
					fieldsPanel.setFocus();
            	
					// For an edit where requiresRecreate holds, editedIndex goes to onApply as it
					// is: there is no validation or confirmation, and workingIndex is not copied
					// into it.
					if(!model.isCreate() && requiresRecreate()) {
                		
                		onApply.accept(editedIndex);
        				
                		close();
                		
                		return; 
                	}

                	// On failed validation the dialog stays open; hasFields has already shown its
                	// own warning.
                	if(!validateForm())return;
                	
                	// An edit with requiresRecreate has already returned above, so the else branch
                	// covers every other edit of an existing index.
                	if((model.isCreate() || requiresRecreate())) {

                		TelemetryLogger.INSTANCE.logCreateIndex();
                		
                	} else {
                		
                		// Returns with the dialog still open unless the user picked the first
                		// choice.
                		if(confirmDropAndRecreate()) return;

                		TelemetryLogger.INSTANCE.logDropAndRecreateIndex();
                	}
                	
                	// The working copy becomes the index's last event only here, just before
                	// onCreate; the flag passed with it is true for edits and false for new
                	// indexes.
                	editedIndex.setLastEvent(workingIndex);
                	
                	onCreate.accept(new PendingIndexAction(editedIndex, model.getNamespace(), !model.isCreate()));
                	
                	close();
           
                	break;
                
            default:
                super.buttonPressed(buttonId);
        }
    }
	
	
	
	private boolean validateForm() {
		
		// Short-circuits: when no fields exist, optionsPanel.validate is not called.
		return hasFields() && optionsPanel.validate();
	}
	
	

	/**
	 * Pushes a definition into every tab panel, the name field and the background checkbox, so the
	 * controls show what the JSON dialog changed. Setting the name text runs its modify listener,
	 * which writes the name back and may enable the apply button.
	 */
	private void loadDefinition(final IndexDefinition targetDefinition)
    {
		fieldsPanel.refreshFromModel(targetDefinition);		
        optionsPanel.refreshFromModel(targetDefinition);
        textOptionsPanel.populate(targetDefinition);
        geoOptionsPanel.loadFrom(targetDefinition);
        collationPanel.loadDocument(targetDefinition);
        nameText.setText(targetDefinition.getName() != null ? targetDefinition.getName() : "");
        createInBackgroundButton.setSelection(targetDefinition.isBackground());
    }
	
	private boolean confirmDropAndRecreate()
	{
		// showChoice returns the index of the chosen button, and 0 is "Drop and recreate index";
		// this method therefore returns true when the user did not choose to proceed.
		return 0 != MessageDialogs.showChoice(
				this.getShell(), 
				"Edit index", 
				"MongoDB indexes cannot be modified directly.\n\n" +
						"To modify an existing index, the index needs to be first dropped and then rebuilt from scratch.\n\n" +
						"Caution: If the index build then fails, the original index will still have been dropped.\n\n" +
						"Do you want to proceed?", 
				5, 
				new String[] { "Drop and recreate index", "Cancel" ,}, 0);
	}
	
	/**
	 * Builds, from top to bottom, the name row, the tab folder with the five panels, and the
	 * background checkbox row with its help toolbar.
	 */
	private void buildContent(final Composite parent)
	{
		Composite nameCont = new Composite(parent,SWT.NONE);
		nameCont.setLayout(GridLayoutBuilder.create().build());
		nameCont.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,false).build());
		
		Label nameLabel = new Label(nameCont,SWT.NONE);
		nameLabel.setLayoutData(LayoutDataBuilder.create().build());
		nameLabel.setText("Index name");
		nameLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault() ));
		
		nameText = new Text(nameCont,SWT.BORDER);
		nameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,false).build());
		nameText.setEnabled(!model.isReadOnly());
		// Each edit copies the name into workingIndex. Once enabled, the apply button stays
		// enabled even if the name is typed back to its original value.
		nameText.addModifyListener( e -> {

			workingIndex.setName(nameText.getText());
			
			if(!building) {
				applyButton.setEnabled(applyButton.getEnabled() || hasChanges());
			}
			
			updateApplyButton();
		});
		
		Composite content = new Composite(parent,SWT.NONE);
		content.setLayout(GridLayoutBuilder.create().build());
		content.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true, true).build());

		// The owner and listener are set before the panels receive the model in the addTab calls
		// below.
		model.setOwner(workingIndex);
		model.addListener((Consumer<IndexEvent>) this::onModelChanged);
		
		TabFolder2 tabFolder = new TabFolder2(content,true);
		tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL,SWT.FILL).build());
		
		if(null != workingIndex) {
			
			// This setText fires the modify listener while building is true, so the listener only
			// copies the name back. Its updateApplyButton call returns at the guard, because JFace
			// builds the button bar after the dialog area.
			nameText.setText(null != workingIndex.getName() ? workingIndex.getName() :"");
		}

		tabFolder.addTab("Fields", fieldsPanel.createContents(model, tabFolder));
		tabFolder.addTab("Options", optionsPanel.createContents(model, tabFolder));
		tabFolder.addTab("Text options", textOptionsPanel.buildControl(model, tabFolder));
		tabFolder.addTab("Geo options", geoOptionsPanel.build(model, tabFolder));
		tabFolder.addTab("Collation", collationPanel.createControl(model, tabFolder));
		
		Composite buttonsCont = new Composite(parent,SWT.NONE);
		buttonsCont.setLayoutData(LayoutDataBuilder.create().build());
		buttonsCont.setLayout(GridLayoutBuilder.create().columns(2).build());
		
		createInBackgroundButton = new Button(buttonsCont, SWT.CHECK);
		createInBackgroundButton.setText("Create in background");
		createInBackgroundButton.setEnabled(!model.isReadOnly());
		createInBackgroundButton.setSelection(workingIndex.isBackground());
		createInBackgroundButton.addSelectionListener(new IndexFilterSelectionListener(this));
		
		SwtUtils.createToolBar(buttonsCont,
				"Set this if you want to create the index in the background."
	            + "\n\n"
	            + "By default, MongoDB builds indexes in the foreground, which prevents all read and write operations to the database while the index builds."
	            + " Background index construction allows read and write operations to continue while building the index."
	            + " Starting in MongoDB 4.2, index builds obtain an exclusive lock on only the collection being indexed."
	            + " Refer MongoDB documentation for more information."
	            + "\n\n"
	            + "Background index builds take longer to complete and result in an index that is initially larger,"
	            + " or less compact, than an index built in the foreground."
	            + " Over time, the compactness of indexes built in the background will approach foreground-built indexes."
	            , 400);
	}
	
	

	/**
	 * Once the button is enabled, only its label is refreshed. Otherwise INDEX_INFO_CHANGED
	 * enables it only when the copy differs from the original, while INDEX_INFO_CHANGED_FORCEFUL
	 * enables it without comparing; in both cases a read-only model keeps it disabled.
	 */
	private void onModelChanged(final IndexEvent e)
	{
		if(SwtUtils.isWidgetDisposedOrNull(applyButton)) return;
		
		if(applyButton.getEnabled()) {
		
			updateApplyButton();
			
			return;
		}
		
		if(IndexEvent.INDEX_INFO_CHANGED.equals(e)) {
			
			applyButton.setEnabled(hasChanges() && !model.isReadOnly());
			
			updateApplyButton();
			
		} else if(IndexEvent.INDEX_INFO_CHANGED_FORCEFUL .equals(e)) {
			
			applyButton.setEnabled(!model.isReadOnly());
			
			updateApplyButton();

		}
	}
	
	
	final void updateApplyButton() {
		
		if(SwtUtils.isWidgetDisposedOrNull(applyButton)) return;
		
		// The label is "Apply changes" for an edit where requiresRecreate holds; otherwise it is
		// the model's action label.
		applyButton.setText(requiresRecreate() && !model.isCreate() ? "Apply changes" : model.getActionLabel());
		
		// Lays out again so the button resizes to fit its new text.
		applyButton.getParent().layout(true, true);
	}
	

	@Override
	protected Point getInitialSize()
	{
		// For example, 550 by 590 off Linux, scaled by SwtUtils for the display.
		return new Point(SwtUtils.scaleX(dialogWidth), SwtUtils.scaleY(dialogHeight));
	}
	
	protected Point getPreferredSize() {
		return new Point(SwtUtils.scaleX(dialogWidth), SwtUtils.scaleY(dialogHeight));
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize)
	{
		Rectangle parentBounds = getParentShell().getBounds();
		// Centers the dialog on its parent shell. A parent at x 100 with width 1200 and a dialog
		// 550 wide gives x = (1200 - 550) / 2 + 100 = 425. A dialog wider than its parent starts
		// left of the parent's edge.
		int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
		int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;
		
		return new Point(x,y);
	}
	
	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		// The dialog can grow but can never shrink below its initial size.
		shell.setMinimumSize(getInitialSize());
	}

	public boolean hasFields()
	{
		// Only checks that at least one key child exists; the warning is shown here, before
		// returning false.
		boolean firstKeyExists = CollectionUtils.isNotEmpty(workingIndex.getKeys().getChildren());
		if (!firstKeyExists)
		{
			MessageDialogs.showWarning(this.getShell(), "Invalid data", "No fields are added to create the index.");
		}
		
		return firstKeyExists;
	}
	
	public boolean hasChanges() {
		
		// Relies on IndexDefinition.equals, so typing a name and then restoring it makes this
		// false again.
		return !workingIndex.equals(editedIndex.getLastEvent());
	}
	
	public boolean requiresRecreate()
	{
		// Delegates to differsOnlyByHidden against the original. True routes an edit to onApply
		// and relabels the button "Apply changes".
		return workingIndex.differsOnlyByHidden(editedIndex.getLastEvent());
	}
}
