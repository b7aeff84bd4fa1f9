/*
 * Holds the analysis source and option controls for an analysis tab. These are the sample mode
 * combo, document limit, omit-array-elements checkbox, and query and sort text fields. create
 * restores a saved panel by key or builds a new one, and buildControls sets the defaults. The
 * default sample mode is Random when the source's server is at least 3.2, otherwise First.
 * validateInput must run before the getters, because it copies the text fields into the query,
 * sortOrder, documentLimit and omitElements fields they return. Focus and selection listeners make
 * the owning tab refresh its host, and the controls are bound to state keys for saving and
 * restoring.
 */
package app.docs.ui;

import static t3.utils.widgets.LayoutDataBuilder.createDefault;
import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;
import static t3.utils.widgets.SwtUtils.createSeparator;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.document2.DocumentSelection;
import app.document2.SchemaSource;
import t3.utils.connman.version.ServerVersion;
import t3.utils.datefilter.ParseException2;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public final class SchemaPanel extends Composite implements StatefulObject
{
    // Declarations
    protected boolean modified = false;
    /**
     * Set from the combo in buildControls and updateEnabledState; validateInput reads this field
     * rather than the combo, so it only matches the combo after one of those has run.
     */
    private DocumentSelection sampleMode;
    protected String query = "";
    protected String sortOrder = "";
    /**
     * Keeps its previous value, starting at 100, whenever validation runs in All mode, since the
     * limit text is only parsed in the other modes.
     */
    private int documentLimit = 100;
    private boolean omitElements = true;
    AnalysisTab owner;
    protected Text queryText;
    protected Text limitText;
    protected Text sortText;
    protected Combo limitCombo;
    protected Button omitElementsBox;
    private Label sortDisabledLabel;

    private static final String PAGE_KEY = "AnalysisOptionsPage";

    /**
     * Tries to rebuild a saved panel from the parent tab and source first; only a freshly built
     * panel is activated here.
     */
    public static SchemaPanel create(AnalysisTab owner, SchemaSource source)
    {
        KeyValues keyValues = new KeyValues("parent", owner, "source", source);
        SchemaPanel result = (SchemaPanel)StatefulObject.instantiateByKey(SchemaPanel.class, keyValues);
        if (null == result)
        {
            result = new SchemaPanel(owner, source);
            result.activate();
        }
        return result;
    }

    private SchemaPanel(AnalysisTab owner, SchemaSource source)
    {
        super(owner.stackHost, 0);
        this.owner = owner;
        this.setLayout(GridLayoutBuilder.withoutSpacing().build());
        this.buildControls(this, source);
    }

    /**
     * Restore path: builds the controls as usual, then captures control values and recomputes the
     * sample mode and enabled states from the combo.
     */
    private SchemaPanel(PageState state, KeyValues keyValues)
    {
        this((AnalysisTab) keyValues.get("parent"),
             (SchemaSource) keyValues.get("source"));
        // updateEnabledState has to come after this so the combo selection it reads is the
        // restored one, not the default from buildControls.
        this.captureControls();
        this.updateEnabledState();
    }

    private void buildControls(Composite main, SchemaSource source)
    {
        Composite mainLayout = new Composite(main, 0);
        mainLayout.setLayoutData(createDefault().grab(true, false).build());
        mainLayout.setLayout(withPlatformSpacing().margins(8,8,5,10).build());

        Label title = new Label(mainLayout, 0);
        title.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).indent(0, 5).build());
        title.setText("Analysis source:");
        title.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));

        Composite budGroup = new Composite(mainLayout, 0);
        budGroup.setLayoutData(createDefault().grab(true, false).indent(0, 10).build());
        budGroup.setLayout(FormLayouts.createGridLayout(4));

        Label label1 = new Label(budGroup, 0);
        label1.setText("Analyze");
        this.limitCombo = (Combo) WidgetFactory2.comboFactory.createWidget(budGroup);
        this.limitCombo.addSelectionListener(new ReloadSelectionListener(this));
        this.limitText = (Text) WidgetFactory2.textFactory.createWidget(budGroup);
        this.limitText.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).build());
        // Matches the documentLimit field's starting value of 100, so text and field agree before
        // the first validation.
        this.limitText.setText("100");
        this.limitText.addFocusListener(new FocusRefreshListener(this));
        this.bindControl(this.limitText, "documentLimit");
        Label label2 = new Label(budGroup, 0);
        label2.setText("documents");
        label2.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).build());

        createSeparator(main);

        Composite budupGroup = new Composite(main, 0);
        budupGroup.setLayoutData(createDefault().grab(true, true).build());
        budupGroup.setLayout(withPlatformSpacing().margins(8,8,5,8).build());

        Label title2 = new Label(budupGroup, 0);
        title2.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).indent(0, 5).build());
        title2.setText("Analysis options:");
        title2.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));

        this.omitElementsBox = new Button(budupGroup, 32);
        this.omitElementsBox.setText("Omit individual array elements");
        this.omitElementsBox.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).span(4, 1).indent(0, 10).grab(true, false).build());
        this.omitElementsBox.setSelection(true);
        this.bindControl(this.omitElementsBox, "omitElements");
        this.omitElementsBox.addSelectionListener(new OmitElementsListener(this));

        Label pushQueryLabel = new Label(budupGroup, 0);
        pushQueryLabel.setText("Base analysis on the following query:");
        pushQueryLabel.setLayoutData(createDefault().alignment(4, 16777216).grab(true, false).span(4, 1).indent(0, 20).build());

        Composite qpsldGroup = new Composite(budupGroup, 0);
        qpsldGroup.setLayoutData(createDefault().span(4, 1).grab(true, false).alignment(4, 16777216).build());
        qpsldGroup.setLayout(withPlatformSpacing().margins(5,5,5,5).columns(2).build());

        Label queryCriteriaLabel = new Label(qpsldGroup, 0);
        queryCriteriaLabel.setText("Query Criteria:");
        queryCriteriaLabel.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).span(1,1).grab(false, false).build());

        this.queryText = (Text) WidgetFactory2.textFactory.createWidget(qpsldGroup);
        this.queryText.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).span(1,1).grab(true, false).build());
        // The query field starts with the source's URL value when present, otherwise with an empty
        // JSON object.
        this.queryText.setText(source.getUrl().orElse("{}"));
        this.queryText.addFocusListener(new FocusRefreshHandler(this));
        this.bindControl(this.queryText, "txtQuery");

        Label sortOrderLabel = new Label(qpsldGroup, 0);
        sortOrderLabel.setText("Sort Order:");
        sortOrderLabel.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).span(1,1).grab(false, false).build());

        this.sortText = (Text) WidgetFactory2.textFactory.createWidget(qpsldGroup);
        this.sortText.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).span(1,1).grab(true, false).build());
        // The sort field starts with the source's note value when present, otherwise with an empty
        // JSON object.
        this.sortText.setText(source.getNote().orElse("{}"));
        this.sortText.addFocusListener(new ControllerFocusListener(this));
        this.bindControl(this.sortText, "txtSort");

        Label separator = new Label(qpsldGroup, 0);
        separator.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).span(1,1).grab(false, false).build());

        this.sortDisabledLabel = new Label(qpsldGroup, 0);
        this.sortDisabledLabel.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).span(1,1).grab(true, false).build());
        this.sortDisabledLabel.setText("The sort field is disabled because of the random option");
        // Hidden by default; the Random branch below and updateEnabledState show it whenever
        // sorting is disabled.
        this.sortDisabledLabel.setVisible(false);

        // Item order fixes the mapping used by currentSampleMode: 0 All, 1 First, 2 Last and 3
        // Random, the last only added for newer servers.
        this.limitCombo.add("All (matching)");
        this.limitCombo.add("First");
        this.limitCombo.add("Last");

        // Note that this is only called in SchemaPanel() constructor.
        if (source.getSource().map(x -> x.isAtLeast(ServerVersion.ofMajorMinor(3,2))).orElse(false))
        {
            this.limitCombo.add("Random");
            // Random is only offered and preselected when the source's server version is 3.2 or
            // later; sorting is then switched off, because validateInput ignores the sort text for
            // random sampling.
            this.limitCombo.select(3);
            this.sampleMode = DocumentSelection.RANDOM_DOCS;
            this.sortText.setEnabled(false);
            this.sortDisabledLabel.setVisible(true);
        }
        else
        {
            // Without version support, or when the source has no server, there are only three
            // items and First is preselected with sort left enabled.
            this.limitCombo.select(1);
            this.sampleMode = DocumentSelection.FIRST_DOCS;
        }

        // The combo is bound last, after its items and initial selection are in place.
        this.bindControl(this.limitCombo, "analysisLimit");
    }

    /**
     * Syncs sampleMode with the combo and enables fields for it; for example, All disables the
     * limit text, and Random disables the sort text and shows the notice.
     */
    final void updateEnabledState()
    {
        this.sampleMode = currentSampleMode();
        this.limitText.setEnabled(this.sampleMode != DocumentSelection.ALL_DOCS);
        this.sortText.setEnabled(this.sampleMode != DocumentSelection.RANDOM_DOCS);
        this.sortDisabledLabel.setVisible(!this.sortText.getEnabled());
    }

    /**
     * Maps the combo index to a sample mode; the default label sits with case 0, so no selection
     * (index -1) is treated as All.
     */
    private DocumentSelection currentSampleMode()
    {
        switch (this.limitCombo.getSelectionIndex())
        {
        default:
        case 0:
            return DocumentSelection.ALL_DOCS;
        case 1:
            return DocumentSelection.FIRST_DOCS;
        case 2:
            return DocumentSelection.LAST_DOCS;
        case 3:
            return DocumentSelection.RANDOM_DOCS;
        }
    }

    /**
     * Copies and checks the current control values, showing an error and focusing the bad field on
     * the first problem, and returns whether the input can be used. The checks run in order:
     * query, sort, then limit.
     */
    boolean validateInput()
    {
        // Query and sort are stored before parsing, so these fields hold the entered text even
        // when validation then fails.
        this.query = this.queryText.getText();
        this.sortOrder = this.sortText.getText();
        ExtendedJsonParser parser = new ExtendedJsonParser();

        try
        {
            parser.parseSimple(this.query, false);
        }
        catch (ParseException2 e)
        {
            MessageDialogs.showError(this.getShell(), "Invalid Query", e);
            this.queryText.setFocus();
            this.queryText.setSelection(e.getOffset(), e.getOffset());
            return false;
        }

        // Random sampling skips the sort check, because its sort field is disabled and the text is
        // not used.
        if (this.sampleMode != DocumentSelection.RANDOM_DOCS)
        {
            try
            {
                parser.parseSimple(this.sortOrder, false);
            }
            catch (ParseException2 e)
            {
                MessageDialogs.showError(this.getShell(), "Invalid Sort", e);
                this.sortText.setFocus();
                this.sortText.setSelection(e.getOffset(), e.getOffset());
                return false;
            }
        }

        // The checkbox is only read once both JSON fields pass, so a failed validation leaves the
        // previous omitElements value.
        this.omitElements = this.omitElementsBox.getSelection();

        // All mode analyses every matching document, so the limit text is neither parsed nor
        // checked.
        if (this.sampleMode != DocumentSelection.ALL_DOCS)
        {
            try
            {
                this.documentLimit = Integer.parseInt(this.limitText.getText());
            }
            catch (NumberFormatException e)
            {
                MessageDialogs.showError(this.getShell(), "Invalid Limit", "Invalid number of documents", e);
                this.limitText.setFocus();
                return false;
            }

            // Zero and negative limits are rejected in every limited mode; for example "0" fails
            // here, while "5" passes on to the next check.
            if (this.documentLimit <= 0)
            {
                MessageDialogs.showError(this.getShell(), "Invalid Limit", "Invalid number of documents");
                this.limitText.setFocus();
                return false;
            }

            // The upper bound applies only to Random: a limit of 2000000 is rejected for Random
            // but accepted for First or Last.
            if (this.documentLimit > 1000000 && this.sampleMode == DocumentSelection.RANDOM_DOCS)
            {
                MessageDialogs.showError(this.getShell(), "Invalid Limit", "For random sampling, the limit cannot exceed 1,000,000");
                this.limitText.setFocus();
                return false;
            }
        }

        return true;
    }

    public DocumentSelection getSampleMode()
    {
        return this.sampleMode;
    }

    public String getQuery()
    {
        return this.query;
    }

    public String getSortOrder()
    {
        return this.sortOrder;
    }

    public int getDocumentLimit()
    {
        return this.documentLimit;
    }

    public boolean isOmitElements()
    {
        return this.omitElements;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    /**
     * Returns the key for this panel's state within its parent; it differs in case from PAGE_KEY
     * above.
     */
    public static String getSubordinateStateKey()
    {
        return "analysisOptionsPage";
    }

    /**
     * Builds a new PageState and passes it to restoreControls before returning it; captureState
     * returns this same result.
     */
    public final PageState createState()
    {
        PageState result = new PageState();

        this.restoreControls(result);
        return result;
    }

    @Override
    public AppState captureState()
    {
        return this.createState();
    }
}
