/*
 * Builds and maintains the incremental-execution section of an export unit: a bold heading with an
 * info toolbar, then a stack showing either the configuration area or, without the PYLO feature, a
 * licence notice. The configuration area holds a status stack and a button that opens the
 * configuration dialog. Status comes from the unit's enabled flag and field name plus the resume
 * point PyloRegistry keeps under the unit id. Unit and registry listeners call refreshStatus,
 * which updates the widgets asynchronously on the display and then runs the layout and
 * resume-change callbacks. Both listeners are removed when the root panel is disposed.
 */
package t3.utils.export.tab;

import com.google.common.base.Strings;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.Edition;
import t3.utils.pylo.ExportUnitListener;
import t3.utils.pylo.PyloRegistry;
import t3.utils.pylo.Registrable;
import t3.utils.pylo.ResumePoint;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class IncrementalExecutionPanel {
    /**
     * The unit's id keys every PyloRegistry lookup here, and ConfigureIncrementalListener reads
     * and writes this unit directly.
     */
    final Registrable unit;
    private Composite rootPanel;
    private Composite ultimateLinkPanel;
    private Composite modePanel;
    private StackLayout modeLayout;
    private Composite statusPanel;
    private Label resumeLabel;
    /**
     * Package-visible so ConfigureIncrementalListener can run it after the dialog is confirmed.
     */
    Runnable onChanged;
    private Runnable onLayout;
    private Runnable onResumeChanged;
    private Composite configurePanel;
    /**
     * Called each time the dialog opens, so the dialog always gets the current field choices.
     */
    Supplier<Set<String>> selectedFieldsSupplier;
    /**
     * Set only at the end of buildUi. refreshStatus captures it when called, so refreshes
     * scheduled during construction never fire onResumeChanged.
     */
    private boolean initialized = false;

    /**
     * refreshStatus puts exactly one of the disabled label, not-configured label, resume label or
     * failure panel on top of this stack.
     */
    private StackLayout statusLayout;
    private Label disabledLabel;
    private Label notConfiguredLabel;
    private Composite failurePanel;
    private boolean showToolbar;

    /**
     * The callbacks are assigned before buildUi because building immediately runs
     * refreshModeLayout and refreshStatus, which call onLayout without a null check.
     */
    public IncrementalExecutionPanel(final Composite parent,
                                     final Registrable unit,
                                     final Runnable onChanged,
                                     final boolean enableState,
                                     final boolean showToolbar,
                                     final Runnable onLayout,
                                     final Runnable onResumeChanged,
                                     final Supplier<Set<String>> selectedFieldsSupplier) {
        this.unit = unit;
        this.onChanged = onChanged;
        this.onLayout = onLayout;
        this.onResumeChanged = onResumeChanged;
        this.selectedFieldsSupplier = selectedFieldsSupplier;
        this.showToolbar = showToolbar;
        buildUi(parent, enableState);
    }

    private void buildUi(Composite parent, boolean compact) {

        rootPanel = new Composite(parent, SWT.NONE);
        rootPanel.setLayout(
                GridLayoutBuilder.create()
                        .margins(0, 0, 0, 0)
                        .marginSize(0, 0)
                        .spacing(5, 8)
                        .columns(2)
                        .equalWidthColumns(false)
                        .build()
        );
        rootPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

        // The separator spans both grid columns, so the heading and info toolbar still start on a
        // fresh row.
        if(showToolbar) {
            SwtUtils.createSeparator(
                    rootPanel,
                    new Point(2, 1)
            );
        }
        Label incrementalLabel = new Label(rootPanel, SWT.NONE);
        incrementalLabel.setText("Incremental execution options" + (
                AppInfo.getLicense().isEnterprise() ?
                        " - Acme Navigator " + Edition.ENTERPRISE.displayString() : ""
        ));
        incrementalLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        final ToolBar incrementalInfoToolbar =
                SwtUtils.createToolBar(rootPanel, "" +
                        "Every time you export this export unit, Acme Navigator will remember the value " +
                        "the last document to be exported had for the chosen field.\n" +
                        "On subsequent exports, Acme Navigator will resume from the document with the " +
                        "next greater value instead of exporting all documents." +
                        "\n\n" +
                        "You can hide this by clicking on the 'General export settings' button and " +
                        "selecting 'Hide Incremental Execution'");
        incrementalInfoToolbar.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.LEFT, SWT.CENTER)
                .build()
        );

        // Spans both columns and stacks the configuration area and the licence notice;
        // refreshModeLayout chooses which one is on top.
        modePanel = new Composite(rootPanel, SWT.NONE);
        modeLayout = new StackLayout();
        modePanel.setLayout(modeLayout);
        modePanel.setLayoutData(
                LayoutDataBuilder
                        .create()
                        .grab(true, false)
                        .alignment(SWT.FILL, SWT.FILL)
                        .span(2, 1)
                        .build()
        );

        configurePanel = new Composite(modePanel, SWT.NONE);
        configurePanel.setLayout(GridLayoutBuilder
                .create()
                .marginSize(0, 0)
                .columns(2)
                .build()
        );
        configurePanel.setLayoutData(LayoutDataBuilder
                .create()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.FILL)
                .build()
        );

        // Created before the toolbar so the status occupies the first row of configurePanel,
        // spanning its two columns above the configure button.
        buildStatusPanel(configurePanel);

        ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(configurePanel);
        ToolItem item = new ToolItem(toolbar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(GuiIcon.IncrementalExecution));
        item.setText("Configure incremental execution");
        // The listener gets the outer parent, whose shell becomes the dialog's parent.
        item.addSelectionListener(new ConfigureIncrementalListener(this, parent));

        ultimateLinkPanel = new Composite(modePanel, SWT.NONE);
        ultimateLinkPanel.setLayout(
                GridLayoutBuilder.create().marginSize(0, 0).build()
        );
        ultimateLinkPanel.setLayoutData(
                LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build()
        );
        Link ultimatePitch = new Link(ultimateLinkPanel, SWT.WRAP);
        ultimatePitch.setText("Incremental execution is an Ultimate-only feature. " +
                "To learn more about our Ultimate license, get in touch with our Sales team at " +
                DocLinks.salesEmail.toHtmlLink() + "."
        );
        SwtUtils.addLinkHandler(ultimatePitch);
        ultimatePitch.setLayoutData(LayoutDataBuilder.createDefault()
                .alignment(SWT.FILL, SWT.BEGINNING)
                .grab(true, false)
                .build()
        );

        // Runs only after both stack children and the status panel exist, because it sets
        // topControl and changes statusPanel's layout data.
        refreshModeLayout();

        // When the unit reports a change from an old id to a new one, the registry listener is
        // moved to the new id, so the status follows the current key.
        ExportUnitListener listener = (o, n) -> {
            removeResumeListener(o);
            addResumeListener(n);
            refreshStatus();
        };
        unit.addListener(listener);
        // Unregistering on disposal stops the unit from calling refreshStatus for a panel that no
        // longer exists.
        rootPanel.addDisposeListener(e -> unit.removeListener(listener));

        initialized = true;
    }

    private void buildStatusPanel(Composite parent) {
        statusLayout = new StackLayout();
        statusPanel = new Composite(parent, SWT.NONE);
        statusPanel.setLayout(statusLayout);
        statusPanel.setLayoutData(
                LayoutDataBuilder.create()
                        .alignment(SWT.FILL, SWT.FILL)
                        .grab(true, false)
                        .span(2, 1)
                        .build()
        );

        // Children are added to the stack in order; none is shown until refreshStatus assigns
        // topControl.
        disabledLabel = new Label(statusPanel, SWT.NONE);
        disabledLabel.setText("Incremental execution is disabled for this unit");

        notConfiguredLabel = new Label(statusPanel, SWT.NONE);
        notConfiguredLabel.setText(
                "Incremental execution is enabled for this unit, but not currently configured");

        resumeLabel = new Label(statusPanel, SWT.WRAP);
        resumeLabel.setText("No previous incremental export executed");

        failurePanel = new Composite(statusPanel, SWT.NONE);
        failurePanel.setLayout(GridLayoutBuilder.create()
                .columns(2)
                .equalWidthColumns(false)
                .spacing(0, 0)
                .marginSize(0, 0)
                .build()
        );
        failurePanel.setLayoutData(
                LayoutDataBuilder.create().build()
        );
        Label iconLabel = new Label(failurePanel, SWT.NONE);
        iconLabel.setImage(
                IconRegistry2.getIcon(GuiIcon.Warning)
        );
        Label errorLabel = new Label(failurePanel, SWT.NONE);
        errorLabel.setText("" +
                "Acme Navigator failed to decrypt the resume point for this export unit. " +
                "Please update the incremental execution configuration."
        );

        // The dispose listener reads unit.getId() at disposal time, so after an id change it
        // removes the registration for the newer id.
        addResumeListener(unit.getId());
        rootPanel.addDisposeListener((e) -> removeResumeListener(unit.getId()));

        refreshStatus();
    }

    private void addResumeListener(UUID id) {
        PyloRegistry.getInstance().addListener(id, this::refreshStatus);
    }

    private void removeResumeListener(UUID id) {
        PyloRegistry.getInstance().removeListener(id);
    }

    public Composite getConfigurePanel() {
        return configurePanel;
    }

    /**
     * Without PYLO, the licence notice is shown and the status panel is hidden and excluded from
     * the grid, so it takes no space. With PYLO, the configuration area and status are shown
     * again. The cast relies on statusPanel's layout data being GridData.
     */
    public void refreshModeLayout() {
        if(!AppInfo.hasFeature(AppFeature.PYLO)) {
            modeLayout.topControl = ultimateLinkPanel;
            statusPanel.setVisible(false);
            ((GridData) statusPanel.getLayoutData()).exclude = true;
        } else {
            modeLayout.topControl = configurePanel;
            statusPanel.setVisible(true);
            ((GridData) statusPanel.getLayoutData()).exclude = false;
        }
        modePanel.layout();
        rootPanel.layout();
        onLayout.run();
    }

    /**
     * Hiding excludes the panel from the grid and turns incremental execution off for the unit.
     * Showing it again does not turn execution back on.
     */
    public void setVisible(boolean visible) {
        rootPanel.setVisible(visible);
        ((GridData) rootPanel.getLayoutData()).exclude = !visible;

        if(!visible) {
            unit.setIncrementalExecutionEnabled(false);
        }

        refreshStatus();
        rootPanel.layout();
    }

    /**
     * Both flags are captured on the calling thread when the call is made, and the widget work is
     * then queued on the display.
     */
    public final void refreshStatus() {
        final boolean ok = initialized;
        // Any current StatefulObject state counts as running, and while running onResumeChanged is
        // suppressed.
        final boolean running = StatefulObject.currentState() != null;

        SwtUtils.asyncExecOnDisplay(() -> {
            // The panel may be disposed between scheduling and execution, so a disposed panel
            // stops here before touching any widget.
            if(rootPanel.isDisposed()) {
                return;
            }
            // Checks run in this order: disabled, then a null or empty field name, then the stored
            // resume point. For example, a unit that is enabled with field "ts" and no stored
            // point shows the resume label with the no-previous-export text.
            if(!unit.isIncrementalExecutionEnabled()) {
                statusLayout.topControl = disabledLabel;
            } else if(Strings.isNullOrEmpty(unit.getPyloFieldName())) {
                statusLayout.topControl = notConfiguredLabel;
            } else {
                ResumePoint resumePoint = PyloRegistry.getInstance().getField(unit.getId());
                if(resumePoint == null) {
                    statusLayout.topControl = resumeLabel;
                    resumeLabel.setText("No previous incremental export executed");
                } else if(!resumePoint.isEncrypted()) {
                    statusLayout.topControl = failurePanel;
                } else {
                    statusLayout.topControl = resumeLabel;
                    // For a field "updatedAt" with value 42, this reads: The current resume point
                    // is "updatedAt" : 42, followed by the resume sentence.
                    resumeLabel.setText("The current resume point is "
                            + "\"" + resumePoint.getFieldName() + "\" : "
                            + resumePoint.getFieldValue() + ". Acme Navigator will resume the export from"
                            + " the document with the next greater value.");
                }
            }
            statusPanel.layout();
            // pack resizes the stack to the new top control's preferred size before the root and
            // the host re-lay out.
            statusPanel.pack();
            rootPanel.layout();
            onLayout.run();

            // onResumeChanged fires only when construction had finished at call time and no state
            // was current.
            if(ok) {
                if (!running) {
                    onResumeChanged.run();
                }
            }

        });
    }
}
