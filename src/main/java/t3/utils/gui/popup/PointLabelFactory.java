/*
 * Builds the tooltip text for one point from its entry and formatted labels.
 */
package t3.utils.gui.popup;

@FunctionalInterface
public interface PointLabelFactory {
    String create(ColoredEntry point, String xLabel, String ylabel);
}
