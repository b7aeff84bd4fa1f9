/*
 * Tab item whose text passes through the owning CTabBuilder. setText pads it with decorate,
 * without leading space, and getToolTipText returns the tab text with the recorded trailing
 * padding removed.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;

import org.eclipse.swt.custom.CTabItem;

class DecoratedTabItem extends CTabItem {
    final CTabBuilder builder;

    DecoratedTabItem(CTabBuilder builder, CTabFolder parent, int style, int index) {
        super(parent, style, index);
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
