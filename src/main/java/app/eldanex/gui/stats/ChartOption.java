/*
 * One chart series: display name, dotted path into sample documents, whether it plots deltas, and
 * its plotted points; visible is its only mutable flag.
 */
package app.eldanex.gui.stats;

import java.util.ArrayList;
import java.util.List;

import t3.utils.gui.popup.ColoredEntry;

class ChartOption {
  final String name;
  final String key;
  boolean visible = true;
  final boolean isDelta;
  final List<ColoredEntry> points = new ArrayList<>();

  ChartOption(
      final String name,
      final String key,
      boolean isDelta) {
    this.name = name;
    this.key = key;
    this.isDelta = isDelta;
  }
}
