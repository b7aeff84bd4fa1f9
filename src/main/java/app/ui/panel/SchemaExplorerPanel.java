package app.ui.panel;

import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;
import static t3.utils.widgets.LayoutDataBuilder.fillDefaults;
import static t3.utils.widgets.SwtUtils.createScrollableFxPane;
import static t3.utils.widgets.SwtUtils.scaleX;
import static t3.utils.widgets.SwtUtils.scaleY;
import static t3.utils.widgets.SwtUtils.toFxColor;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.chart.view.TypeDistributionView;
import app.chart.data.AnalysisResult;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils2;
import app.utils.document.FieldType;
import t3.utils.gui.popup.RegionStack;
import t3.utils.gui.popup.TooltipManager;
import javafx.embed.swt.SWTFXUtils;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;

/**
 * Shows detailed information regarding individual fields or items from the
 * {@link AnalysisResult#rootNode} tree.
 */
public class SchemaExplorerPanel
{

    /**
     * The width (in scaled pixels) of the chart panel. 
     */
    final static double         chartWidth     = scaleX(300);
    /**
     * The height (in scaled pixels) of the chart panel.
     */
    private final static double chartHeight    = scaleY(400);

    /**
     * The default label whenever an item or field was not assigned one.
     */
    public static final String  NOT_SET        = "Not set";
    /**
     * The shared bold font of the statistics rows.
     */
    static Font                 boldFont;
    /**
     * The shared plain font of the statistics rows.
     */
    static Font                 plainFont;

    /**
     * A wrapper that pans details on the center pane.
     */
    private RegionStack         chartContainer;

    /**
     * The panel that holds the statistics rows.
     */
    Composite                   statsContent;

    /**
     * The root composite of this panel.
     */
    private final Composite     root;

    /**
     * Stores the selection model for the preview panel -- which "node" is 
     * currently selected.
     */
    final SelectionModel  selectionModel = new SelectionModel(this);
    /**
     * The schema being explored.
     */
    private AnalysisResult context;
    /**
     * The text field that stores a field's label.
     */
    Text             valueText;
    /**
     * The currently selected node.
     */
    private DataNode            selected;

    /**
     * A controller that reacts to gestures in the explorer panel.
     */
    ExplorerController        controller;
    /**
     * The tab folder that separates contents of an item.
     */
    final TabFolder2            tabFolder;
    /**
     * The comments tab.
     */
    final Composite             commentsPanel;
    /**
     * Builds the charts of a node.
     */
    final TypeDistributionView     chartBuilder   = new TypeDistributionView(SchemaExplorerPanel.chartWidth, SchemaExplorerPanel.chartHeight, false);

    /**
     * Shortcut to the {@link TextUtils2} truncation operation.
     *
     * @param fieldName the value to truncate
     * @return the value truncated to 40 characters
     */
    public static String truncate(final String fieldName)
    {
        // Uses the same 40-character limit as the statistics rows, so headings and rows cut names
        // alike.
        return TextUtils2.truncate(fieldName, 40);
    }

    /**
     * Creates a new panel
     *
     * @param parent the container of this panel
     * @param style the SWT style of the root composite
     * @param controller the controller for this explorer
     */
    public SchemaExplorerPanel(final Composite parent, final int style, final ExplorerController controller)
    {
        this.controller = controller;
        this.root = new Composite(parent, style);
        this.root.setLayout(withPlatformSpacing().columns(1)
                                                 .build());

        // The tree is created before the tab folder so it sits above it in the single-column
        // layout.
        createTree(controller);

        this.tabFolder = new TabFolder2(this.root, true);
        this.tabFolder.setLayoutData(fillDefaults().grab(true, true).create());
        // create charts tab
        this.tabFolder.addTab("Charts", createChartsTab(this.tabFolder));
        // create Stats tabs
        this.tabFolder.addTab("Statistics", createStatisticsTab(this.tabFolder));
        // create Comments tab
        this.commentsPanel = createCommentsTab(this.tabFolder);
        // The comments composite is kept in a field because setSelection switches to this tab.
        this.tabFolder.addTab("Comments", this.commentsPanel);
        this.tabFolder.addSelectionListener(new SelectionSyncListener(this, controller));

        this.tabFolder.addMouseListener(new PanelMouseListener(this, controller));

    }

