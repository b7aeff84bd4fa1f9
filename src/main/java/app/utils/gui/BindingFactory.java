/*
 * Maps a value type to a function that builds the editor widget for that type. The constructor
 * registers one TriFunction per supported class. create looks up the binding's field type and
 * applies the matching function to the parent composite, the binding and the model-object
 * supplier. Lookup is by exact class through Map.get, so a subclass of a registered type finds no
 * entry and create returns null.
 */
package app.utils.gui;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.ValueBinding;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.ai.passwords.EncryptedString;
import app.utils.ssh.SshCredentialContainer.AUTH_MODE;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;

public class BindingFactory {

    /**
     * Keys are Class objects and values are TriFunction instances. The raw types force the casts
     * in each lambda and in create. Registering a class a second time replaces its earlier
     * factory, and insertion order is kept.
     */
    protected final Map factories = new LinkedHashMap<>();

    public BindingFactory() {

        factories.put(Boolean.class, (TriFunction) (composite, field, modelObjectSelection) -> new CheckBoxEditor((Composite) composite, (ValueBinding) field, modelObjectSelection) );
        factories.put(String.class, (TriFunction) (composite, field, modelObjectSelection) -> new TextFieldEditor((Composite) composite, (ValueBinding) field, modelObjectSelection) );
        factories.put(ServerAddress2.class, (TriFunction) (composite, field, modelObjectSelection) -> new HostPortField((Composite) composite, (ValueBinding) field, modelObjectSelection) );
        // Two value types lead to password fields: a char[] value goes through the static
        // PasswordField.create, and an EncryptedString value through the constructor.
        factories.put(char[].class, (TriFunction) (composite, field, modelObjectSelection) -> PasswordField.create((Composite) composite, (ValueBinding) field, modelObjectSelection));
        factories.put(EncryptedString.class, (TriFunction) (composite, field, modelObjectSelection) -> new PasswordField((Composite) composite, (ValueBinding) field, modelObjectSelection));
        factories.put(Path.class, (TriFunction) (composite, field, modelObjectSelection) -> FilePathField.create((Composite) composite, (ValueBinding) field, modelObjectSelection));

        factories.put(AUTH_MODE.class, (TriFunction) (composite, field, modelObjectSelection) -> new AuthModeTextProvider((Composite) composite, (ValueBinding) field, modelObjectSelection));

        factories.put(ProxyType.class, (TriFunction) (composite, field, modelObjectSelection) -> new EnumFieldEditor((Composite) composite, (ValueBinding) field, modelObjectSelection));
        factories.put(ProxyProtocol.class, (TriFunction) (composite, field, modelObjectSelection) -> new EnumTextComposite((Composite) composite, (ValueBinding) field, modelObjectSelection));
    }

    // This code chooses a factory based on the value type.
    public FieldEditor create(Composite comp, ValueBinding field, Supplier modelObjectSelection) {
        // The binding's declared field type is the only key consulted; neither the model object
        // nor the current value affects the choice.
        TriFunction f = (TriFunction) factories.get(field.getFieldType());
        // A type with no registered factory yields null rather than an exception, so callers must
        // check the result before using it.
        return f != null ? (FieldEditor) f.apply(comp, field, modelObjectSelection) : null;
    }
}
