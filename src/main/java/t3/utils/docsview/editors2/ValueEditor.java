package t3.utils.docsview.editors2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValidationResult;
import app.utils.gui.ValueEditorHost;

public abstract class ValueEditor {

    /**
     * English symbols make sure the decimal separator is always '.', whatever the default locale.
     */
    final public static DecimalFormatSymbols englishSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);

    protected Runnable onChange;
    protected ValueEditorHost popup = null;
    protected Text text;
    protected boolean suppressValidation = false;
    private String extraMessage = "";

    /**
     * Parse the input string.
     *
     * @param input
     * @return the parsed document value, or an error message if the input could not be parsed
     */
    abstract public ValidationResult parse(String input);

    /**
     * Format the given value appropriately and return a string representation.
     *
     * @param cellValue
     * @return cellValue in text format, suitable for display in a Table cell or Text control
     */
    abstract public String format(Object cellValue);

    public void attach(Text ctl) {
        text = ctl;
        // Every change to the text validates it again, which also runs onChange.
        text.addModifyListener(evt->{ validate(); });
        text.addFocusListener(new FocusAdapterBridge( this ));
    }

    // When set, validate() shows no error popup
    public void setSuppressValidation(boolean suppressValidation) {
        this.suppressValidation = suppressValidation;
    }

    public void validate() {
        // onChange runs even when validation is suppressed or no text is attached.
        if(onChange != null ) { onChange.run(); }
        if(suppressValidation) { return; }

        if(text == null) { return; }
        String input = text.getText();
        ValidationResult result = parse(input);
        if(result.getErrorMessage() != null) {
            if(popup == null || popup.isDisposed()) {
                // create a new popup
                popup = new ValueEditorHost(computePopupLocation(text), text.getShell(), text, null,
                        this::deactivate, false, false, "Invalid Value");
            }
            String message = result.getErrorMessage();
            if(!extraMessage.isEmpty()) {
                message += ("\n" + extraMessage);
            }
            popup.setText(message);
            popup.setVisible(true);
        }
        else {
            // validation OK, do the normal thing
            activate();
            if(popup != null && ! popup.isDisposed()) {
                popup.dispose();
            }
            popup = null;
        }
    }
    /** Closes the error popup. */
    public void deactivate() {
        if(popup != null && ! popup.isDisposed()) {
            popup.dispose();
        }
        popup = null;
    }
    /** Shows the error popup if the current text does not parse, otherwise closes it. */
    public void activate() {
        if(text == null) { return; }
        String input = text.getText();
        ValidationResult result = parse(input);
        if(result.getErrorMessage() != null) {
            if(popup == null || popup.isDisposed()) {
                // create a new popup
                popup = new ValueEditorHost(computePopupLocation(text), text.getShell(), text, null,
                        this::deactivate, false, false, "Invalid Value");
            }
            String message = result.getErrorMessage();
            if(!extraMessage.isEmpty()) {
                message += ("\n" + extraMessage);
            }
            popup.setText(message);
            popup.setVisible(true);
        }
        else {
            // validation OK - if there were some leftover messages from last time, clear them
            if(popup != null && ! popup.isDisposed()) {
                popup.dispose();
            }
            popup = null;
        }
    }

    protected final String formatNumber(Number value, boolean preserveAsDouble) {
        // Uses at most 340 fraction digits, so no digits are lost to rounding. With
        // preserveAsDouble, 3 is shown as "3.0"; without it, as "3".
        DecimalFormat fmt = new DecimalFormat("#", englishSymbols);
        fmt.setMinimumFractionDigits(preserveAsDouble ? 1 : 0);
        fmt.setMaximumFractionDigits(340);
        return fmt.format(value);
    }
    protected Point computePopupLocation(Control text_) {
        Control parent = text_.getParent();
        final Point topLeft;

        if(parent != null ) {
            topLeft = parent.toDisplay(text_.getLocation());
        } else {
            topLeft = text_.getLocation();
        }
        // Places the popup directly below the text in display coordinates; with no parent, the
        // location is used as is.
        topLeft.y += text_.getSize().y;
        return topLeft;
    }

    public void setOnChange(Runnable onChange_) { onChange = onChange_; }

    public void setExtraMessage(String extraMessage_) {
        extraMessage = extraMessage_;
    }
}