    /**
     * Creates the swt panel that contains the comments.
     *
     * @param parent the container
     * @return panel for comments
     */
    private Composite createCommentsTab(final Composite parent)
    {
        Composite commentsComposite = new Composite(parent, SWT.NONE);
        commentsComposite.setLayout(withPlatformSpacing().columns(1).marginSize(10, 10).build());

        this.valueText = (Text) WidgetFactory2.multiLineTextFactory.createWidget(commentsComposite);
        this.valueText.setLayoutData(fillDefaults().grab(true, true).create());
        this.valueText.addModifyListener(e ->
                                         {
                                             // Text changes made while nothing is selected, such
                                             // as clearing on startup, are not written to any
                                             // node.
                                             if (this.selected == null)
                                             {
                                                 return;
                                             }
                                             // Every keystroke is written straight into the node's
                                             // label; the controller refreshes so the label shows.
                                             this.selected.setLabel(this.valueText.getText());
                                             this.controller.onRefresh();
                                         });
        this.valueText.addFocusListener(new FocusHandler(this));
        return commentsComposite;
    }

    /**
     * Creates the swt panel that contains the charts.
     *
     * @param parent - the parent panel
     * @return - the charts swt panel
     */
    private Composite createChartsTab(final Composite parent)
    {
        Composite chartsComposite = new Composite(parent, SWT.NONE);
        chartsComposite.setLayout(withPlatformSpacing().columns(1).marginSize(10, 10).build());
        this.chartContainer = createScrollableFxPane(chartsComposite, true, true, SchemaExplorerPanel.chartWidth);

        return chartsComposite;
    }

    /**
     * Creates the viewer through which the previewed nodes are selected.
     *
     * @param controller the controller notified about selections
     */
    private void createTree(final ExplorerController controller)
    {
        // The viewer shares this panel's selection model, so choosing in the tree drives
        // DetailsListener.
        final SelectionPathBar treeViewer = new SelectionPathBar(this.root, SWT.NONE, this.selectionModel);
        treeViewer.setLayoutData(fillDefaults().grab(true, false).create());
        this.selectionModel.addListener(new DetailsListener(this, controller));
    }

    /**
     * Sets the active schema.
     *
     * @param analysis the analysis containing the document's schema.
     */
    public void setSchema(final AnalysisResult analysis)
    {
        this.context = analysis;
        // Shows the root node immediately; analysis must not be null.
        showSelection(analysis.root);
    }

    /**
     * Selects the given node and shows its comments.
     *
     * @param selected the node to select
     */
    public void setSelection(final DataNode selected)
    {
      // With the explorer feature off, the selection and comment text are left unchanged.
      if(!AppInfo.checkFeature(this.root.getShell(), AppFeature.SCHEMA_EXPLORER))
      {
        return;
      }
        // update selected node
        this.selected = selected;
        // Setting the text fires the modify listener, which writes the same label back to the
        // newly selected node and notifies the controller.
        this.valueText.setText(selected.getLabel());
        // activate commentsPanel tab
        this.tabFolder.selectControl(this.commentsPanel);
        // Focus is requested after the tab switch has been processed; the disposed check covers
        // the panel closing before the call runs.
        Display.getDefault()
               .asyncExec(() ->
                          {
                              if (!this.valueText.isDisposed())
                              {
                                  this.valueText.setFocus();
                              }
                          });
        this.root.layout(true, true);
    }

