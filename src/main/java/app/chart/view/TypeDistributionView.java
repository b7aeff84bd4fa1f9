/*
 * Builds chart regions for nodes of the statistics tree: type-share charts, plus views for top
 * values, numeric ranges, binary subtypes, booleans and dates. fillTypeDistribution turns a node
 * into type-name shares, built from each child's getRatio weighted by getNestedRatio, sorted
 * largest first and mapped to colored legend entries. createDistributionView then picks a pie
 * chart for more than four types and a single stacked bar otherwise. The constructor's sizes and
 * compact flag configure every ChartBuilder, and several builders return an empty Optional when
 * there is no data.
 */
package app.chart.view;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Region;

import org.eclipse.swt.graphics.RGB;

import app.chart.data.ArrayNode;
import app.chart.data.DataNode;
import app.chart.data.DistributionBin;
import app.chart.data.ExampleValue;
import app.chart.data.NumericNode;
import app.chart.data.ObjectNode;
import app.stats.BinaryStatistic;
import app.stats.BooleanStatistic;
import app.stats.DateDistribution;
import app.stats.Histogram;
import app.stats.TopValues;
import app.utils.TextUtils2;
import app.utils.document.BinarySubtypes;
import t3.utils.gui.popup.ChartDataFactory;
import t3.utils.gui.popup.ChartBuilder;
import t3.utils.gui.popup.ColoredEntry;
import t3.utils.widgets.SwtUtils;

/**
 * Chart view for type distributions.
 */
public class TypeDistributionView {
  /**
   * Also used as a case label in colorForType, so it must stay a compile-time constant.
   */
  public static final String notSetLabel = "Not set";
  private final double chartWidth;
  private final double chartHeight;
  private final boolean compact;

  public TypeDistributionView(double chartWidth, double chartHeight, boolean compact) {
    this.chartWidth = chartWidth;
    this.chartHeight = chartHeight;
    this.compact = compact;
  }

  /**
   * The checks run in order and the first match wins; a plain ExampleValue gets the generic title,
   * and any other node gets empty.
   */
  public static Optional describeNodeType(DataNode node) {
    String s;
    if (node instanceof ObjectNode) {
      s = "Type distribution for object instance";
    } else if (node instanceof NumericNode) {
      s = "Type distribution for numeric instance";
    } else if (node instanceof ArrayNode) {
      s = "Type distribution for array elements";
    } else {
      if (!(node instanceof ExampleValue)) {
        return Optional.empty();
      }
      s = "Type distribution";
    }
    return Optional.of(s);
  }

  /**
   * Clears the caller's list first, so the list is left empty whenever no shares are found.
   */
  public static void fillTypeDistribution(DataNode node, List list) {
    list.clear();
    HashMap<String, Double> ret = new HashMap<>();
    if (node instanceof ObjectNode) {
      accumulateWeights((((ObjectNode) node)).getChildValues(), ret);
    } else if (node instanceof NumericNode) {
      NumericNode numericNode = (NumericNode) node;
      // Divides each type's ratio by the sum of ratios so the shares add up to 1; for example,
      // ratios 0.3 and 0.1 become 0.75 and 0.25. toMap throws if two types share a name.
      double sum = Arrays.stream(numericNode.toArray2()).mapToDouble(typeNode -> typeNode.getRatio()).sum();
      ret.putAll(Arrays.stream(numericNode.toArray2()).collect(Collectors.toMap(typeNode -> typeNode.getType().toString(), typeNode -> typeNode.getRatio() / sum)));
    } else if (node instanceof ArrayNode) {
      accumulateWeights(((ArrayNode) node).getElements(), ret);
    } else {
      if (!(node instanceof ExampleValue)) {
        return;
      }
      ExampleValue value = (ExampleValue) node;
      // Without a stats ancestor, the first child is assumed to be an ObjectNode and its
      // children's shares are used.
      if (value.findStatsAncestor() == null) {
        Optional optional = value.getChildren().stream().findFirst();
        if (!optional.isPresent()) {
          return;
        }
        accumulateWeights((((ObjectNode) optional.get())).getChildValues(), ret);
      } else {
        // Each child's ratio is scaled by this value's nested ratio and summed per type name,
        // starting from 0 when a name is absent.
        value.getChildren().forEach(typeNode -> ret.compute(typeNode.getTypeName(), (s, d) -> typeNode.getRatio() * value.getNestedRatio() + Optional.ofNullable(d).orElse(0.0D)));
      }
      // When this value was counted fewer times than its stats ancestor, the missing share goes to
      // "Not set"; a nested ratio of 0.8 gives 0.2.
      if (value.findStatsAncestor() != null && value.getCount() < value.findStatsAncestor().getCount()) {
        ret.put(notSetLabel, 1 - value.getNestedRatio());
      }
    }
    if (ret.isEmpty()) {
      return;
    }
    // Sorted by share descending, with ties broken by type name descending.
    list.addAll(ret.entrySet().stream().sorted((q1, q2) -> {
      int n = Double.compare(q2.getValue(), q1.getValue());
      if (n == 0) {
        return q2.getKey().compareTo(q1.getKey());
      } else {
        return n;
      }
    }).map(TypeDistributionView::toLegendEntry).collect(Collectors.toList()));
  }

