/*
 * Modal, fixed-size dialog that lets the user pick a new type for a schema field and a fallback
 * value for when converting an existing value fails. The properties section's type combo drives
 * the dialog. On each change it captures the editor's value, rebuilds the type-specific fallback
 * editor, converts the captured value from the previous type to the new one, and revalidates.
 * selectedType and fallbackValue are shared by the combo handler, convertValue and collectResult,
 * and callers read them through the getters after OK.
 */
package t3.eldanex.gui.q.fieldchange;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.schema.tree.FieldNode;
import app.utils.Platform2;
import app.utils.AppInfo;
import app.utils.TextUtils2;
import app.utils.document.FieldType;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import app.utils.gui.ColorUtil;
import app.utils.gui.EnumCombo;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class FieldTypeDialog  extends TrayDialog {

	private FieldNode selectedField;
	private String sourceFieldName;
	/**
	 * Each type observed for the source field, mapped to its share. It is rendered in the map's
	 * iteration order as the original-type text.
	 */
	private Map<FieldType, Double> typeScores;

	/**
	 * UNKNOWN comes first and is shown as "No change", followed by the selectable types; the combo
	 * offers exactly this list.
	 */
	private final List<FieldType> typeChoices;
	/**
	 * Set to the field's type in the constructor, so the first conversion in convertValue treats
	 * the fallback value as that type until the combo handler updates it.
	 */
	private FieldType selectedType = FieldType.STRING;
	/**
	 * Carries the value across type changes, and after collectResult holds the dialog's result. It
	 * stays null until the type changes with an editor present or OK is pressed.
	 */
	private Object fallbackValue = null;
	/**
	 * Null whenever CellEditorFactory has no editor for the chosen type. After every rebuild
	 * exactly one of this and unsupportedLabel exists.
	 */
	private BaseFieldComposite fallbackEditor;
	private Label unsupportedLabel;
	private EnumCombo<FieldType> typeCombo;
	private Composite fallbackComposite;
	private Composite fallbackRow;
	private Composite fallbackHolder;
	private Color defaultBackground;
	private Group embeddedGroup;

	public FieldTypeDialog(Shell parentShell, FieldNode selectedField, String sourceFieldName, Map<FieldType, Double> typeScores) {
		super(parentShell);
		this.selectedField = selectedField;
		this.selectedType = selectedField.getFieldType();
		this.sourceFieldName = sourceFieldName;
		this.typeScores = typeScores;
		List<FieldType> list = new ArrayList<>();
		list.add(FieldType.UNKNOWN);
		list.addAll(Arrays.asList(FieldType.getSelectableTypes()));
		this.typeChoices = list;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	private void createPropertiesSection(Composite container) {
		{
			Composite titleBar =  new Composite(container, SWT.NONE);
			titleBar.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0,0).spacing(0,0).build());
			titleBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			{
				Composite c = new Composite(titleBar, SWT.NONE);
				c.setLayout(GridLayoutBuilder.create().columns(1).margins(16,16,15,10).build());
				c.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
				{
					// Dialog Title Label
					Label label = new Label(c, SWT.LEFT);
					label.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
					label.setText("Field properties");
					label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
				}
			}
			// Separator
			SwtUtils.createSeparator(titleBar);
			{
				Composite propsBar =  new Composite(titleBar, SWT.NONE);
				propsBar.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).margins(16,16,10,10).spacing(8,10).build());
				propsBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
				// Selected Field
				new Label(propsBar, SWT.NONE).setText("Selected field:");
				new Label(propsBar, SWT.NONE).setText(this.selectedField.getPath());
				// Source Field
				new Label(propsBar, SWT.NONE).setText("Source field:");
				new Label(propsBar, SWT.NONE).setText(this.sourceFieldName);
				// Field type
				new Label(propsBar, SWT.NONE).setText("Original field type:");
				{
					Label label = new Label(propsBar, SWT.NONE);
					List<String> texts = new ArrayList<>();
					for (Map.Entry<FieldType, Double> e : this.typeScores.entrySet()) {
						// Each entry becomes the type's toString followed by its score in
						// parentheses, formatted by TextUtils2.formatPercent; the entries are then
						// joined with ", ".
						texts.add(e.getKey().toString() + "(" + TextUtils2.formatPercent(e.getValue()) + ")");
					}
					label.setText(String.join(", ", texts));
				}
				new Label(propsBar, SWT.NONE).setText("New field type:");
				{
					typeCombo = new EnumCombo<>(propsBar, typeChoices, ft -> ft.equals(FieldType.UNKNOWN) ? "No change" : ft.getDescription());
					typeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
					// The preselection happens before the change listener is attached, so it
					// cannot trigger a rebuild.
					typeCombo.select(this.selectedField.getFieldType());
					// The old editor's value must be read before rebuildFallbackEditor disposes
					// it. selectedType is updated only after refreshFallbackValue, so convertValue
					// still converts from the previous type to the new one.
					typeCombo.addChangeListener(val -> {
						if (this.fallbackEditor != null) {
							// Capture the current value so it can be converted to the new type
							this.fallbackValue = this.fallbackEditor.currentValue().getValue();
						}
						rebuildFallbackEditor();
						if (this.fallbackEditor != null) {
							refreshFallbackValue();
							// Validates the converted value now, so OK and the background match it
							// straight away.
							createValidator().run();
						}
						this.selectedType = typeCombo.getSelectedValue();
						fallbackComposite.layout();
					});
				}

				// Fields with embedded fields get a warning group spanning both columns, and
				// getInitialSize adds 80 units of height so it fits.
				if (this.selectedField.hasChildren()) {
					this.embeddedGroup = new Group(propsBar, SWT.SHADOW_NONE);
					this.embeddedGroup.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).build());
					this.embeddedGroup.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).build());
					{
						Label label = new Label(this.embeddedGroup, SWT.NONE);
						label.setImage(IconRegistry2.getIcon(GuiIcon.Warning));
						label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.TOP).build());
					}
					{
						Label label = new Label(this.embeddedGroup, SWT.WRAP);
						label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
						label.setText("The selected field contains embedded fields. "
								+ "This operation will also overwrite the type of every embedded field.");
					}
				}
			}
		}
	}

	/**
	 * Converts fallbackValue from selectedType to desiredType through BsonUtils. Inside the combo
	 * handler, selectedType still holds the type from before the change. When the conversion
	 * yields null, the default value for desiredType is used instead.
	 */
	private Object convertValue(FieldType desiredType) {
		BsonUtils bsonUtils = new BsonUtils();
		Object result = bsonUtils.convertValue(this.selectedType, this.fallbackValue, desiredType);
		if (result == null) result = bsonUtils.defaultValue(desiredType);
		return result;
	}

	/**
	 * Does nothing until both the editor and the combo exist.
	 */
	protected void refreshFallbackValue() {
		if (this.fallbackEditor != null && this.typeCombo != null) {
			final FieldType ft = typeCombo.getSelectedValue();
			this.fallbackEditor.setValue(this.convertValue(ft));
		}
	}

	/**
	 * Builds the explanation text, then a four-column row holding a label and a holder spanning
	 * three columns; rebuildFallbackEditor places the type-specific editor in that holder. The
	 * first editor is seeded with the field's stored fallback value, not a converted one.
	 */
	private void createFallbackSection(Composite container) {
		{
			Composite titleBar =  new Composite(container, SWT.NONE);
			titleBar.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0,0).spacing(0,0).build());
			titleBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			{
				Composite c = new Composite(titleBar, SWT.NONE);
				c.setLayout(GridLayoutBuilder.create().columns(1).margins(16,16,15,10).spacing(0, 3).build());
				c.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
				{
					// Dialog Title Label
					Label label = new Label(c, SWT.LEFT);
					label.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
					label.setText("Fallback value");
					label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
				}
			}
			// Separator
			SwtUtils.createSeparator(titleBar);
			this.fallbackComposite = new Composite(titleBar, SWT.NONE);
			this.fallbackComposite.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).margins(16,16,10,10).spacing(8,10).build());
			this.fallbackComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
			{
				Label label = new Label(this.fallbackComposite, SWT.WRAP);
				label.setText(AppInfo.getName() + " will attempt to convert the fields' values according to the new type. "
						+ "If this conversion fails the Fallback Value will be used instead.\n\n"
						+ "Example:\n"
						+ "The value 3 can be converted to the string \"3\". "
						+ "However, the string \"Foo\" cannot be converted to an Integer, and in this case, the Fallback Value is used as the field's new value.");
				label.setLayoutData(LayoutDataBuilder.create().span(2,1).grab(true, false).build());
			}
			this.fallbackRow =  new Composite(titleBar, SWT.NONE);
			this.fallbackRow.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(2,1).grab(true, false).build());
			fallbackRow.setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).margins(16,16,-10,-10).build());
			{
				Label label = new Label(fallbackRow, SWT.NONE);
				label.setText("Fallback value:");
				label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1,1).grab(false, false).build());
			}
			fallbackHolder = new Composite(fallbackRow, SWT.NONE);
			fallbackHolder.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(0,0).build());
			fallbackHolder.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
					.size(-1, Platform2.isLinux() ? 50 : 40).span(3, 1).grab(true, false).build());
			rebuildFallbackEditor();
			if (this.fallbackEditor != null) this.fallbackEditor.setValue(this.selectedField.getFallbackValue());
		}

	}

	/**
	 * Replaces whatever occupies fallbackHolder with an editor for the combo's current type. OK is
	 * re-enabled first so an earlier validation failure does not carry over. It is null-checked
	 * because JFace creates the button bar after the dialog area, so the button is absent on the
	 * first call.
	 */
	private void rebuildFallbackEditor() {
		if (this.getButton(IDialogConstants.OK_ID)!= null)
			this.getButton(IDialogConstants.OK_ID).setEnabled(true);
		if (this.fallbackEditor != null) {
			this.fallbackEditor.dispose();
			this.fallbackEditor = null;
		}
		if (this.unsupportedLabel != null) {
			this.unsupportedLabel.dispose();
			this.unsupportedLabel = null;
		}
		this.fallbackEditor = CellEditorFactory.createFieldEditor(this.typeCombo.getSelectedValue(), this.fallbackHolder);
		if (this.fallbackEditor == null) {
			this.unsupportedLabel = new Label(this.fallbackHolder, SWT.WRAP);
			this.unsupportedLabel.setText("The selected type does not support fallback values.");
			this.unsupportedLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		} else {
			this.defaultBackground = Theme.resolveColorFrom("primary-background", this.fallbackEditor.getText().getBackground());
			// The validator lambda reads the fallbackEditor field when it runs, so it always
			// checks the editor that is current at that moment.
			this.fallbackEditor.executeLater(createValidator());
			this.fallbackEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
		}
		this.getShell().layout(true, true);
	}

	/**
	 * The returned check compares the editor's error message. When it is null or empty, the saved
	 * background is restored and OK is enabled; otherwise the no-match background is painted and
	 * OK is disabled. It does nothing before the OK button exists, and it expects fallbackEditor
	 * to be non-null.
	 */
	private Runnable createValidator() {
		return () -> {
			if (getButton(IDialogConstants.OK_ID)!= null) {
				if (Strings.isNullOrEmpty(fallbackEditor.currentValue().getErrorMessage())) {
					fallbackEditor.getText().setBackground(defaultBackground);
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				} else {
					fallbackEditor.getText().setBackground(ColorUtil.searchNoMatchBackground());
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		};
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 0).build());
		container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		// The window can't get any smaller than this:
		this.getShell().setMinimumSize(this.getInitialSize());
		// Fill the Dialog
		{
			// The properties section must come first because it creates typeCombo, which the
			// fallback section's rebuild reads.
			createPropertiesSection(container);
			createFallbackSection(container);
		}
		// Final steps
		this.typeCombo.setFocus();
		return container;
	}

	@Override
	protected Point getInitialSize() {
		// Example: on Linux a field with embedded fields asks for 505 x 630 (550 + 80) before
		// SwtUtils scaling.
		int scaleX = Platform2.isLinux() ? 505 : 450;
		int scaleY = Platform2.isLinux() ? 550 : 520;
		if (this.selectedField.hasChildren())
			scaleY += 80;
		return new Point(SwtUtils.scaleX(scaleX), SwtUtils.scaleY(scaleY));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Change type");
	}

	@Override
	protected void okPressed() {
		// collectResult always returns true here, so an override that returns false keeps the
		// dialog open.
		if (this.collectResult()) {
			super.okPressed();
		}
	}

	/**
	 * Copies the combo and editor state into fields before the dialog closes and disposes its
	 * widgets. Without an editor, the selected type's default value is stored instead.
	 */
	protected boolean collectResult() {
		this.selectedType = this.typeCombo.getSelectedValue();
		if (this.fallbackEditor != null) {
			this.fallbackValue = this.fallbackEditor.currentValue().getValue();
		} else {
			this.fallbackValue = new BsonUtils().defaultValue(this.selectedType);
		}
		return true;
	}

	/**
	 * After OK, UNKNOWN means the user chose "No change".
	 */
	public FieldType getSelectedType() {
		return this.selectedType;
	}

	public Object getFallbackValue() {
		return this.fallbackValue;
	}

}
