/*
 * Tests a widget and its parent chain against classes given outermost first. The constructor
 * reverses them so that classes[0] checks the widget, classes[1] its parent, and so on. For
 * example, (Composite, Button) matches a Button whose parent is a Composite.
 */
package t3.utils.gui.theming;

import java.util.function.Predicate;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

import t3.utils.widgets.SwtUtils;

final class TypeMatchPredicate implements Predicate<Widget> {

    private final Class[] classes;

    @SafeVarargs
    TypeMatchPredicate(final Class... classes) {
        // At least one class is required, since the first one after reversal checks the widget
        // itself.
        if (classes.length == 0) {
            throw new IllegalArgumentException("At least the class for the widget must be provided");
        }
        this.classes = classes;
        // The field and the caller's array are the same array, so reversing in place also changes
        // what the caller passed.
        ArrayUtils.reverse(classes);
    }

    @Override
    public boolean test(final Widget widget) {
        return matches(widget);
    }

    public boolean matches(Widget w) {
        for (final Class x : classes) {
            if (!x.isInstance(w)) {
                return false;
            }
            // parentOf returns null for disposed or non-Control widgets, and isInstance(null) is
            // false, so a chain longer than the real ancestry fails.
            w = parentOf(w);
        }
        return true;
    }

    private static Widget parentOf(final Widget w) {
        if (SwtUtils.isWidgetDisposedOrNull(w))
            return null;
        if (!(w instanceof Control))
            return null;
        return ((Control) w).getParent();
    }
}
