/*
 * Builds the wizard page where the user picks what to export: the entire collection or view, the
 * current query result, the current cursor or the selected documents. Clicking an option replaces
 * the shared WizardState's selectedSources with a one-element list holding the matching object
 * from sourceConfig. The click also marks the selection as a single source and stores a
 * SelectionScope name under a preferences key. tryFinish restores the remembered choice, falls
 * back by availability, and rewrites the sources to match the button it selects. As on the format
 * page, a limited license shows one upgrade prompt whose callback rebuilds the page.
 */
package t3.utils.export.wizard;

import java.util.Collections;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.TextUtils2;
import t3.utils.export.source2.FindQuerySource;
import t3.utils.export.gui.wizard.WizardState;
import t3.utils.export.source.OptionGroup;
import t3.utils.export.source.RadioOption;
import t3.utils.export.source.RadioOptionBuilder;
import t3.utils.export.source.SelectionScope;
import t3.utils.export.connection.UpgradePrompt;
import app.utils.gui.FeatureMessages;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;

public class ExportSourcePage extends BaseWizardPage {
    private final WizardState wizard;
    private RadioOption entireCollectionButton;
    private RadioOption currentQueryButton;
    /**
     * The cursor and selected-documents fields stay null when the ROBO feature flag is on, which
     * is why getSelectedOption null-checks them.
     */
    private RadioOption currentCursorButton;
    private RadioOption selectedDocumentsButton;
    private final KeyValueStore settings;
    private static final String LAST_SOURCE_KEY = "lastSelectedExportSourceType";
    private Composite container;
    private boolean upsellVisible;

    public ExportSourcePage(WizardState wizard) {
        super("query_result_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");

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

        // A limited license shows one shared upgrade prompt, so the per-option upgrade links built
        // in the add methods stay empty.
        upsellVisible = AppInfo.getLicense().isLimited();
        if(upsellVisible) {
            new UpgradePrompt(group, "enjoy more export sources", this::rebuildUpsell);
        }

        addEntireCollectionOption(group);
        addCurrentQueryOption(group);

        // With the ROBO flag enabled only the collection and query options exist.
        if (!FeatureFlags.ROBO.isEnabled()) {
            addCurrentCursorOption(group);
            addSelectedDocumentsOption(group);
        }
    }

    private void addSelectedDocumentsOption(OptionGroup group) {
        RadioOptionBuilder option =  RadioOptionBuilder.of("Selected Documents", "Export the currently selected document(s).\nExporting selected document(s) cannot be saved as a task.");

        String upsellMsg = "";
        if (!upsellVisible) {
            if (!AppInfo.hasFeature(AppFeature.EXPORT_SELECTED_DOCUMENTS)) {
                upsellMsg = TextUtils2.collapseNewlines(FeatureMessages.getUpgradeMessage(AppFeature.EXPORT_SELECTED_DOCUMENTS, "export-wizard"));
            }
        }
        option.linkText(upsellMsg);

        selectedDocumentsButton = new RadioOption(group, option.build());
        // Each click overwrites selectedSources with an immutable one-element list. If
        // restoreHandler is null, the list holds null and isPageComplete rejects it.
        selectedDocumentsButton.addSelectionListener(option1 -> {
            wizard.selectedSources = Collections.singletonList(wizard.sourceConfig.restoreHandler);
            wizard.singleSource = true;
            settings.setProperty(LAST_SOURCE_KEY, SelectionScope.SELECTED_DOCUMENTS.toString());

            getWizard().getContainer().updateButtons();
        });

        // Availability is read once, when the page is built. An unlicensed option is still enabled
        // when its source is available; only its link text changes.
        selectedDocumentsButton.setEnabled(wizard.sourceConfig.selectedDocumentsAvailable.get());
    }

