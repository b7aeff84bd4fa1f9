/*
 * Field editor with a single text control: activate copies the bound value into the text,
 * saveValue writes the text back through the binding, and post registers a runnable to run on key
 * release.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.ValueBinding;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class TextFieldEditor extends FieldEditor implements UiPoster {

    private Text textField;

    public TextFieldEditor(Composite parent, ValueBinding binding, Supplier keySupplier) {
        super(parent, binding, keySupplier);
    }

    @Override
    protected void createControl(Composite parent) {

        // Assigned from within the superclass constructor, so textField must keep having no
        // initialiser or it would be cleared afterwards.
        textField = (Text) WidgetFactory2.textFactory.createWidget(parent);
        textField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

    }

    @Override
    public void activate() {
        // The bound value must be a String or null, because any other type fails the cast.
        textField.setText((String)get());
    }

    @Override
    public void saveValue() {
        setValue(textField.getText());
    }

    public String getText() {
        return textField.getText();
    }

    @Override
    public void post(Runnable runnable) {
        // Each call adds another listener, so posting the same runnable twice runs it twice on
        // each key release.
        textField.addKeyListener(new KeyReleaseListener(this, runnable));
    }

}