    /**
     * Sets the data node to be displayed.
     *
     * @param node     - the node containing the details to display.
     */
    public void showSelection(final DataNode node)
    {
      // With the feature off, the panel keeps showing its previous node.
      if(!AppInfo.checkFeature(this.root.getShell(), AppFeature.SCHEMA_EXPLORER))
      {
        return;
      }
        // update selected node
        this.selected = node;

        // Assigning selected first makes the modify listener write this label back to the new
        // node, not the previous one; a null node fails here.
        this.valueText.setText(this.selected.getLabel());

        // wipe all charts
        this.chartContainer.clear();

        // retrieve details from data node and place them on the screen.
        if (node instanceof ExampleValue)
        {
            // Passes the current schema, which is null if setSchema has not been called yet.
            showItem((ExampleValue) node, this.context);
        }
        else if (node instanceof FieldNode)
        {
            showField((FieldNode) node);
        }
        this.root.layout(true, true);
    }

    /**
     * Builds the details for an item in the document.
     *
     * @param item   - the current item to display.
     * @param analysis - the schema representation.
     */
    private void showItem(final ExampleValue item, final AnalysisResult analysis)
    {
        // build and append chart
        showHeading(item, item);
        this.chartBuilder.createDistributionView(item)
                         .map(chart -> buildHeadingBox(Optional.empty(), (String) this.chartBuilder.describeNodeType(item)
                                                                                          .orElse(""), (Node) chart))
                         .ifPresent(region -> addRegion((Region) region));

        // apply listener to sibling field (only leaf item have sibling fields)
        if (item.getChildren().size() == 1)
        {
            // Only a single-field item gets a listener, and it adds that field's later chart
            // updates to this panel.
            addRegionListener(item.getChildren().stream().findFirst().get(), (Consumer<Region>) this::addRegion);
        }

        // build and append label
        this.selectionModel.setNode(item);
        // build and append statistics
        new LabelReportBuilder(this).describeField(item, analysis);
    }

    /**
     * Builds the details for a field in the document.
     *
     * @param field  - the current field to display.
     */
    private void showField(final FieldNode field)
    {
        // A field without a parent item shows nothing but still clears the charts.
        final ExampleValue selectedItem = field.getNearestContainer();
        if (selectedItem == null)
        {
          // The panel is left empty because the charts were already cleared.
          return;
        }
        // update label
        showHeading(field, selectedItem);
        // build charts
        this.chartBuilder.createDistributionView(field)
                         .ifPresent(region -> addRegion((Region) region));
        // add field listener
        addRegionListener(field, (Consumer<Region>) this::addRegion);

        // update label
        this.selectionModel.setNode(field);
        // update statistics
        if (field.isArray())
        {
            // Array fields get a separate report built from the same parent item.
            new LabelReportBuilder(this).describeArrayElements(field, selectedItem);
        }
        else
        {
            new LabelReportBuilder(this).describeType(field, selectedItem);
        }
    }

    /**
     * Adds a listener to all updates performed to a field.
     *
     * @param field             the field to listen to changes on
     * @param widgetConsumer to notify changes to
     */
    public void addRegionListener(final FieldNode field, final Consumer widgetConsumer)
    {
        // Each call adds one more listener and none is removed here, so showing a field repeatedly
        // gives it several listeners.
        field.addListener(new ChainSegment(this, widgetConsumer, field));
    }

    /**
     * Refreshes the title displayed on the
     * heading
     *
     * @param data the data node containing the details to display.
     * @param item the example value whose name is to display on the header.
     */
    private void showHeading(final DataNode data, final ExampleValue item)
    {
        String message = "Inspecting field '" + truncate(item.getName()) + "'";
        if (data instanceof FieldNode)
        {
            final FieldType type = ((FieldNode) data).getType();
            // The MULTIPLE type is shown to the user as "Numeric".
            message += " of type '" + (type == FieldType.MULTIPLE ? "Numeric" : type.toString()) + "'";
        }
        final Region heading = buildHeadingPane(Optional.empty(), message, "-fx-font-size:1.7em;");
        // The 20-pixel pad is scaled to the display, like the other sizes in this panel.
        this.chartContainer.addNode(padNode(new Insets(scaleY(20)), heading));
    }

    /**
     * Shortcut to add a region into the region stack.
     *
     * @param region the node to add to the right pane.
     */
    private void addRegion(final Region region)
    {
        // Every region is preceded by a separator, so the stack alternates between separator and
        // content.
        final Separator separator = new Separator();
        separator.setHalignment(HPos.CENTER);
        separator.setPrefWidth(scaleX(1000));
        this.chartContainer.addRegion(separator);
        this.chartContainer.addRegion(region);
    }

