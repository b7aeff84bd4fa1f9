/*
 * A composite holding one SWT combo that shows a list of items through a label function and tracks
 * a selected and a previous index into that list. setItems copies the list, rebuilds the combo's
 * labels, and selects the requested item or falls back to index 0. select changes the selection
 * from code, and notifyListeners passes a value to each registered change listener. The
 * constructor attaches a ListSelectionFilter to the combo. forEnum fills the combo with every
 * constant of an enum.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public final class EnumCombo<T> extends Composite {

    /**
     * The single child combo; after setItems its entries line up one to one with the items list.
     */
    final Combo comboItem;
    /**
     * Unmodifiable copy of the list last given to setItems; it stays null until then, so setItems
     * must run before getSelectedItem, select or getItemCount.
     */
    List items;
    /**
     * Index that was selected before the last select call; -1 means none, and setItems resets it
     * to -1.
     */
    int previousIndex = -1;
    /**
     * Current selection as an index into items; setItems sets it to 0 when the requested item is
     * absent.
     */
    int selectedIndex;

    /**
     * Change listeners, called in registration order by notifyListeners.
     */
    private final List<Consumer> listeners = new ArrayList<>();
    final List<Predicate> filters = new ArrayList<>();
    private final Function<? super T, String> itemToLabel;
    /** True while listeners are told about a choice the user made in the combo. */
    boolean userSelection = false;

    /**
     * Builds an empty combo; callers using this constructor must call setItems before reading
     * items.
     */
    public EnumCombo(Composite parent, Function<? super T, String> itemLabel) {
        super(parent, SWT.NONE);
        itemToLabel = itemLabel;
        final GridLayout comboLayout = GridLayoutBuilder.withPlatformSpacing().build();
        setLayout(comboLayout);
        comboItem = (Combo) WidgetFactory2.comboFactory.createWidget(this);
        comboItem.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        comboItem.addSelectionListener(new ListSelectionFilter(this));
    }

    public EnumCombo(Composite parent, List<? extends T> items, T initialSelection, Function<? super T, String> itemToLabel) {
        this(parent, itemToLabel);
        setItems(items, initialSelection);
    }

    /**
     * A null selection is not found in the list, so the first item ends up selected.
     */
    public EnumCombo(Composite parent, List<? extends T> items, Function<? super T, String> itemToLabel) {
        this(parent, items, null, itemToLabel);
    }

    /**
     * Rebuilds the labels from the current items while keeping the selected item; as a side effect
     * previousIndex becomes -1.
     */
    public void refreshSelection() {
        setItems(items, getSelectedItem());
    }

    public void setItems(List items, Object selection) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        comboItem.removeAll();

        // Labels are computed from the argument list, and a null label becomes an empty string, so
        // the combo gets exactly one entry per item.
        items.stream()
             .map(itemToLabel)
             .map(label -> Objects.toString(label, ""))
             .forEach(label -> comboItem.add((String) label));

        // Some lists throw NullPointerException on a null lookup, hence the catch, which falls
        // back to the first item; with items [A, B, C] and selection D, indexOf gives -1 and A is
        // selected.
        try {
            selectedIndex = items.indexOf(selection);
            previousIndex = -1;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
        } catch (NullPointerException e) {
            selectedIndex = 0;
        }

        // Prevent the combo from selecting a non-existent item when the items are updated.
        if (selectedIndex < comboItem.getItemCount()) {
            // With an empty list the item count is 0, so nothing is selected even though
            // selectedIndex is 0.
            comboItem.select(selectedIndex);
        }
    }

    /**
     * Lists the enum's constants in declaration order and selects initial, or the first constant
     * when initial is null.
     */
    static public <E extends Enum<E>> EnumCombo<E> forEnum(Composite parent, Class<E> clazz, E initial, Function<? super E, String> itemToLabel) {
        return new EnumCombo<>(parent, Arrays.asList(clazz.getEnumConstants()), initial, itemToLabel);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        // The bounds check makes an empty item list return null.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            return (T) items.get(selectedIndex);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public T getPreviousItem() {
        // After setItems previousIndex is -1, so this returns null until select has been called.
        if (previousIndex >= 0 && previousIndex < items.size()) {
            return (T) items.get(previousIndex);
        }

        return null;
    }

    /**
     * Throws IllegalArgumentException for an item not in the list. Selecting the current item only
     * copies selectedIndex into previousIndex, so hasChanged becomes false. For example, with
     * index 1 selected, selecting the item at 2 gives previous 1 and selected 2; selecting it
     * again gives previous 2. Listeners are not notified here.
     */
    public void select(Object o) {
        int index = items.indexOf(o);
        if (index < 0) {
            throw new IllegalArgumentException("item not found");
        } else if (index == selectedIndex) {
            previousIndex = selectedIndex;
            return;
        } else if (index >= 0) {
            previousIndex = selectedIndex;
            selectedIndex = index;
            comboItem.select(index);
        }
    }

    public List getItems() {
        return items;
    }

    /**
     * Passes the value to every listener without checking whether it differs from the last one.
     */
    final void notifyListeners(Object newSelection) {
        listeners.forEach(l -> l.accept(newSelection));
    }

    public void notifySelected() {
        notifyListeners(getSelectedItem());
    }

    public void addFilter(Predicate filter) {
        filters.add(filter);
    }

    public void addChangeListener(Consumer<? super T> listener) {
        listeners.add(listener);
    }

    /**
     * The child combo is enabled separately, so its own enabled state follows the composite's.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        comboItem.setEnabled(enabled);
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean hasChanged() {
        // Right after setItems this is true, because previousIndex is -1 while selectedIndex is at
        // least 0.
        return selectedIndex != previousIndex;
    }

    /**
     * @return Whether the listeners being told run for a choice the user made in the combo, not
     *         for {@link #notifySelected()}.
     */
    public boolean isUserSelection() {
        return userSelection;
    }

    /** Same as {@link #getSelectedItem()}, typed as the caller expects. */
    @SuppressWarnings("unchecked")
    public <V> V getSelectedValue() {
        return (V) getSelectedItem();
    }

    /** Same as {@link #getPreviousItem()}, typed as the caller expects. */
    @SuppressWarnings("unchecked")
    public <V> V getPreviousValue() {
        return (V) getPreviousItem();
    }

}
