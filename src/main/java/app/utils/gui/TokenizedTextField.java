/*
 * Composite with a path text, a placeholder drop-down and a browse button, laid out in three
 * columns in that order. A TextChangeListener is attached to the text, and validateInput checks a
 * value against NameValidator and an optional extra validator, then sets the background and
 * tooltip and notifies listeners. Only values that pass are handed to onValueChanged. The menu
 * listeners call insertToken, which puts a token at the caret, before each separator occurrence or
 * at the end of the text. The valid flag starts true and changes only in validateInput.
 */
package app.utils.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.NameValidator;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.importexport.PlaceholderToken;

/**
 * Path text field with a menu for inserting {@link PlaceholderToken}s and a
 * file picker button. The value is validated on every change.
 */
public final class TokenizedTextField extends Composite {

    /**
     * Resolved from the theme once when the class loads, with a fixed RGB fallback, and shared by
     * every instance.
     */
    public static final Color errorBackground = Theme.resolveColorFrom("invalid-target-background", ColorUtil.rgb(233, 212, 212));
    /**
     * Picked once at class load: the theme's primary background for a dark theme, otherwise system
     * white; a later theme change does not update it.
     */
    public static final Color normalBackground = ThemeSettings.instance.isDarkTheme() ? Theme.resolveColorFrom("primary-background", ColorUtil.rgb(41, 41, 41)) : Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

    /**
     * Starts true, so a field counts as valid until validateInput rejects a value.
     */
    private final AtomicBoolean valid = new AtomicBoolean(true);

    /**
     * Valid listeners receive true or false after every check, while invalid listeners receive the
     * rejected text and only on failure.
     */
    private final List<Consumer<Boolean>> validListeners   = new ArrayList<>();
    private final List<Consumer<String>>  invalidListeners = new ArrayList<>();

    /**
     * Tooltip shown for an invalid value when no error message was set.
     */
    private final String defaultTooltip = NameValidator.PATH_HELP_FOLDER;

    private final Color originalBackground;

    /**
     * Called only with values that passed validation.
     */
    private Consumer                    onValueChanged;
    private Optional<Function<String, Boolean>> validator = Optional.empty();
    private Optional<String>            separator = Optional.empty();
    private Optional<String>            errorMessage = Optional.empty();

    /**
     * While false, validateInput accepts every value.
     */
    private boolean validating = true;

    final Text text;

    private final ToolItem browseItem;

    final Supplier fallbackSupplier;
    ToolItem tokenItem;

    /**
     * Creation order fixes the grid columns: text first, then the token tool bar made in
     * createTokenMenu, then the browse tool bar.
     */
    public TokenizedTextField(Composite parent, Consumer onValueChanged, Supplier directorySupplier, Supplier fallbackSupplier) {
        super(parent, SWT.NONE);

        this.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
        this.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        this.onValueChanged = onValueChanged;
        this.fallbackSupplier = fallbackSupplier;
        this.originalBackground = parent.getBackground();

        this.text = new Text(this, SWT.BORDER);
        this.text.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        // Also assigns tokenItem, which setEnabled uses, so it must run before setEnabled can be
        // called.
        createTokenMenu(this);

        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
        toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());

        this.browseItem = new ToolItem(toolBar, SWT.PUSH);
        this.browseItem.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
        this.browseItem.addSelectionListener(new BrowseListener(this, directorySupplier));

