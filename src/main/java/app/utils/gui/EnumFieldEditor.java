/*
 * Enum field editor whose option labels are the descriptions of ProxyType values.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.ValueBinding;
import t3.utils.proxy.ProxyType;

public class EnumFieldEditor extends EnumFieldComposite {

    public EnumFieldEditor(Composite parent, ValueBinding binding, Supplier keySupplier) {
        super(parent, binding, keySupplier);
    }

    protected String describe(ProxyType p) {
        return p.getDescription();
    }

    /**
     * Every value is cast to ProxyType, so an enum of any other type throws ClassCastException
     * here.
     */
    @Override
    protected String getLabel(Enum value) {
        return describe((ProxyType) value);
    }

}
