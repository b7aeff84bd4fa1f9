/*
 * Composite that pairs a Text with a browse ToolItem and reports committed text to a value
 * listener. Exactly one commit mode applies, chosen by the flags. With neither flag set, every
 * change that differs from the stored value commits. With commitOnKey, commits go through
 * EnterKeyListener. With commitOnFocus, they go through TextFocusLostListener. Modify listeners,
 * by contrast, get every raw change. The value field holds the last committed text, and setValue
 * updates it before the widget so that no duplicate commit is reported.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public final class TextFieldHolder extends Composite {
    final Text textField;
    private final ToolItem browseItem;
    private final boolean commitOnKey;
    private final boolean commitOnFocus;

    /**
     * Last committed text. It is compared against the widget text in the immediate mode, and it is
     * what getValue returns.
     */
    String value;
    private final boolean showTooltip;

    /**
     * Package-visible list, filled only through addValueListener.
     */
    final List<Consumer> valueListeners = new ArrayList<>();
    private final List<Consumer> modifyListeners = new ArrayList<>();

    TextFieldHolder(Composite parent,
                    Consumer<String> valueListener,
                    Supplier fallbackBrowseHandler,
                    boolean readOnly,
                    boolean showTooltip,
                    boolean commitOnKey,
                    boolean commitOnFocus) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        this.showTooltip = showTooltip;
        this.commitOnKey = commitOnKey;
        this.commitOnFocus = commitOnFocus;

        textField = new Text(this, readOnly ? SWT.BORDER | SWT.READ_ONLY : SWT.BORDER);
        textField.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,
                SWT.FILL).grab(true, false).build());
        // SWT also fires Modify on programmatic setText, so modify listeners see values set
        // through setValue as well.
        textField.addModifyListener(e -> modifyListeners.forEach(l -> l.accept(textField.getText())));

        // Immediate mode. StringUtils.equals is null-safe. Because setValue stores value before
        // calling setText, the text equals value here, and valueListener is not called for
        // programmatic updates.
        if (!commitOnKey && !commitOnFocus) {
            textField.addModifyListener(e -> {
                String text = textField.getText();
                if (!StringUtils.equals(text, this.value)) {
                    this.value = text;
                    valueListener.accept(text);
                }
            });
        }

        if (commitOnKey) {
            textField.addKeyListener(new EnterKeyListener(this, valueListener));
        }

        if (commitOnFocus) {
            textField.addFocusListener(new TextFocusLostListener(this, valueListener));
        }

        // Seeds value with the widget's initial text, which is empty for a new Text, so the first
        // real change is compared against it.
        this.value = textField.getText();

        ToolBar bar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
        bar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());
        // On Mac the toolbar foreground comes from the theme colour "text", with system black as
        // the fallback.
        if (Platform2.isMac()) {
            Color fg = Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
            bar.setForeground(fg);
        }
        browseItem = new ToolItem(bar, SWT.PUSH);
        browseItem.setImage(loadBrowseIcon());
        // Both the fallback browse handler and valueListener go to FillTextAndNotify.
        browseItem.addSelectionListener(new FillTextAndNotify(this, fallbackBrowseHandler, valueListener));

        if (readOnly) {
            // clicking the read-only field triggers the browse action
            this.textField.addListener(SWT.MouseUp, e -> browseItem.notifyListeners(SWT.Selection, null));
        }
    }

    public void addValueListener(Consumer valueListener) {
        this.valueListeners.add(valueListener);
    }

    public void addModifyListener(Consumer<String> modifyListener) {
        this.modifyListeners.add(modifyListener);
    }

    public void setBrowseEnabled(boolean enabled) {
        this.browseItem.setEnabled(enabled);
    }

    public String getValue() {
        return value;
    }

    /**
     * The order matters: value is set first, then the widget, then the tooltip. SWT Text.setText
     * rejects null with IllegalArgumentException, so value must not be null.
     */
    public void setValue(String value) {
        this.value = value;
        this.textField.setText(value);
        if (showTooltip) {
            this.textField.setToolTipText(value);
        }
    }

    public void focusText() {
        this.textField.setFocus();
    }

    private static Image loadBrowseIcon() {
        return IconRegistry2.getIcon(GuiIcon.FilePicker);
    }

    /**
     * The child widgets are disabled explicitly as well as the composite itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        browseItem.setEnabled(enabled);
    }

    public void setBrowseText(String browseText) {
        browseItem.setText(browseText);
    }

    /**
     * Text.setSelection(int) sets the caret at that offset with an empty selection. Here the
     * offset is the length of the committed value, so value must not be null.
     */
    public void selectAllText() {
        textField.setSelection(value.length());
    }

    /**
     * Passes its arguments unchanged to a new PathFieldBuilder.
     */
    public static PathFieldBuilder create(Composite parent, Consumer<String> valueListener, Supplier nativeFileDialogOpener) {
        return new PathFieldBuilder(parent, valueListener, nativeFileDialogOpener);
    }
}
