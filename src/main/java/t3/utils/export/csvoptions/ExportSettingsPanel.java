/*
 * Builds an export unit tab for Excel output: a source field tree, a format section whose widgets
 * write straight into the export model's Excel options, and an insertion panel for the source.
 * Each option listener updates the model and then runs changeAction, so the owner hears of every
 * edit. The panel listens to the model's data-masking settings until it is disposed. Source
 * setting changes that arrive within 500 ms are merged into one update, which refreshes the source
 * panel and rescans only when one of them asks. After layout the field tree is either restored
 * from saved fields or filled by a first scan.
 */
package t3.utils.export.csvoptions;

import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.ExportTypes;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import t3.eldanex.gui.q.fieldchange.FieldWizard;
import app.utils.ExportPageSupport;
import t3.utils.editor.LogLanguage;
import app.utils.export.ExportOptions;
import app.utils.export.FileContentSource;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.formatoptions.ExcelOptions.HeadersFont;
import t3.utils.export.tree.ColumnDef;
import t3.utils.export.tree.TreeLoader;
import t3.utils.export.tab.ExportPaths;
import t3.utils.export.task.ExcelExport;
import t3.utils.export.task.ExportItem;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.model.ExportDestination;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.sqlexport.schema.FieldSpec;

/**
 * ExportSettingsPanel – export unit tab with the source panel and the Excel format options.
 */
public class ExportSettingsPanel extends ExportUnitTab implements ExportPageSupport
{
	/**
	 * Package-private so the option listener classes can write into its Excel options directly.
	 */
	final ExcelExport exportModel;
	/**
	 * Created in buildContent; afterLayout, onInsertionReset, the scan actions and the timed
	 * settings update all use it, so content must be built before any of them runs.
	 */
	private TreeLoader sourcePanel;
	/**
	 * True from the first change of a batch until its timer fires; while true, new changes are
	 * only merged.
	 */
	private boolean refreshPending;
	/**
	 * The merged change the pending timer will apply; only meaningful while refreshPending is
	 * true.
	 */
	private ExportSourceChange pendingChange;

	public ExportSettingsPanel(Composite parent, ExcelExport model,
			Runnable changeAction,Runnable saveAction,
			Function getConnectionInfo,
			Supplier settingsSupplier,
			Supplier getTextEditor,
			Consumer onTextEditorUpdated)
	{
		super(parent,SWT.NONE,changeAction,saveAction,getConnectionInfo,settingsSupplier,LogLanguage.NO_LANGUAGE,getTextEditor,onTextEditorUpdated);
		this.exportModel = model;
		//listen to the masking settings until the panel is disposed
		exportModel.getDataMasking().addListener(this);
		// Without this the masking settings would keep a listener pointing at a disposed panel.
		addDisposeListener(_ -> exportModel.getDataMasking().removeListener(this));
		buildLayout();
	}

	/// Refreshes the preview, updates the masking state if the source has masked fields and notifies the change action.
	@Override
	public void onChange(Object param)
	{
		// refreshPreview is a no-op in this class, so the real work here is the masking check and
		// the change action.
		refreshPreview();
		try
		{
			if (ExportTypes.isExportType(exportModel.getSource()))
			{
				onMaskingChanged();
			}
		}
		catch(Exception ex2)
		{
			// A failure in the masking check is only logged, so changeAction below still runs.
			Logger.error(ex2);
		}
		// Runs on every change, whether or not the source was an export type.
		changeAction.run();
	}

	@Override
	protected void buildContent(Composite pageBook)
	{
		buildOptions(pageBook,exportModel,false);

		// The creation order in this method is the order in which the sections are added to
		// pageBook.
		createModeToolbar(pageBook);
		layoutPreviewArea(pageBook);
		//source panel
		createSourcePanel(pageBook);
		layoutPreviewArea(pageBook);
		//format options
		createFormatOptions(pageBook);

		createPreviewPanel(pageBook);

		// Lays out pageBook once all its children exist.
		pageBook.layout();
	}

