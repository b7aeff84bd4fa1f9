/*
 * Wraps a JavaFX chart in a VBox below a rebuilt title bar and keeps the formatters, label
 * builders and click handlers that subclasses use when they draw points. Setters return this for
 * chaining, and passing null to a formatter or provider restores its default. setData stores the
 * latest list and passes it to the subclass's updateData unless the view is paused. Styling runs
 * through refreshStyle, which collects CSS from the appendStyles override chain and injects it
 * into the chart. Pausing swaps the plot background for a pause image, and resuming replays the
 * stored data.
 */
package t3.utils.gui.popup;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

import app.utils.TextUtils2;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

public abstract class ValueAxis {
    /**
     * The chart is assigned first in the constructor because the abstract axis getters that run
     * next read it.
     */
    protected final Chart chart;
    private Object userData;
    protected Function xValueFormatter;

    protected Function labelFormatter;
    protected LabelFactory labelProvider;
    protected Optional<Consumer<ColoredEntry>> pointClickHandler = Optional.empty();
    protected Optional<Consumer<MouseEvent>> chartClickHandler = Optional.empty();
    protected StringConverter tickFormatter;
    protected Optional<Insets> padding = Optional.empty();

    private boolean paused;
    private VBox container = new VBox();
    /**
     * The newest list passed to setData. It is kept even while paused so resuming can redraw it.
     */
    private List data = Collections.emptyList();
    /**
     * The list last sent to updateData. Its size is compared against new data while paused.
     */
    private List previousData = Collections.emptyList();
    private String title;

    protected abstract void updateData(List data);

    /**
     * These colors are resolved once, from field initializers, which run before the constructor
     * body. They are therefore ready when the constructor calls refreshStyle.
     */
    private final String primaryBackground = ThemeSettings.instance.isDarkTheme() ? Theme.themeColor("primary-background") : "#FFFFFF";
    private final String tertiaryBackground = Theme.aliasValue("tertiary-background", "#F0F0F0");
    private final String textColor = Theme.aliasValue("text", "#000000");

    protected abstract Axis<? extends Number> getYAxis2();

    protected abstract Axis<Object> getXAxis2();

    protected Chart getChart() {
        return chart;
    }

    protected ValueAxis(Chart chart) {
        this.chart = chart;
        // Only the dark theme gets an explicit chart background; otherwise the chart keeps its
        // default.
        if (ThemeSettings.instance.isDarkTheme()) {
            chart.setBackground(new Background(new BackgroundFill(themeColor("secondary-background"), CornerRadii.EMPTY, Insets.EMPTY)));
        }
        chart.setAnimated(false);
        getYAxis2().setTickLabelsVisible(false);
        getXAxis2().setTickLabelsVisible(false);

        chart.setLegendVisible(false);
        chart.setTitle(null);
        // Each null call installs the default formatter or provider, so the later styling and data
        // code always has a non-null one.
        setTickFormatter(null);
        setLabelFormatter(null);
        setLabelProvider((LabelFactory) null);
        setXValueFormatter(null);
        refreshStyle();
        // The title bar must be child 0 of the container, because refreshTitleBar replaces the
        // child at that index.
        Node titleBar = createTitleBar();
        container.getChildren().addAll(titleBar, chart);
    }

    public final void setData(List data) {
        this.data = data;
        // While paused, data is drawn only when the number of series changes. For example, with 3
        // series drawn, a new list of 3 is stored but not drawn, while a list of 4 is drawn at
        // once.
        if (!paused || previousData.size() != data.size()) {
            previousData = this.data;
            updateData(data);
        }
    }

    public final Region getNode() {
        // The container carries this wrapper as its user data, so code holding only the node can
        // get back to the chart object.
        container.setUserData(this);
        return container;
    }

    public ValueAxis setTitle(String title) {
        this.title = title;
        // The title bar is rebuilt rather than updated, since createTitleBar reads title when it
        // makes the label.
        refreshTitleBar();
        return this;
    }

    public final ValueAxis setMaxHeight(double value) {
        chart.setMaxHeight(value);
        return this;
    }

    public final ValueAxis setMaxWidth(double value) {
        chart.setMaxWidth(value);
        return this;
    }

    public final ValueAxis setMaxSize(double width, double height) {
        setMaxWidth(width);
        setMaxHeight(height);
        return this;
    }

