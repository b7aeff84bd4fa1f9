package t3.eldanex.gui.intellishell;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionCallbackAdapter2 extends SelectionAdapter {
    final Consumer action;
    final VisualQueryBuilderPanel builder;

    SelectionCallbackAdapter2(VisualQueryBuilderPanel builder, Consumer action) {
        this.builder = builder;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Reloads the collection first, so the callback receives the current collectionName.
        builder.reloadCollection();
        action.accept(builder.collectionName);
    }
}
