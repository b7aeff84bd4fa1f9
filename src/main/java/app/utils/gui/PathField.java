/*
 * A composite with a borderless text field and a toolbar holding two push buttons for choosing a
 * path. Every edit copies the field's text into the text member and passes it to onTextChanged. A
 * plain-key shortcut in the field calls onCommit with that text. The browse button is wired
 * through a SuggestionSelectListener with the suggestions supplier and onCommit, and the OK button
 * through a ConsumerSelectionListener with onCommit.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public final class PathField extends Composite {
    final Text textField;
    /**
     * Copy of the field's contents, kept current by the modify listener and by setText; getText
     * returns it.
     */
    String text;

    public PathField(Composite parent, Consumer onTextChanged, Consumer onCommit, Supplier suggestionsSupplier) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        textField = (Text) WidgetFactory2.TEXT_FIELD_NO_BORDER.createWidget(this);
        textField.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());

        // commit the current text when the shortcut is pressed in the text field
        final ShortcutTable filterTbl = new ShortcutTable();
        filterTbl.newBuilder(ShortcutBinder.plainKeyMatcher())
                 .perform(() -> {
                     // The text passed here is current because the modify listener updates it on
                     // every edit.
                     onCommit.accept(text);
                 });
        app.utils.actions.ShortcutListeners.attachKeyListeners(textField, filterTbl);

        textField.addModifyListener(e -> {
            text = textField.getText();
            onTextChanged.accept(text);
        });
        // Seeds the copy before any edit happens.
        text = textField.getText();
        final ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(this);
        toolbar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).build());

        final ToolItem browseButton = new ToolItem(toolbar, SWT.PUSH);
        browseButton.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
        browseButton.setToolTipText("Opens a file/directory chooser dialog");
        browseButton.addSelectionListener(new SuggestionSelectListener(this, suggestionsSupplier, onCommit));

        final ToolItem okButton = new ToolItem(toolbar, SWT.PUSH);
        okButton.setToolTipText("Applies the currently selected path");
        okButton.setImage(IconRegistry2.getIcon(GuiIcon.Tick));
        okButton.addSelectionListener(new ConsumerSelectionListener(this, onCommit));
    }

    public String getText() {
        return text;
    }

    /**
     * SWT's Text.setText fires a modify event, so the listener also stores the value and passes it
     * to onTextChanged.
     */
    public void setText(String text) {
        this.text = text;
        textField.setText(text);
    }

    public void focusText() {
        textField.setFocus();
    }
}
