/*
 * A tab item that passes its text to builder.decorate with the flag true and takes its tooltip
 * from builder.stripExtraSpace.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;

import org.eclipse.swt.custom.CTabItem;

class TooltipCellTabItem extends CTabItem {
    final CTabBuilder builder;

    TooltipCellTabItem(CTabBuilder builder, CTabFolder parent, int style, int id) {
        super(parent, style, id);
        this.builder = builder;
    }

    @Override
    public void setText(String text) {
        super.setText(builder.decorate(this, text, true));
    }

    @Override
    public String getToolTipText() {
        // The tooltip is worked out again on every call rather than stored.
        return builder.stripExtraSpace(this);
    }
}
