package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;

/**
 * A preset entry of a color menu: applies its color.
 */
class ConsumerSelectionListener extends SelectionAdapter {
    final Consumer<Color> contextSetter;
    /**
     * Held as given; the setter receives this same instance each time the entry is chosen.
     */
    final Color color;

    ConsumerSelectionListener(Consumer<Color> contextSetter, Color color) {
        this.contextSetter = contextSetter;
        this.color = color;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        contextSetter.accept(color);
    }
}
