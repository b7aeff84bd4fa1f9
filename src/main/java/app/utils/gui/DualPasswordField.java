/*
 * A password field with a second confirmation box. Both boxes share the toolbar's visibility
 * toggle from the superclass. The constructor uses firstField and secondField right after
 * super(...), so it relies on createControl having run during the superclass constructor. Masking
 * is worked out again on every edit and every toggle. The toggle's state is read from the icon
 * currently shown on toggleItem.
 */
package app.utils.gui;

import java.util.Arrays;
import java.util.function.Supplier;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.ValueBinding;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class DualPasswordField extends PasswordField{

	private Text confirmText;
	private FilterTextBox firstField;
	private FilterTextBox secondField;
	
	public DualPasswordField(Composite parent, ValueBinding binding, Supplier supplier, String first, String second) {
		super(parent, binding, supplier);
		firstField.setPlaceholder(first);
		secondField.setPlaceholder(second);
		// Both boxes start empty after their placeholders are set.
		firstField.clearValue();
		secondField.clearValue();
		
	}
	
	public boolean isFilled() {
		return hasNonEmptyValue(firstField) && hasNonEmptyValue(secondField);
	}

	/**
	 * The parameter shadows the field of the same name and can be either box. A box counts as
	 * filled only when a value is present and is not "".
	 */
	private boolean hasNonEmptyValue(FilterTextBox firstField) {
		return firstField.getValue().isPresent() && !firstField.getValue().get().isEmpty();
	}

	@Override
	protected void createControl(Composite parent) {
		Composite container = createContainer(parent);
		((GridLayout)container.getLayout()).marginHeight = 0;
		//create first row
		firstField = (FilterTextBox)WidgetFactory2.passwordFieldFactory.createWidget(container);
		// The inherited textField points at the first box's control, so superclass code and
		// passwordsMatch work on the first box.
		textField = firstField.getTextControl();
		firstField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		// Masking is recalculated on every edit, because whether a box is empty decides whether it
		// is masked.
		firstField.getTextControl().addModifyListener(e->updateEchoChars());
		
		
		createToolBar(container);
				
		//create second row
		secondField = (FilterTextBox)WidgetFactory2.passwordFieldFactory.createWidget(container);
		confirmText = secondField.getTextControl();
		secondField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		secondField.getTextControl().addModifyListener(e->updateEchoChars());
	}

	@Override
	protected void togglePasswordVisibility() {
		// The icon shown is the only record of the toggle state, so swapping the image is what
		// switches visibility.
		if(toggleItem.getImage().equals(IconRegistry2.getIcon(GuiIcon.HidePassword))) {
			toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
		}else {
			toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
		}
		updateEchoChars();
	}
	
	private void updateEchoChars() {
		// While the ShowPassword icon is shown, each non-empty box is masked with echoChar and
		// each empty box gets echo char 0, which means no masking. While the HidePassword icon is
		// shown, both boxes are unmasked.
		if(toggleItem.getImage().equals(IconRegistry2.getIcon(GuiIcon.ShowPassword))) {
			if(hasNonEmptyValue(firstField)) {
				firstField.getTextControl().setEchoChar(echoChar);
			}else {
				firstField.getTextControl().setEchoChar((char)0);
			}
			if(hasNonEmptyValue(secondField)) {
				secondField.getTextControl().setEchoChar(echoChar);
			}else {
				secondField.getTextControl().setEchoChar((char)0);
			}
		}else {
			firstField.getTextControl().setEchoChar((char)0);
			secondField.getTextControl().setEchoChar((char)0);
		}		
	}
	
	public boolean passwordsMatch() {
		// Compares the raw characters of both boxes; two empty boxes count as a match.
		return Arrays.equals(confirmText.getTextChars(), getTextField().getTextChars());
	}
	
	public Text getConfirmText() {
		return confirmText;
	}
}
