/*
 * Body callback that runs on each value change. It shows the label only while the dialog model's
 * value is null and hides it once a value is set.
 */
package t3.utils.findquery;

import org.eclipse.swt.widgets.Label;

class VisibilityUpdater implements BodyContext {

    final QueryDialog model;
    final Label label;

    VisibilityUpdater(final QueryDialog model, final Label label) {
        super();
        this.model = model;
        this.label = label;
    }

    @Override
    public void onValueChanged()
    {
        label.setVisible(model.model.getValue() == null);
    }

}