        this.text.addModifyListener(new TextChangeListener(this));
    }

    /**
     * Sets the error background only when the text exists, the composite is enabled and the last
     * check failed; the normal background is restored only by validateInput.
     */
    public void highlightIfEmpty() {
        if (!SwtUtils.isWidgetDisposedOrNull(text) && getEnabled()) {
            if (!this.isValueValid()) {
                text.setBackground(errorBackground);
            }
        }
    }

    public boolean isValueValid() {
        return valid.get();
    }

    public String getValue() {
        return text.getText();
    }

    /**
     * Null is ignored rather than clearing the text; setText fires the text's modify listeners,
     * which include the TextChangeListener.
     */
    public void setValue(String value) {
        if (value == null) {
            return;
        }
        text.setText(value);
    }

    /**
     * The text and both tool items follow the composite's enabled state.
     */
    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        text.setEnabled(value);
        browseItem.setEnabled(value);
        tokenItem.setEnabled(value);
    }

    /**
     * A collapsed selection at the text length puts the caret after the last character.
     */
    public void moveCursorToEnd() {
        text.setSelection(text.getText().length());
    }

    /**
     * Null removes the extra validator, leaving only NameValidator; the change applies from the
     * next check.
     */
    public void setValidator(Function validator) {
        this.validator = Optional.ofNullable(validator);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = Optional.ofNullable(errorMessage);
    }

    /**
     * When set, insertToken without focus in the text puts the token before every occurrence of
     * this string.
     */
    public void setSeparator(String value) {
        this.separator = Optional.ofNullable(value);
    }

    /**
     * The listener goes on the inner text, and the call does nothing once that text is disposed.
     */
    public void addChangeListener(ModifyListener l) {
        if (SwtUtils.isWidgetDisposedOrNull(text)) {
            return;
        }
        text.addModifyListener(l);
    }

    public void addValidListener(Consumer<Boolean> c) {
        this.validListeners.add(c);
    }

    public void addInvalidListener(Consumer<String> c) {
        this.invalidListeners.add(c);
    }

    /**
     * No method of this class turns validation back on.
     */
    public void disableValidation() {
        this.validating = false;
    }

    /**
     * Inserts s at offset with a hyphen in front unless the text is blank or the part before
     * offset ends with the file separator, then moves the caret past the insert. Example: text
     * "out", offset 3 and s "abc" give "out-abc" with the caret at 3 + 1 + 3 = 7.
     */
    private void insertText(String s, int offset) {

        // Out-of-range offsets insert at the start
        if (offset < 0 || offset > this.text.getText().length()) {
            offset = 0;
        }

        String prefix = "-";

        // substring(0, offset) cannot fail here because offset was brought into range above.
        if (this.text.getText().isBlank() || this.text.getText().substring(0, offset).endsWith(File.separator)) {
            prefix = "";
        }

        var modifiedText = new StringBuilder(this.text.getText())
            .insert(offset, prefix + s)
            .toString();

        this.text.setText(modifiedText);

        if (offset + s.length() <= modifiedText.length()) {
            // The caret lands right after s, past the hyphen when one was added.
            this.text.setSelection(offset + prefix.length() + s.length());
        }
    }

    /**
     * Builds the pop-up with date-time, date, time and reset entries, attaches it to the composite
     * and adds the drop-down tool item that opens it; this tool bar becomes the second grid
     * column.
     */
    private void createTokenMenu(Composite parent) {
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        SwtUtils.attachMenuToComposite(parent, menu);

        MenuItem placeholderDateTime = new MenuItem(menu, SWT.NONE);
        placeholderDateTime.setText("Date and time - " + PlaceholderToken.DATETIME);
        placeholderDateTime.addSelectionListener(new DateTimeMenuListener(this));

        MenuItem placeholderDate = new MenuItem(menu, SWT.NONE);
        placeholderDate.setText("Date - " + PlaceholderToken.DATE);
        placeholderDate.addSelectionListener(new DateSelectListener(this));
            
        MenuItem placeholderTime = new MenuItem(menu, SWT.NONE);
        placeholderTime.setText("Time - " + PlaceholderToken.TIME);
        placeholderTime.addSelectionListener(new TimeSelectionRunner(this));

        MenuItem placeholderReset = new MenuItem(menu, SWT.NONE);
        placeholderReset.setText("Reset to default");
        placeholderReset.addSelectionListener(new ApplySelectionAdapter(this));

        ToolBar placeholder = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        this.tokenItem = new ToolItem(placeholder, SWT.DROP_DOWN);
        this.tokenItem.setImage(IconRegistry2.getIcon(GuiIcon.PlaceholderAdd));
        this.tokenItem.addSelectionListener(new TokenMenuListener(this, menu));
    }

    /**
     * With focus in the text, the key goes in at the caret. Otherwise, with a separator, "-" plus
     * the key is put before every occurrence, so separator "." turns "a.b.c" into "a-K.b-K.c" for
     * key K and leaves text without the separator unchanged. Otherwise the key is appended.
     */
    final void insertToken(PlaceholderToken placeholder) {
        if (text.isFocusControl()) {
            insertText(placeholder.getKey(), getCaretOffset());
        } else if (separator.isPresent()) {
            String sep = separator.get();
            String value = text.getText();
            String newValue = value.replace(sep, "-" + placeholder.getKey() + sep);
            setValue(newValue);
        } else {
            String value = text.getText();
            // A hyphen joins the key unless the text is blank or ends with the file separator, so
            // "out" becomes "out-K" and "out/" becomes "out/K" on a system using "/".
            if (!value.isBlank() && !value.endsWith(File.separator)) {
                value += "-";
            }
            value += placeholder.getKey();
            setValue(value);
        }
    }

    /**
     * The start of the selection is the caret position when nothing is selected; any exception
     * from the widget gives 0, the start of the text.
     */
    private int getCaretOffset() {
        try {
            return this.text.getSelection().x;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Does nothing once the text is disposed. A value fails when validation is on and either
     * NameValidator.isValidPath or the optional validator rejects it, and an absent validator
     * accepts everything.
     */
    final void validateInput(String value) {
        if (!SwtUtils.isWidgetDisposedOrNull(text)) {
            if (validating &&
                (!NameValidator.isValidPath(value) ||
                 !validator.orElse(v -> true).apply(value))) {

                // On failure the tooltip shows the error message or the default help, and
                // onValueChanged is not called.
                text.setBackground(errorBackground);
                text.setToolTipText(errorMessage.orElse(defaultTooltip));

                valid.set(false);
                validListeners.forEach(validListener -> validListener.accept(false));
                invalidListeners.forEach(invalidListener -> invalidListener.accept(value));
            } else {

                text.setBackground(normalBackground);
                // For a valid value the tooltip shows the value itself.
                text.setToolTipText(value);

                // Runs before valid is set, so onValueChanged still sees the previous result
                // through isValueValid.
                onValueChanged.accept(value);

                valid.set(true);
                validListeners.forEach(validListener -> validListener.accept(true));
            }
        }
    }

}
