package t3.utils.findquery;

import org.eclipse.swt.widgets.Label;

/**
 * Shows the label only while the model's selector has nothing selected.
 */
class VisibilityUpdater implements BodyContext {

    final MoveToParentListener model;
    final Label label;

    VisibilityUpdater(final MoveToParentListener model, final Label label) {
        super();
        this.model = model;
        this.label = label;
    }

    @Override
    public void update()
    {
        label.setVisible(model.selector.getSelection() == null);
    }

}