    private void addCurrentCursorOption(OptionGroup group) {
        RadioOptionBuilder option =  RadioOptionBuilder.of("Current Cursor", "Export the current cursor. " + AppInfo.getName() + " " +
                "will export the current page of documents and the remaining documents in the cursor.\n" +
                "Note that this will exhaust the cursor, meaning you will have to execute the query again if you wish to page through more documents.\n" +
                "Exporting the current cursor cannot be saved as a task.");

        String upsellMsg = "";
        if (!upsellVisible) {
            if (!AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR)) {
                upsellMsg = TextUtils2.collapseNewlines(FeatureMessages.getUpgradeMessage(AppFeature.EXPORT_CURRENT_CURSOR, "export-wizard"));
            }
        }
        option.linkText(upsellMsg);

        currentCursorButton = new RadioOption(group, option.build());
        currentCursorButton.addSelectionListener(option1 -> {
            wizard.selectedSources = Collections.singletonList(wizard.sourceConfig.resultsView);
            wizard.singleSource = true;
            // The cursor option is remembered as CURRENT_QUERY_RESULT, the name getSelectedOption
            // maps back to this button.
            settings.setProperty(LAST_SOURCE_KEY, SelectionScope.CURRENT_QUERY_RESULT.toString());

            getWizard().getContainer().updateButtons();
        });

