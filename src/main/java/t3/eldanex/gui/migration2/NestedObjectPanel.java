/*
 * Panel that asks whether to add fields for all child-table columns and, in nested object mode,
 * collects the nested object's name. A FieldAddMode combo starts at NESTED_OBJECT and shows the
 * name section only while that mode is selected. The name text and the extra controls come from a
 * FieldNameEditor built into two inner composites.
 */
package t3.eldanex.gui.migration2;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.EnumCombo;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class NestedObjectPanel extends Composite {

	private final EnumCombo<FieldAddMode> typeSelector;
	private final Text nameText;
	private FieldNameEditor fieldsPanel = null;

	public NestedObjectPanel(Composite parent, int style, ReservedNameEntry reservedNameEntryName) {
		super(parent, style);
		setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

		Label lblObjectType = new Label(this, SWT.NONE);
		lblObjectType.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		lblObjectType.setText("Do you want to add fields for all the columns in the child table?");

		// Because the default is NESTED_OBJECT, the nested panel starts visible without the change
		// listener having to fire.
		typeSelector = EnumCombo.forEnum(this, FieldAddMode.class, FieldAddMode.NESTED_OBJECT, (Function<FieldAddMode, String>) FieldAddMode::getDescription);
		typeSelector.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		Composite nestedPanel = new Composite(this, SWT.NONE);
		nestedPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		nestedPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		{
			Label lblName = new Label(nestedPanel, SWT.NONE);
			lblName.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.CENTER).build());
			lblName.setText("Name for the nested object:");

			Composite nameGroup = new Composite(nestedPanel, SWT.NONE);
			nameGroup.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
			nameGroup.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
			// In the two-column grid the spacer fills the first cell of the second row, so
			// nestedPanel2 lands under nameGroup rather than under the label.
			SwtUtils.addSpacer(nestedPanel);

			StyledComposite nestedPanel2 = new StyledComposite(nestedPanel, SWT.NONE);
			nestedPanel2.setLayoutData(LayoutDataBuilder.createDefault().build());
			nestedPanel2.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
			{
				// The editor places its controls in nameGroup and nestedPanel2; its name text is
				// the one that getNestedName and setNestedName read and write.
				fieldsPanel = FieldNameEditor.createInto(nameGroup, nestedPanel2, reservedNameEntryName);
				nameText = fieldsPanel.getNameText();
			}
		}
		// Visibility follows every mode change; choosing any other mode hides the name section but
		// keeps the text already typed.
		typeSelector.addChangeListener((Consumer<FieldAddMode>) mode -> nestedPanel.setVisible(mode == FieldAddMode.NESTED_OBJECT) );
	}

	public FieldAddMode getSelectedType() {
		return (FieldAddMode) typeSelector.getSelectedValue();
	}

	public String getNestedName() {
		return nameText.getText();
	}

	public void setNestedName(final String name) {
		nameText.setText(name);
	}

	public FieldNameEditor getFieldsPanel() {
		return fieldsPanel;
	}
}
