/*
 * Two-column panel that edits a ConversionSettings object. Null handling and array detection are
 * on the left, and error handling and the embedded-document checkbox are on the right. Each
 * control starts from the settings' value, writes every change straight back into the current
 * settings object and then runs onChange. setSettings swaps the edited object and pushes its
 * values into the controls. The checkbox's listener is an ActionPanel, which reads embeddedButton,
 * getSettings and onChange from this class.
 */
package t3.utils.export.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.document.ArrayDetectionMode;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullFieldStrategy;
import app.utils.gui.EnumCombo;
import t3.veltavio.settings.ConversionSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Composite for conversion settings: handling of NULL values, arrays, errors and embedded documents.
 */
final class ExpressionUtils extends Composite {
    /**
     * Not final because setSettings can replace it; the listeners read this field when they fire,
     * so they write into the replacement.
     */
    private ConversionSettings settings;

    private EnumCombo<NullFieldStrategy> nullCombo;
    private EnumCombo<BadFieldStrategy> errorCombo;
    Button embeddedButton;
    private EnumCombo<ArrayDetectionMode> arrayCombo;

    /**
     * Starts as a no-op, so the listeners can run it before setOnChange is ever called.
     */
    Runnable onChange = () ->
    {
    };

    public ExpressionUtils(Composite parent, int style, ConversionSettings settings) {
        super(parent, style);
        this.settings = settings;
        // The two columns hold the left and right composites; each of those has three columns:
        // label, control and help tool bar.
        this.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

        final Composite left = new Composite(this, SWT.NONE);
        left.setLayoutData(LayoutDataBuilder.createDefault().build());
        left.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
        final Composite right = new Composite(this, SWT.NONE);
        right.setLayoutData(LayoutDataBuilder.createDefault().build());
        right.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());

        // Each row adds exactly three widgets, filling one line of its three-column grid, so the
        // rows stay aligned in the order they are added.
        this.addNullRow(left);
        this.addArrayRow(left);
        this.addErrorRow(right);
        this.addEmbeddedRow(right);
     }

    private void addNullRow(final Composite parent) {
        new Label(parent, SWT.NONE).setText("SQL NULL values: ");
        this.nullCombo = EnumCombo.forEnum(parent, NullFieldStrategy.class, this.settings.getNullFieldStrategy(), NullFieldStrategy::getUserFriendlyDescription);
        this.nullCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        // The chosen constant goes into the settings before onChange runs, so the callback sees
        // the new value.
        this.nullCombo.addChangeListener(t -> {
            this.settings.setNullFieldStrategy(t);
            this.onChange.run();
        });
        // The help tool bar takes the third column of the row.
        SwtUtils.createToolBar(parent, "How to handle SQL NULL values");
    }

    private void addArrayRow(final Composite parent)
    {
        new Label(parent, SWT.NONE).setText("Array creation: ");
        // The combo starts at the settings' current array strategy.
        this.arrayCombo = EnumCombo.forEnum(parent, ArrayDetectionMode.class, this.settings.getArrayStrategy(), ArrayDetectionMode::getUserFriendlyDescription);
        this.arrayCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        this.arrayCombo.addChangeListener(t ->
                                          {
                                              this.settings.setArrayStrategy(t);
                                              this.onChange.run();
                                          });
        // The help text comes from ArrayDetectionMode itself, not from a literal here.
        SwtUtils.createToolBar(parent, ArrayDetectionMode.getHelpText());
    }

    private void addErrorRow(final Composite parent) {
        new Label(parent, SWT.NONE).setText("On error: ");
        this.errorCombo = EnumCombo.forEnum(parent, BadFieldStrategy.class, this.settings.getBadFieldStrategy(), BadFieldStrategy::getUserFriendlyDescription);
        this.errorCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        this.errorCombo.addChangeListener(t -> {
            this.settings.setBadFieldStrategy(t);
            this.onChange.run();
        });
        SwtUtils.createToolBar(parent, "How to handle errors on data import");
    }

    private void addEmbeddedRow(final Composite parent) {
        this.embeddedButton = new Button(parent, SWT.CHECK);
        // span(2, 1) takes the label and combo columns, so the checkbox and its help tool bar
        // together fill one three-column row.
        this.embeddedButton.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).grab(true, false).build());
        this.embeddedButton.setText("Enable embedded document creation");
        this.embeddedButton.setSelection(this.settings.isAllowSubDocuments());
        // ActionPanel copies the checkbox state into the settings and runs onChange on each
        // selection.
        this.embeddedButton.addSelectionListener(new ActionPanel(this));
        SwtUtils.createToolBar(parent, "Merge fields with names in the dot notation into embedded documents:\n"
            + "\n"
            + "e.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
     }

    public void setSettings(ConversionSettings settings) {
        this.settings = settings;
        // The controls must mirror the new object, because the listeners will write into it from
        // now on.
        this.refreshFromSettings();
    }

    final ConversionSettings getSettings() {
        return this.settings;
    }

    private void refreshFromSettings() {
        // Pushes each value from the settings into its control; the combos and the checkbox all
        // exist once the constructor has finished.
        this.nullCombo.select(this.settings.getNullFieldStrategy());
        this.errorCombo.select(this.settings.getBadFieldStrategy());
        this.arrayCombo.select(this.settings.getArrayStrategy());
        this.embeddedButton.setSelection(this.settings.isAllowSubDocuments());
    }

    public void setOnChange(Runnable onChange) {
        // The listeners read this field each time they fire, so a callback set after construction
        // applies to all later changes.
        this.onChange = onChange;
    }
}
