/*
 * Option button decorated with a text field. The field is enabled only while the button is
 * selected and enabled, and its text turns red when the validator reports an error. Change
 * listeners are kept in listeners2, so listeners added before decorate creates the field are
 * attached when it is created. copy turns the key and the current text into a FileLocation.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.FileLocation;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.SwtUtils;

public class ValidatedTextField extends OptionButton {

    Text textField;
    protected ValidationErrorProvider validator = null;

    /**
     * The first entry recolors the text on every edit; later entries come from addChangeListener.
     */
    private final List<ModifyListener> listeners2 = new ArrayList<>();

	public ValidatedTextField(String text, String tip, String key, boolean defaultSelected) {
		super(text, tip, key, defaultSelected);
		listeners2.add(e -> updateErrorColor());
	}
	
	public void updateErrorColor() {
		// An empty error string means the text is valid. A null color restores the default
		// foreground; an error gives rgb(200,10,10).
		Color color = validationError().isEmpty() ? null : ColorUtil.rgb(200, 10, 10);
		textField.setForeground(color);
	}

	@Override
	protected void decorate(Composite container) {
		textField =  (Text) WidgetFactory2.textFactory.createWidget(container);
		textField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		// The field's enabled state starts from the button's selection.
		textField.setEnabled(button.getSelection());
		listeners2.forEach(textField::addModifyListener);
		button.addSelectionListener(new ToggleEnabledListener(this));
		SwtUtils.applyTheme(textField);
		updateErrorColor();
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// The field is enabled only if this option, the button's enabled flag and the button's
		// selection are all true.
		textField.setEnabled(isEnabled && button.getEnabled() && button.getSelection());	}
	
	@Override
	public FileLocation copy() {
		return new FileLocation(key, textField.getText());
	}
	
	private String validationError() {
		// With no validator, every text counts as valid.
		if(validator == null) {
			return "";
		}
		return validator.getValidationError(textField.getText());
	}
	
    public void setValidator(ValidationErrorProvider provider) {
		this.validator = provider;
	}
    
    public void addChangeListener(ModifyListener l) {
    	listeners2.add(l);
    	// If the field already exists, the listener is attached now; otherwise decorate attaches
    	// it later from listeners2.
    	if(textField != null) {
    		textField.addModifyListener(l);
    	}
    }

    public void setValue(String value) {
    	// Before decorate runs there is no field, so setValue does nothing and getValue returns
    	// null.
    	if(textField == null) {
    		return;
    	}
    	textField.setText(value);
    }
    
    public String getValue() {
    	if(textField == null) {
    		return null;
    	}
    	return textField.getText();
    }

}
