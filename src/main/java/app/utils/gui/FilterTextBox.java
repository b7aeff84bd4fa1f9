/*
 * A composite wrapping one Text control that shows a greyed placeholder while it holds no value,
 * and tracks the typed value as an Optional. showValue switches between placeholder and value,
 * setting both the text and its colour. The modify listener copies typed text into value only
 * while a value is present, and notifies the change listeners when the value differs from the last
 * one reported. Focus, key, traverse, verify and tooltip calls on the composite are forwarded to
 * the inner Text, and FocusGainAdapter hands focus on the composite itself to the Text. A
 * PlaceholderFocusListener owning this box is registered on the Text.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.HighlightDropListener;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class FilterTextBox extends Composite {

	/**
	 * Chosen once in the constructor from the theme active at that time.
	 */
	private final Color textColor, placeholderColor;
	private final List changeListeners = new ArrayList<>();
	private String placeholder;
	/**
	 * Last value reported to the change listeners; it is empty only until the first report.
	 */
	private Optional lastValue = Optional.empty();
	final Text textControl;
	/**
	 * Empty means the placeholder is showing.
	 */
	private Optional value = Optional.empty();

	public FilterTextBox(Composite parent, final String placeholder) {
		this(parent, placeholder, SWT.BORDER);
	}

	public FilterTextBox(Composite parent, final String placeholder, int style) {
		super(parent, 0);
		setLayout(GridLayoutBuilder.withPlatformSpacing().build());

		// Trimmed only here; setPlaceholder stores its argument as given.
		this.placeholder = Objects.requireNonNull(placeholder).trim();

		textControl = new Text(this, style);
		textControl.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		// check if dark theme is selected
		if (ThemeSettings.instance.isDarkTheme())
		{
			textColor = Theme.aliasColor("text"); 
			placeholderColor = Theme.aliasColor("text-placeholder");
		}
		else
		{
			// default light theme colors
			textColor = ColorUtil.rgb(0, 0, 0);
			placeholderColor = ColorUtil.rgb(127, 127, 127);
		}

		// Runs before the modify listener is added, so the initial placeholder text notifies no
		// one.
		showValue(Optional.empty());
		textControl.addFocusListener(new PlaceholderFocusListener(this));

		textControl.addModifyListener(event -> {
			// keep the value in sync with the typed text while a value is shown
			if (getValue().isPresent()) {
				value = Optional.of(textControl.getText());
			}

			// Trace: after Optional.of("a"), the value differs from lastValue, so listeners fire
			// and lastValue becomes "a". Clearing to the placeholder fires again and sets
			// lastValue to Optional.of(""). While the box stays empty, each later modify event
			// again differs from Optional.of("") and fires. A typed empty string equals
			// Optional.of("") and does not fire.
			if (!getValue().equals(lastValue)) {
				lastValue = getValue();
				if (!getValue().isPresent()) {
					// ensures future last-value is something other than Optional.empty()
					lastValue = Optional.of("");
				}
				// Listeners are called in the order they were added.
				changeListeners.forEach((Consumer<FilterChangeListener>) FilterChangeListener::textChanged);
			}
		});

		// Uses super because this class's addFocusListener targets the Text; this listener must
		// sit on the composite so that focus landing on it is passed on.
		super.addFocusListener(new FocusGainAdapter(this));

		textControl.addTraverseListener(event -> {
			// Only ESC is handled; onEscape is empty, so ESC has no effect unless a subclass
			// overrides it.
			switch (event.character) {
				case SWT.ESC -> onEscape(event);
			}
		});
	}

	public void onEscape(TraverseEvent event) {
	}

	/**
	 * Sets value before the text, so the modify listener fired by setText already sees the new
	 * state; showValue(Optional.of("x")) makes value present, and the listener then re-reads "x"
	 * from the control.
	 */
	final void showValue(Optional value) {
		this.value = value;
		if (!value.isPresent()) {
			textControl.setForeground(placeholderColor);
			textControl.setText(placeholder);
		} else {
			textControl.setForeground(textColor);
			textControl.setText((String) value.get());
		}
	}

	public void clearValue() {
		showValue(Optional.empty());
	}

	public Text getTextControl()
	{
		return textControl;
	}

	/**
	 * Get the placeholder string for this field
	 * 
	 * @return the placeholder string
	 */
	public String getPlaceholder()
	{
		return placeholder;
	}
	
	/**
	 * Set the placeholder string for this field
	 * 
	 * @param placeholder the new placeholder
	 */
	public void setPlaceholder(String placeholder)
	{
		// Takes effect the next time an empty value is shown, not on the text currently displayed.
		this.placeholder = placeholder;
	}
	
	public Optional<String> getValue()
	{
		// A null value is treated as empty from here on.
		if (value == null)
		{
			value = Optional.empty();
		}
		
		return value;
	}

	public void setText(String text)
	{
		// Optional.of throws on null; an empty string becomes a real empty value rather than the
		// placeholder.
		showValue(Optional.of(text));
	}
	
	@Override
	public String getToolTipText()
	{
		return textControl.getToolTipText();
	}

	@Override
	public void setToolTipText(String string)
	{
		textControl.setToolTipText(string);
	}
	
	public void addChangeListener(FilterChangeListener listener)
	{
		// Duplicates are kept, so a listener added twice is notified twice, and
		// removeChangeListener drops only its first occurrence.
		changeListeners.add(listener);
	}

	public void removeChangeListener(FilterChangeListener listener)
	{
		changeListeners.remove(listener);
	}

	@Override
	public void addKeyListener(KeyListener listener)
	{
		textControl.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) 
	{
		textControl.removeKeyListener(listener);
	}
	
	public void addVerifyListener(VerifyListener listener)
	{
		textControl.addVerifyListener(listener);
	}

	@Override
	public boolean isFocusControl()
	{
		return textControl.isFocusControl();
	}
	
	@Override
	public boolean setFocus()
	{
		return textControl.setFocus();
	}
	
	@Override
	public boolean forceFocus() 
	{
		return textControl.forceFocus();
	}

	@Override
	public void addFocusListener(FocusListener event) 
	{
		textControl.addFocusListener(event);
	}

	@Override
	public void addTraverseListener(TraverseListener traverseListener) 
	{
		textControl.addTraverseListener(traverseListener);
	}

	@Override
	public void removeFocusListener(FocusListener event) 
	{
		textControl.removeFocusListener(event);		
	}
	
	public void removeTraverseListener(TraverseListener traverseListener) 
	{
		textControl.removeTraverseListener(traverseListener);		
	}


	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Sets the Text's own enabled state too, so it follows the box.
		textControl.setEnabled(enabled);
	}
		
	/**
	 * Add target for text dropped onto the field
	 * @param consumer handler for the dropped content
	 */
	public void addDropHandler(Consumer consumer)
	{
		// Call at most once per box, because SWT refuses a second DropTarget on the same control;
		// only plain text is accepted, and the consumer handles it through HighlightDropListener.
		DropTarget dropTarget = new DropTarget(textControl, DND.DROP_MOVE|DND.DROP_COPY|DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] {TextTransfer.getInstance()});
		dropTarget.addDropListener(new HighlightDropListener(textControl, consumer));
	}
	
	@Override
	public void setBackground(Color color)
	{
		super.setBackground(color);
		// Colours the Text as well as the composite behind it, so they match.
		textControl.setBackground(color);
	}

	// The names other screens know the box's operations by.

	/** Same as {@link #getValue()}, typed: empty while the placeholder shows. */
	@SuppressWarnings("unchecked")
	public Optional<String> getOptionalText()
	{
		return getValue();
	}

	/** Shows a value, or the placeholder for an empty one. */
	public void setOptionalText(Optional value)
	{
		showValue(value);
	}

}
