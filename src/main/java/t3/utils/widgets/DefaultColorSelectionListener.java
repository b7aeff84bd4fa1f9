package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;

/**
 * The "Default" entry of a color menu: clears the color, so the default one applies.
 */
class DefaultColorSelectionListener extends SelectionAdapter {
    final Consumer<Color> contextSetter;

    DefaultColorSelectionListener(Consumer<Color> contextSetter) {
        this.contextSetter = contextSetter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null stands for no color of its own, so the setter has to accept null.
        contextSetter.accept(null);
    }
}
