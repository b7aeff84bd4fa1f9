package app.eldanex.gui;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.BSONException;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonNumber;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.IndentFormattingStrategy;
import t3.utils.settings.EditorTextSettings;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/***
 *  A UI component that displays the controls that optionally specify
 *  the execution plan in a MongoDB query.
 */

public final class IndexHintComposite extends Composite implements StatefulObject
{
    /**
     * Master switch; the option rows below are enabled only while it is selected.
     */
    public final Button useIndexHintButton;   // enables the index controls
                    
    /***
     *  The collection scan mode button.
     */

    Button collectionScanButton;

    /***
     *  The index name mode button.
     */

    public Button indexNameButton;

    /***
     *  The index specification mode button.
     */

    Button indexSpecButton;

    /***
     *  The collection scan direction drop-down.
     */

    private Combo scanDirectionCombo;

    /***
     *  The collection index drop-down.
     */

    private Combo indexNameCombo;

    /***
     *  The index specification editor.
     */

    ContentAssistHelper indexSpecEditor;

    /***
     *  The last index specification text handled by the editor's modify listener.
     */

    String lastIndexSpecText;

    /***
     *  A flag indicating whether an index hint should be added to the query.
     */

    private boolean useIndexHint = false;

    /***
     *  The index hint option.
     */

    ScanMode hintType = ScanMode.COLLECTION_SCAN;

    /***
     *  The index hint value or null if no hint is to be applied.
     */

    private BsonValue hintValue = null;

    /***
     *  An error message created when parsing an illegal index specification document.
     */

    private String errorMessage;

    /**
     * Runnables run in registration order on every hint change.
     */
    private final List listeners = new ArrayList();     // the listeners notified of changes

    /***
     *  Supplies the index names of the current collection.
     */

    private Supplier indexNamesSupplier;

    /***
     *  The index name restored from saved state, selected when the index names are reloaded.
     */

    public String indexName = null;

    /**
     * Run after the index names are reloaded, so the query code display shows the new hint.
     */
    private Runnable updateQueryCodeWidget;

    /***
     *  A dialog component name to use when registering a state.
     */

    private static final String COMPONENT_NAME = "IndexHintComposite";

    /***
     *  The default content for the index specification text area.
     */

    private static final String DEFAULT_INDEX_SPEC = """
            // Provide a specification document\s
            \t// describing an existing collection index""";

    /***
     *  Factory method that returns an {@code IndexHintComposite} object, either one
     *  instantiated from the key values or a newly created and activated one.
     *
     *  @param parent  the parent widget
     *  @param style  the child widget style bits
     *  @param indexNamesSupplier  a reference to the function used to collection index names
     *  @param updateQueryCodeWidget  called to update the query code display
     *  @return  the {@code IndexHintComposite} object
     */

    public static IndexHintComposite getOrCreate(Composite parent, int style, Supplier indexNamesSupplier,
                                                 Runnable updateQueryCodeWidget)
    {
        // These keys must match the ones read back by the KeyValues constructor.
        KeyValues keyValues = new KeyValues(
                "parent", parent,
                "style", style,
                "indexNamesSupplier", indexNamesSupplier,
                "updateQueryCodeWidget", updateQueryCodeWidget);

        IndexHintComposite composite = (IndexHintComposite) StatefulObject.instantiateByKey(IndexHintComposite.class, keyValues);
        // Only a newly created composite is activated; an instance restored by key is returned as
        // it is.
        if (composite == null)
        {
            composite = new IndexHintComposite(parent, style, indexNamesSupplier, updateQueryCodeWidget);
            composite.activate();
        }

        return composite;
    }

    /***
     *  IndexHintComposite constructor
     *
     *  @param parentComponent  the saved state to restore
     *  @param keys  the constructor arguments keyed by name
     */