    /**
     * Creates a heading of the given text for a node a {@link ExampleValue} or
     * a {@link FieldNode}.
     *
     * @param title - the string to displayed on this {@link Region}.
     * @param field - the node to which this header belongs.
     * @param chart - the already built chart to be embedded on this heading.
     * @return the {@link Region} with the chart and string embedded in it.
     */
    static Region buildChartRegion(final String title, final FieldNode field, final Region chart)
    {
        Optional id = Optional.empty();
        // Above 5000 values an icon warns that the chart used only 5000 values.
        if (field.getCount() > 5000)
        {
            final ImageData imageData = IconRegistry2.getIcon(GuiIcon.SchemaExplorerChartImprecise)
                                                     .getImageData();
            final ImageView imageView = new ImageView(SWTFXUtils.toFXImage(imageData, null));
            imageView.addEventHandler(MouseEvent.MOUSE_ENTERED, event ->
                                                                {
                                                                    final Bounds bounds = imageView.getLayoutBounds();
                                                                    // The tooltip is placed 20 scaled pixels right of
                                                                    // the icon's top-right corner, in screen
                                                                    // coordinates.
                                                                    final Point2D point = imageView.localToScreen(new Point2D(bounds.getMaxX() + scaleX(20), bounds.getMinY()));
                                                                    TooltipManager.getInstance()
                                                                                  .show(imageView, "This chart was built from only 5000 individual values and thus may not be entirely accurate.", point.getX(), point.getY());
                                                                });
            id = Optional.of(imageView);
        }
        return buildHeadingBox(id, title, chart);
    }

    /**
     * Creates a region that contains the given {@link Node}s in a single column.
     *
     * @param regions - the nodes to be stacked.
     * @return - the stacked nodes as a new {@link Region}.
     */
    private static Region stackNodes(final Node... regions)
    {
        final VBox vBox = new VBox();
        Arrays.stream(regions).forEach(r -> vBox.getChildren().add(r));
        return vBox;
    }

    /**
     * Applies padding to the given region.
     *
     * @param r      the pad to add to the region
     * @param region - the {@link Node} to receive the padding.
     * @return the padded region.
     */
    private static Region padNode(final Insets r, final Node region)
    {
        final VBox vBox = new VBox();
        vBox.getChildren().add(region);
        vBox.setPadding(r);
        return vBox;
    }

    /**
     * Creates a heading of the given text for a node a {@link ExampleValue} or
     * a {@link FieldNode}.
     *
     * @param icon   - a node to display on the left of the heading
     * @param title  - the string to displayed on this {@link Region}.
     * @param region the  region to place
     * @return the {@link Region} with the string embedded in it.
     */
    private static Region buildHeadingBox(final Optional icon, final String title, final Node region)
    {
        final VBox chartBox = new VBox();
        final GridPane label = buildHeadingPane(icon, title, "-fx-font-size:1.5em;");
        label.setPadding(new Insets(0, 0, scaleY(10), 0));

        chartBox.getChildren().add(label);
        chartBox.getChildren().add(region);
        chartBox.setPadding(new Insets(scaleX(20)));
        return chartBox;
    }

