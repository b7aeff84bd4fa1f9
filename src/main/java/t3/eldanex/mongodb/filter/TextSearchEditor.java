/*
 * Value editor for a MongoDB $text condition: a string value plus a language combo and case- and
 * diacritic-sensitivity checkboxes. Each option control is bound to a state key and reports
 * changes through RefreshTarget listeners. buildExpression reads the value and options to produce
 * the query text, and toNode, which captureState returns, saves the text with the control states;
 * the node constructor rebuilds an editor from such a node. The type button is kept disabled
 * because the type is fixed to STRING.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.Platform2;
import app.utils.document.FieldType;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class TextSearchEditor extends TypedValueEditor
{
    private Combo languageCombo;
    private Button caseSensitiveButton;
    private Button diacriticButton;
    private Composite optionsComposite;
    /**
     * Two-column holder placing the language combo beside the column of checkboxes.
     */
    private Composite container;

    /**
     * Constructs the editor and then calls activate on it.
     */
    public static TextSearchEditor create(Composite parent, AbstractDropPanel root, Object value, RefreshTarget callbacks)
    {
        TextSearchEditor textSearchEditor = new TextSearchEditor(parent, root, value, callbacks);
        textSearchEditor.activate();

        return textSearchEditor;
    }

    public TextSearchEditor(Composite parent, AbstractDropPanel root, Object value, RefreshTarget callbacks)
    {
        super(parent, root, FieldType.STRING, value, callbacks);

        // $text searches take a string, so the type cannot be changed here.
        typeButton.setEnabled(false);

        container = new Composite(this, SWT.NONE);
        container.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).span(2, 1).build());
        container.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).spacing(5, 5).marginSize(0, 0).build());

        languageCombo = (Combo) WidgetFactory2.comboFactory.createWidget(container);

        // One entry per ArgumentsContext constant in declaration order, using toString;
        // setLanguageCode looks entries up by description and buildExpression by text, so both
        // must match that toString text.
        for (ArgumentsContext arg : ArgumentsContext.values())
        {
            languageCombo.add(arg.toString());
        }

        // The first constant is the initial language.
        languageCombo.select(0);
        languageCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
        languageCombo.addSelectionListener(new FieldMenuListener(this, callbacks));
        bindControl(languageCombo, "input.language");

        optionsComposite = new Composite(container, SWT.NONE);
        optionsComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
        optionsComposite.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(5, 5).marginSize(0, 0).build());

        caseSensitiveButton = new Button(optionsComposite, SWT.CHECK);
        caseSensitiveButton.setText("case sensitive");
        caseSensitiveButton.addSelectionListener(new CaseSensitiveSelectionListener(this, callbacks));
        bindControl(caseSensitiveButton, "input.caseSensitive");

        diacriticButton = new Button(optionsComposite, SWT.CHECK);
        diacriticButton.setText("diacritic sensitive");
        diacriticButton.addSelectionListener(new DiacriticSelectionListener(this, callbacks));
        bindControl(diacriticButton, "input.diacriticSensitive");


        // Runs after every control exists, so the background copy reaches the new composites and
        // checkboxes.
        commitValue();
    }

    /**
     * Rebuilds an editor from a saved node: parent, owner and callbacks come from the binding
     * context and the text from the node, and captureControls runs once all controls are bound.
     */
    TextSearchEditor(TextSearchInputNode node, KeyValues bindingContext)
    {
        this((Composite) bindingContext.get("parent"),
             (AbstractDropPanel) bindingContext.get("owner"),
             node.getText(),
             (RefreshTarget) bindingContext.get("callbacks"));

        captureControls();
    }

    @Override
    protected void refreshEditor()
    {
        setValue(value.getType(), value.getValue());
    }

    @Override
    void commitValue()
    {
        // The base commit runs first, and the editor's background is then copied to the inner
        // composites.
        super.commitValue();

        // Each control is checked for null or disposal, so calls made before it exists or after
        // teardown skip it.
        if (!SwtUtils.isWidgetDisposedOrNull(container))
        {
            container.setBackground(getBackground());
        }

        if (!SwtUtils.isWidgetDisposedOrNull(optionsComposite))
        {
            optionsComposite.setBackground(getBackground());
        }

        // Checkbox backgrounds are set only on Windows, and on Linux when the app theme is
        // applied.
        if (Platform2.isWindows() || (Platform2.isLinux() && ThemeSettings.instance.isThemeApplied()))
        {
            if (!SwtUtils.isWidgetDisposedOrNull(caseSensitiveButton))
            {
                caseSensitiveButton.setBackground(getBackground());
            }

            if (!SwtUtils.isWidgetDisposedOrNull(diacriticButton))
            {
                diacriticButton.setBackground(getBackground());
            }
        }
    }

    public String buildExpression()
    {
        // With text coffee, a language whose code is de, and only case sensitive checked, the
        // result is $text: { $search: "coffee", $language: "de", $caseSensitive: true }.
        StringBuilder builder = new StringBuilder();
        builder.append("$text: ");
        builder.append("{ $search: ");
        builder.append('"');
        builder.append(getValue3().toString());
        builder.append('"');

        ArgumentsContext language = ArgumentsContext.getByString(languageCombo.getText());

        // Combo text matching no constant yields null, and a constant with an empty code also
        // leaves out $language.
        if (language != null)
        {
            if (!language.getCode().isEmpty())
            {
                builder.append(", $language: ");
                builder.append('"');
                builder.append(language.getCode());
                builder.append('"');
            }
        }

        if (caseSensitiveButton.getSelection())
        {
            builder.append(", $caseSensitive: true");
        }

        if (diacriticButton.getSelection())
        {
            builder.append(", $diacriticSensitive: true");
        }

        builder.append(" }");

        return builder.toString();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The option controls follow the enabled state before the base class applies it.
        if (!SwtUtils.isWidgetDisposedOrNull(languageCombo))
        {
            languageCombo.setEnabled(enabled);
        }
        if (!SwtUtils.isWidgetDisposedOrNull(caseSensitiveButton))
        {
            caseSensitiveButton.setEnabled(enabled);
        }

        if (!SwtUtils.isWidgetDisposedOrNull(diacriticButton))
        {
            diacriticButton.setEnabled(enabled);
        }

        super.setEnabled(enabled);

        // The base call may re-enable the type button, so it is turned off again afterwards.
        if (!SwtUtils.isWidgetDisposedOrNull(typeButton))
        {
            // the type stays fixed for text search input.
            typeButton.setEnabled(false);
        }
    }

    public void setLanguageCode(String code)
    {
        ArgumentsContext lang = ArgumentsContext.getByCode(code);

        if (lang != null)
        {
            // An unknown code leaves the selection unchanged; if the description is not in the
            // combo, indexOf returns -1, which select ignores.
            languageCombo.select(this.languageCombo.indexOf(lang.description));
        }
    }

    public void setCaseSensitive(boolean value)
    {
        caseSensitiveButton.setSelection(value);
        // Setting the selection in code fires no selection event, so the control's state is saved
        // explicitly here.
        controlStateOf(caseSensitiveButton).saveOwnState();
    }

    public void setDiacriticSensitive(boolean value)
    {
        diacriticButton.setSelection(value);
        controlStateOf(diacriticButton).saveOwnState();
    }

    public static String getSubordinateStateKey()
    {
        return "valueEditor";
    }

    public final TextSearchInputNode toNode()
    {
        TextSearchInputNode input = new TextSearchInputNode();
        // The text is stored under input.text beside the control keys input.language,
        // input.caseSensitive and input.diacriticSensitive.
        input.put2("input.text", getValue3().getValue().toString());

        restoreControls(input);

        return input;
    }

    @Override
    public AppState captureState()
    {
        // Captured state is the same node toNode builds, which the node constructor can turn back
        // into an editor.
        return toNode();
    }

    private static final String TYPE_NAME = "TextSearchInput";
}