	private void createSourcePanel(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().marginSize(0,0).columns(2).build());
		container.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(4,4).build());

		// Masked fields picked in the tree become masking rules; a new column definition replaces
		// the Excel fields and is reported through changeAction; the scan action may be null.
		sourcePanel = new TreeLoader(container,exportModel.getSource(),
				this::getConnectionInfo,
				(Consumer<FieldSpec>) h1->{getExportSettings().addMaskingRule(h1);},
				(Consumer<ColumnDef>) h1->{exportModel.getExcelOptions().setFields(h1); refreshPreview(); changeAction.run();},
				super.textSupplier,
				createChangeScanAction()
		);
	}

	//returns null when the source offers no scan method to choose
	private Runnable createChangeScanAction()
	{
		ExportSource source=exportModel.getSource();
		// A source that is neither server-backed nor schema-only has no scan method to switch, so
		// no action is offered.
		if (!source.isServerBacked() && !source.isSchemaOnly())
		{
			return null;
		}
		return ()->{
			// The action is handed to other widgets and can outlive this panel, so it warns and
			// stops once the panel is disposed.
			if(isDisposed()) {
				MessageDialogs.showWarning(AppWindow.getShell(),
					"Unit not available",
					"The selected unit has been closed and can no longer be accessed. To change the scan method "
							+ " please open the unit once more and click the dropdown option next to 'Change source'.");
				return;
			}
			textConsumer.accept(this);
			// The wizard starts from the current preview state and is told which of the two scan
			// kinds the source supports.
			FieldWizard wizard=new FieldWizard("Change scan method",false,source.isServerBacked(),source.isSchemaOnly(),exportModel.getPreviewState());
			CompactWizardDialog dlg=new CompactWizardDialog(this,getShell(),wizard);
			// Cancelling leaves the preview state and the field tree untouched.
			if(dlg.open()==Window.OK)
			{
				exportModel.setPreviewState(wizard.getOptions());
				// getExportSettings returns exportModel, so this scan uses the options just stored
				// at the line above.
				sourcePanel.startScan(getExportSettings().getPreviewState(),null);
			}
		};
	}

	private void createFormatOptions(Composite parent)
	{
		Label section=new Label(parent,SWT.NONE);
		section.setText("Format options");
		section.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite composite=new Composite(parent,SWT.NONE);
		composite.setLayout(GridLayoutBuilder.create().marginSize(0,0).spacing(0,10).build());
		composite.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(4,4).build());

		//excel format
		Composite cFormat=new Composite(composite,SWT.NONE);
		cFormat.setLayout(GridLayoutBuilder.create().marginSize(0,0).build());
		cFormat.setLayoutData(LayoutDataBuilder.create().grab(true,false).build());
		Label cFormatLabel=new Label(cFormat,SWT.NONE); cFormatLabel.setText("Excel format:");
		cFormatLabel.setLayoutData(LayoutDataBuilder.create().grab(false,false).alignment(SWT.LEFT,SWT.CENTER).build());
		// One radio button per ExcelFormat value; only the button equal to the stored format
		// starts selected.
		EnumSet.allOf(ExcelOptions.ExcelFormat.class).forEach(v1->{
			Button button = new Button(cFormat,SWT.RADIO);
			button.setText(v1.toString());
			button.setLayoutData(LayoutDataBuilder.create().build());
			button.addSelectionListener(new ExcelFormatListener(this,v1));
			button.setSelection(exportModel.getExcelOptions().getExcelFormat().equals(v1));
		});

		Composite headerPanel=new Composite(composite,SWT.NONE);
		headerPanel.setLayout(GridLayoutBuilder.create().marginSize(0,0).build());
		headerPanel.setLayoutData(LayoutDataBuilder.create().grab(true,false).build());
		Button includeHeaders=new Button(headerPanel,SWT.CHECK);
		includeHeaders.setText("Include column headers");
		includeHeaders.setLayoutData(LayoutDataBuilder.create().grab(false,false).alignment(SWT.LEFT,SWT.CENTER).build());
		// Both font checkboxes below start enabled only when headers are included.
		includeHeaders.setSelection(exportModel.getExcelOptions().isIncludeHeaders());
		
		Composite boldItalicsComposite=new Composite(headerPanel,SWT.NONE);
		boldItalicsComposite.setLayout(GridLayoutBuilder.create().marginSize(0,0).build());
		boldItalicsComposite.setLayoutData(LayoutDataBuilder.create().indent(15,0).alignment(SWT.LEFT,SWT.CENTER).build());
		Button boldCheckbox=new Button(boldItalicsComposite,SWT.CHECK);
		boldCheckbox.setText("Bold");
		boldCheckbox.setToolTipText("Set a bold font for the headers");
		boldCheckbox.setSelection(exportModel.getExcelOptions().getHeadersFont().boldFont());
		boldCheckbox.setEnabled(exportModel.getExcelOptions().isIncludeHeaders());

		Button italicsCheckbox=new Button(boldItalicsComposite,SWT.CHECK);
		italicsCheckbox.setText("Italic");
		italicsCheckbox.setToolTipText("Set an italic font for the headers");
		italicsCheckbox.setSelection(exportModel.getExcelOptions().getHeadersFont().italicFont());
		italicsCheckbox.setEnabled(exportModel.getExcelOptions().isIncludeHeaders());

		// Bold and italic get different listener classes, each given both checkboxes so either can
		// read the pair.
		boldCheckbox.addSelectionListener(new CheckboxPairListener(this,boldCheckbox,italicsCheckbox));
		italicsCheckbox.addSelectionListener(new CheckboxSyncListener(this,boldCheckbox,italicsCheckbox));

		
		Button autoSize=new Button(composite,SWT.CHECK);
		autoSize.setText("Auto-size columns");
		autoSize.setSelection(exportModel.getExcelOptions().isAutosize());
		autoSize.addSelectionListener(new AutosizeColumnsListener(this,autoSize));

		Composite alignPanel=new Composite(composite,SWT.NONE);
		alignPanel.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0,0).build());
		alignPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT,SWT.CENTER).build());
		Label alignLabel=new Label(alignPanel,SWT.NONE);
		alignLabel.setLayoutData(LayoutDataBuilder.create().grab(false,false).alignment(SWT.LEFT,SWT.CENTER).build());
		alignLabel.setText("Text alignment:");
		// The factory result is cast to Combo, so it must create a Combo for alignPanel.
		Combo combo=(Combo)WidgetFactory2.comboFactory.createWidget(alignPanel);
		combo.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(SWT.LEFT,SWT.CENTER).build());
		EnumSet.allOf(ExcelOptions.AlignmentStrategy.class).forEach(item->{
			combo.add(item.toString());
		});
		combo.addSelectionListener(new AlignmentListener(this,combo));
		combo.setText(exportModel.getExcelOptions().getAlignmentStrategy().toString());

		// Attached last, once both font checkboxes it is given exist.
		includeHeaders.addSelectionListener(new ButtonGroupToggleListener(this,includeHeaders,boldCheckbox,italicsCheckbox));
	}

	
	/**
	 * Maps two flags onto the four HeadersFont values: bold and italic both true gives
	 * BOLD_ITALIC, only bold gives BOLD, only italic gives ITALIC, neither gives NONE.
	 */
	final void setHeaderFontStyle(boolean useBold,boolean useItalics)
	{
		ExcelOptions model=exportModel.getExcelOptions();
		if (useBold&&useItalics)
		{
			model.setHeadersFont(HeadersFont.BOLD_ITALIC);
		}
		else if (useBold)
		{
			model.setHeadersFont(HeadersFont.BOLD);
		}
		else if (useItalics)
		{
			model.setHeadersFont(HeadersFont.ITALIC);
		}
		else
		{
			model.setHeadersFont(HeadersFont.NONE);
		}
	}

	/**
	 * Stores the format, then points the export target at the default export path with the
	 * extension for that format.
	 */
	void applyExcelFormat(ExcelOptions.ExcelFormat exportFormat)
	{
		exportModel.getExcelOptions().setExcelFormat(exportFormat);
		// Each settingsSupplier.get() is cast to ExportOptions, so the supplier must yield that
		// type.
		String filePath=ExportPaths.resolveExportPath(((ExportOptions)settingsSupplier.get()).getDefaultPath(),exportModel,
												((ExportOptions)settingsSupplier.get()).invalidCharReplacement,
												((ExportOptions)settingsSupplier.get()).getDefaultFilePlaceholder()
											   );
		// The extension is swapped to match the chosen format.
		String exportFilePath=ExcelOptions.ExcelFormat.changePathExtension(filePath,exportFormat);
		var source=FileContentSource.fromPath(Paths.get(exportFilePath));
		exportModel.setTarget(new ExportDestination(source));
		// The options panel is given the job again so it shows the new target.
		optionsPanel.setExportJob(exportModel);
	}

	@Override
	public void openMaskingEditor(Shell parentShell)
	{
		// Masking is switched on before the editor opens, whatever the dialog's outcome.
		exportModel.setDataMaskingEnabled(true);
		maskingDialog=new MaskingEditorDialog(parentShell,exportModel.getDataMasking());
		maskingDialog.open();
	}

	/**
	 * This tab has no text preview, so the loaded fields are never formatted.
	 */
	@Override protected String formatPreview(List loadedFields){return ""; }

	@Override
	public ExportItem getExportSettings()
	{
		return exportModel;
	}

	@Override
	protected void afterLayout()
	{
		super.afterLayout();
		//load saved settings
		if (exportModel.getExcelOptions().getFields()==null)
		{
			sourcePanel.startScanWithCallback(exportModel.getPreviewState(),exportModel.getExcelOptions().getOldFields(),(Consumer<Boolean>)this::setInitializing);
		}
		else
		{
			// A saved tree is shown as is, without scanning.
			sourcePanel.setRootNode(exportModel.getExcelOptions().getFields());
		}
	}

	@Override
	protected void createInsertionPanel(Composite parent, ExportItem model)
	{
		// Changes from the insertion panel go through the batched onSettingsChanged; the second
		// action rescans with the current preview state, the third is a fresh scan-method action.
		insertionPanel=new ExportSourcePanel(parent,model,(Consumer<ExportSourceChange>)this::onSettingsChanged,
				()->sourcePanel.startScan(getExportSettings().getPreviewState(), null),
				createChangeScanAction()
		);
	}

	@Override
	protected void onInsertionReset()
	{
		super.onInsertionReset();
		// After a reset the source panel shows its warning.
		sourcePanel.setWarningVisible(true);
	}

	@Override
	protected void onSettingsChanged(ExportSourceChange resetAction)
	{
		// While an update is already scheduled, further changes are merged into it: it uses the
		// latest connection, does what any of the changes asked for, and reads the model at the
		// time it runs.
		if(refreshPending) {
			pendingChange=pendingChange.followedBy(resetAction);
			return;
		}
		// The first change of a batch opens the 500 ms window.
		refreshPending=true;
		pendingChange=resetAction;
		var display=this.getDisplay();
		//coalesce changes arriving within 500 ms into one update
		display.timerExec(500,()->{
			// The panel may be disposed before the timer fires; the update is then dropped.
			if(isDisposed()) return;
			// Cleared before applying, so a change that arrives during the update starts a new
			// batch. Example: changes A at 0 ms and B at 200 ms give one update at about 500 ms,
			// applying A.followedBy(B).
			refreshPending=false;
			ExportSourceChange change=pendingChange;
			super.onSettingsChanged(change);
			// The source panel is pointed at the model's source as it is when the timer runs.
			sourcePanel.setExportSource(exportModel.getSource());
			// Fields are reloaded only when a merged change reports a scan.
			if(change.isScanned()) {
				sourcePanel.startScan(exportModel.getPreviewState(), null);
			}
		});
		// Only the first change of each batch reaches this call, since merged changes return
		// early.
		super.onSettingsBeforeChange();
	}

	//no-op overrides
	@Override protected void createHeaderBar(Composite parent){}
	@Override protected void createPreviewBar(Composite parent){}
	@Override public void maximizePreview(){}
	@Override public void restorePreview(){}
	/**
	 * No-op, so onChange and the column callback refresh nothing here; they only report through
	 * changeAction.
	 */
	@Override protected void refreshPreview(){}
	@Override protected void schedulePreviewUpdate(boolean resetScroll){}
}
