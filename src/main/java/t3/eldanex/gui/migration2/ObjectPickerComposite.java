package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.SqlSource;
import app.utils.Predicates2;
import app.utils.gui.EnumCombo;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A picker for choosing a SqlSource object.
 *
 */
class ObjectPickerComposite extends Composite {
    /**
     * The wrapped EnumCombo widget.
     */
    private final EnumCombo<ChoiceItem> picker;

    /**
     * Clients can provide an action to take when the object selection is updated.
     */
    private Consumer<SqlSource> changeHandler = Predicates2.<SqlSource>noOpConsumer();

    /**
     * Sources shown in the picker, including those picked through the "other" entry.
     */
    private List<SqlSource> extraItems = new ArrayList<>();

    /**
     * Constructor for adding an ObjectPickerComposite to a parent {@link Composite}.
     * Users must supply a list of SqlSource objects and a function to handle the "other" case.  The
     * "other" case is described in {@link #buildEntries(List)} below.
     *
     * @param parent the parent {@code Composite} to which this instance should be added
     * @param choices a {@link List<SqlSource>} containing the items of the picker
     * @param initial the initial value of the picker
     * @param otherHandler a {@link Function<Shell,SqlSource>} that handles the "Other..." case
     */
    ObjectPickerComposite(Composite parent, List<SqlSource> choices, SqlSource initial, Function<Shell,SqlSource> otherHandler) {
        // The two-argument constructor creates the picker, so populating has to come after it.
        this(parent, otherHandler);
        extraItems = new ArrayList<>(choices);
        populate(extraItems, initial); // initialize control
    }

    /*
     * Constructor providing common code for above.
     * Sub-components are created here, but populated above.
     */
    ObjectPickerComposite(Composite parent, Function<Shell,SqlSource> otherHandler) {
        super(parent, SWT.NONE);

        final GridLayout layout = GridLayoutBuilder.withPlatformSpacing().build();
        setLayout(layout);

        picker = new EnumCombo<ChoiceItem>(this, (ChoiceItem i) -> i.getLabel());
        final GridData d = LayoutDataBuilder.createDefault()
                                            .alignment(SWT.FILL, SWT.CENTER)
                                            .grab(true, false)
                                            .build();
        picker.setLayoutData(d);

        // inject behaviors into picker to handle selection changes
        picker.addFilter(i -> {
            // The "other" entry carries no source, so it is never passed on as a selection. The
            // filter returns false for it and true for ordinary entries.
            if (((ChoiceItem) i).other) {
                // let the handler pick a source
                final SqlSource source = otherHandler.apply(getShell());
                // A null result means nothing was picked, so the list and the change handler are
                // left untouched.
                if (source != null) {
                    // add source to the combo if it isn't there already
                    extraItems = new ArrayList<>(extraItems);
                    // The source is added only once, even if picked several times. This relies on
                    // SqlSource equality.
                    if (!extraItems.contains(source)) {
                        extraItems.add(source);
                    }

                    // update the combo list and select the new source
                    populate(extraItems, source);

                    // notify any listener of this composite that selection has changed
                    changeHandler.accept(source);
                }
                return false;
            } else {
                return true;
            }
        });
        // The empty entry carries a null item, so the change handler can receive null.
        picker.addChangeListener(i -> changeHandler.accept(i.item));
    }

    /**
     * Fill the picker with the given sources.
     *
     * @param items a {@link List<SqlSource>} of the list of SQL tables and views
     * @param selection the initial item selection
     */
    private void populate(List<SqlSource> items, SqlSource selection) {
        final List<ChoiceItem> entries = buildEntries(items);
        // The selection is matched by ChoiceItem equality. A null selection matches the empty
        // entry.
        picker.setItems(entries, ChoiceItem.of(selection));
    }

    /**
     * Build the list of choices for the picker: one entry per source (an empty
     * entry if there are none), followed by the "other" entry.
     *
     * @param items a {@link List<SqlSource>} of the list of SQL tables and views
     */
    private List<ChoiceItem> buildEntries(List<SqlSource> items) {
        final List<ChoiceItem> results = new ArrayList<>();

        items.stream()
                .map(ChoiceItem::of)
                .forEach(results::add);
        // With no sources the combo still has a non-"other" row. For example, an empty list yields
        // ["", "other"].
        if (results.isEmpty()) {
            results.add(ChoiceItem.empty());
        }
        // The "other" entry is always the last row.
        results.add(ChoiceItem.otherEntry());

        return results;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the picker is enabled or disabled. The composite's own enabled state is not
        // changed.
        picker.setEnabled(enabled);
    }

    /**
     * Set the selected item on the picker.
     *
     * @param item the selected datasource
     */
    public void select(SqlSource item) {
        // The item is matched by equality against the picker's entries. Null selects the empty
        // entry.
        picker.select(ChoiceItem.of(item));
    }

    /**
     * Set the change handler to invoke with picker selections.
     *
     * @param changeHandler the change handler
     */
    public void setChangeHandler(Consumer<SqlSource> changeHandler) {
        // This replaces the previous handler, so only one handler is active at a time.
        this.changeHandler = changeHandler;
    }
}
