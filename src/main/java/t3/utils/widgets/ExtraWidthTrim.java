/*
 * Layout trim that takes the rectangle from TrimmedLayoutBase and, only for part -3, widens it by
 * 40 passed through SwtUtils.scaleX. The owner is kept apart from the editor handed to super.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Rectangle;

class ExtraWidthTrim extends TrimmedLayoutBase {
    final LogTabFolder owner;

    public ExtraWidthTrim(LogTabFolder owner, LogTabFolder editor, boolean flat) {
        super(editor, flat);
        this.owner = owner;
    }

    @Override
    protected Rectangle computeTrim(int part, int state, int x, int y, int width, int height) {
        Rectangle r = super.computeTrim(part, state, x, y, width, height);
        if (part == -3) {
            r.width += SwtUtils.scaleX(40);
        }
        return r;
    }
}
