package app.utils.gui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Applies layout settings for a control installed into the given {@link Composite}.
 */
@FunctionalInterface
public interface LayoutApplier {

    /**
     * Apply the provided layout data, allowing overrides and customization, if needed.
     *
     * @param parentComposite the parent {@code Composite} of the control wishing to use this implementation.
     * @param layoutData the {@code GridData} to apply.
     */
    void apply(Composite parentComposite, GridData layoutData);
}
