/*
 * Holds a widget weakly and buffers property values as pending until applyStyle runs. That call
 * merges them into the applied set, passes every applied value to applyValue and then calls the
 * onFlushed hook.
 */
package t3.utils.gui.theming;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public abstract class ThemeBase implements StyleNode {

    protected final WeakReference widgetRef;

    public ThemeBase(final Object widget) {
        this.widgetRef = new WeakReference<>(widget);
    }

    /**
     * An empty Optional records an explicit null value, which differs from an absent key.
     */
    private final Map pendingValues = new HashMap();
    private final Map appliedValues = new HashMap();

    @Override
    public final void removeProperty(final String name) {
        pendingValues.remove(name);
    }

    @Override
    public final void setProperty(final String name, final Integer value) {
        pendingValues.put(name, Optional.ofNullable(value));
    }

    @Override
    public final void applyStyle() {
        // The keys are copied first so entries can be removed from appliedValues while iterating.
        final List<String> n = (List<String>) appliedValues.keySet().stream().collect(Collectors.toList());

        n.forEach((Consumer<String>) k -> {
            // An applied key not set again since the last flush is dropped. With applied {a,b} and
            // pending {b,c}, the result is {b,c}. Properties must therefore be set again before
            // each applyStyle to stay applied.
            if (!pendingValues.containsKey(k)) {
                appliedValues.remove(k);
            }
        });

        pendingValues.forEach((BiConsumer<String, Optional>) (k, v) -> {
            appliedValues.put(k, v);
        });

        pendingValues.clear();

        // All applied values are re-sent, not only those that changed.
        appliedValues.forEach((BiConsumer<String, Optional>) (k, v) -> applyValue(k, v));

        onFlushed();
    }

    abstract protected Optional getValue(final String name);

    abstract protected void applyValue(final String name, final Optional value);

    public void onFlushed() {
    }

}
