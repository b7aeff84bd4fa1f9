/*
 * A CTabFolder tab whose caption is passed through its CTabBuilder's decorate method, with the
 * flag true, before it is shown.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

class ApplyTabItem extends CTabItem {
    final CTabBuilder builder;

    ApplyTabItem(CTabBuilder builder, CTabFolder parent, int style, int id) {
        super(parent, style, id);
        // Kept so that setText can hand each caption to the builder.
        this.builder = builder;
    }

    @Override
    public void setText(String text) {
        super.setText(builder.decorate(this, text, true));
    }
}
