/*
 * Builds the JSON export settings page: format radio buttons, document-separator radio buttons, a
 * preview, and access to the data-masking editor. Widgets are created in buildContent, and
 * afterLayout then copies the JsonExportUnit's current settings into the radios. Selection
 * listeners route user choices back to the page. formatPreview renders preview documents with the
 * selected JSON converter and separator mode. The page registers itself as a listener on the
 * unit's data-masking object and unregisters when the widget is disposed.
 */
package t3.utils.export.csvoptions;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.ExportPageSupport;
import app.utils.DocumentHelper;
import app.utils.AppInfo;
import app.eldanex.gui.AppWindow;
import app.utils.export.ExportFormat;
import app.utils.export.ExportOptions;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.JsonExportUnit;
import t3.utils.sqlexport.schema.IdentifiedObjectType;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.eldanex.gui.datamasking.ExportTypes;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import t3.utils.editor.LogLanguage;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class JsonExportOptionsPage extends ExportUnitTab implements ExportPageSupport{
	
	/**
	 * The unit this page edits; it is the source for the radio states, the preview format and the
	 * masking configuration.
	 */
	JsonExportUnit settings;
	Button jsonShellButton;
	Button mongoexportButton;
	Button noCommasButton;
	Button commaSeparatedButton;
	Button arrayButton;
	private Composite contentComposite;

	public JsonExportOptionsPage(Composite parent, JsonExportUnit settings, Runnable recalculatePreviewLayout, Runnable refreshPage, Function validator, Supplier optionsSupplier, Supplier getTypeSpecCount, Consumer load) {
		super(parent, 0, recalculatePreviewLayout, refreshPage, validator , optionsSupplier, LogLanguage.JAVA_JSON, getTypeSpecCount, load);
		this.settings = settings;
		// The page listens to the masking unit until it is disposed.
		settings.getDataMasking().addListener(this);
		// Removing the listener on dispose keeps the masking unit from holding a reference to a
		// page that no longer exists.
		addDisposeListener(l->settings.getDataMasking().removeListener(this));
		buildLayout();
	}
	

	/**
	 * Areas are created in this order, so they appear top to bottom in the composite in the same
	 * order.
	 */
	protected void buildContent(Composite composite) {
		// The composite is kept so that onSettingsChanged can re-lay it out after toggling the
		// mode toolbar.
		contentComposite  = composite;
		createOptionsArea(composite, settings);
		createModeToolbar(composite);
		layoutPreviewArea(composite);
		createFormatGroup(composite);
		createPreviewPanel(composite);
		layoutPreviewArea(composite);
		createAdvancedGroup(composite);
	}
	
	@Override
	public void openMaskingEditor(Shell shell) {
		DataMaskingUnit maskingUnit = settings.getDataMasking();
		if(maskingUnit.getMapping()==null ){
			List documents = getPreviewDocuments();
			String collectionName = getExportSettings().getSource().getCollectionName();
			// With no preview documents, the mapping starts from an empty field spec that is named
			// only by the collection; otherwise the field structure is derived from the sampled
			// documents.
			if(documents.isEmpty()){
				maskingUnit.setMapping(new ConfigNode(new FieldSpec(null, collectionName, new IdentifiedObjectType())));
			}else{
				maskingUnit.setMapping(new ConfigNode(DocumentHelper.createDetailedSpec(collectionName, documents,true, true, true)));
			}
		}
		// Masking is switched on before the editor opens, so opening the editor alone enables
		// masking for this unit.
		settings.setDataMaskingEnabled(true);
		maskingDialog = new MaskingEditorDialog(shell, maskingUnit);
		maskingDialog.open();
		
	}

	/**
	 * Each format radio sits in its own two-column row, with a help toolbar carrying the
	 * explanatory text beside it.
	 */
	private void createFormatGroup(Composite composite) {
		Composite group = new Composite(composite, SWT.NONE);
		group.setLayout(GridLayoutBuilder.create().marginSize(0,0).build());
		group.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(4,4).build());
		Label l = new Label(group, SWT.NONE);
		l.setText("Format options");
		l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		Composite jsonShellGroup = new Composite(group, SWT.NONE);
		jsonShellGroup.setLayout(GridLayoutBuilder.create().marginSize(0,0).columns(2).build());
		jsonShellGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(4,4).build());
		jsonShellButton = new Button(jsonShellGroup, SWT.RADIO);
		
		jsonShellButton.setText("JSON - MongoDB Shell / "+AppInfo.getName());
		SwtUtils.createToolBar(jsonShellGroup, 
			    "This produces the rich, type-conserving JSON format that the MongoDB shell uses. You can paste this format directly into the shell.\n\nNote: the shell currently cannot insert code-with-scope values. Until this changes, we mark such values with a place-holder CodeWScope() function.\n\nThis format is lossless for imports into "+AppInfo.getName()+"."
				).setLayoutData(LayoutDataBuilder.create().indent(0, 0).build());
		
		Composite mongoexportGroup= new Composite(group, SWT.NONE);
		mongoexportGroup.setLayout(GridLayoutBuilder.create().marginSize(0,0).columns(2).build());
		mongoexportGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(4,4).build());
		mongoexportButton = new Button(mongoexportGroup, SWT.RADIO);
		mongoexportButton.setText("JSON - mongoexport");
		SwtUtils.createToolBar(mongoexportGroup, 
			    "This produces the JSON format that the mongoexport tool generates.\n\nNote that this format is not completely type-preserving e.g. complex types like code or symbols will be converted to simple string values."
				).setLayoutData(LayoutDataBuilder.create().indent(0, 0).build());
		
		// The two format radios share one parent group, so SWT keeps them mutually exclusive; the
		// listeners only have to update the settings.
		mongoexportButton.addSelectionListener(new MongoExportSelectionListener(this));
        jsonShellButton.addSelectionListener(new JsonShellSelectionListener(this));
	}

	/**
	 * The three separator radios share the composite as their parent, so at most one of them can
	 * be selected at a time.
	 */
	private void createAdvancedGroup(Composite composite) {
		Label advancedSectionLabel = new Label(composite, SWT.NONE);
		advancedSectionLabel.setText("Advanced");
		advancedSectionLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		noCommasButton= new Button(composite, SWT.RADIO);
		noCommasButton.setText("Export without commas between documents");
		noCommasButton.setLayoutData(LayoutDataBuilder.create().build());
		commaSeparatedButton = new Button(composite, SWT.RADIO);
		commaSeparatedButton.setText("Export with commas between documents");
		commaSeparatedButton.setLayoutData(LayoutDataBuilder.create().build());
		arrayButton = new Button(composite, SWT.RADIO);
		arrayButton.setText("Export as document array");
		arrayButton.setLayoutData(LayoutDataBuilder.create().build());
		noCommasButton.addSelectionListener(new ModeSelectionListener(this));
		commaSeparatedButton.addSelectionListener(new CommaSeparatedSelectionListener(this));
		arrayButton.addSelectionListener(new ScanModeListener(this));
	}
	
	@SuppressWarnings("unchecked")
	protected String formatPreview(@SuppressWarnings("rawtypes") List documents){
		if (documents.isEmpty()){
			// An empty list gives an empty preview, so no brackets appear even in array mode.
			return "";
		}
		StringBuilder builder = new StringBuilder();
		boolean wrap = settings.isExportAsArray();
		boolean comma = settings.isCommasBetweenDocuments();
		if(wrap){
			builder.append("[\n");
		}
		builder.append(
			String.join(
				(
					wrap || comma?",\n":"\n"
						),
				(Iterable<? extends CharSequence>) documents.stream().map(
						d->
							{
								return new BsonUtils().getConverterFor(settings.getJsonFormat()).convert(d).text;
							}
					).collect(Collectors.toList())
			 )
		);
		if(wrap){
			builder.append("\n]");
		}
		return builder.toString();
	}
	public ExportItem getExportSettings() {
		return settings;
	}
	/**
	 * Pushes the stored settings into the radios once layout is done, because the buttons exist
	 * only after buildContent has run.
	 */
	protected void afterLayout(){
		super.afterLayout();
		jsonShellButton.setSelection(settings.getJsonFormat().equals(ExportFormat.JSON_MONGO_SHELL));
		mongoexportButton.setSelection(settings.getJsonFormat().equals(ExportFormat.JSON_MONGOEXPORT));
		commaSeparatedButton.setSelection(settings.isCommasBetweenDocuments());
		arrayButton.setSelection(settings.isExportAsArray());
		// No-commas is selected only when neither commas nor array mode is set; for example,
		// commas false and array false selects it.
		noCommasButton.setSelection(!commaSeparatedButton.getSelection() && !arrayButton.getSelection());
		
	}
	
	/**
	 * Shows the mode toolbar only when incremental options are enabled in the supplied
	 * ExportOptions. It also sets the unit's field name to "_id" for query sources and to null for
	 * all other sources, then re-lays out the content so the toolbar change takes effect.
	 */
	protected void onSettingsChanged(ExportSourceChange change){
		super.onSettingsChanged(change);
		super.onSettingsBeforeChange();
		setModeToolbarVisible(((ExportOptions)settingsSupplier.get()).incrementalOptionsEnabled);
		if(settings.getSource().isQuerySource()){
			settings.setPyloFieldName("_id");
		}else{
			settings.setPyloFieldName(null);
		}
		
		contentComposite.layout();
	}

    /**
     * The preview is refreshed first. A failure in the masking update is logged rather than
     * thrown, so the change action still runs afterwards.
     */
    public void onSelectionChanged(Object selection) {
        refreshPreview();
        try{
	        if(ExportTypes.isExportType(settings.getSource())){
	    		onMaskingChanged();
	    	}
        }catch(Exception x){
        	Logger.error(x);
        }
    	changeAction.run();
    }
    
    /**
     * Does nothing unless both the export item and its source are present. Otherwise it connects
     * to the source's connection id and opens the source's database and collection in the main
     * window.
     */
    public void openSourceInfo(){
		if(getExportSettings()!=null && getExportSettings().getSource()!=null ){
			AppWindow.getInstance().openCollection(AppWindow.getInstance().getConnectionManager().connectById(getExportSettings().getSource().getConnectionId(), false), 
					getExportSettings().getSource().getDatabaseName(), 
					getExportSettings().getSource().getCollectionName());
		}
	}

}
