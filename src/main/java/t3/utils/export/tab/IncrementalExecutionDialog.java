/*
 * Dialog for a unit's incremental execution settings: whether the feature is on, and where the
 * next run resumes, either from a fresh state keyed on a chosen field or from a previously
 * recorded resume point. createDialogArea builds the unit radio pair and the resume panel, then
 * setIncrementalEnabled brings the radios and resume controls in line with the starting state; the
 * initializing flag keeps the field listeners idle during that build. updateOkEnabled validates
 * the field input and also copies it into resumeField, while the resume point picker writes
 * resumeField and resumePoint directly. Callers read isEnabled, getResumeField and getResumePoint
 * after the dialog closes, and the helper listener classes receive this dialog and call back into
 * it.
 */
package t3.utils.export.tab;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import app.utils.gui.EnumCombo;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.pylo.ResumePoint;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class IncrementalExecutionDialog extends Dialog
{

	/**
	 * Filled and sorted by each type's description once, when the class loads.
	 */
	static final ArrayList sortableFieldTypes = new ArrayList();

	private boolean incrementalEnabled;
	private Set fieldNames;
	/**
	 * Stays true until createDialogArea finishes, so modify events fired while the field widgets
	 * are being filled do not run updateOkEnabled.
	 */
	private boolean initializing = true;
	private Button selectResumePointButton;
	private Button freshStartButton;
	EnumCombo resumePointPicker;
	ResumePoint resumePoint;
	String resumeField;
	Text fieldText;
	Combo fieldCombo;
	/**
	 * Earlier resume points. Only the first element decides whether the resume point option is
	 * offered, and only when its isEncrypted() is true.
	 */
	private Deque resumePoints;
	private Composite resumePanel;
	private Button disableButton;
	private Button enableButton;
	private Composite resumeDetailsPanel;

	static
	{
		sortableFieldTypes.add(FieldType.STRING);
		sortableFieldTypes.add(FieldType.SYMBOL);
		sortableFieldTypes.add(FieldType.NUMBER);
		sortableFieldTypes.add(FieldType.NUMBER_INT);
		sortableFieldTypes.add(FieldType.NUMBER_LONG);
		sortableFieldTypes.add(FieldType.NUMBER_DECIMAL);
		sortableFieldTypes.add(FieldType.DATE);
		sortableFieldTypes.add(FieldType.TIMESTAMP);
		sortableFieldTypes.add(FieldType.OBJECT_ID);
		sortableFieldTypes.add(FieldType.BOOLEAN);
		sortableFieldTypes.add(FieldType.BINARY);
		sortableFieldTypes.add(FieldType.DBREF);
		sortableFieldTypes.sort(Comparator.comparing(FieldType::getDescription));
	}

	public IncrementalExecutionDialog(Shell parentShell, Set fieldNames, boolean incrementalEnabled, String resumeField, ResumePoint resumePoint, Deque resumePoints)
	{
		super(parentShell);
		this.fieldNames = fieldNames;
		this.incrementalEnabled = incrementalEnabled;
		this.resumeField = resumeField;
		this.resumePoint = resumePoint;
		this.resumePoints = resumePoints;
	}

	@Override
	protected Control createContents(Composite parent)
	{
		getShell().setText("Incremental execution options");
		return super.createContents(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.create().spacing(-1, 10).marginSize(15, 13).build());
		composite.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.hint(475, -1).build());

		createUnitSection(composite);

		SwtUtils.createSeparator(composite);

		createResumeSection(composite);

		SwtUtils.createSeparator(parent);


		// This call must come after both sections exist, because setIncrementalEnabled touches the
		// radios, resumePanel and the resume widgets created above.
		setIncrementalEnabled(incrementalEnabled);
		initializing = false;
		return composite;
	}

	private void createUnitSection(Composite composite)
	{
		Composite unitSection = new Composite(composite, SWT.NONE);
		unitSection.setLayout(GridLayoutBuilder.create().marginSize(0,0).spacing(-1,10).build());
		unitSection.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.build());

		Label label = new Label(unitSection, SWT.NONE);
		label.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		label.setText("Unit configuration");

		disableButton = new Button(unitSection, SWT.RADIO);
		disableButton.setText("Disable incremental execution for this unit");

		enableButton = new Button(unitSection, SWT.RADIO);
		enableButton.setText("Enable incremental execution for this unit");

		disableButton.addSelectionListener(new DisableOnSelectListener(this));
		enableButton.addSelectionListener(new EnableListener(this));
	}

	final void setIncrementalEnabled(boolean enabled)
	{
		disableButton.setSelection(!enabled);
		enableButton.setSelection(enabled);
		this.incrementalEnabled = enabled;

		// Sets the whole resume panel first; the lines below then adjust individual controls
		// inside it.
		SwtUtils.setEnabledRecursive(resumePanel, enabled);

		boolean hasResumePoints = resumePoints != null && !resumePoints.isEmpty();

		// Enabling the resume point radio needs incremental execution on, a non-empty history and
		// a first entry whose isEncrypted() is true. For example, an empty or null deque leaves it
		// disabled whatever the other flags are.
		selectResumePointButton.setEnabled(enabled && hasResumePoints && ((ResumePoint) resumePoints.getFirst()).isEncrypted());
		freshStartButton.setEnabled(enabled);

		// isEnabled returns the value just stored, so this block runs only when enabling; when
		// disabling, the radio selections are left as they were.
		if (isEnabled())
		{
			// With no resume point, or one whose isEncrypted() is false, fresh start is selected
			// and the field input stays editable.
			freshStartButton.setSelection(resumePoint == null || !resumePoint.isEncrypted());
			if (fieldCombo != null)
			{
				fieldCombo.setEnabled(resumePoint == null || !resumePoint.isEncrypted());
			}
			if (fieldText != null)
			{
				fieldText.setEnabled(resumePoint == null || !resumePoint.isEncrypted());
			}
			selectResumePointButton.setSelection(resumePoint != null && hasResumePoints && ((ResumePoint) resumePoints.getFirst()).isEncrypted());
			resumePointPicker.setEnabled(hasResumePoints && ((ResumePoint) resumePoints.getFirst()).isEncrypted());
		}
		// Runs last so OK reflects the new radio state; during the first call from
		// createDialogArea it returns early because the button bar does not exist yet.
		updateOkEnabled();
	}

	private void createResumeSection(Composite composite)
	{
		Label label = new Label(composite, SWT.NONE);
		label.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		label.setText("Resume point options");

		resumePanel = new Composite(composite, SWT.NONE);
		resumePanel.setLayout(GridLayoutBuilder.create().marginSize(0,0).spacing(-1,10).build());
		resumePanel.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.build());

		freshStartButton = new Button(resumePanel, SWT.RADIO);
		freshStartButton.setText("Start from a fresh state");
		freshStartButton.addSelectionListener(new ClearSelectionListener(this));

		Composite freshArea = new Composite(resumePanel, SWT.NONE);
		freshArea.setLayout(GridLayoutBuilder.create().marginSize(0,0).spacing(5,10).build());
		freshArea.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.indent(20, -1)
				.grab(true, true)
				.build());

		Label label2 = new Label(freshArea, SWT.WRAP);
		label2.setText("Type the name of a unique and sortable field to use for incremental execution, or pick one of the automatically detected fields:");
		label2.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());

		// With no detected field names, a free text box is used, prefilled with the stored resume
		// field or "_id"; otherwise an editable combo lists the names.
		if (fieldNames.isEmpty())
		{
			fieldText = new Text(freshArea, SWT.BORDER);
			fieldText.setLayoutData(LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.build());
			if (Strings.isNullOrEmpty(resumeField))
			{
				fieldText.setText("_id");
			}
			else
			{
				fieldText.setText(resumeField);
			}

			fieldText.addModifyListener(modifyEvent ->
			{
				if (initializing) return;
				updateOkEnabled();
			});
		}
		else
		{
			fieldCombo = new Combo(freshArea, SWT.BORDER);
			fieldCombo.setLayoutData(LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.build());

			// The combo order follows the Set's iteration order.
			List names = new ArrayList(fieldNames);
			fieldCombo.setItems((String[]) names.toArray(new String[0]));
			if (Strings.isNullOrEmpty(resumeField))
			{
				// With no stored field, "_id" is preselected. If "_id" is not in the list, indexOf
				// gives -1, Combo.select ignores it and the combo stays empty.
				fieldCombo.select(names.indexOf("_id"));
			}
			else if (fieldNames.contains(resumeField))
			{
				fieldCombo.select(names.indexOf(resumeField));
			}
			else if (!Strings.isNullOrEmpty(resumeField))
			{
				// A stored field that is not among the detected names is kept as typed text in the
				// editable combo.
				fieldCombo.setText(resumeField);
			}

			fieldCombo.addModifyListener(modifyEvent ->
			{
				if (initializing) return;
				updateOkEnabled();
			});
		}

		selectResumePointButton = new Button(resumePanel, SWT.RADIO);
		selectResumePointButton.setText("Select a resume point:");
		selectResumePointButton.addSelectionListener(new ToggleSelectionListener(this));

		resumeDetailsPanel = new Composite(resumePanel, SWT.NONE);
		resumeDetailsPanel.setLayout(GridLayoutBuilder.create().marginSize(0,0).spacing(5,10).build());
		resumeDetailsPanel.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.indent(20, -1)
				.grab(true, true)
				.build());

		Label label1 = new Label(resumeDetailsPanel, SWT.WRAP);
		label1.setText("Select one of the previous resume points. Quarry Desk will resume the next export from the document with the next greatest value.");
		label1.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());

		resumePointPicker = new EnumCombo(resumeDetailsPanel, (Function<ResumePoint, String>) ResumePoint::describe);
		resumePointPicker.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		// The picker is filled only when the first resume point qualifies, with that point
		// preselected; otherwise it stays empty.
		if (resumePoints != null && !resumePoints.isEmpty() && ((ResumePoint) resumePoints.getFirst()).isEncrypted())
		{
			resumePointPicker.setItems(new ArrayList(resumePoints), (ResumePoint) resumePoints.getFirst());
		}
		// Choosing a point overwrites resumeField with that point's field name, so the typed field
		// is saved again only when updateOkEnabled next runs.
		resumePointPicker.addChangeListener((Consumer<ResumePoint>) resumePoint ->
		{
			resumeField = resumePoint.getFieldName();
			this.resumePoint = resumePoint;
		});
	}

	private void updateOkEnabled()
	{
		// Besides setting OK's state, this method copies any non-empty typed field into
		// resumeField, so an empty field leaves the previous value in place.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (SwtUtils.isWidgetDisposedOrNull(okButton)) return;
		// With incremental execution disabled nothing needs checking, so OK is always allowed.
		if (disableButton.getSelection())
		{
			okButton.setEnabled(true);
			return;
		}
		// Exactly one of fieldText and fieldCombo is created, so only one of these branches
		// applies.
		if (fieldText != null)
		{
			if (Strings.isNullOrEmpty(fieldText.getText()))
			{
				okButton.setEnabled(false);
			}
			else
			{
				resumeField = fieldText.getText();
				okButton.setEnabled(true);
			}
		}
		else if (fieldCombo != null)
		{
			if (Strings.isNullOrEmpty(fieldCombo.getText()))
			{
				okButton.setEnabled(false);
			}
			else
			{
				resumeField = fieldCombo.getText();
				okButton.setEnabled(true);
			}
		}
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		// The 475 by 400 minimum matches the 475 width hint of the dialog area and is scaled the
		// same way as other sizes.
		newShell.setMinimumSize(SwtUtils.scaleX(475), SwtUtils.scaleY(400));
	}

	public String getResumeField()
	{
		return resumeField;
	}

	public ResumePoint getResumePoint()
	{
		return resumePoint;
	}

	public boolean isEnabled()
	{
		return incrementalEnabled;
	}
}
