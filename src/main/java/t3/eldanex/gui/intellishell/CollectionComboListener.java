/*
 * On a combo selection, asks the VisualQueryBuilderPanel to reload its collection and then passes
 * the panel's collectionName to the stored consumer, so the consumer sees the name as it stands
 * after the reload.
 */
package t3.eldanex.gui.intellishell;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionComboListener extends SelectionAdapter {
    final Consumer action;
    final VisualQueryBuilderPanel builder;

    CollectionComboListener(VisualQueryBuilderPanel builder, Consumer action) {
        this.builder = builder;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        builder.reloadCollection();
        action.accept(builder.collectionName);
    }
}
