/*
 * When the TAB_COLORING feature is on, paints connection colors on a tab container: a colored
 * strip on each tab, plus an outline around the selected tab that joins the container border.
 * paintTabs takes each tab's color from the tab itself, then from its content if that is a
 * ColorProvider, then from the server selector of an AbstractTab's connection keyed by its tab
 * key. It remembers the selected tab's color to draw the outline. computeWeights builds the sash
 * weights needed to add one more child to a ResizableSashForm.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.Nullable;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import app.utils.gui.ImageCache;

public class TabPainter {

    public static void paintTabs(final TabContainer container, final PaintEvent e) {
        TabItem2 selectedTab = container.getSelectedTab();

        Color borderColor = null;
        // Without the TAB_COLORING feature nothing is painted.
        if (!AppInfo.hasFeature(AppFeature.TAB_COLORING)) {
            return;
        }

        for (final TabItem2 tab : container.getTabs()) {
            // A tab whose content is disposed or null gets no strip and cannot supply the outline
            // color.
            if (!SwtUtils.isWidgetDisposedOrNull(tab.getContent())) {
                Color color = getTabColor(tab);

                if (color != null) {
                    paintTabBorder(e, tab, color);

                    // capture border color for selected tab
                    if (selectedTab == tab) {
                        borderColor = color;
                    }
                }
            }
        }

        // The outline is drawn only when the selected tab produced a color.
        if (borderColor != null) {
            paintSelectedTabBorder(container, e, borderColor, selectedTab);
        }

    }

    private static void paintTabBorder(final PaintEvent e, final TabItem2 tab, final Color color) {
        Rectangle originTabBounds = tab.getBounds();

        if (originTabBounds.width > 0) {
            // The strip width is the tab width minus one, passed through unscaleX and kept at
            // least 1, with a height of 3; it is drawn from x + 1 along the tab's top edge.
            int unscaleBorderWidth = SwtUtils.unscaleX(originTabBounds.width - 1);
            Image odd = ImageCache.createColorTile(color, unscaleBorderWidth > 0 ? unscaleBorderWidth : 1, 3);
            e.gc.drawImage(odd, originTabBounds.x + 1, originTabBounds.y);
        }
    }

    @Nullable
    private static Color getTabColor(final TabItem2 tab) {


        Color color = null;

        // A color set on the tab wins over both the content and the connection.
        if (tab.getColor() != null) {
            return tab.getColor();
        }

        BaseComposite content = tab.getContent();

        if (content instanceof ColorProvider) {
            color = ((ColorProvider) content).getColor();
        }

        // if we still don't have this color, let's try to figure it out on the connection
        if (null == color && content instanceof AbstractTab) {
            AbstractTab contentText = (AbstractTab) content;
            Connection3 connection = contentText.getConnection();
            if (connection != null) {
                // The connection's server selector picks the color for this tab's key, by default
                // the database name.
                color = connection.getServerSelector().colorFor(contentText.getTabKey());
            }
        }
        return color;
    }

    private static void paintSelectedTabBorder(final TabContainer container, final PaintEvent e, final Color color, final TabItem2 selectedTab) {
        e.gc.setBackground(color);
        e.gc.setForeground(color);

        Rectangle containerBounds = container.getBounds();
        Rectangle tabBounds = selectedTab.getBounds();

        // draw a line from the left edge to the tab, unless it is the first tab
        int tabBottom = tabBounds.height;
        int tabIndex = container.indexOf(selectedTab);
        // The first tab touches the container's left edge, so no line is drawn before it, and its
        // left side runs the full tab height instead of stopping one pixel short.
        if (tabIndex > 0) {
            e.gc.drawLine(0, tabBottom - 1, tabBounds.x, tabBottom - 1);
        }

        // draw three lines to enclose the tab
        e.gc.drawLine(tabBounds.x, 0, tabBounds.x, tabBottom - (tabIndex == 0 ? 0 : 1));
        e.gc.drawLine(tabBounds.x + tabBounds.width, 0,
            tabBounds.x + tabBounds.width, tabBottom - 1);
        // Lines run along the tab row's bottom on both sides of the selected tab, but none is
        // drawn under the tab itself.
        e.gc.drawLine(tabBounds.x + tabBounds.width, tabBottom - 1,
            containerBounds.width, tabBottom - 1);

        // draw the left, right and bottom borders of the container
        int unscaledHeight = (int) Math.round(1.0 * SwtUtils.getScaleFactorX());
        e.gc.drawLine(0, tabBounds.height, 0, containerBounds.height);
        e.gc.drawLine(containerBounds.width - unscaledHeight, tabBounds.height,
            containerBounds.width - unscaledHeight, containerBounds.height);
        e.gc.drawLine(0, containerBounds.height - unscaledHeight,
            containerBounds.width - unscaledHeight, containerBounds.height - unscaledHeight);
    }

    public static int[] computeWeights(final ResizableSashForm child) {
        int[] edit = child.getWeights();

        // accommodate space for new display
        int[] newWeights = new int[edit.length + 1];
        // Example: weights {2, 4} become {2, 4, 3}; {1, 2} become {1, 2, 1}, because integer
        // division drops the remainder; no weights become {1}.
        if (edit.length < 1) { //first child, weight is 1
            newWeights[0] = 1;
        } else {
            int total = 0;
            for (int i = 0; i < edit.length; i++) {
                int weight = edit[i];
                newWeights[i] = weight;
                total += weight;
            }

            //add the new weight as the average of the existing ones
            newWeights[newWeights.length - 1] = total / edit.length;
        }
        return newWeights;
    }

}
