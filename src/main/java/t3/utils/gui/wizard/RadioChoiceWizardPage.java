package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.RadioOption;
import app.utils.settings.KeyValueStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Standard UI for displaying a list of radio options, with a highlighted
 * description of the currently-selected option.
 */
public abstract class RadioChoiceWizardPage extends BaseWizardPage {

    private final int columns;
    private final int rows;
    private final Collection<RadioOption> options;
    Label descriptionLabel2;
    private Object selectedValue;

    /**
     * Constructs a page for selecting between multiple radio button options.
     * @param options a list of options
     * @param columns the default number of columns of description text in the description area.
     * @param rows the default number of rows of description text in the description area.
     */
    public RadioChoiceWizardPage(
            final String pageName,
            final KeyValueStore propertyStore,
            final Collection options,
            final int columns,
            final int rows) {
        super(pageName, propertyStore);
        this.options = options;
        // Clamped to at least 1, since both values size the placeholder text.
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
    }

    /**
     * The layout is:
     * container (GridLayout, 2 columns)
     *   column 1 = options list (GridLayout, no weight)
     *   column 2 = description (GridLayout, weight = 1)
     * @param parent parent composite
     */
    @Override
    protected void addContent(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(createLayout().columns(2).build());
        container.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // List of options
        final Composite optionsComposite = new Composite(container, SWT.NONE);
        optionsComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5,5).build());
        optionsComposite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.BEGINNING).build());
        // Only the button that becomes selected updates the value. The deselect event of the
        // previously selected radio is ignored.
        options.forEach((Consumer<RadioOption>) option ->
                option.createButton(optionsComposite, (Consumer<SelectionEvent>) event -> {
                    if (option.getButton().getSelection()) {
                        selectedValue = option.getTarget();
                        onSelectionChanged(selectedValue);
                    }
                })
        );

        // Column 2: description (sized by the given number of columns and rows)
        final Composite descriptionComposite = new Composite(container, SWT.NONE);
        descriptionComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(7, 7).build());
        descriptionComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true,true).build());
        descriptionLabel2 = new Label(descriptionComposite, SWT.WRAP);
        descriptionLabel2.setLayoutData(LayoutDataBuilder.createDefault().grab(true,true).build());
        // Placeholder of `rows` lines, each holding `columns` copies of 'A'. For columns=3 and
        // rows=2 this gives "AAA\nAAA\n", so the label reserves that area before any description
        // is shown.
        String text = StringUtils.repeat(StringUtils.repeat('A', this.columns) + "\n", rows);
        descriptionLabel2.setText(text);

        // Add event handler for persisting the selected option
        options.forEach((Consumer<RadioOption>) option ->
                option.getButton().addSelectionListener(new ChoiceSelectionAdapter(this))
        );

        // Initialize the initial selection
        String selectedText = getPropertyStore().get("buttonText");
        if (!Strings.isNullOrEmpty(selectedText)) {
            Optional<Button> storedButton = options.stream()
                    .filter((RadioOption option) -> selectedText.equals(option.getButtonText()))
                    .map(RadioOption::getButton)
                    .filter(Control::getEnabled)
                    .findFirst();
            storedButton.ifPresent((button) -> button.setSelection(true));
        }
        // Read back from the buttons, so a disabled or unmatched stored choice yields null.
        selectedValue = findSelectedValue();

        // If not restored, initialize as default
        Object defaultValue = getDefaultValue();
        if (selectedValue == null && defaultValue != null) {
            Optional<Button> defaultButton = options.stream()
                    .filter((RadioOption option) -> defaultValue.equals(option.getTarget()))
                    .map(RadioOption::getButton)
                    .filter(Control::getEnabled)
                    .findFirst();
            defaultButton.ifPresent((button) -> button.setSelection(true));
            selectedValue = findSelectedValue();
        }

        // Notify of the initial selection
        onSelectionChanged(selectedValue);
    }


    /**
     * Matches by identity (==), not equals, so the target must be the same instance as
     * selectedValue. Nothing is stored when selectedValue is null.
     */
    private void persistSelectedText() {
        options.stream().filter((RadioOption o) -> o.getTarget() == selectedValue)
                .map(RadioOption::getButtonText)
                .findFirst()
                .ifPresent((text) -> getPropertyStore().put("buttonText", text));
    }


    /**
     * Target of the first enabled, selected button, or null.
     */
    private Object findSelectedValue() {
        return options.stream()
                .filter(option -> option.getButton().isEnabled())
                .filter(option -> option.getButton().getSelection())
                .map(RadioOption::getTarget)
                .findFirst()
                .orElse(null);
    }

    /**
     * Matches by equals, so every target must be non-null. An unknown value leaves the selection
     * unchanged. onSelectionChanged is not called, so nothing is persisted.
     */
    public final void select(Object limitedBy) {
        RadioOption option = options.stream()
                .filter(o -> o.getTarget().equals(limitedBy))
                .findAny()
                .orElse(null);
        if (option != null) {
            // Setting a radio programmatically does not deselect its siblings in SWT, so every
            // button is set explicitly.
            options.forEach(o -> o.getButton().setSelection(o == option));
            selectedValue = option.getTarget();
        }
    }

    public final Object getSelectedValue() {
        return selectedValue;
    }


    protected abstract Object getDefaultValue();

    /**
     * Called when the selected option changes.
     * The default implementation saves the newly selected option as
     * a persistent page setting, which is restored when the page content is created again.
     */
    protected void onSelectionChanged(Object selectedValue) {
        persistSelectedText();
    }


    /**
     * Sets the description text at the top of the second column,
     * to describe the newly-selected option (from the first column).
     */
    private void updateDescription() {
        // Shows the description of the first selected button, or "Please select" when none is
        // selected.
        descriptionLabel2.setText(options.stream()
                        .filter((RadioOption o) -> o.getButton().getSelection())
                        .map(RadioOption::getDescription).findFirst().orElse("Please select"));
    }


    @Override
    public void refresh() {
        updateDescription();
        super.refresh();
    }

    @Override
    public String getValidationError() {
        // A missing selection fails before the base validation.
        if (getSelectedValue() == null) {
            return "Please make a selection";
        }
        return super.getValidationError();
    }
}