    public final ValueAxis setMinHeight(double value) {
        chart.setMinHeight(value);
        return this;
    }

    public final ValueAxis setMinWidth(double value) {
        chart.setMinWidth(value);
        return this;
    }

    public final ValueAxis setMinSize(double width, double height) {
        setMinWidth(width);
        setMinHeight(height);
        return this;
    }

    public final ValueAxis formatLabelsAsValues() {
        Function<Double, String> f = defaultTickFormatter();
        // Labels become the x-value formatter's output shown in default number format. This
        // requires xValueFormatter to return a Number for every label, or the cast fails.
        setLabelFormatter(l -> f.apply(((Number) xValueFormatter.apply(l)).doubleValue()));
        return this;
    }

    @SuppressWarnings("rawtypes")
    public final ValueAxis setTickFormatter(Function<Double, String> formatter) {
        if (formatter == null) {
            formatter = defaultTickFormatter();
        }
        // The converter also serves the tooltips built in subclasses, so it is replaced even when
        // the Y axis is not a NumberAxis.
        this.tickFormatter = new FunctionStringConverter(this, formatter);

        if (getYAxis2() instanceof NumberAxis) {
            ((NumberAxis) getYAxis2()).setTickLabelFormatter(tickFormatter);
        }

        return this;
    }

    public final ValueAxis setLabelFormatter(Function<Object, String> labelFormatter) {
        if (labelFormatter == null) {
            // The default label is the value's string form, and "null" for a null value.
            labelFormatter = l -> Objects.toString(l);
        }
        this.labelFormatter = labelFormatter;
        return this;
    }

    private final Function<Double, String> defaultTickFormatter() {
        return d -> {
            return TextUtils2.formatNumber(d.doubleValue());
        };
    }

    public final ValueAxis setPercentTicks() {
        // One fixed fraction digit in an English percent format turns 0.25 into "25.0%".
        NumberFormat f = NumberFormat.getPercentInstance(Locale.ENGLISH);
        f.setMinimumFractionDigits(1);
        f.setMaximumFractionDigits(1);
        setTickFormatter(d -> {
            return f.format(d);
        });
        return this;
    }

    public final ValueAxis setYTickLabelsVisible(boolean value) {
        getYAxis2().setTickLabelsVisible(value);
        return this;
    }

    public final ValueAxis setXTickLabelsVisible(boolean value) {
        getXAxis2().setTickLabelsVisible(value);
        return this;
    }

    public final ValueAxis setLegendVisible(boolean value) {
        chart.setLegendVisible(value);
        return this;
    }

    public final ValueAxis setAnimated(boolean value) {
        chart.setAnimated(value);
        return this;
    }

    public final ValueAxis setLegendSide(Side side) {
        chart.setLegendSide(side);
        return this;
    }

    public final ValueAxis setXValueFormatter(Function<Object, Object> formatter) {
        if (formatter == null) {
            // With no formatter, point keys pass to the chart unchanged.
            xValueFormatter = Function.identity();
        } else {
            xValueFormatter = l -> formatter.apply(l);
        }
        return this;
    }

    public final ValueAxis onPointClick(Consumer<ColoredEntry> pointClickHandler) {
        this.pointClickHandler = Optional.ofNullable(pointClickHandler);
        return this;
    }

    public final ValueAxis onChartClick(Consumer<MouseEvent> chartClickHandler) {
        this.chartClickHandler = Optional.ofNullable(chartClickHandler);
        return this;
    }

    public final void setUserData(Object data) {
        this.userData = data;
    }

    public final Object getUserData() {
        return this.userData;
    }


    public final ValueAxis setPadding(Insets padding) {
        this.padding = Optional.ofNullable(padding);
        return this;
    }

    public final ValueAxis setLabelProvider(LabelFactory labelProvider) {
        if (labelProvider == null) {
            // The default tooltip reads "key => value", for example "3 => 1.5"; the entry itself
            // is ignored.
            labelProvider = (e, k, v) -> k + " => " + v;
        }
        this.labelProvider = labelProvider;
        return this;
    }

    public final ValueAxis setLabelFunction(BiFunction f) {
        // Adapts a two-argument function to the provider shape by dropping the entry; its result
        // must be a String.
        return setLabelProvider((e, k, v) -> (String) f.apply(k, v));
    }

