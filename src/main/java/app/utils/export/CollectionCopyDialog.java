/*
 * Modal dialog that asks how to copy a collection to a target, or how to duplicate it, and returns
 * the choices through getters after OK. Call setCopyMode and setSourceAndTarget before the dialog
 * area is built. createOptions runs the mode-change handler and afterCreate at once, and both read
 * those fields. The dialog area holds the status and source/target labels, then an options panel
 * whose two stack layouts switch the second row between the documents-mode combo, the new-name
 * text, or nothing. The OK button exists only after the button bar is built, so name edits and
 * OK-state updates are ignored until then. okPressed copies widget values into fields before the
 * widgets close.
 */
package app.utils.export;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection3;
import app.utils.gui.EnumCombo;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class CollectionCopyDialog extends BaseDialog2 {

	private Composite optionsContainer;
	private Label sourceCollectionLabel;


	private Label targetCollectionLabel;
	private EnumCombo documentModeCombo;

	private String sourceDatabaseName;
	private String sourceServerTooltip;
	private String sourceDatabase;
	private String sourceCollection;


	private String targetServerName;
	private String targetServerTooltip;
	private String targetDatabase;
	private String targetCollection = null;
	/**
	 * Empty means the labels show targetCollection; present means it holds the name of a new
	 * target collection.
	 */
	private Optional newTargetName = Optional.empty();

	private CopyMode copyMode;
	/**
	 * Preselected in the documents combo and returned unchanged if okPressed never runs.
	 */
	private ConflictPolicy documentCopyMode = ConflictPolicy.OVERWRITE_EXISTING;
	private String targetName = "";
	private boolean showApplyToAll;
	private String applyAllLabel = "Apply to all remaining name clashes";

	/**
	 * Decides the title, the target label text, the offered copy modes and the default copy mode.
	 */
	private final CopyModePreset operation;
	private boolean applyToAll = false;

	boolean copyIndexes;
	boolean copyValidator;
	private StackLayout copyModeStack = null;
	private StackLayout copyModeControlStack = null;
	private Label documentsModeLabel = null;
	private EnumCombo copyModeCombo = null;
	private Label newNameLabel;
	private Text newNameText;
	private Button applyAllButton = null;
	private Label statusLabel;
	private Font boldFont= null;
	private Button okButton = null;

	public CollectionCopyDialog(Shell parentShell, String targetName, boolean showApplyToAll, boolean copyIndexes, boolean copyValidator, CopyModePreset operation) {
		super(parentShell);
		this.targetName = targetName;
		this.showApplyToAll = showApplyToAll;
		this.copyIndexes = copyIndexes;
		this.operation = operation;
		// Starts from the preset's default; setCopyMode may replace it, and createOptions falls
		// back to the default if the mode is not offered.
		this.copyMode = operation.defaultCopyMode;
		this.copyValidator = copyValidator;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(this.operation == CopyModePreset.DUPLICATE ? "Duplicate Collection" : "Copy Collection");
	}

	public void setCopyMode(CopyMode copyMode) {
		this.copyMode = copyMode;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dlg = new Composite(parent, SWT.NONE);
		dlg.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).minimumSize(500, 150).build());
		dlg.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).marginSize(10, 10).spacing(10, 10).build());
		createSourceInfo(dlg);
		createOptions(dlg);

		Button b = new Button(dlg, SWT.CHECK);
		b.setText("Copy indexes from the source collection");
		b.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		b.setSelection(copyIndexes);
		b.addSelectionListener(new RvToggleListener(this, b));

		Button b2 = new Button(dlg, SWT.CHECK);
		b2.setText("Copy document validator from the source collection");
		b2.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		// When copyValidator starts false the box is disabled, so the validator option can only be
		// switched off, never on.
		b2.setEnabled(copyValidator);
		b2.setSelection(copyValidator);
		b2.addSelectionListener(new CheckboxSelectionListener(this, b2));

		return dlg;
	}


	@Override
	protected void handleShellCloseEvent() {

		// boldFont exists only when the status label's font had font data; the label's dispose
		// listener also disposes it.
		if(boldFont != null) {
			boldFont.dispose();
		}
		super.handleShellCloseEvent();
	}

	protected void createSourceInfo(Composite parent) {
		optionsContainer = new Composite(parent, SWT.NONE);
		optionsContainer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
		optionsContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).margins(0, 0, 0, 0).build());

		statusLabel = new Label(optionsContainer, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		statusLabel.setText("Target collection already exists");

		FontData[] fontDataArray = statusLabel.getFont().getFontData();

		// Only the first font data entry's name and height are copied; with an empty array the
		// label keeps its font and boldFont stays null.
		if (fontDataArray.length > 0) {
			boldFont = new Font(Display.getDefault(), fontDataArray[0].getName(), fontDataArray[0].getHeight(), SWT.BOLD);
			statusLabel.setFont(boldFont);
			statusLabel.addDisposeListener(e -> boldFont.dispose());
		}

		Composite q = new Composite(optionsContainer, SWT.NONE);
		q.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).indent(0, 5).build());
		q.setLayout(FormLayouts.createGridLayout(2));


		new Label(q, SWT.NONE).setText("Source Collection:");
		sourceCollectionLabel = new Label(q, SWT.NONE);
		sourceCollectionLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// For DUPLICATE the target row names only a database, and afterCreate fills it without a
		// collection.
		new Label(q, SWT.NONE).setText((operation == CopyModePreset.DUPLICATE ? "Target Database:" : "Target Collection:"));
		targetCollectionLabel = new Label(q, SWT.NONE);
		targetCollectionLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());


	}

	private void createOptions(Composite parent) {
		Composite optionsPanel = new Composite(parent, SWT.NONE);
		optionsPanel.setLayout(FormLayouts.createGridLayout(2));
		optionsPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		// invisible zero-height row that reserves the width of the longest label
		Label newNameLabelA = new Label(optionsPanel, SWT.NONE);
		newNameLabelA.setText("New Target Collection Name:");
		newNameLabelA.setVisible(false);
		newNameLabelA.setLayoutData(LayoutDataBuilder.createDefault().size(SWT.DEFAULT, 0).build());

		Label newNameLabelB = new Label(optionsPanel, SWT.NONE);
		newNameLabelB.setVisible(false);
		newNameLabelB.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).size(SWT.DEFAULT, 0).build());

		Label modeLabel = new Label(optionsPanel, SWT.NONE);
		modeLabel.setText("Collections Copy Mode:");

		List<CopyMode> offeredCopyModes = operation.offeredCopyModes;

		// A mode set through setCopyMode that this operation does not offer is replaced by the
		// default, so the combo never opens on a value missing from its list.
		if(!offeredCopyModes.contains(copyMode)) {
			copyMode = operation.defaultCopyMode;
		}

		copyModeCombo = new EnumCombo(optionsPanel, offeredCopyModes, copyMode, (Function<CopyMode, String>) CopyMode::toLongDescription);
		copyModeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

		Composite copyModePanelLeft = new Composite(optionsPanel, SWT.NONE);
		copyModePanelLeft.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

		Composite copyModePanelRight = new Composite(optionsPanel, SWT.NONE);
		copyModePanelRight.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

		// The left stack holds labels and the right stack the matching controls; both topControl
		// fields are set together so each label stays beside its control.
		copyModeStack = new StackLayout();
		copyModeControlStack = new StackLayout();

		copyModePanelLeft.setLayout(copyModeStack);
		copyModePanelRight.setLayout(copyModeControlStack);

		documentsModeLabel = new Label(copyModePanelLeft, SWT.NONE);
		documentsModeLabel.setText("Documents Copy Mode:");
		documentModeCombo = new EnumCombo(copyModePanelRight,
				Lists.newArrayList(ConflictPolicy.OVERWRITE_EXISTING, ConflictPolicy.ALWAYS_INSERT_WITH_NEW_ID, ConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH, ConflictPolicy.SKIP, ConflictPolicy.ABORT),
				documentCopyMode,
				(Function<ConflictPolicy, String>) ConflictPolicy::toLongDescription);

		newNameLabel = new Label(copyModePanelLeft, SWT.NONE);
		newNameLabel.setText("New Target Collection Name:");


		newNameText = (Text) WidgetFactory2.textFactory.createWidget(copyModePanelRight);
		// Until the button bar exists, edits are ignored. That covers the setText below, so
		// newTargetName is set explicitly after it. OK stays disabled while a new target name
		// equals the source collection in the same database and server.
		newNameText.addModifyListener(e -> {
			if (okButton != null) {
				updateOkButton(copyModeCombo.getSelectedValue());
				newTargetName = Optional.of(newNameText.getText());
				afterCreate();
			}

		});
		newNameText.setText(targetName);
		newTargetName = Optional.of(targetName);


		// Runs on each copy-mode combo change and once below for the starting mode; it picks the
		// second row's contents and the target name the labels use.
		final Consumer copyModeChange = temp -> {

			if (temp == CopyMode.APPEND) {
				copyModeStack.topControl = documentsModeLabel;
				copyModeControlStack.topControl = documentModeCombo;
				// setText may fire the modify listener, which stores the text in newTargetName;
				// clearing it on the next line makes APPEND labels fall back to targetCollection,
				// so the order matters.
				newNameText.setText(targetName);
				newTargetName = Optional.empty();
				afterCreate();
			} else if (temp == CopyMode.CREATE_NEW_TARGET) {
				copyModeStack.topControl = newNameLabel;
				copyModeControlStack.topControl = newNameText;
				newNameText.setFocus();
				// Shows targetName in the labels rather than the current text, so an earlier edit
				// is not shown until the text changes again.
				newTargetName = Optional.of(targetName);
				afterCreate();
			} else if (temp == CopyMode.REPLACE_TARGET) {
				newTargetName = Optional.empty();
				copyModeStack.topControl = null;
				copyModeControlStack.topControl = null;
				afterCreate();
			} else {
				// Any other offered mode hides both stacks and leaves newTargetName and the labels
				// unchanged.
				copyModeStack.topControl = null;
				copyModeControlStack.topControl = null;
			}

			updateOkButton(temp);
			// Lays out from the grandparent so the new top controls get sized and drawn.
			optionsPanel.getParent().layout(true, true);
		};

		copyModeCombo.addChangeListener(copyModeChange);
		// The button bar does not exist yet on this call, so updateOkButton does nothing here.
		copyModeChange.accept(copyMode);

	}

	private void updateOkButton(Object mode) {
		if (okButton != null) {
			// Example: source shop.orders with a target on the same server and in the same
			// database; under CREATE_NEW_TARGET, the text "orders" disables OK and "orders_copy"
			// enables it. Servers match only when both the info name, stored in
			// sourceDatabaseName, and the describe() text are equal. Any other mode enables OK.
			boolean clash = mode == CopyMode.CREATE_NEW_TARGET
					&& Objects.equals(sourceDatabaseName, targetServerName)
					&& Objects.equals(sourceServerTooltip, targetServerTooltip)
					&& Objects.equals(sourceDatabase, targetDatabase)
					&& newNameText.getText().equals(sourceCollection);
			okButton.setEnabled(!clash);
		}
	}

	public void setSourceAndTarget(
			Connection3 sourceServer, String sourceDatabase, String sourceCollection,
			Connection3 targetServer, String targetDatabase, String targetCollection) {
		// Only stores values; the labels change on the next afterCreate call.
		this.sourceDatabaseName = sourceServer.getInfo().getName();
		this.sourceServerTooltip = sourceServer.describe();
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.targetServerName = targetServer.getInfo().getName();
		this.targetServerTooltip = targetServer.describe();
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;

	}

	@Override
	protected void afterCreate() {

		// Example: newTargetName empty, sourceCollection "orders" and targetCollection
		// "orders_bak" give "Copying 'orders' into 'orders_bak'". Fields never set print as
		// "null".
		if (operation == CopyModePreset.DUPLICATE) {
			statusLabel.setText("Duplicating '" + sourceCollection + "'");
		} else {
			statusLabel.setText("Copying '" + sourceCollection + "' into '" + newTargetName.orElse(targetCollection) + "'");
		}

		sourceCollectionLabel.setText(sourceDatabase + "." + sourceCollection + " @ " + sourceDatabaseName);
		sourceCollectionLabel.setToolTipText(sourceServerTooltip);

		if (operation != CopyModePreset.DUPLICATE) {
			targetCollectionLabel.setText(targetDatabase + "." + newTargetName.orElse(targetCollection) + " @ " + targetServerName);
			targetCollectionLabel.setToolTipText(targetServerTooltip);
		} else {
			targetCollectionLabel.setText(targetDatabase + " @ " + targetServerName);
			targetCollectionLabel.setToolTipText(targetServerTooltip);
		}
		// Lays out again so labels whose text grew are not clipped.
		optionsContainer.layout(true, true);

	}

	protected String getApplyAllLabel() {
		return applyAllLabel;
	}
	
	/**
	 * Has effect only before the button bar is built, because createButtonsForButtonBar reads the
	 * label once.
	 */
	public String setApplyAllLabel(final String s) {
		applyAllLabel = s;
		return applyAllLabel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		if (showApplyToAll) {
			((GridLayout) parent.getLayout()).numColumns = ((GridLayout) parent.getLayout()).numColumns + 2;
			((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
			this.applyAllButton = new Button(parent, SWT.CHECK);
			applyAllButton.setText(getApplyAllLabel());
			new Label(parent, SWT.NONE).setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		}
		okButton = createButton(parent, IDialogConstants.OK_ID, (operation != CopyModePreset.DUPLICATE) ? "Copy Collection" : "Duplicate Collection",
				true);

		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
				false);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		if (showApplyToAll) {
			Control result = super.createButtonBar(parent);
			// Filling the bar's width gives the grabbing filler label free space to take.
			result.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
			return result;
		} else {
			return super.createButtonBar(parent);
		}
	}

	@Override
	protected void okPressed() {
		// Widgets are read here because super.okPressed closes the dialog, and the getters then
		// serve these fields. targetName is taken from the text in every mode.
		copyMode = (CopyMode) copyModeCombo.getSelectedValue();
		documentCopyMode = (ConflictPolicy) documentModeCombo.getSelectedValue();
		targetName = newNameText.getText();

		// Without the checkbox, applyToAll stays false.
		if (applyAllButton != null) {
			applyToAll = applyAllButton.getSelection();
		}
		super.okPressed();
	}

	public ConflictPolicy getDocumentCopyMode() {
		return documentCopyMode;
	}

	public CopyMode getCopyMode() {
		return copyMode;
	}

	public String getTargetName() {
		return targetName;
	}

	public boolean isApplyToAll() {
		return applyToAll;
	}

	public boolean isCopyIndexes() {
		return copyIndexes;
	}

	public boolean isCopyValidator() {
		return copyValidator;
	}


}