        currentCursorButton.setEnabled(wizard.sourceConfig.currentCursorAvailable.get());
    }

    private void addCurrentQueryOption(OptionGroup group) {
        // The licensed feature checked depends on whether the query exporter is a FindQuerySource;
        // any other exporter is checked against the aggregation feature.
        AppFeature feature =
                wizard.sourceConfig.exporter instanceof FindQuerySource ?
                        AppFeature.EXPORT_FIND_QUERY : AppFeature.EXPORT_AGGREGATION_QUERY;
        RadioOptionBuilder option = RadioOptionBuilder.of("Current Query Result", "Export the current query result.\n" +
                AppInfo.getName() + " will execute the query again before exporting. You can continue working with the query results after the export.");

        String upsellMsg = "";
        if(!upsellVisible) {
            if(!AppInfo.hasFeature(feature)) {
                upsellMsg = TextUtils2.collapseNewlines(FeatureMessages.getUpgradeMessage(feature, "export-wizard"));
            }
        }
        option.linkText(upsellMsg);

        currentQueryButton = new RadioOption(group, option.build());
        currentQueryButton.addSelectionListener(option1 -> {
            wizard.selectedSources = Collections.singletonList(wizard.sourceConfig.exporter);
            wizard.singleSource = true;
            settings.setProperty(LAST_SOURCE_KEY, SelectionScope.CURRENT_QUERY.toString());

            getWizard().getContainer().updateButtons();
        });

        currentQueryButton.setEnabled(wizard.sourceConfig.queryAvailable.get());
    }

    private void addEntireCollectionOption(OptionGroup group) {

        RadioOptionBuilder option = RadioOptionBuilder.of("Entire Collection/View", "Export the entire collection/view");

        String upsellMsg = "";
        if(!upsellVisible) {
            if(!AppInfo.hasFeature(AppFeature.EXPORT_ENTIRE_COLLECTION)) {
                upsellMsg = TextUtils2.collapseNewlines(FeatureMessages.getUpgradeMessage(AppFeature.EXPORT_ENTIRE_COLLECTION, "export-wizard"));
            }
        }
        option.linkText(upsellMsg);

        entireCollectionButton = new RadioOption(group, option.build());
        entireCollectionButton.addSelectionListener(option1 -> {
            // The entire-collection choice uses sourceConfig.options as its source, the same
            // object tryFinish uses in its final branch.
            wizard.selectedSources = Collections.singletonList(wizard.sourceConfig.options);
            wizard.singleSource = true;
            settings.setProperty(LAST_SOURCE_KEY, SelectionScope.ENTIRE_COLLECTION.toString());

            getWizard().getContainer().updateButtons();
        });

        entireCollectionButton.setEnabled(wizard.sourceConfig.entireCollectionAvailable.get());
    }

    private RadioOption getSelectedOption() {
        // Returns the button to select. The remembered scope wins when its button exists and its
        // source is available. Otherwise it takes the first available of query, cursor and
        // selected documents, and finally the entire-collection button even if that is
        // unavailable. Example: a stored CURRENT_QUERY_RESULT with the ROBO flag on finds
        // currentCursorButton null, so with a query available currentQueryButton is returned.
        String lastExportType = settings.getProperty(LAST_SOURCE_KEY, "");

        if (!lastExportType.isEmpty()) {
            // valueOf throws IllegalArgumentException for a stored name that is not a
            // SelectionScope constant.
            SelectionScope scope = SelectionScope.valueOf(lastExportType);
            if(scope.equals(SelectionScope.ENTIRE_COLLECTION) && wizard.sourceConfig.entireCollectionAvailable.get()) {
                return entireCollectionButton;
            } else if(scope.equals(SelectionScope.CURRENT_QUERY) && wizard.sourceConfig.queryAvailable.get()) {
                return currentQueryButton;
            } else if(scope.equals(SelectionScope.CURRENT_QUERY_RESULT) && currentCursorButton != null && wizard.sourceConfig.currentCursorAvailable.get()) {
                return currentCursorButton;
            } else if (scope.equals(SelectionScope.SELECTED_DOCUMENTS) && selectedDocumentsButton != null && wizard.sourceConfig.selectedDocumentsAvailable.get()) {
                return selectedDocumentsButton;
            }
        }

        // if we get down here, we don't have the last selection, or we couldn't use it
        if (wizard.sourceConfig.queryAvailable.get()) {
            return currentQueryButton;
        } else if (currentCursorButton != null && wizard.sourceConfig.currentCursorAvailable.get()) {
            return currentCursorButton;
        } else if (selectedDocumentsButton != null && wizard.sourceConfig.selectedDocumentsAvailable.get()) {
            return selectedDocumentsButton;
        }

        return entireCollectionButton;
    }

    @Override
    public boolean tryFinish() {
        // PageNavigationListener calls tryFinish and only shows the load page if it returns true.
        // The remembered choice, written by the listeners on each click, is applied to the
        // buttons. selectedSources is then rewritten so the two agree, even when the stored choice
        // was unavailable and a fallback was picked.
        RadioOption selected = getSelectedOption();
        selected.setSelected(true);
        selected.requestFocus();

        // ensure selected sources are correct
        if (selected == currentQueryButton) {
            wizard.selectedSources = Collections.singletonList(wizard.sourceConfig.exporter);
        } else if (selected == currentCursorButton) {
            wizard.selectedSources = Collections.singletonList(wizard.sourceConfig.resultsView);
        } else if (selected == selectedDocumentsButton) {
            wizard.selectedSources = Collections.singletonList(wizard.sourceConfig.restoreHandler);
        } else {
            wizard.selectedSources = Collections.singletonList(wizard.sourceConfig.options);
        }

        // Every option yields one source, so singleSource is always true on this page;
        // updateButtons lets the container re-check isPageComplete.
        wizard.singleSource = true;
        getWizard().getContainer().updateButtons();
        return super.tryFinish();
    }

    @Override
    public boolean isPageComplete() {
        // Rejects a list that contains null, for example the singleton of a sourceConfig field
        // that is null.
        return wizard.selectedSources != null && !wizard.selectedSources.isEmpty() &&
                wizard.selectedSources.stream().noneMatch(Objects::isNull);
    }

    private void rebuildUpsell() {
        // Same rebuild as on the format page: every child is disposed, addContent runs again and
        // clears upsellVisible, and the layout is redone recursively.
        if(upsellVisible && !AppInfo.getLicense().isLimited()) {
            // UI needs to be rebuilt
            for(Control c : container.getChildren()) {
                c.dispose();
            }
            addContent(container);
            container.layout(true, true);
        }
    }

    @Override
    public void refresh() {
        // Only the upgrade state is refreshed here; the selection is applied in tryFinish.
        rebuildUpsell();
    }
}
