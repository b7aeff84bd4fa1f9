/*
 * Adapts a plain Consumer into a MenuPopulator: populate hands the menu to the consumer, which
 * does all the work on it.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

class MenuCustomizerAdapter implements MenuPopulator {

    final private Consumer menuConsumer;

    public MenuCustomizerAdapter(Consumer consumer) {
        this.menuConsumer = consumer;
      }

    @Override
    public void populate(Menu menu) {
        menuConsumer.accept(menu);
    }
}
