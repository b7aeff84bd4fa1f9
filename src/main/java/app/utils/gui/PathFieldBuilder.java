/*
 * Collects options for a text field and builds a TextFieldHolder from them. Each setter stores one
 * flag and returns the builder for chaining; all four flags default to false. build passes the
 * parent, change consumer, value supplier and the flags to the TextFieldHolder constructor.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

public class PathFieldBuilder {
    private final Composite parent;
    private final Consumer onChange;
    private final Supplier valueSupplier;
    private boolean readOnly = false;
    private boolean showTooltip = false;
    private boolean commitOnKey = false;
    private boolean commitOnFocus = false;

    /**
     * Package-private, so only code in this package can create a builder.
     */
    PathFieldBuilder(Composite parent, Consumer onChange, Supplier valueSupplier) {
        this.parent = parent;
        this.onChange = onChange;
        this.valueSupplier = valueSupplier;
    }

    public PathFieldBuilder readOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public PathFieldBuilder withTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
        return this;
    }

    public PathFieldBuilder withCommitOnKey(boolean commitOnKey) {
        this.commitOnKey = commitOnKey;
        return this;
    }

    public PathFieldBuilder withCommitOnFocus(boolean commitOnFocus) {
        this.commitOnFocus = commitOnFocus;
        return this;
    }

    /**
     * Each call constructs a new TextFieldHolder from the flags as they are at that moment.
     */
    public TextFieldHolder build() {
        return new TextFieldHolder(parent, onChange, valueSupplier, readOnly, showTooltip, commitOnKey, commitOnFocus);
    }
}