    IndexHintComposite(IndexHintComponent parentComponent, KeyValues keys)
    {
        // The full widget tree is built first, so the restore steps below can use the controls.
        this( (Composite) keys.get("parent"),
                (int)     keys.get("style"),
                (Supplier) keys.get("indexNamesSupplier"),
                (Runnable) keys.get("updateQueryCodeWidget"));

        if (parentComponent.get("useIndexHint") != null)
            useIndexHint = (Boolean)parentComponent.get("useIndexHint");

        if (parentComponent.get("indexHintType") != null)
        {

            // Version 1 stored the enum itself; later versions store its name, as saveState writes
            // it.
            if (parentComponent.getVersion() == 1)
                hintType = (ScanMode) parentComponent.get("indexHintType");
            else
                hintType = ScanMode.valueOf( (String) parentComponent.get("indexHintType"));

            // Version 2 and earlier restore the combos and the editor through control binding;
            // newer states use applyState.
            if (parentComponent.getVersion() <= 2)
            {
                this.bindControl(scanDirectionCombo, "scanDirectionDropDown");
                this.bindControl(indexNameCombo,     "indexNamesDropDown");
                this.bindControl(indexSpecEditor,    "indexSpecEditor");
                this.captureControls();
            }
            else
                applyState(parentComponent);
        }

        // Runs after the restore, so the radio buttons and enablement reflect the restored hint
        // type.
        useIndexHintButton.setSelection(useIndexHint);
        updateEnabledState();
    }

    /***
     *  IndexHintComposite constructor
     *
     *  @param parent  the child widget's parent widget
     *  @param style  the child widget style bits
     *  @param indexNamesSupplier  a reference to the function used to collection index names
     *  @param updateQueryCodeWidget  called to update the query code display
     */

    public IndexHintComposite(Composite parent, int style, Supplier indexNamesSupplier,
                              Runnable updateQueryCodeWidget) {
        // Initialize the parent class.

        super(parent, style);
        this.indexNamesSupplier = indexNamesSupplier;
        this.updateQueryCodeWidget = updateQueryCodeWidget;
        setLayout(GridLayoutBuilder.withPlatformSpacing()
                .marginSize(0, 8)
                .columns(2)
                .build());

        // Create the button that turns the index hint controls on and off.
                
        useIndexHintButton = SwtUtils.createButton(this);
        useIndexHintButton.setText("Use index hint");
        useIndexHintButton.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .span(2, 1)
                .build());

        // The listener is added before the option rows exist, so they must be built before any
        // selection event arrives.
        useIndexHintButton.addSelectionListener(new SearchSelectionListener(this));

        // Create the composite that contains the hint options
        