  public Optional createDistributionView(DataNode node) {
    List entries = new ArrayList();
    fillTypeDistribution(node, entries);
    if (entries.isEmpty()) {
      return Optional.empty();
    } else if (entries.size() > 4) {
      return Optional.of(new ChartBuilder(compact)
              .addAllSeries(ChartDataFactory.of(entries).splitByPoint())
              .setTooltipFormatter((k, v) -> "The type '" + k + "' occurs with " + v + " probability.").hideLegend()
              .setMaxSize(chartWidth, chartHeight).setMinHeight(chartHeight).showLabels().buildPieChart());
    } else {
      return Optional.of(new ChartBuilder(compact)
              .addAllSeries(ChartDataFactory.of(entries).splitByPoint())
              .setKeyMapper((q) -> "Type").setTooltipFormatter((cat, k, v) -> {
                return "The type '" + cat.getKey() + "' occurs with " + v + " probability.";
              }).hideLegend().setValueRange(0.0D, 1.0D).setMaxSize(chartWidth, SwtUtils.scaleY(120))
              .setMinHeight(SwtUtils.scaleY(120)).showLabels().buildStackedBarChart());
    }
  }

  private static ColoredEntry toLegendEntry(Map.Entry entry) {
    ColoredEntry coloredEntry = new ColoredEntry(entry.getKey(), ((Double) entry.getValue()).doubleValue());
    // Only known type names get a color; other entries keep ColoredEntry's default.
    colorForType((String) entry.getKey()).ifPresent(coloredEntry::setColor);
    return coloredEntry;
  }

  private static Optional<RGB> colorForType(String s) {
    // Matching is exact and case-sensitive, so a type name spelled differently gets no fixed
    // color.
    switch (s) {
      case notSetLabel:
        return Optional.of(new RGB(175, 166, 191));
      case "String":
        return Optional.of(new RGB(2, 62, 9));
      case "Object":
        return Optional.of(new RGB(104, 201, 115));
      case "Array":
        return Optional.of(new RGB(5, 190, 27));
      case "Bool":
        return Optional.of(new RGB(56, 91, 60));
      case "Double":
        return Optional.of(new RGB(62, 56, 0));
      case "Int32":
        return Optional.of(new RGB(201, 191, 99));
      case "Int64":
        return Optional.of(new RGB(190, 171, 0));
      default:
        return Optional.empty();
    }
  }

  /**
   * Normalises by the summed nested ratios. For example, values with nested ratios 0.6 (String
   * 1.0) and 0.2 (Int32 0.5, String 0.5) give a total of 0.8, so String = 0.75 + 0.125 = 0.875 and
   * Int32 = 0.125. An empty collection leaves the map untouched.
   */
  private static void accumulateWeights(Collection<ExampleValue> collection, HashMap<String, Double> map) {
    double totalRatio = collection.stream()
            .map(value -> value.getNestedRatio())
            .reduce(Double.valueOf(0.0D), (d, d1) -> d + d1);
    collection.forEach((value) -> value.getChildren()
            .forEach(typeNode -> map.compute(typeNode.getTypeName(), (s, d3) -> typeNode.getRatio() * value.getNestedRatio() / totalRatio + Optional.ofNullable(d3).orElse(0.0D))));
  }

  public Optional buildHistogramView(TopValues topValues) {
    List<Map.Entry> handlingTimes = (List) topValues.getTopValues().stream().collect(Collectors.toList());
    // With no top values there is nothing to chart.
    if (handlingTimes.isEmpty()) {
      return Optional.empty();
    } else {
      // Pads with blank zero-valued rows so the chart always shows at least ten bars.
      while (handlingTimes.size() < 10) {
        handlingTimes.add(new AbstractMap.SimpleEntry("", 0.0));
      }
      return Optional.of(new ChartBuilder(compact)
              .addSeries(ChartDataFactory.ofEntries((Iterable) handlingTimes
                      .stream().map((entry) -> new AbstractMap.SimpleEntry<>(entry.getKey(), ((double) entry.getValue() / (double) topValues.getCount()))).collect(Collectors.toList()))).setMaxSize(chartWidth, chartHeight).setMinHeight(chartHeight).setTooltipFormatter((k, v) -> {
                // The message format receives the key first and then the value.
                return String.format(topValues.getMessageFormat(), k, v);
              })
              .horizontal().hideGrid().hideLegend().buildBarChart());
    }
  }

