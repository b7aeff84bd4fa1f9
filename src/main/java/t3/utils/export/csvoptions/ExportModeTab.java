/*
 * Builds a concrete export tab for a collection export unit: a JSON output preview plus a selector
 * for the insertion (conflict) policy. The constructor stores the unit, registers the tab as a
 * listener on the unit's data masking settings and removes it on dispose. It then calls
 * buildLayout, whose buildContent callback adds the options area, mode toolbar, masking section,
 * separator and mode selector, in that order. Masking changes arrive in onChange, which refreshes
 * the preview, updates the masking status for supported sources and notifies the owner.
 * openMaskingEditor seeds a masking mapping from the preview documents the first time it is
 * opened.
 */
package t3.utils.export.csvoptions;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task2.DataMaskingUtils;
import t3.eldanex.gui.datamasking.ExportTypes;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import app.utils.DocumentHelper;
import app.utils.document.DocumentField2;
import app.utils.export.ConflictPolicy;
import t3.utils.export.task.CollectionExportUnit;
import t3.utils.export.task.ExportItem;
import app.utils.gui.EnumCombo;
import t3.utils.sqlexport.schema.IdentifiedObjectType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.editor.LogLanguage;
import t3.utils.uuid.BsonUtils;

/**
 * Export unit tab with a JSON preview and an insertion method selector.
 */
public class ExportModeTab extends ExportUnitTab {
    /**
     * Returned by getExportSettings, which the base class calls throughout buildLayout.
     */
    private final CollectionExportUnit exportSettings;

    public ExportModeTab(Composite parent,
                         CollectionExportUnit exportSettings,
                         Runnable refresh,
                         Runnable onChange,
                         Function settingsFunction,
                         Supplier settingsSupplier,
                         Supplier textSupplier,
                         Consumer textConsumer) {
        // Passing JAVA_JSON makes the base class add its JSON-specific style flag to the preview
        // editor.
        super(parent, SWT.NONE, refresh, onChange, settingsFunction, settingsSupplier, LogLanguage.JAVA_JSON, textSupplier, textConsumer);
        this.exportSettings = exportSettings;
        exportSettings.getDataMasking().addListener(this);
        this.addDisposeListener(event -> exportSettings.getDataMasking().removeListener(this));

        // Has to run after exportSettings is assigned, because building the layout reads the unit
        // through getExportSettings and adds the masking section and mode toolbar that depend on
        // it.
        this.buildLayout();
    }

    @Override
    protected void buildContent(Composite content) {
        // Options area: source selector, export options panel
        createOptionsArea(content, this.exportSettings);

        createModeToolbar(content);

        createPreviewPanel(content);

        layoutPreviewArea(content);

        createModeSelector(content);
    }

    private void createModeSelector(final Composite container) {
        // Insertion section label
        Label bulkInsertMethodLabel = new Label(container, SWT.NONE);
        bulkInsertMethodLabel.setText("Export mode");
        bulkInsertMethodLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        Composite bulkInsertPanel = new Composite(container, SWT.NONE);
        bulkInsertPanel.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .columns(2)
                .marginSize(0, 0)
                .build());
        Label insertionModeLabel = new Label(bulkInsertPanel, SWT.NONE);
        insertionModeLabel.setText("Insertion method:");
        // The combo starts at the unit's current insertion mode. Each selection writes the new
        // mode back to the unit and runs changeAction, which the base class drops while it is
        // still initializing.
        EnumCombo.forEnum(bulkInsertPanel, ConflictPolicy.class, exportSettings.getInsertionMode()
                , ConflictPolicy::toLongDescription).addChangeListener(mode -> {
            exportSettings.setInsertionMode(mode);
            changeAction.run();
        });
    }

    @Override
    public void resetOptions() {
    }

    @Override
    public void openMaskingEditor(Shell shell) {
        DataMaskingUnit maskingTab = this.exportSettings.getDataMasking();
        // A mapping is built only when none exists, so reopening the editor keeps the mapping
        // edited earlier.
        if(maskingTab.getMapping() == null) {
            List<DocumentField2> documents = this.getPreviewDocuments();
            String collectionName = this.getExportSettings().getSource().getCollectionName();
            // With no preview documents, the mapping starts from a bare object spec named after
            // the collection. Otherwise it is inferred from the fields of the preview documents.
            if(documents.isEmpty()) {
                maskingTab.setMapping(new ConfigNode(new FieldSpec(null, collectionName, new IdentifiedObjectType())));
            } else {
                maskingTab.setMapping(new ConfigNode(DocumentHelper.createDetailedSpec(collectionName, documents, true, true, true)));
            }
        }
        // Opening the editor always switches masking on for the unit, even if the masking section
        // had turned it off.
        this.exportSettings.setDataMaskingEnabled(true);
        // Kept in the base-class field so that showMaskedPreview can later read the dialog's
        // result as its filter.
        this.maskingDialog = new MaskingEditorDialog(shell, maskingTab);
        maskingDialog.open();
    }

    @Override
    protected String formatPreview(List docs) {
        // Every document goes through ensureObjectId before it is rendered.
        docs.forEach(doc -> DataMaskingUtils.ensureObjectId((DocumentField2) doc));
        BsonUtils bi = new BsonUtils();
        // Each document becomes one JSON text, and the texts are joined with a comma plus the
        // platform line separator. For example, two documents on Linux give "{...},\n{...}", with
        // no trailing comma.
        return (String) docs.stream().map(doc -> bi.getFormatter().convert((DocumentField2) doc).text)
                .collect(Collectors.joining("," + System.getProperty("line.separator")));
    }

    @Override
    public ExportItem getExportSettings() {
        return this.exportSettings;
    }

    @Override
    public void onChange(Object hint) {
        this.refreshPreview();

        // A failure while updating the masking status is only logged, so changeAction below still
        // reports the change to the owner.
        try {
            if (ExportTypes.isExportType(this.exportSettings.getSource())) {
                this.onMaskingChanged();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        this.changeAction.run();
    }
}