    /**
     * Builds a heading element on a panel.
     *
     * @param icon   the node to display as icon.
     * @param title  the title to display.
     * @param css    the css to use.
     * @return the creates node.
     */
    private static GridPane buildHeadingPane(final Optional icon, final String title, final String css)
    {
        final GridPane label = new GridPane();
        final int iconSize = scaleX(32);

        final javafx.scene.text.Text text = new javafx.scene.text.Text();
        text.setText(title);
        text.setStyle(css);
        text.setFill(toFxColor(Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK))));

        if (icon.isPresent())
        {
            // Only an ImageView can be passed as the icon; any other node fails this cast.
            final ImageView img = (ImageView) icon.get();
            img.maxWidth(iconSize);
            img.maxHeight(iconSize);
            img.setFitWidth(iconSize);
            img.setFitHeight(iconSize);

            label.add((Node) icon.get(), 0, 0);
            label.add(text, 1, 0);
        }
        else
        {
            // An empty box fills column 0 so that the title always sits in column 1.
            label.add(new HBox(), 0, 0);
            label.add(text, 1, 0);
        }

        // Example: with a 32-pixel icon the first column is at least 38.4 pixels wide, so titles
        // line up whether or not there is an icon.
        final double placeHolderOffset = iconSize * 1.2;

        final ColumnConstraints barColumnConstraints = new ColumnConstraints();
        barColumnConstraints.setMinWidth(placeHolderOffset);
        barColumnConstraints.setHalignment(HPos.CENTER);
        label.getColumnConstraints().add(barColumnConstraints);

        final ColumnConstraints labelColumnConstraints = new ColumnConstraints();
        // The title column takes 90% of the width; the icon column only has its minimum width set.
        labelColumnConstraints.setPercentWidth(90);
        labelColumnConstraints.setHalignment(HPos.CENTER);
        label.getColumnConstraints().add(labelColumnConstraints);

        label.setPadding(new Insets(0, 0, 0, 0));
        return label;
    }

    /**
     * Creates the swt panel that contains the statistics.
     *
     * @param parent - the parent panel
     * @return - the statistics swt panel
     */
    private Composite createStatisticsTab(final Composite parent)
    {

        final Composite statisticsComposite = new Composite(parent, SWT.NONE);
        statisticsComposite.setLayout(withPlatformSpacing().columns(1).marginSize(10, 10).build());
        statisticsComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        final ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(statisticsComposite);
        toolBar.setLayoutData(fillDefaults().grab(true, false).create());
        toolBar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        final ToolItem copy = new ToolItem(toolBar, SWT.PUSH);
        copy.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
        copy.setToolTipText("Copy the statistics below into clipboard");
        copy.addSelectionListener(new CopyActionListener(this));

        final ScrolledComposite scrolledStatistics = new ScrolledComposite(statisticsComposite, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledStatistics.setExpandHorizontal(true);
        scrolledStatistics.setExpandVertical(true);
        scrolledStatistics.setLayoutData(fillDefaults().grab(true, true).create());
        // LabelReportBuilder reuses this composite and empties it each time it is created.
        this.statsContent = new Composite(scrolledStatistics, SWT.NONE);
        // The two columns hold the statistic name and its value; unlabelled rows span both.
        this.statsContent.setLayout(withPlatformSpacing()
                                        .columns(2)
                                        .marginSize(scaleX(10), scaleY(10))
                                        .build());
        this.statsContent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        // The content has to be set before LabelReportBuilder reads it back as this scrolled
        // parent.
        scrolledStatistics.setContent(this.statsContent);

        return statisticsComposite;
    }

    /**
     * Starts processing to copy the selected statistics to the clipboard.
     */
    final void copyStatistics()
    {
        if (this.selected == null)
        {
            return;
        }
        // The text builder uses the same row calls as the on-screen report, so the copied text
        // matches the displayed statistics.
        final TextReportBuilder txtBuilder = new TextReportBuilder(this);
        if (this.selected instanceof ExampleValue)
        {
            txtBuilder.describeField((ExampleValue) this.selected, this.context);
        }
        else if (this.selected instanceof FieldNode)
        {

            final FieldNode node = (FieldNode) this.selected;
            if (node.isArray())
            {
                // Uses the field's own parent item, which may be null, unlike showField, which
                // checks it first.
                txtBuilder.describeArrayElements(node, node.getNearestContainer());
            }
            else
            {
                txtBuilder.describeType(node, node.getNearestContainer());
            }
        }
        // Replaces the entire clipboard content with plain text.
        Clipboard.getSystemClipboard()
                 .setContent(ImmutableMap.<DataFormat, Object> builder()
                                         .put(DataFormat.PLAIN_TEXT, txtBuilder.text.toString())
                                         .build());
    }
}
