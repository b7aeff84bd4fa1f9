/*
 * Builds the wizard page that offers one radio option per ExportFormat, stores the chosen format
 * in the shared WizardState and saves its name under a preferences key. addContent creates the
 * buttons and preselects a format. updateButtons later enables or disables them by whether the
 * selection is a single source, and moves the selection when the current format becomes unusable.
 * With a limited license one upgrade prompt is shown, and its callback rebuilds the whole page
 * once the limit is lifted.
 */
package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils2;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.ServerSource;
import t3.utils.export.source2.DatabaseSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.ExportSources;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.gui.wizard.ExportWizardBase;
import t3.utils.export.gui.wizard.WizardState;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source.OptionGroup;
import t3.utils.export.source.RadioOption;
import t3.utils.export.source.RadioOptionBuilder;
import t3.utils.export.connection.UpgradePrompt;
import app.utils.gui.FeatureMessages;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;

public class ExportFormatPage extends BaseWizardPage {
    private WizardState wizard;
    /**
     * Raw map from ExportFormat to its RadioOption, filled in addContent; lookups cast the value
     * back to RadioOption and yield null for any format whose button has not been built.
     */
    private Map formatButtons = new HashMap();
    private final KeyValueStore settings;
    private static final String LAST_FORMAT_KEY = "lastSelectedExportFormat";
    private Composite container;
    /**
     * Records whether addContent showed the upgrade prompt; rebuildUpsell only rebuilds when this
     * is true and the license is no longer limited.
     */
    private boolean upsellVisible;

    public ExportFormatPage(WizardState wizard) {
        super("export_format_page");
        setTitle("Select the export format");
        setDescription("");

        this.wizard = wizard;
        this.settings = PreferenceManager.getInstance().subStore("ExportWizard");
    }

    @Override
    public void addContent(Composite parent) {
        container = parent;
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        OptionGroup group = new OptionGroup(parent, SWT.NONE);
        group.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
        group.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());

        // With a limited license one shared upgrade prompt replaces the per-format upgrade links
        // built below, which is why upsellMsg stays empty in that case.
        upsellVisible = AppInfo.getLicense().isLimited();
        if(upsellVisible) {
            new UpgradePrompt(group, "enjoy more export formats", this::rebuildUpsell);
        }

        formatButtons.clear();
        boolean selectionMade = false;
        // False only when the wizard already holds a format whose feature is not licensed; then
        // the first format in enum order is selected instead. When no format is held yet this is
        // true and nothing is preselected here, so exportFormat stays null.
        boolean enableFirstIfNoneOtherwiseEnabled = wizard.exportFormat == null || wizard.exportFormat.getAppFeature() == null || AppInfo.hasFeature(wizard.exportFormat.getAppFeature());
        for(ExportFormat format : ExportFormat.values()) {

            String upsellMsg = "";
            boolean isEnabled = (format.getAppFeature() == null || AppInfo.hasFeature(format.getAppFeature()));

            if(!upsellVisible) {
                if(!isEnabled) {
                    upsellMsg = TextUtils2.collapseNewlines(FeatureMessages.getUpgradeMessage(format.getAppFeature(), "export-wizard"));
                }
            }

            // create button
            RadioOption button = new RadioOption(group,
                    RadioOptionBuilder.of(format.getDescriptionTitle(), format.getDescriptionExtra()).linkText(upsellMsg).build());


            // if enabled, add selection listener
            if(isEnabled) {
                // Formats whose feature is unlicensed get no listener, so clicking them does not
                // change the wizard's format.
                button.addSelectionListener(e -> {
                    selectFormat(format);
                });
            }

            // then check if we should select this one
            // if the previous selection is not available, the first format gets selected

            if(
                (format.equals(wizard.exportFormat) && isEnabled) ||
                        (!selectionMade && !enableFirstIfNoneOtherwiseEnabled)
             ) {
                selectionMade = true;
                button.setSelected(true);
                button.requestFocus();
                // selectFormat also writes the format to settings and asks the container to
                // refresh its buttons, so a preselection counts as a choice.
                selectFormat(format);
            }

            formatButtons.put(format, button);
        }

