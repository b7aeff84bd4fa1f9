/*
 * Builds the color-scheme preference tab. It has a checkbox that turns colors on or off and, below
 * it, a ColorSchemeEditor for per-item colors. createContent reads the current scheme from
 * settingsSupplier to set the checkbox and the editor's enabled state. ShowColorsListener then
 * enables or disables the editor whenever the checkbox is toggled. getSettings packs the checkbox
 * state and the editor's color map into a new ColorScheme, which onShow hands to the onApply
 * consumer. setSelectedItems only takes effect if it is called before createContent builds the
 * editor.
 */
package t3.utils.gui.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.gui.color.ColorScheme;
import t3.utils.gui.color.ColorSchemeEditor;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Panel for setting color scheme from preferences dialog
 */
public class ColorTabPanel extends PreferenceSection {
    /**
     * Assigned in createContent; getSettings, resetToDefaults and ShowColorsListener dereference
     * it, so they must only run after the content has been built.
     */
    ColorSchemeEditor colorList;
    Button showColorsButton;
    private final String tabTitle;
    private final ColorScheme settings;
    private final List items;
    /**
     * Entries to preselect in the editor. It starts empty, and an empty list leaves the editor's
     * entries as the editor built them.
     */
    private List selectedItems = new ArrayList<>();
    private final Supplier settingsSupplier;
    private final Consumer onApply;
    private final boolean multiSelect;

    /**
     * Constructs this color panel with the provided arguments.
     * @param parent       Parent widget
     * @param tabTitle     Tab title
     * @param settings     Color scheme
     * @param settingsSupplier Color scheme supplier
     * @param items        Items to color
     * @param onApply      On tab apply
     * @param multiSelect  Flag passed to the color scheme editor
     */
    public ColorTabPanel(final Composite parent,
                        final String tabTitle,
                        final ColorScheme settings,
                        final List items,
                        final Supplier settingsSupplier,
                        final Consumer onApply,
                        final boolean multiSelect) {
        super(parent);
        this.tabTitle = tabTitle;
        this.settings = settings;
        this.items = items;
        this.settingsSupplier = settingsSupplier;
        this.onApply = onApply;
        this.multiSelect = multiSelect;
    }

    @Override
    protected void createContent(final Composite parent) {
        content = new Composite(parent, SWT.NONE);
        GridLayout gl = GridLayoutBuilder.create()
                .marginSize(25, 0)
                .spacing(-1, 0)
                .build();
        content.setLayout(gl);
        content.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // The initial checkbox state and the editor's starting enabled state come from the
        // supplied scheme, not from the settings field.
        final boolean showColorsInQueryEditor = ((ColorScheme) settingsSupplier.get()).isColorsEnabled();

        final Composite row1 = new Composite(content, SWT.NONE);
        gl = GridLayoutBuilder.create()
                .marginSize(5, 5)
                .build();
        row1.setLayout(gl);
        row1.setLayoutData(LayoutDataBuilder.createDefault()
                .grab(true, false)
                .build());

        // showColorsButton is assigned inside this supplier, so it exists only once addItem has
        // invoked it.
        addItem(() -> {
            final String labelText = "Show colors in " + tabTitle;
            showColorsButton = new Button(row1, SWT.CHECK);
            showColorsButton.setText(labelText);
            showColorsButton.setSelection(showColorsInQueryEditor);
            showColorsButton.addSelectionListener(new ShowColorsListener(this));
            return new Pair(labelText, showColorsButton);
        });

        final Composite row2 = new Composite(content, SWT.NONE);
        gl = GridLayoutBuilder.create()
                .marginSize(0, 0)
                .margins(25, 0, 0, 0)
                .spacing(-1, 10)
                .build();
        row2.setLayout(gl);
        row2.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

        // The editor receives both the constructor's settings and a fresh scheme from
        // settingsSupplier, together with the multiSelect flag.
        colorList = new ColorSchemeEditor(row2, items, settings, (ColorScheme) settingsSupplier.get(), multiSelect);

        // Puts the editor in step with the checkbox from the start; later toggles are handled by
        // ShowColorsListener.
        colorList.setEnabled(showColorsInQueryEditor);
        if (!selectedItems.isEmpty()) {
            colorList.setSchemeEntries(selectedItems);
        }
    }

    /**
     * Builds a new scheme from live widget state on each call, so it reflects edits not yet
     * applied; both widgets must already exist.
     */
    public ColorScheme getSettings() {
        return new ColorScheme(
                showColorsButton.getSelection(),
                colorList.getColorMap()
        );
    }

    public void setSelectedItems(final List selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Applies the tab by passing a freshly built scheme from the current widgets to onApply.
     */
    @Override
    protected void onShow() {
        onApply.accept(getSettings());
    }

    @Override
    protected void refresh() { }

    /**
     * Only the editor's colors are reset; the show-colors checkbox keeps its state, and refresh in
     * this class does nothing.
     */
    @Override
    public void resetToDefaults() {
        colorList.resetToDefault();
        refresh();
    }
}
