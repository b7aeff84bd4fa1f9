/*
 * Builds the CSV tab of an export unit: a field tree with a live preview, the source panel,
 * delimiter, quote and record-separator controls, and three output flags, all of which read and
 * write the unit's CSV options. Edits go through small listener classes that update the options
 * and csvFormat, then call refreshPreview and changeAction. The preview text comes from
 * formatPreview, which runs a CsvWriter over the preview documents. Source changes are debounced
 * in onSettingsChanged before the field tree is pointed at the new source and possibly rescanned.
 * The panel also listens to the unit's data masking settings and detaches from them on dispose.
 */
package t3.utils.export.csvoptions;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.ExportTypes;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import t3.eldanex.gui.q.fieldchange.FieldWizard;
import app.utils.ExportPageSupport;
import app.utils.document.DocumentField2;
import t3.utils.editor.LogLanguage;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.LineEnding;
import t3.utils.export.task.CsvExportUnit;
import t3.utils.export.task.ExportItem;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.tree.ColumnDef;
import t3.utils.export.tree.FieldSelectionPanel;
import t3.utils.export.tree.TreeLoader;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.export.writers.CsvWriter;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class CsvOptionsPanel extends ExportUnitTab implements ExportPageSupport{

    /**
     * Preset entry listed first in the preset combo, meaning the delimiter, quote and separator
     * are set by hand rather than taken from a CSVFormat.Predefined value; QuoteCharKeyListener
     * compares against the same literal text.
     */
    private static final String CUSTOM_PRESET = "Custom";
    CsvExportUnit exportOptions;
    private FieldSelectionPanel previewPanel2;
    /**
     * Working format that the listeners rebuild as the user edits; it starts from the stored
     * delimiter, encapsulator and line ending.
     */
    CSVFormat csvFormat;
    /**
     * True while a debounce timer from onSettingsChanged is armed; pendingChange then holds every
     * change merged so far.
     */
    private boolean refreshPending;
    private ExportSourceChange pendingChange;

    public CsvOptionsPanel( Composite parent,
                            CsvExportUnit exportOptions,
                            Runnable changeAction,
                            Runnable startAction,
                            Function textConsumer,
                            Supplier escapedSqlTextSupplier,
                            Supplier connectionInfoProducer,
                            Consumer maskingWindowOpenAction) {
        super( parent, SWT.NONE, changeAction, startAction, textConsumer, escapedSqlTextSupplier, LogLanguage.NO_LANGUAGE, connectionInfoProducer, maskingWindowOpenAction );
        this.exportOptions = exportOptions;
        // The record separator follows the stored flag: unixLineFeed true gives "\n", false gives
        // "\r\n".
        csvFormat = CSVFormat.newFormat( exportOptions.getCsvOptions().delimiter ).withQuote( exportOptions.getCsvOptions().encapsulator ).withRecordSeparator( exportOptions.getCsvOptions().unixLineFeed ? "\n" : "\r\n" );
        // Masking changes arrive in onChange; the dispose listener below removes this panel so a
        // closed tab is no longer called back.
        exportOptions.getDataMasking().addListener(this);
        addDisposeListener( disposeEvent -> {
            exportOptions.getDataMasking().removeListener(this);
        });
        // Runs last, after exportOptions and csvFormat have been assigned.
        buildLayout();
    }

    @Override
    protected void buildContent( Composite parent) {
        // Sections are added to the parent in display order; the final layout call sizes them once
        // they all exist.
        createOptionsArea(parent,exportOptions);
        createModeToolbar( parent);
        layoutPreviewArea(parent);
        createSourcePanel( parent);
        layoutPreviewArea(parent);
        createCsvFormatSection( parent);
        createPreviewPanel( parent);
        layoutPreviewArea(parent);
        createOtherOptions( parent);
        parent.layout();
    }

    @Override
    protected void createInsertionPanel(Composite left, ExportItem exportItem) {
        // The source panel reports edits to onSettingsChanged, can ask for a fresh preview scan
        // with the unit's current preview state, and gets the scan-method action, which is null
        // for sources that are neither server-backed nor schema-only.
        insertionPanel = new ExportSourcePanel( left, exportItem,(Consumer<ExportSourceChange>) this::onSettingsChanged,()->{
            previewPanel2.startScan( getExportSettings().getPreviewState(),null );
        },createScanMethodAction());
    }

    private void createSourcePanel( Composite parent) {
        Composite left = new Composite( parent, SWT.NONE);
        left.setLayout( GridLayoutBuilder.create().marginSize( 0,0 ).columns( 2 ).build() );
        left.setLayoutData( LayoutDataBuilder.create().grab( true,false ).alignment( SWT.FILL,SWT.FILL ).build() );
        // previewPanel2 is assigned only here, and the rescan callbacks read it when they run, so
        // they need this section to have been built.
        previewPanel2 = new TreeLoader( left,exportOptions.getSource(),this::getConnectionInfo,(Consumer<FieldSpec>) f->{
            getExportSettings().addMaskingRule(f);
        },(Consumer<ColumnDef>)columnDef -> {
            // A new column selection replaces the stored field tree, then the preview is refreshed
            // and the unit's change action runs, in that order.
            exportOptions.getCsvOptions().fields =columnDef;
            refreshPreview();
            changeAction.run();
        }
              ,textSupplier,createScanMethodAction());
    }

    @Override
    public void openMaskingEditor(Shell parentShell) {
        // Masking is switched on before the editor opens, so opening the editor alone enables
        // masking for the unit.
        exportOptions.setDataMaskingEnabled(true);
        maskingDialog = new MaskingEditorDialog(parentShell,exportOptions.getDataMasking());
        maskingDialog.open();
    }

    private void createCsvFormatSection( Composite parent) {
        Label lblCsvOptions = new Label(parent,SWT.NONE);
        lblCsvOptions.setText("CSV format");
        lblCsvOptions.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        Composite groupDelimiter = new Composite( parent, SWT.NONE);
        GridLayout gl_groupDelimiter = GridLayoutBuilder.create().marginSize( 0,0 ).columns( 2).equalWidthColumns( false ).build();
        groupDelimiter.setLayout( gl_groupDelimiter );
        groupDelimiter.setLayoutData( LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build() );

        Label lblDelimiter = new Label( groupDelimiter, SWT.NONE );
        lblDelimiter.setText( "Preset:" );
        lblDelimiter.setLayoutData(LayoutDataBuilder.create().grab(false, false).alignment(SWT.LEFT, SWT.CENTER).build());
        Combo comboPresets = (Combo) WidgetFactory2.comboFactory.createWidget( groupDelimiter );
        comboPresets.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.LEFT, SWT.CENTER).build());
        // Combo order is Custom at index 0, then each CSVFormat.Predefined name in enum order.
        comboPresets.add(CUSTOM_PRESET);
        CSVFormat.Predefined[] predDefOptions = CSVFormat.Predefined.values();
        for(CSVFormat.Predefined p : predDefOptions){
            comboPresets.add(p.toString());
        }

        // A stored preset that matches no entry gives index -1, which SWT's select ignores,
        // leaving no entry selected.
        comboPresets.select(comboPresets.indexOf(exportOptions.getCsvOptions().preset));

        Group group = new Group( groupDelimiter, SWT.NONE );
        GridLayout gl_group = GridLayoutBuilder.create().columns( 3 ).equalWidthColumns( false ).build();
        group.setLayout( gl_group );
        group.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).span(2, 1).build());
        Label lblSeparator = new Label( group, SWT.NONE );
        lblSeparator.setText( "Delimiter:" );
        lblSeparator.setLayoutData( LayoutDataBuilder.create().build() );
        Combo comboDelimiter = (Combo) WidgetFactory2.comboFactory.createWidget( group );
        CsvDelimiter[] values = CsvDelimiter.values();
        for ( CsvDelimiter value : values )
        {
            comboDelimiter.add( value.getDescription());
        }
        // Other is the last entry and is the choice for any character that has no CsvDelimiter
        // entry.
        comboDelimiter.add( "Other" );
        comboDelimiter.setLayoutData( LayoutDataBuilder.create().alignment( SWT.FILL, SWT.FILL).build() );

        // Holds the separator line, the Other label and the free-text field; it starts hidden
        // unless the stored delimiter needs Other.
        Composite comboOtherSeparator = new Composite( group, SWT.NONE );
        comboOtherSeparator.setLayout( GridLayoutBuilder.create().columns( 3 ).marginSize( 0,0).build() );
        comboOtherSeparator.setLayoutData( LayoutDataBuilder.create().build() );

        SwtUtils.createVerticalSeparator( comboOtherSeparator, LayoutDataBuilder.create().alignment( SWT.LEFT, SWT.FILL ).grab( false, false ).hint( 1, 20).build()
         );

        Label lblOther     = new Label( comboOtherSeparator, SWT.NONE );
        lblOther.setText( "Other:" );
        Text tField = new Text( comboOtherSeparator, SWT.BORDER );
        tField.addKeyListener( new DelimiterKeyListener(this,tField));
        tField.setLayoutData( LayoutDataBuilder.create().hint( 30,-1 ).build() );

        // Finds the CsvDelimiter whose character equals the stored delimiter, comparing chars with
        // ==.
        CsvDelimiter delimiterValue = Arrays.stream(CsvDelimiter.values())
                .filter(delimiter -> delimiter.getDelimiter() == exportOptions.getCsvOptions().delimiter)
                .findAny()
                .orElse(null);
        // No match, such as a character typed earlier into Other, selects Other, keeps the Other
        // box visible and shows that character in its text field.
        if(delimiterValue == null){
            comboDelimiter.select( comboDelimiter.indexOf("Other") );
            tField.setText( String.valueOf( exportOptions.getCsvOptions().delimiter ));
        } else {
            comboDelimiter.select( comboDelimiter.indexOf(delimiterValue.getDescription()) );
            comboOtherSeparator.setVisible( false );
        }

        comboDelimiter.addSelectionListener( new CsvDelimiterSelectionListener(this,comboDelimiter, comboOtherSeparator, tField,comboPresets) );
        Label lblQuoteChar = new Label(group, SWT.NONE);
        lblQuoteChar.setText("Encapsulate complex values with:");
        lblQuoteChar.setLayoutData(LayoutDataBuilder.create().build());
        Text tQuoteChar = new Text(group, SWT.BORDER);
        tQuoteChar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
        String quoteCharValue = String.valueOf(exportOptions.getCsvOptions().encapsulator);
        // A null encapsulator prints as "null" through String.valueOf, so that text is shown as an
        // empty field, meaning no quoting.
        tQuoteChar.setText(quoteCharValue.equals("null") ? "" : quoteCharValue);
        tQuoteChar.addKeyListener(new QuoteCharKeyListener(this,tQuoteChar,comboPresets));
        // fills the third grid column
        new Label(group, SWT.NONE);
        Label lblRecordSeparator = new Label( group, SWT.NONE );
        lblRecordSeparator.setText( "Record separator:" );

        lblRecordSeparator.setLayoutData( LayoutDataBuilder.create().build() );

        Combo comboRecordSeparator = (Combo) WidgetFactory2.comboFactory.createWidget( group );
        LineEnding[] recordSeparators = LineEnding.values();
        for ( LineEnding lineEnding : recordSeparators )
        {
            comboRecordSeparator.add( lineEnding.getDescription() );
        }

        // Only two endings are mapped here: unixLineFeed true selects UNIX_LF, false selects
        // WINDOWS_LF.
        LineEnding placeholder = exportOptions.getCsvOptions().unixLineFeed ?  LineEnding.UNIX_LF : LineEnding.WINDOWS_LF;
        comboRecordSeparator.select(comboRecordSeparator.indexOf(placeholder.getDescription()));
        // The listener is also handed the ending selected at build time.
        comboRecordSeparator.addSelectionListener( new SeparatorComboListener(this,comboPresets, comboRecordSeparator, placeholder) );

        // Registered after every format control exists, since it is handed each of them.
        comboPresets.addSelectionListener(new CsvFormatSelectionListener(this, comboPresets, tField, comboDelimiter, comboOtherSeparator, tQuoteChar, comboRecordSeparator));
    }

    private void createOtherOptions( Composite parent) {

        Label lbl = new Label( parent, SWT.NONE );
        lbl.setText( "Other options" );
        lbl.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ));

        // Each checkbox starts from its stored CSV option and is bound to its own listener.
        Button btnEscape = new Button( parent, SWT.CHECK );
        btnEscape.setText( "Escape control characters in strings (with \\)" );
        btnEscape.setLayoutData( LayoutDataBuilder.create().build() );
        btnEscape.setSelection( exportOptions.getCsvOptions().escapeControlChars );
        btnEscape.addSelectionListener( new ExportFlagListener(this,btnEscape));

        Button btnEmptyNull = new Button( parent, SWT.CHECK );
        btnEmptyNull.setText( "Leave null fields empty" );
        btnEmptyNull.setLayoutData( LayoutDataBuilder.create().build() );
        btnEmptyNull.setSelection( exportOptions.getCsvOptions().exportNullAsEmpty );
        btnEmptyNull.addSelectionListener( new CheckboxOptionListener(this,btnEmptyNull) );

        Button headerOption = new Button( parent, SWT.CHECK );
        headerOption.setText( "Add column headers" );
        headerOption.setLayoutData( LayoutDataBuilder.create().build() );
        headerOption.setSelection( exportOptions.getCsvOptions().addColHeaders );
        headerOption.addSelectionListener( new SecondFlagListener( this,headerOption ));

    }

    @Override
    protected String formatPreview(List previewDocuments) {
        // Writes every preview document through a CsvWriter built from the current CSV options
        // into an in-memory buffer, so the preview follows the export settings.
        CsvWriter output = new CsvWriter(exportOptions.getCsvOptions());
        StringWriter stringWriter = new StringWriter();
        try {
            output.open(stringWriter);
            for (DocumentField2 documentField : (List<DocumentField2>) previewDocuments) {
                output.write(documentField);
            }
        }catch(Exception ex){
            Logger.error(ex);
        }
        return stringWriter.toString();
    }

    @Override
    public ExportItem getExportSettings() {
        return exportOptions;
    }

    @Override
    protected void afterLayout() {
        super.afterLayout();
        // With no saved field tree the fields are scanned from the source, passing oldFields, and
        // the callback sets the initializing state to the value it receives; otherwise the saved
        // tree is restored without a scan.
        if(exportOptions.getCsvOptions().fields==null) {
            previewPanel2.startScanWithCallback(exportOptions.getPreviewState(), exportOptions.getCsvOptions().oldFields, done -> setInitializing((Boolean) done));
        }else{
            previewPanel2.setRootNode(exportOptions.getCsvOptions().fields);
        }
    }

    @Override
    protected void onSettingsChanged(ExportSourceChange change) {
        // coalesces changes arriving within 500 ms into one refresh, which uses the latest
        // connection and does what any of them asked for
        if ( refreshPending){
            // While a timer is armed, the new change is merged into the pending one and no second
            // timer starts.
            pendingChange = pendingChange.followedBy( change );
            return;
        }
        refreshPending = true;
        pendingChange = change;
        // Example: changes at 0, 100 and 300 ms arm one timer at 0 ms and give a single refresh at
        // 500 ms with all three merged.
        getDisplay().timerExec( 500,()-> {

            // The tab may have been closed before the timer fires.
            if ( isDisposed() ){
                return;
            }
            // Cleared before the refresh work, so a change raised during it arms a fresh timer
            // instead of merging into one already taken.
            refreshPending = false;
            ExportSourceChange merged = pendingChange;
            super.onSettingsChanged(merged);
            previewPanel2.setExportSource( exportOptions.getSource() );
            // A rescan happens only if the merged change asks for one.
            if ( merged.isScanned() ){
                previewPanel2.startScan( getExportSettings().getPreviewState() ,null);
            }
        } );
        // Runs at once, and only for the change that armed the timer, because merged changes
        // return earlier.
        super.onSettingsBeforeChange();
    }

    @Override
    protected void onInsertionReset()
    {
        super.onInsertionReset();
        // After the base reset, the field tree shows its warning.
        previewPanel2.setWarningVisible( true );
    }

    private Runnable createScanMethodAction()
	{
		// The action uses the source object read here, not one read when it runs.
		ExportSource source = exportOptions.getSource();
		// Null means no scan-method action: only server-backed or schema-only sources get one.
		if ( !source.isServerBacked() && !source.isSchemaOnly() ){
			return null;
		}
		return () -> {

            if ( !isDisposed() ){
                textConsumer.accept( this );
                // The wizard starts from the current preview state; on OK its options become the
                // new preview state and the fields are rescanned, while any other result changes
                // nothing.
                FieldWizard wizard = new FieldWizard( "Change scan method", false,
                        source.isServerBacked(), source.isSchemaOnly(), exportOptions.getPreviewState() );
                DialogHelper helper = new ExportWizardDialog(this, getShell(),wizard);
                int result = helper.open();
                if( result == Window.OK){
                    exportOptions.setPreviewState(wizard.getOptions());
                    previewPanel2.startScan(getExportSettings().getPreviewState(),null);
                }
            }
            else {
                String heading = "Unit not available";
                String instructions =
                        "The selected unit has been closed and can no longer be accessed. To change the scan method "
                                + " please open the unit once more and click the dropdown option next to 'Change source'.";
                // The panel is disposed, so the warning is parented to the main application shell
                // rather than this panel's shell.
                MessageDialogs.showWarning( AppWindow.getShell(), heading, instructions );
            }
		};
	}

    @Override
    public void onChange(Object o) {
        // The preview is refreshed first, masking is reapplied only for export-type sources, and a
        // failure there is logged so changeAction still runs.
        refreshPreview();
        try {
            if(ExportTypes.isExportType(exportOptions.getSource())){
                onMaskingChanged();
            }
        }catch(Exception ex){
            Logger.error(ex);
        }
        changeAction.run();
    }

    @Override
    public void openSourceInfo() {
        // Does nothing without settings or a source; otherwise selects the source's connection,
        // database and collection in the main window's tree.
        if(getExportSettings()==null || getExportSettings().getSource()==null){
            return;
        }
        AppWindow.getInstance().selectTreePathById(getExportSettings().getSource().getConnectionId(),getExportSettings().getSource().getDatabaseName(),getExportSettings().getSource().getCollectionName());
    }
}
