package app.utils.gui;

import static t3.utils.widgets.LayoutDataBuilder.createDefault;
import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import app.utils.ValueBinding;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.features.PolicyReader;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * Extends the {@link FieldEditor} class for password fields, with a toolbar button that shows or hides
 * the typed characters.
 */
public class PasswordField extends FieldEditor implements UiPoster
{
    /** Echo character value that means the text is shown unmasked. */
    protected static final char NO_ECHO_CHAR = 0;
    /** The echo character in the edit box. */
    protected final char echoChar;
    /**
     * The text field that has a secret echo character
     */
    protected Text textField;
    /** The toolbar holding the toggle button. */
    private ToolBar toolBar;
    /**
     * Created in createToolBar; it switches between masked and plain display of the text.
     */
    protected ToolItem toggleItem;
    /** Set by reading the policy: */
    private final boolean toggleDisabled;

    /**
     * Creates the password editor.
     *
     * @param parent parent.
     * @param converter binding of the edited value.
     * @param converterKey converter key.
     */
    public PasswordField(Composite parent, ValueBinding converter, Supplier converterKey)
    {
        // The toggle item used below is only created in createToolBar, so that must have run by
        // the time super() returns.
        super(parent, converter, converterKey);
        // Assigned after super(), so code run during the super constructor still sees the default
        // false.
        toggleDisabled = PolicyReader.isPasswordDisplayDisabled();

        // The echo character depends on the platform:
        if (Platform2.isMac() || Platform2.isWindows())
            echoChar = '●';
        else
            echoChar = '*';

        // Initial icon of the toggle:
        toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));

        // Applied again here because the check in createToolBar runs before toggleDisabled is
        // assigned.
        if (toggleDisabled)
            toggleItem.setEnabled(false);
    }

    /**
     * This method erases the current contents of the edit box.
     */
    public void clearText()
    {
        this.textField.setText("");
    }

    @Override protected void createControl(Composite parent)
    {
        Composite panel = createContainer(parent);

        // Add a text-edit secret field:
        textField = (Text) WidgetFactory2.passwordTextFactory.createWidget(panel);
        // The text grabs the horizontal space; the toolbar keeps its natural size in the second
        // column.
        textField.setLayoutData(createDefault().grab(true, false).build());

        // Create a toolbar:
        createToolBar(panel);
    }

    /**
     * Creates a toolbar that holds the "view password" button.
     * @param parent parent composite
     */
    protected void createToolBar(Composite parent)
    {
        toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());

        // Make the toggle ... toggle the echo char:
        toggleItem = new ToolItem(toolBar, SWT.PUSH);
        toggleItem.addSelectionListener(new SelectionRunner(this));

        if (toggleDisabled)
            toggleItem.setEnabled(false);
    }

    /**
     * Creates the two-column container for the text field and the toolbar. Subclasses may override this.
     *
     * @param parent parent
     * @return the created container panel.
     */
    protected Composite createContainer(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        // Two columns: the text field, then the toolbar.
        panel.setLayout(withPlatformSpacing().columns(2).build());
        panel.setLayoutData(createDefault().grab(true, false).build());
        return panel;
    }

    /**
     * The toggle was pressed: shows the password in clear text, or hides it again.
     */
    void onSelected()
    {
        boolean hidden = textField.getEchoChar() != '\0';
        textField.setEchoChar(hidden ? '\0' : echoChar);
        toggleItem.setImage(IconRegistry2.getIcon(hidden ? GuiIcon.HidePassword : GuiIcon.ShowPassword));
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    /**
     * This method toggles the visibility of the password in the edit box.
     */
    protected void togglePasswordVisibility()
    {
        // An echo character of 0 shows the text in plain; the icon always offers the opposite
        // action, ShowPassword while masked and HidePassword while plain.
        if (this.textField.getEchoChar() == NO_ECHO_CHAR)
        {
            this.textField.setEchoChar(echoChar);
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        }
        else
        {
            this.textField.setEchoChar(NO_ECHO_CHAR);
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }

    @Override public void activate()
    {
        EncryptedString value = (EncryptedString) get();

        // The characters are passed on directly, without a String copy of the password:
        value.useChars((Consumer<char[]>) chars ->
        {
            // A missing password keeps whatever the field already shows.
            if (chars == null)
                return;

            textField.setTextChars(chars);
        });
    }

    @Override
    public void saveValue()
    {
        // The value is built from the field's characters without going through a String.
        setValue(new EncryptedString(
                textField.getTextChars(),
                true));
    }

    /**
     * Adapts a binding over char[] to the EncryptedString values this editor reads and writes; the
     * field name is kept.
     */
    public static PasswordField create(Composite parent, ValueBinding converter, Supplier converterKey)
    {
        // Wraps the char[] binding into a binding of EncryptedString values:
        ValueBinding newConverter = new ValueBinding(EncryptedString.class,
                (BiConsumer<Object, EncryptedString>) (bean, value)->
                {
                    // The setter only gets the characters inside useChars, and hands them to the
                    // char[] binding there.
                    value.useChars((Consumer<char[]>) chars ->
                    {
                        converter.setValue(bean, chars);
                    });
                }, bean->
        {
            // Each read wraps the bound char[] in a new EncryptedString.
            char[] chars = (char[]) converter.convert(bean);
            return new EncryptedString(chars);
        }, converter.getFieldName());

        return new PasswordField(parent, newConverter, converterKey);
    }

    /**
     * This method returns the text field.
     * @return Field.
     */
    public Text getTextField() {
        return textField;
    }

    /**
     * This method returns the password currently typed.
     *
     * @return a new value holding the characters of the text field.
     */
    public EncryptedString getPasswordValue()
    {
        // A new value on each call, taken from the field's current characters.
        return new EncryptedString(textField.getTextChars());
    }

    @Override
    public void post(Runnable runnable)
    {
        // Each call adds one more listener; the runnable is tied to keys typed in the password
        // field.
        textField.addKeyListener(new KeyReleaseAdapter(this, runnable));
    }
}