        setControl(parent);
    }

    /**
     * Single path for a user choice: it updates the shared state, remembers the choice under
     * LAST_FORMAT_KEY and makes the container re-evaluate isPageComplete.
     */
    private void selectFormat(ExportFormat format) {
        this.wizard.exportFormat = format;
        settings.setProperty(LAST_FORMAT_KEY, format.toString());

        getWizard().getContainer().updateButtons();
    }

    private void rebuildUpsell() {
        // Runs as the upgrade prompt's callback and from refresh. Every child of the container,
        // header included, is disposed because addContent recreates all of them. addContent then
        // resets upsellVisible to false, so later calls do nothing.
        if(upsellVisible && !AppInfo.getLicense().isLimited()) {
            // UI needs to be rebuilt
            for(Control c : container.getChildren()) {
                c.dispose();
            }
            addContent(container);
            // Recursive layout with the changed flag set, so the newly created widgets get sized.
            container.layout(true, true);
        }
    }

    public void updateButtons() {
        // A single source enables every licensed format; otherwise only JSON and mongodump can be
        // enabled.
        if(wizard.singleSource) {
            enableAllFormats();
        } else {
            enableBasicFormats();
        }

        RadioOption currentButton = (RadioOption)formatButtons.get(wizard.exportFormat);
        // When the current format's button is now disabled, the selection moves to the first
        // format in enum order that is both licensed and enabled, without writing settings. If
        // none qualifies, exportFormat stays null and the page is incomplete.
        if(!currentButton.isEnabled()) {
            wizard.exportFormat = null;
            currentButton.setSelected(false);
            // try to find an enabled one if current one is disabled
            for(ExportFormat format : ExportFormat.values()) {
                boolean isEnabled = (format.getAppFeature() == null || AppInfo.hasFeature(format.getAppFeature()));

                if(isEnabled && ((RadioOption)formatButtons.get(format)).isEnabled()) {
                    ((RadioOption)formatButtons.get(format)).setSelected(true);
                    ((RadioOption)formatButtons.get(format)).requestFocus();
                    wizard.exportFormat = format;
                    break;
                }
            }
            getWizard().getContainer().updateButtons();
        } else {
            currentButton.setSelected(true);
            currentButton.requestFocus();
        }

    }

    private void setFormatEnabled(ExportFormat format, boolean enabled) {
        // Ignores formats without a button, such as calls made before addContent has run.
        if(formatButtons.get(format) != null) {
            ((RadioOption)formatButtons.get(format)).setEnabled(enabled);
        }

    }

    private void enableAllFormats() {
        setFormatEnabled(ExportFormat.JSON, AppInfo.hasFeature(AppFeature.EXPORT_TO_JSON));
        setFormatEnabled(ExportFormat.MONGODUMP, isMongoDumpAllowed());
        setFormatEnabled(ExportFormat.CSV, AppInfo.hasFeature(AppFeature.EXPORT_TO_CSV));
        setFormatEnabled(ExportFormat.EXCEL, AppInfo.hasFeature(AppFeature.EXPORT_TO_EXCEL));
        setFormatEnabled(ExportFormat.SQL, AppInfo.hasFeature(AppFeature.SQL_EXPORT));
        setFormatEnabled(ExportFormat.COLLECTION, AppInfo.hasFeature(AppFeature.EXPORT_TO_ANOTHER_COLLECTION));
    }

    private void enableBasicFormats() {
        setFormatEnabled(ExportFormat.JSON, AppInfo.hasFeature(AppFeature.EXPORT_TO_JSON));
        setFormatEnabled(ExportFormat.MONGODUMP, isMongoDumpAllowed());
        setFormatEnabled(ExportFormat.CSV, false);
        setFormatEnabled(ExportFormat.EXCEL, false);
        setFormatEnabled(ExportFormat.SQL, false);
        setFormatEnabled(ExportFormat.COLLECTION, false);
    }

    @Override
    public boolean isPageComplete() {
        // Complete only while this page is shown and a format is chosen.
        return isCurrentPage() && wizard.exportFormat != null;
    }

    @Override
    public void refresh() {
        // The rebuild runs first so that updateButtons and the description act on the current
        // widgets.
        rebuildUpsell();
        updateButtons();
        updateDescription();
    }

    public void updateDescription() {
        StyledString desc = ((ExportWizardBase)getWizard()).getSelectionSummary();
        setDescription(desc.toString());
        super.setDescription2(desc);
    }

    /**
     * Mongodump needs the exact runtime class of every selected source to be one of the four
     * listed; contains compares Class objects, so subclasses do not match. An empty selection
     * passes the class test vacuously, which leaves the decision to ExportSources.allowsNonOidc.
     */
    private boolean isMongoDumpAllowed() {
        // only these source types can be exported with mongodump
        ArrayList<Class> allowedSources = new ArrayList<>(Arrays.asList(ServerSource.class, DatabaseSource.class, WholeCollectionSource.class, FindQuerySource.class));

        ArrayList<Class> selected = new ArrayList();
        for(ExportSource source : (List<ExportSource>) wizard.selectedSources) {
            selected.add(source.getClass());
        }

        return selected.stream().allMatch(cls -> allowedSources.contains(cls)) && ExportSources.allowsNonOidc(wizard.selectedSources);
    }
}