        optionsComposite = new Composite(this, SWT.NONE);
        optionsComposite.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .span(2, 1)
                .build());            
        optionsComposite.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .marginSize(20, 5)
                .columns(2)
                .build());

        // The rows must be built before updateEnabledState runs, because it reads all three combos
        // and buttons.
        buildCollectionScanRow();
        buildIndexNameRow();
        buildIndexSpecRow();
        updateEnabledState();
    }

    /***
     *  Turns the index hint on or off, updates the controls, saves the state
     *  and notifies the listeners.
     */

    public void setUseIndexHint(boolean useHint)
    {
        useIndexHint = useHint;
        updateEnabledState();

        // The state is saved before the listeners are told, so they see the updated state.
        saveOwnState();
        fireChanged();
    }

    /***
     *  Applies the saved state to the widget.
     *
     *  @param state  the state information to apply
     */

    void applyState(IndexHintComponent state)
    {
        if (state.get("collectionScanIndex") != null)
        {
            Integer index = (Integer) state.get("collectionScanIndex");
            // A saved index out of range for the combo is ignored by SWT's select.
            scanDirectionCombo.select(index);
        }

        // Only remembered here; the name is selected when refreshIndexNames next reloads the
        // combo.
        if (state.get("indexName") != null)
            indexName = (String) state.get("indexName");

        if (state.get("indexSpecText") != null)
        {
            String content = (String)state.get("indexSpecText");
            indexSpecEditor.setText(content);
        }
    }

    /***
     *  Creates the controls that activate the collection scan row.
     */

    private void buildCollectionScanRow()
    {
        Composite comp = new Composite(optionsComposite, SWT.NONE);
        comp.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        comp.setLayoutData(LayoutDataBuilder.create().build());

        // Create the collection scan radio button

        collectionScanButton = new Button(comp, SWT.RADIO);
        collectionScanButton.setText("Perform collection scan:");
        collectionScanButton.setSelection(true);
        collectionScanButton.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.TOP)
                .build());

        collectionScanButton.addSelectionListener(new CollectionScanModeListener(this));

        // Create the direction drop-down, stretching it horizontally

        scanDirectionCombo = (Combo) WidgetFactory2.comboFactory.createWidget(optionsComposite);
        scanDirectionCombo.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .build());

        // Combo item order follows SortOrder.values(), and the saved collectionScanIndex relies on
        // that order.
        Arrays.stream(SortOrder.values()).forEach(epe -> scanDirectionCombo.add(epe.toString()));
        // Item 0 is the default, so the scan direction always has a selection.
        scanDirectionCombo.select(0);
        scanDirectionCombo.addSelectionListener(new ScanDirectionSelectionListener(this));
    }
    
    /***
     *  Creates the controls that activate the index name row.
     */

    private void buildIndexNameRow()
    {
        Composite comp = new Composite(optionsComposite, SWT.NONE);
        comp.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        comp.setLayoutData(LayoutDataBuilder.create().build());

        // Create the index name radio button

        indexNameButton = new Button(comp, SWT.RADIO);
        indexNameButton.setText("Select index name:");
        indexNameButton.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.TOP)
                .build());

        indexNameButton.addSelectionListener(new ResetToIndexNameListener(this));

        // Create the index name drop-down, stretching it horizontally

        indexNameCombo = (Combo) WidgetFactory2.comboFactory.createWidget(optionsComposite);
        indexNameCombo.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false)
                .build());

        // Fills the combo before the selection listener is added, so this first load fires no
        // selection event.
        refreshIndexNames();

        // Selects item 0 when the list may be empty; on an empty combo SWT ignores the call.
        indexNameCombo.select(0);
        indexNameCombo.addSelectionListener(new IndexNameSelectionListener(this));
        indexNameCombo.addMouseListener(new PanelMouseDownListener(this));
    }

    /***
     *  Creates the controls that activate the index specification document row.
     */

    private void buildIndexSpecRow()
    {
        Composite comp = new Composite(optionsComposite, SWT.NONE);
        comp.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        comp.setLayoutData(LayoutDataBuilder.create()
                .hint(SWT.DEFAULT, 100)
                .build());

        // Create the index specification radio button

        indexSpecButton = new Button(comp, SWT.RADIO);
        indexSpecButton.setText("Provide index specification:");
        indexSpecButton.addSelectionListener(new RefreshTarget(this));

        indexSpecEditor = new ContentAssistHelper(optionsComposite, SWT.BORDER,
                                                    LogLanguage.JAVA_JSON, 6);
        indexSpecEditor.setText("{\n\t" + DEFAULT_INDEX_SPEC + "\n}");

        // Reacts only when the text really changed, so repeated modify events for the same text do
        // no work.
        indexSpecEditor.addEditorModifyListener( (ModifyListener) (event) -> {
               String newText = indexSpecEditor.getDocument().get();

               if (!newText.equals(lastIndexSpecText))
               {
                   updateHintValue();
                   saveOwnState();
                   fireChanged();
                   // Recorded after the listeners run, so text set again by a listener is compared
                   // against the older value.
                   lastIndexSpecText = newText;
               }
        });

        indexSpecEditor.getViewer().getTextWidget().addKeyListener(new SearchTextListener(this) );
    }

    /***
     *  Enables or disables the option controls according to the index hint flag and
     *  selects the radio button matching the current hint type.
     */

    private void updateEnabledState()
    {
        for (Control child : optionsComposite.getChildren())
        {
            // The editor is itself a composite, and its inner controls are left untouched here.
            if (child instanceof Composite && !(child instanceof ContentAssistHelper))
            {
                for (Control subchild : ((Composite) child).getChildren())
                    subchild.setEnabled(useIndexHint);
            }

            // Enabling every child here is then narrowed per row by updateControlEnablement.
            child.setEnabled(useIndexHint);
        }

        collectionScanButton.setSelection(hintType == ScanMode.COLLECTION_SCAN);
        indexNameButton.setSelection(hintType == ScanMode.INDEX_NAME);
        indexSpecButton.setSelection(hintType == ScanMode.INDEX_SPEC_DOC);

        updateControlEnablement();
    }

    /***
     *  Sets the enablement states of the composites associated with each hint type depending on which option
     *  is selected.
     */

    final void updateControlEnablement()
    {
        // Only the control of the chosen hint type is enabled, and only while the hint is switched
        // on.
        scanDirectionCombo.setEnabled(      (useIndexHint && hintType == ScanMode.COLLECTION_SCAN));
        indexNameCombo.setEnabled(          (useIndexHint && hintType == ScanMode.INDEX_NAME));
        indexSpecEditor.setEnabled(       (useIndexHint && hintType == ScanMode.INDEX_SPEC_DOC));
        // Recomputed after each enablement change, so hintValue always matches the visible
        // controls.
        updateHintValue();
    }

    /***
     *  Updates the index hint value depending on which type is selected.
     */

    final void updateHintValue()
    {
        BsonValue newValue = null;
        // Cleared on every pass, so a stale parse error never outlives a valid edit.
        errorMessage = null;

        if (useIndexHint)
        {
            switch (hintType)
            {
                case COLLECTION_SCAN:

                    int selIndex = scanDirectionCombo.getSelectionIndex();
                    // Assumes a scan direction is selected; with no selection, getItem(-1) throws.
                    String item = scanDirectionCombo.getItem(selIndex);
                    SortOrder epe = SortOrder.fromString(item);

                    // NATURAL gives {"$natural": 1} and REVERSE gives {"$natural": -1}; any other
                    // order leaves no hint.
                    if (epe == SortOrder.NATURAL)
                        newValue = new BsonDocument("$natural", new BsonInt32(1));
                    else
                    if (epe == SortOrder.REVERSE)
                        newValue = new BsonDocument("$natural", new BsonInt32(-1));

                    break;

                case INDEX_NAME:

                    selIndex = indexNameCombo.getSelectionIndex();
                    // No selection, as with an empty list, leaves the hint null.
                    if (selIndex >= 0)
                        newValue = new BsonString(indexNameCombo.getItem(selIndex));

                    break;

                case INDEX_SPEC_DOC:

                    if (! indexSpecEditor.getText().isEmpty())
                    {
                        // If parsing fails, this empty document stays as the hint, and
                        // errorMessage holds the reason.
                        newValue = new BsonDocument();

                        try
                        {
                            // Removes // comments only when a newline follows, so a comment on the
                            // last line is not removed.
                            String json = indexSpecEditor.getText().replaceAll("//.*(?=\\n)", "");
                            newValue = BsonDocument.parse(json);
                        }
                        catch (JsonParseException | BSONException e)
                        {
                            errorMessage = e.getMessage();
                        }
                        catch (NumberFormatException e1)
                        {
                            errorMessage = "Illegal number: " + e1.getMessage();
                        }
                    }

                    break;

                default:
                    break;
            }
        }

        hintValue = newValue;
    }

    /***
     *  Sets the current index hint.
     *
     *  @param hint  the index hint represented as a {@link BsonValue} object
     *  @throws AppException  if the hint is neither an existing index name nor a document
     */

    public void setHint(BsonValue hint) throws AppException
    {
        if (hint != null)
        {
            // Enable the hint and select the option matching its type
                   
            useIndexHint = true;

            // A string hint is treated as an index name, and a document hint is either a $natural
            // scan or a full specification.
            if (hint instanceof BsonString)
                setHintFromName( (BsonString) hint);
            else
            if (hint instanceof BsonDocument)
            {
                BsonDocument doc = (BsonDocument) hint;

                if (doc.containsKey("$natural"))
                    setHintFromNatural(doc);
                else
                    setHintFromSpec(doc);
            }
            else
                throw new AppException("The hint must either be an index name or an index specification document.");
        }
        else
        {
            // Clear the index hint from the UI

            useIndexHint = false;
            // Cleared here as well, in case updateEnabledState does not recompute it.
            hintValue = null;
        }

        useIndexHintButton.setSelection(useIndexHint);
        updateEnabledState();

        // Unlike setUseIndexHint, no listeners are notified here.
        saveOwnState();
    }

    /***
     *  Sets the index hint, where the hint value is a {@link BsonString} object containing
     *  the index name.
     *
     *  @param namestr  the index hint represented as a {@link BsonString} object containing the index name
     */

    private void setHintFromName(BsonString namestr) throws AppException
    {
        BsonString hint = namestr;
        // The name must already be in the combo, so refreshIndexNames has to have run for the
        // current collection.
        int index = indexNameCombo.indexOf(hint.getValue());

        if (index < 0)
            throw new AppException(String.format("Index with the name \"%s\" does not exist in the current collection.", hint.getValue()));
        else
        {
            hintType = ScanMode.INDEX_NAME;
            indexNameCombo.select(index);
        }
    }

    /***
     *  Sets the index hint, where the hint value is a {@link BsonDocument} object containing
     *  the collection scan natural order parameter.
     *
     *  @param naturalDoc  the index hint represented as a {@link BsonDocument} object containing the collection scan natural order parameter
     */

    private void setHintFromNatural(BsonDocument naturalDoc) throws AppException
    {
        BsonValue value = naturalDoc.get("$natural");
        if (value instanceof BsonString)
        {
            try
            {
                // Numeric strings are accepted, so "-1" is treated as a reverse scan.
                value = new BsonInt64(Long.parseLong( ( (BsonString) value).getValue()));
            }
            catch (NumberFormatException nfe)
            {
                throw new AppException("The value of the \"$natural\" field in the index hint must be an integer.");
            }
        }

        if (value instanceof BsonNumber)
        {
            int index;
            hintType = ScanMode.COLLECTION_SCAN;

            // Zero and positive values mean a natural scan, and any negative value means a reverse
            // scan, e.g. 5 or 0 gives NATURAL and -3 gives REVERSE.
            if (((BsonNumber) value).longValue() >= 0)
                index = scanDirectionCombo.indexOf(SortOrder.NATURAL.toString());
            else
                index = scanDirectionCombo.indexOf(SortOrder.REVERSE.toString());

            scanDirectionCombo.select(index);
        }
        else
            throw new AppException("The value of the \"$natural\" field in the index hint must be an integer.");
    }

    /***
     *  Sets the index hint, where the hint value is a {@link BsonDocument} object containing
     *  a user-provide index specification document.
     *
     *  @param doc  the index hint represented as a {@link BsonDocument} object containing an index specification document
     */

    private void setHintFromSpec(BsonDocument doc)
    {
        hintType = ScanMode.INDEX_SPEC_DOC;
        // Setting the text fires the editor's modify listener, which recomputes hintValue and
        // notifies listeners.
        indexSpecEditor.setText(IndentFormattingStrategy.format(doc.toJson(),
                        EditorTextSettings.getInstance().getEditorTabWidth()));
    }

    /***
     *  Returns the current error message.
     *
     *  @return  the current error message as a {@link String} object
     */

    public String getErrorMessage()
    {
        return errorMessage;
    }

    /***
     *  Returns the current index hint.
     *
     *  @return  the index hint represented as a {@link Optional} object containing a {@link BsonValue} object
     */

    public Optional getHintValue()
    {
        // Empty when the hint is off, when no index is selected, or when the spec text is blank.
        return Optional.ofNullable(hintValue);
    }

    /***
     *  Adds a state change listener.
     *
     *  @param listener  the listener
     */

    public void addChangeListener(Runnable listener)
    {
        listeners.add(listener);
    }

    /***
     *  Fires state changed events to the registered listeners.
     */

    final void fireChanged()
    {
        listeners.forEach( (listener) -> ( (Runnable) listener).run());
    }

    /***
     *  Registers the {@link Supplier} object that will supply the name list for the current connection.
     */

    public void setIndexNamesSupplier(Supplier supplier)
    {
        indexNamesSupplier = supplier;
    }

    /***
     *  Reloads the index names from the supplier into the index name drop-down.
     */

    public void refreshIndexNames()
    {
        if (indexNamesSupplier != null)
        {
           // The previous position is used when no restored name is set, for example after the
           // collection changes.
           int index = indexNameCombo.getSelectionIndex();

           // Delete the old entries, and repopulate the combo. Then reset the selection.

           indexNameCombo.removeAll();
           ((Collection) indexNamesSupplier.get()).forEach((Consumer<String>) indexNameCombo::add);

           if (indexName != null)
               index = indexNameCombo.indexOf(indexName);

           // An index out of range, or -1 when a restored name is missing, falls back to the first
           // entry.
           indexNameCombo.select( (index >= 0 && index < indexNameCombo.getItemCount()) ? index : 0);

           // If the index name hint type is currently selected, update the
           // search document with the currently selected index name.

           if (useIndexHintButton.getSelection() && indexNameButton.getSelection())
           {
               updateHintValue();
               saveOwnState();
               fireChanged();

               // Update the display.

               updateQueryCodeWidget.run();
           }
       }
    }

    /***
     *  Determines the maximum widths of the label at locate block [0] and the label field
     *  at locate block [1] so that the field widths can be aligned.
     *
     *  @return  the label and field widths stored in element [0] and [1]
     */

    public int[] computeLabelAndFieldWidths()
    {
        // widths[0] holds the widest radio button and widths[1] the widest combo or editor; both
        // stay 0 when there are none.
        int[] widths = { 0, 0 };

        for (Control control : optionsComposite.getChildren())
        {
            if (control instanceof Button)
                widths[0] = Math.max(widths[0], control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            else
            if (control instanceof Combo || control instanceof ContentAssistHelper)
                widths[1] = Math.max(widths[1], control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        }

        return widths;
    }


    /***
     *  Applies the specified widths to the label and field items in the child
     *  components.
     *
     *  @param widths  an array containing the label and field widths in locate block [0] and [1] respectively
     */

    public void applyWidths(int[] widths)
    {
        for (Control control : optionsComposite.getChildren())
        {
            // Only Label children get the label width; the radio buttons sit inside nested
            // composites and keep their layout.
            if (control instanceof Label)
                control.setLayoutData(LayoutDataBuilder.create()
                        .hint(widths[0], SWT.DEFAULT)
                        .build());
            else
            if (control instanceof Combo || control instanceof ContentAssistHelper)
                control.setLayoutData(LayoutDataBuilder.create()
                        .grab(true, false)
                        .hint(widths[1], SWT.DEFAULT)
                        .build());
        }
    }

    /***
     *  Returns the key under which this component's state is stored.
     *
     *  @return  the state key
     */

    public static String getSubordinateStateKey() { return "indexHintComposite"; }

    public IndexHintComponent saveState()
    {
        IndexHintComponent component = new IndexHintComponent();
        component.put2("useIndexHint", useIndexHint);
        // Stored by name, which is the form read back for versions after 1.
        component.put2("indexHintType", hintType.name());
        component.put2("collectionScanIndex", scanDirectionCombo.getSelectionIndex());

        // Written only when a name is selected, so restoring leaves indexName null otherwise.
        if (indexNameCombo.getSelectionIndex() >= 0)
            component.put2("indexName", indexNameCombo.getItem(indexNameCombo.getSelectionIndex()));

        component.put2("indexSpecText", indexSpecEditor.getText());
        return component;
    }

    public static void registerConverters(XStream stream)
    {
        // The alias lets saved states that refer to the enum by this type name be read back.
        stream.aliasType("t3.eldanex.gui.cy", ScanMode.class);
    }

    // ----- Overridden methods -------------------------------------------------------

    @Override
    public AppState captureState()
    {
        return saveState();
    }

    // ------ Private data -------------------------------------------------------------

    /***
     *  The composite that contains the options.
     */
    
    private final Composite optionsComposite;
}