  public Optional buildRangeView(Histogram histogram) {
    // Empty when the histogram has no buckets. Each bin is both the entry key and the tooltip
    // source, and the axis shows its midpoint.
    Optional<List<DistributionBin>> optional = histogram.getBuckets();
    if (!optional.isPresent()) {
      return Optional.empty();
    } else {
      return Optional.of(new ChartBuilder(compact)
              .addSeries(ChartDataFactory.of((Iterable) optional.get().stream().map(bin -> new ColoredEntry(bin, bin.getRatio()))
                      .collect(Collectors.toList())))
              .setKeyMapper((Function<DistributionBin, Object>) bin -> bin.getMidpoint()).setTooltipFormatter((entry, k, v) -> {
                DistributionBin key = (DistributionBin) entry.getKey();
                String s1 = TextUtils2.formatNumber(key.lowerBound);
                String s2 = TextUtils2.formatNumber(key.upperBound);
                // The message format receives the share, then the formatted lower bound, then the
                // upper bound.
                return String.format(histogram.getMessageFormat(), v, s1, s2);
              })
              .setMaxSize(chartWidth, chartHeight).setMinHeight(chartHeight).horizontal().hideGrid().noGap().hideLegend()
              .buildBarChart());
    }

  }

  public Optional buildByteCountView(BinaryStatistic binary) {
    // The total over all subtypes turns each count into a share. Keys are narrowed to byte for
    // getSubtypeDescription, and toMap throws if two subtypes share a description.
    long sum = binary.getCounts().values().stream().mapToLong(l -> l.longValue()).sum();
    return Optional.of(new ChartBuilder(compact)
            .addAllSeries(ChartDataFactory.ofEntries(binary.getCounts().entrySet()
                    .stream().collect(Collectors.toMap(entry -> BinarySubtypes.getSubtypeDescription((byte) (int) entry.getKey()), entry -> (double) entry.getValue() / (double) sum)).entrySet()).splitByPoint()).hideLegend().setMaxSize(chartWidth, chartHeight)
            .setMinHeight(chartHeight).showLabels().setTooltipFormatter((k, v) -> {
              return String.format(binary.getMessageFormat(), k, v);
            }).buildPieChart());
  }

  public Optional buildBooleanView(BooleanStatistic boolStatistic) {
    // The entries are ordered true then false, and swapped when false is counted more, so the
    // larger share comes first; on a tie, true stays first.
    ImmutableSet set = ImmutableMap.of(Boolean.valueOf(true), Double.valueOf(boolStatistic.getTrueCount() / boolStatistic.getCount()), Boolean.valueOf(false),
            Double.valueOf(boolStatistic.getFalseCount() / boolStatistic.getCount())).entrySet();
    if (boolStatistic.getTrueCount() < boolStatistic.getFalseCount()) {
      set = ImmutableMap.of(Boolean.valueOf(false), Double.valueOf(boolStatistic.getFalseCount() / boolStatistic.getCount()), Boolean.valueOf(true),
              Double.valueOf(boolStatistic.getTrueCount() / boolStatistic.getCount())).entrySet();
    }
    // Wrapped with a scaled padding of 20 on every side.
    return Optional.of(wrapInPane(new Insets(SwtUtils.scaleX(20)), new ChartBuilder(compact)
            .addAllSeries(ChartDataFactory.ofEntries(set).splitByPoint())
            .setTooltipFormatter((k, v) -> "The value '" + k + "' occurs with " + v + " probability.").setMaxSize(chartWidth, chartHeight).setMinHeight(chartHeight)
            .showLabels().hideLegend().buildPieChart()));
  }

  private static Region wrapInPane(Insets insets, Node node) {
    // The VBox only adds padding around the single chart node.
    javafx.scene.layout.VBox vBox = new javafx.scene.layout.VBox();
    vBox.getChildren().add(node);
    vBox.setPadding(insets);
    return vBox;
  }

  public Optional buildPanel(DateDistribution distribution) {
    DistributionSnapshot snapshot = new DistributionSnapshot();
    // Copies five date breakdowns into the snapshot: dates into ordering, hours into bucketCounts,
    // weekdays into rawDistribution, months into normalizedDistribution and weeks of the year into
    // extraStats.
    snapshot.ordering = distribution.getDates();
    snapshot.bucketCounts = distribution.hourDistribution();
    snapshot.rawDistribution = distribution.weekdayDistribution();
    snapshot.normalizedDistribution = distribution.monthDistribution();
    snapshot.extraStats = distribution.weekOfYearDistribution();
    Region region = new FieldBase(snapshot).createView();
    // The minimum height is fixed at 400 here, not taken from chartHeight.
    region.setMinSize(chartWidth, 400);
    return Optional.of(region);
  }
}