    public final ValueAxis setPaused(boolean paused) {
        this.paused = paused;
        // The style is rebuilt first so the pause background appears or disappears even when no
        // data is redrawn.
        refreshStyle();
        if (!paused) {
            // With paused now false, setData always passes its check, so the newest stored list is
            // drawn.
            setData(data);
        }
        return this;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    protected final void refreshStyle() {
        StringBuilder styleBuilder = new StringBuilder();
        appendStyles(styleBuilder, data);
        // Existing stylesheets are cleared before the newly built CSS is handed to CssInjector.
        chart.getStylesheets().clear();
        CssInjector.inject(chart, styleBuilder.toString());
    }

    protected void appendStyles(StringBuilder styleBuilder, List data) {
        // Without explicit padding, the title gets only a bottom gap of 20 scaled pixels.
        Insets padding = this.padding.orElse(new Insets(0, 0, SwtUtils.scaleY(20), 0));
        if (!paused) {
            styleBuilder.append(".chart-plot-background { -fx-background-color: " + primaryBackground + "; }\n");
        } else {
            // The pause image is looked up through ImageCache's class loader, using the @2x file
            // on HiDPI screens.
            styleBuilder.append(".chart-plot-background { -fx-background-image: url('" + ImageCache.class.getClassLoader().getResource("t3/utils/other/pause" + (ImageCache.isHiDpi() ? "@2x" : "") + ".png").toExternalForm() + "'); ");
            styleBuilder.append("-fx-background-color: " + tertiaryBackground + ";");
            styleBuilder.append("-fx-background-position: 1em 1em;");
            styleBuilder.append("-fx-background-size: 4em 4em;");
            styleBuilder.append("-fx-background-repeat: no-repeat; }");
        }


        // legend
        styleBuilder.append(".chart-legend { -fx-background-color: " + tertiaryBackground + ";} \n");
        styleBuilder.append(".chart-legend-item { -fx-text-fill: " + textColor + ";} \n");
        styleBuilder.append(".axis { -fx-tick-label-fill: " + textColor + "; }");
        // Insets are written in CSS top, right, bottom, left order.
        styleBuilder.append(".chart-title { -fx-label-padding: " + padding.getTop() + " " + padding.getRight() + " " + padding.getBottom() + " " + padding.getLeft() + ";}\n");
    }

    private Button createMenuButton() {
        Button button = new Button("\u2261");

        button.setStyle(
                "-fx-background-color: " + tertiaryBackground +
                        "; -fx-text-fill: " + textColor +
                        "; -fx-background-insets: 0 0 -1 0, 0,1; -fx-background-radius: 4,4,3; -fx-padding: 6px 8px; ");
        // The button has no menu of its own; a click is only forwarded to the chart click handler,
        // if one is set.
        button.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
            chartClickHandler.ifPresent(r -> r.accept(evt));
        });
        return button;

    }

    /**
     * Builds a new bar from the current title each time, so the title change shows only after the
     * bar is replaced.
     */
    Node createTitleBar() {
        HBox bar = new HBox();
        bar.setAlignment(Pos.CENTER);
        bar.setPadding(new Insets(20, 0, 0, 0));
        if (ThemeSettings.instance.isDarkTheme()) {
            bar.setBackground(new Background(new BackgroundFill(themeColor("secondary-background"), CornerRadii.EMPTY, Insets.EMPTY)));
        }

        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("chart-title");
        titleLabel.setTextFill(themeColor("text"));
        titleLabel.setPadding(new Insets(0, 10, 0, 20));
        bar.getChildren().add(titleLabel);
        Button b = createMenuButton();
        bar.getChildren().add(b);
        return bar;
    }

    void refreshTitleBar() {
        container.getChildren().remove(0);
        container.getChildren().add(0, createTitleBar());
    }

    private Color themeColor(String name) {
        // JavaFX colors take channels from 0 to 1, so each 0 to 255 channel is divided by 255; for
        // example, 128 becomes about 0.502.
        return new Color(Theme.aliasColor(name).getRed() / 255.0, Theme.aliasColor(name).getGreen() / 255.0, Theme.aliasColor(name).getBlue() / 255.0, Theme.aliasColor(name).getAlpha() / 255.0);
    }
}
