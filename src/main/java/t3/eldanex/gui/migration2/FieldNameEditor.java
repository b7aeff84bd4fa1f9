/*
 * Pairs a text field for a MongoDB field name with a hidden message label that explains why a name
 * is rejected. Every text change, typed or set in code, runs the checks in a fixed order, updates
 * the message and then passes the new text to the change listener. create makes its own two grid
 * cells in the parent, while createInto uses cells the caller has already laid out. A name counts
 * as valid only when it is not reserved and NameValidator reports no problem.
 */
package t3.eldanex.gui.migration2;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.function.Consumer;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.NameValidator;
import app.utils.Predicates2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * Редактор имени поля: поле редактирования имени, а ниже - сообщение о том,
 * что имя некорректно.
 */
class FieldNameEditor {
    private static final String INVALID_NAME_MESSAGE
        = "Not a valid field name for MongoDB";

    private static final String DUPLICATE_NAME_MESSAGE
        = "A field with this name already exists";
    private final ReservedNameEntry field;
    private final Text nameText;
    private final Label messageLabel;
    private Consumer<String> changeListener = Predicates2.noOpConsumer();

    /** Create a new field editor.
     * @param field начальное имя и уже занятые имена.
     */
    public static FieldNameEditor create(Composite parent, ReservedNameEntry field) {
        Composite holder = new Composite(parent, SWT.NONE);
        holder.setLayoutData(LayoutDataBuilder.createDefault().build());
        holder.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        StyledComposite message = new StyledComposite(parent, SWT.NONE);
        message.setLayoutData(LayoutDataBuilder.createDefault().build());
        message.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        return new FieldNameEditor(holder, message, field);
    }

    public static FieldNameEditor createInto(Composite name, StyledComposite message, ReservedNameEntry field) {
        return new FieldNameEditor(name, message, field);
    }

    /**
     *
     * @param name the place for the editor
     * @param message the place for the negative message
     * @param field the initial name and the names already taken
     */
    private FieldNameEditor(Composite name, StyledComposite message, ReservedNameEntry field) {
        this.field = field;
        {
            nameText = (Text)WidgetFactory2.textFactory.createWidget(name);
            nameText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        }
        {
            messageLabel = new Label(message, SWT.NONE);
            // The message colour is a fixed RGB shifted by the theme's icon offset, with each
            // channel clamped.
            messageLabel.setForeground(
                ColorUtil.clampedRgb(200 + ThemeSettings.instance.getIconOffset(),
                    58 + ThemeSettings.instance.getIconOffset(),
                    58 + ThemeSettings.instance.getIconOffset())
            );

            // Выбираем самое широкое сообщение, чтобы под него был рассчитан размер метки.
            GC gc = new GC(messageLabel);
            // Measuring with a GC on the label uses the label's own font, so the widest text is
            // judged as it will be drawn. The GC is disposed right after because it holds a native
            // resource.
            String longest = Lists.newArrayList(INVALID_NAME_MESSAGE,
                DUPLICATE_NAME_MESSAGE).stream()
                .max(Comparator.comparingInt(s -> gc.textExtent(s).x)).get();
            gc.dispose();
            messageLabel.setText(longest);
            // The label stays hidden but keeps the widest text, so the layout reserves room for
            // either message and showing one later does not resize the row.
            messageLabel.setVisible(false);
        }

        // The reserved-name check comes first, so a reserved name shows the duplicate message even
        // when it is also malformed. An empty name then hides the message rather than calling it
        // invalid. With reserved names {_id, name}, typing name shows the duplicate message.
        nameText.addModifyListener(event -> {
            if(!isDuplicate()) {
                messageLabel.setText(DUPLICATE_NAME_MESSAGE);
                messageLabel.setVisible(true);
            } else if(isEmpty2()) {
                messageLabel.setVisible(false);
            } else if(!isValidName()) {
                messageLabel.setText(INVALID_NAME_MESSAGE);
                messageLabel.setVisible(true);
            } else {
                messageLabel.setVisible(false);
            }
            changeListener.accept(nameText.getText());
        });

        // Set last so the listener above validates the initial name at once. The change listener
        // is still the no-op at that point, so a listener set later only hears later edits.
        nameText.setText(field.name);
    }

    /** Устанавливает имя */
    public void setName(String name) {
        nameText.setText(name);
    }

    /**
     *
     * @param listener if null, is understood as {@link Predicates2#noOpConsumer}.
     */
    public void setChangeListener(Consumer<String> listener) {
        this.changeListener= ObjectUtils.defaultIfNull(listener, Predicates2.noOpConsumer());
    }

    /**
     * True when the text is not among the reserved names.
     */
    private boolean isDuplicate() {
        return ! field.reserved.contains(nameText.getText());
    }

    private boolean isValidName() {
        return NameValidator.validateFieldName(nameText.getText(), "").isEmpty();
    }

    /**
     * @return true if the name of the field satisfies all the requirements.
     * Otherwise - false.
     */
    public boolean isValid() {
        return isDuplicate() && isValidName();
    }

    private boolean isEmpty2() {
        return (nameText.getText() == null) ||
            nameText.getText().isEmpty();
    }

    public Text getNameText() {
        return nameText;
    }
}
