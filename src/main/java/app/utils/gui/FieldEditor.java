package app.utils.gui;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.ValueBinding;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Base for a labelled form field bound to a ValueBinding: the constructor adds a label and a
 * container composite to the parent and then calls createControl so the subclass fills the
 * container. Values are read and written through the binding with a key fetched from keySupplier
 * on every call, so the key may change between calls. Subclasses load the bound value into their
 * control in activate and write it back in saveValue.
 */
public abstract class FieldEditor {

    protected final ValueBinding binding;
    /**
     * Queried again on every get and setValue rather than once at construction.
     */
    protected final Supplier keySupplier;
    protected final Label label;
    protected final Composite container;

    public FieldEditor(Composite parent, ValueBinding binding, Supplier keySupplier) {
        this.keySupplier = keySupplier;
        this.binding = Objects.requireNonNull(binding);
        this.label = new Label(parent, SWT.NONE);
        this.label.setText(binding.getLabel());
        this.label.setLayoutData(labelLayoutData().build());
        this.container = new Composite(parent, SWT.NONE);
        this.container.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        this.container.setLayoutData(controlLayoutData().build());
        // createControl runs inside the superclass constructor before subclass field initialisers,
        // so a subclass field given an initialiser would be reset after createControl assigns it.
        createControl(container);
    }

    protected LayoutDataBuilder labelLayoutData() {
        return LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER);
    }

    protected LayoutDataBuilder controlLayoutData() {
        return LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false);
    }

    public Stream<Control> getControls() {
        return Stream.of(label, container);
    }

    /**
     * Each control's GridData is marked excluded when hidden so the grid gives its space away;
     * each distinct parent is then laid out once, and layout data other than GridData would fail
     * the cast.
     */
    public void setVisible(boolean value) {

        Set<Composite> parents = new HashSet<>();

        getControls().forEach(control -> {

            control.setVisible(value);
            ((GridData)control.getLayoutData()).exclude = !value;

            parents.add(control.getParent());
        });

        parents.forEach(Composite::layout);
    }

    protected Object get() {
        return binding.getValue(keySupplier.get());
    }

    protected void setValue(Object value) {
        binding.setValue(keySupplier.get(), value);
    }

    public final ValueBinding getBinding() {
        return binding;
    }

    protected abstract void createControl(Composite parent);

    public abstract void activate();

    public abstract void saveValue();

    /**
     * Enables or disables the container and everything inside it; the label keeps its state.
     */
    public void setEnabled(boolean value) {
        SwtUtils.setEnabledRecursive(container, value);
    }

}
