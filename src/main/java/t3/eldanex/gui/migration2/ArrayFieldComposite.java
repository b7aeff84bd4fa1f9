/*
 * Builds the array element settings: an optional field-name row and a combo for the array content
 * mode, laid out in a two-column grid with captions on the left. The name row exists only when a
 * ReservedNameEntry is passed. A FieldNameEditor then fills it and its text widget is kept, so
 * getFieldName and setFieldName work on the same text. Without that row, getFieldName and
 * getFieldEditor return null.
 */
package t3.eldanex.gui.migration2;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.EnumCombo;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/** Набор полей для ввода содержимого элементов массива. */
public class ArrayFieldComposite extends Composite {
    private final EnumCombo contentCombo;
    /** Может быть null, см. конструктор. */
    private FieldNameEditor fieldEditor = null;
    private Text fieldText;

    public ArrayFieldComposite(Composite parent, int style, ReservedNameEntry field) {
        super(parent, style);
        setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

        Composite panel = new Composite(this, SWT.NONE);
        panel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        panel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

        if(field != null) {
            addCaption(panel, "Array field name:");
            Composite nameHost = new Composite(panel, SWT.NONE);
            nameHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
            nameHost.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
            // The spacer takes the left cell of the next row, so the validation message lands in
            // the right column directly under the name field.
            SwtUtils.addSpacer(panel);
            StyledComposite messageHost = new StyledComposite(panel, SWT.NONE);
            messageHost.setLayoutData(LayoutDataBuilder.createDefault().build());
            messageHost.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
            {
                // createInto is used instead of create so the editor and its message fill the two
                // grid cells prepared here, rather than adding composites of its own to the panel.
                fieldEditor = FieldNameEditor.createInto(nameHost, messageHost, field);
                fieldText = fieldEditor.getNameText();
            }
        }

        addCaption(panel, "Array content:");
        contentCombo = EnumCombo.forEnum(panel, ArrayContentMode.class, ArrayContentMode.OBJECT_WITH_AUTO_FIELDS,
            (Function<ArrayContentMode, String>) ArrayContentMode::getDescription);
    }

    public ArrayContentMode getContentMode() {
        return (ArrayContentMode) contentCombo.getSelectedValue();
    }

    /** Может быть не задано и в этом случае возвращается null */
    public String getFieldName() {
        if(fieldText == null) {
            return null;
        }
        return fieldText.getText();
    }

    /** Установка имени. Допустима только если есть поле имени. */
    public void setFieldName(String name) {
        // Writing through the text widget fires the editor's modify listener, so a name set here
        // is validated and reported just like a typed one.
        fieldText.setText(name);
    }

    /** Поле имени с валидатором. Либо null, если нет поля имени */
    public FieldNameEditor getFieldEditor() {
        return fieldEditor;
    }

    private void addCaption(Composite panel, String caption) {
        Label label = new Label(panel, SWT.NONE);
        label.setText(caption);
        label.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false)
            .alignment(SWT.BEGINNING, SWT.CENTER).build());
    }
}
