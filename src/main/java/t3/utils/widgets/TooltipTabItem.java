/*
 * A tab item that passes its text to builder.decorate with the flag false and takes its tooltip
 * text from builder.stripExtraSpace for this item.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

class TooltipTabItem extends CTabItem {
    final CTabBuilder builder;

    TooltipTabItem(CTabBuilder builder, CTabFolder parent, int style, int id) {
        super(parent, style, id);
        this.builder = builder;
    }

    @Override
    public void setText(String text) {
        super.setText(builder.decorate(this, text, false));
    }

    @Override
    public String getToolTipText() {
        return builder.stripExtraSpace(this);
    }
}
