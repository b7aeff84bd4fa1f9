/*
 * Base of the widget factories: each subclass builds one kind of SWT widget through createWidget,
 * and shared instances sit in public static fields. The static helpers createTableWithStyle and
 * createTreeWithStyle turn boolean flags into SWT style bits. They hide native grid lines on
 * Windows with the dark theme and paint borders and selection themselves there, and fix each row
 * at 20 scaled pixels. createToolBar builds a flat bar whose paint listener redraws drop-down
 * arrows and adds disabled images. The instance methods createToolBar, createTable, createTree and
 * createText hand off to the shared default factories.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform2;
import app.utils.gui.ImageCache;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public abstract class WidgetFactory2 {
    /**
     * Shared factories are created once, in declaration order, when this class first initialises,
     * and all callers use the same instances.
     */
    public static final WidgetFactory2 readOnlyComboFactory = new ReadOnlyComboFactory();
    public static final WidgetFactory2 comboFactory = new ComboFactory();
    public static final WidgetFactory2 textFactory = new TextFactory();
    public static final WidgetFactory2 TEXT_FIELD_NO_BORDER = new BorderlessTextFactory();
    public static final WidgetFactory2 textOwner = new TextOwner();
    public static final WidgetFactory2 embeddedControlFactory = new EmbeddedControlFactory();
    public static final WidgetFactory2 multiLineTextFactory = new MultiLineTextFactory();
    public static final WidgetFactory2 styledTextFactory = new StyledTextFactory();
    public static final WidgetFactory2 passwordFieldFactory = new PasswordFieldFactory();
    public static final WidgetFactory2 passwordTextFactory = new PasswordTextFactory();
    public static final WidgetFactory2 rightTextToolBarFactory = new RightTextToolBarFactory();
    public static final WidgetFactory2 wrappingToolBarFactory = new WrappingToolBarFactory();
    public static final WidgetFactory2 toolBarFactory = new ToolBarFactory();

    /**
     * Called once per wanted widget; the shown subclasses create a new widget under parent on each
     * call.
     */
    public abstract Widget createWidget(Composite parent);

    /**
     * Creates a tool bar; the tool bar factories build their own kind, every other factory the
     * default one.
     */
    public Widget createToolBar(Composite parent) {
        return toolBarFactory.createWidget(parent);
    }

    /**
     * Creates a table; the table factories build their own kind, every other factory the default
     * one.
     */
    public Widget createTable(Composite parent) {
        return tableFactory.createWidget(parent);
    }

    /**
     * Creates a tree; the tree factories build their own kind, every other factory the default
     * one.
     */
    public Widget createTree(Composite parent) {
        return treeFactory.createWidget(parent);
    }

    /**
     * Creates a text field; the text factories build their own kind, every other factory the
     * default one.
     */
    public Widget createText(Composite parent) {
        return textFactory.createWidget(parent);
    }

    /**
     * style is ORed with SWT.FLAT; e.g. passing SWT.WRAP gives a flat, wrapping bar.
     */
    static ToolBar createToolBar(Composite parent, final int style) {
        final ToolBar t = new ToolBar(parent, SWT.FLAT | style);

        // Only on macOS is the bar's foreground taken from Theme.resolveColorFrom for "text", with
        // system black passed as the second argument.
        if (Platform2.isMac())
            t.setForeground(Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));

        // Runs on every paint of the bar, so the drawing below repeats each repaint; disabled
        // images are set only while an item has none, so each item gets one.
        t.addPaintListener(e -> {
            if (ThemeSettings.instance.isThemeApplied()) {
                ToolItem[] items = t.getItems();

                for (ToolItem item : items) {
                    Image image = item.getImage();
                    Rectangle rc = item.getBounds();

                    // The arrow of drop-down items is painted over by hand only while a theme is
                    // applied and not on Linux.
                    if (!Platform2.isLinux() && (item.getStyle() & SWT.DROP_DOWN) != 0) {
                        Image dropdownImage = ImageCache.getImage("t3/utils/Icons8/dark/Dropdown-arrow.png");

                        // A disabled copy is made on each paint and disposed after drawing; the
                        // enabled image comes from ImageCache and is not disposed here.
                        if (!item.isEnabled())
                            dropdownImage = WidgetFactory2.createDisabledImage(dropdownImage);

                        Rectangle rcIt = dropdownImage.getBounds();

                        e.gc.setBackground(t.getBackground());

                        // Example with scaleX returning its argument on Windows: an enabled item
                        // at x 10, width 40, with a 9-wide arrow gives startx 50 - 9 - 7 = 34, so
                        // a 16-pixel strip from 34 to 50 is cleared; a disabled item uses 9
                        // whatever the image width.
                        final int startx = (rc.x + rc.width) - (item.isEnabled() ? rcIt.width : 9) - SwtUtils.scaleX(Platform2.isMac() ? 1 : 7);

                        // Covers the native arrow with the bar's background before the theme arrow
                        // is drawn.
                        e.gc.fillRectangle(startx, rc.y, (rc.x + rc.width) - startx, rc.height);

                        // The arrow is drawn 4 scaled pixels from the right edge (1 on macOS),
                        // i.e. 3 pixels right of the cleared strip's start, scaled into a 9 by 6
                        // box; e.g. a disabled arrow on a 24-high bar lands at y 12 - 3 +
                        // scaleY(1).
                        e.gc.drawImage(dropdownImage, rcIt.x, rcIt.y, rcIt.width, rcIt.height, ((rc.x + rc.width) - (item.isEnabled() ? rcIt.width : 9) - SwtUtils.scaleX(Platform2.isMac() ? 1 : 4)),
                                (t.getBounds().height / 2 - (item.isEnabled() ? rcIt.height : 6) / 2 + SwtUtils.scaleY(1)), 9, 6);

                        if (!item.isEnabled())
                            dropdownImage.dispose();
                    }

                    // On Linux and Windows only, and only when no disabled image is set yet.
                    if (!item.isEnabled() && image != null && (Platform2.isLinux() || Platform2.isWindows()) && item.getDisabledImage() == null)
                        item.setDisabledImage(WidgetFactory2.createDisabledImage(item.getImage()));
                }
            } else if (Platform2.isLinux())
                for (ToolItem item : t.getItems())
                    if (!item.isEnabled() && item.getImage() != null && item.getDisabledImage() == null)
                        item.setDisabledImage(WidgetFactory2.createDisabledImage(item.getImage()));
        });

        return t;
    }

    /**
     * Keeps every pixel color and sets each non-zero alpha to 90 of 255; fully transparent pixels
     * stay transparent. The source must stay undisposed, since it is read again for each zoom
     * requested.
     */
    public static Image createDisabledImage(final Image image) {
        return SwtUtils.createDisabledImage(image);
    }

    /**
     * Initialised after the fields above and before the named factories below; during class
     * initialisation a field read before its own declaration is still null.
     */
    public static final WidgetFactory2 listTableFactory = new ListTableFactory();
    public static final WidgetFactory2 extendedTableFactory = new ExtendedTableFactory();
    public static final WidgetFactory2 checkTableFactory = new CheckTableFactory();
    public static final WidgetFactory2 gridTableFactory = new GridTableFactory();
    public static final WidgetFactory2 tableFactoryTwo = new TableFactoryTwo();
    public static final WidgetFactory2 sortedTableFactory = new SortedTableFactory();
    public static final WidgetFactory2 headeredTableFactory = new HeaderedTableFactory();
    public static final WidgetFactory2 tableFactory = new TableFactory();
    public static final WidgetFactory2 selectableTableFactory = new SelectableTableFactory();
    public static final WidgetFactory2 tableFactoryVariant = new TableFactoryVariant();
    public static final WidgetFactory2 tableWidgetFactory = new TableWidgetFactory();
    public static final WidgetFactory2 checkedTableFactory = new CheckedTableFactory();
    public static final WidgetFactory2 denseTableFactory = new DenseTableFactory();
    public static final WidgetFactory2 checkboxTableFactory = new CheckboxTableFactory();
    public static final WidgetFactory2 tableFactoryThree = new TableFactoryThree();
    public static final WidgetFactory2 fullTableFactory = new FullTableFactory();
    public static final WidgetFactory2 linesTableFactory = new LinesTableFactory();
    public static final WidgetFactory2 tableFactoryOne = new TableFactoryOne();
    public static final WidgetFactory2 multiSelectTableFactory = new MultiSelectTableFactory();
    public static final WidgetFactory2 columnTableFactory = new ColumnTableFactory();
    public static final WidgetFactory2 ownerDrawMultiCheckTableFactory = new OwnerDrawMultiCheckTableFactory();
    public static final WidgetFactory2 ownerDrawMultiTableFactory = new OwnerDrawMultiTableFactory();
    public static final WidgetFactory2 sortableTableFactory = new SortableTableFactory();
    public static final WidgetFactory2 plainTableFactory = new PlainTableFactory();
    public static final WidgetFactory2 tableWithCheckFactory = new TableWithCheckFactory();
    public static final WidgetFactory2 ownerDrawBorderlessTableFactory = new OwnerDrawBorderlessTableFactory();
    public static final WidgetFactory2 checkTreeFactory = new CheckTreeFactory();
    public static final WidgetFactory2 treeFactoryAlt = new TreeFactoryAlt();
    public static final WidgetFactory2 treeFactorySix = new TreeFactorySix();
    public static final WidgetFactory2 treeFactoryTwo = new TreeFactoryTwo();
    public static final WidgetFactory2 gridTreeFactory = new GridTreeFactory();
    public static final WidgetFactory2 linedTreeFactory = new LinedTreeFactory();
    public static final WidgetFactory2 fullTreeFactory = new FullTreeFactory();
    public static final WidgetFactory2 treeFactoryVariant = new TreeFactoryVariant();
    public static final WidgetFactory2 treeFactoryThree = new TreeFactoryThree();
    public static final WidgetFactory2 treeFactoryOne = new TreeFactoryOne();
    public static final WidgetFactory2 treeFactoryFour = new TreeFactoryFour();
    public static final WidgetFactory2 treeFactory = new TreeFactory();
    public static final WidgetFactory2 treeFactorySeven = new TreeFactorySeven();
    public static final WidgetFactory2 scrollingPlainTreeFactory = new ScrollingPlainTreeFactory();
    public static final WidgetFactory2 virtualTreeFactory = new VirtualTreeFactory();
    public static final WidgetFactory2 treeFactory3 = new TreeFactory3();
    public static final WidgetFactory2 treeWidgetFactory = new TreeWidgetFactory();
    public static final WidgetFactory2 virtualMultiTreeFactory = new VirtualMultiTreeFactory();
    public static final WidgetFactory2 treeFactoryFive = new TreeFactoryFive();
    public static final WidgetFactory2 plainTreeFactory = new PlainTreeFactory();

    // The factories under the names the screens know them by.
    public static final WidgetFactory2 SINGLE_TABLE = new StyledTableFactory(false, false);
    public static final WidgetFactory2 MULTI_TABLE = new StyledTableFactory(true, false);
    public static final WidgetFactory2 SINGLE_VIRTUAL_TABLE = new StyledTableFactory(false, true);
    public static final WidgetFactory2 MULTI_VIRTUAL_TABLE = new StyledTableFactory(true, true);
    // A fixed layout only changes how the columns are sized, not the table itself.
    public static final WidgetFactory2 plainTree = new StyledTreeFactory(false, false, false);
    public static final WidgetFactory2 multiSelectTree = new StyledTreeFactory(true, false, false);
    public static final WidgetFactory2 virtualTree = new StyledTreeFactory(true, false, true);
    public static final WidgetFactory2 virtualPlainTree = new StyledTreeFactory(false, false, true);
    public static final WidgetFactory2 CHECK_TREE = new StyledTreeFactory(false, true, false);

    /**
     * border adds SWT.BORDER and virtual adds SWT.VIRTUAL; H_SCROLL and V_SCROLL are always
     * set, and FULL_SELECTION comes from ownerDraw or, on Windows, always.
     */
    static Table createTableWithStyle(Composite parent, boolean headerVisible, boolean linesVisible, boolean multiSelect,
                                      boolean ownerDraw, boolean checkbox, boolean virtual, boolean border) {
        // Example: checkTableFactory's flags on Linux give BORDER | H_SCROLL | V_SCROLL | MULTI,
        // without FULL_SELECTION, as ownerDraw is false and the platform is not Windows.
        int tableStyle = (border ? SWT.BORDER : 0) | SWT.H_SCROLL | SWT.V_SCROLL
                | (multiSelect ? SWT.MULTI : SWT.SINGLE) | (ownerDraw || Platform2.isWindows() ? SWT.FULL_SELECTION : 0)
                | (checkbox ? SWT.CHECK : 0);

        tableStyle |= (virtual ? SWT.VIRTUAL : 0);

        final Table theTable = new Table(parent, tableStyle);

        theTable.setHeaderVisible(headerVisible);
        // Native grid lines are turned off on Windows with the dark theme, where the EraseItem
        // listener draws them; e.g. linesVisible true there gives false.
        theTable.setLinesVisible(linesVisible && (!Platform2.isWindows() || !ThemeSettings.instance.isDarkTheme()));

        // with the dark theme, borders and the selection highlight are drawn by hand
        if (ThemeSettings.instance.isDarkTheme()) {
            // Runs before each cell is painted; shrinking event.width or height here narrows the
            // area the platform paints afterwards.
            theTable.addListener(SWT.EraseItem, event -> {
                TableItem item = (TableItem) event.item;
                GC gc = event.gc;

                if (linesVisible && Platform2.isWindows()) {
                    // An item is being erased, so the table holds at least one item and the last
                    // index is not negative.
                    final boolean isLast = item.equals(theTable.getItem(theTable.getItemCount() - 1));

                    gc.setBackground(Theme.aliasColor("smooth-border"));
                    // column border
                    event.gc.fillRectangle(event.x + event.width - 1, event.y, 1, event.height);

                    if (isLast) {
                        // line border
                        event.gc.fillRectangle(event.x, event.y + event.height - 1, event.width, 1);
                    }

                    // Keeps the 1-pixel borders just drawn out of the area the platform paints
                    // next.
                    event.width -= 1;

                    if (isLast)
                        event.height -= 1;
                }

                if ((event.detail & SWT.SELECTED) != 0) {
                    // Without owner draw, selected rows get black text and the platform paints the
                    // highlight; with owner draw, on Windows, the highlight is filled here.
                    if (!ownerDraw) {
                        item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                    } else {
                        if (Platform2.isWindows()) {
                            gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));

                            Rectangle rc = event.getBounds();

                            // Above 200% device zoom the fill starts one pixel higher.
                            if (SwtUtils.getDeviceZoom() > 200)
                                rc.y--;

                            gc.fillRectangle(rc);
                        }
                    }
                } else {
                    // Unselected rows get the table's foreground back, undoing the black set while
                    // they were selected.
                    item.setForeground(theTable.getForeground());
                }
            });
        }

        // Every row is 20 pixels times the vertical scale factor, rounded: e.g. 1.5 gives 30 and
        // 1.25 gives 25.
        theTable.addListener(SWT.MeasureItem, event -> {
            event.height = (int) Math.round(20.0 * SwtUtils.getScaleFactorY());
        });

        return theTable;
    }

    /**
     * border adds SWT.BORDER, hScroll picks H_SCROLL over NO_SCROLL and virtual adds
     * SWT.VIRTUAL; FULL_SELECTION and V_SCROLL are always set.
     */
    static Tree createTreeWithStyle(Composite parent, boolean headerVisible, boolean linesVisible, boolean multiSelect,
                                    boolean checkbox, boolean border, boolean virtual, boolean hScroll) {
        // Example: TreeFactory3's flags, with only hScroll set, give H_SCROLL | V_SCROLL |
        // FULL_SELECTION | SINGLE; with hScroll false, NO_SCROLL replaces H_SCROLL.
        int treeStyle = (border ? SWT.BORDER : 0) | (hScroll ? SWT.H_SCROLL : SWT.NO_SCROLL) | SWT.V_SCROLL
                | SWT.FULL_SELECTION | (multiSelect ? SWT.MULTI : SWT.SINGLE) | (virtual ? SWT.VIRTUAL : 0);

        treeStyle |= checkbox ? SWT.CHECK : 0;

        final Tree theTree = new Tree(parent, treeStyle);

        theTree.setHeaderVisible(headerVisible);
        // Same rule as tables: native grid lines are off on Windows with the dark theme and are
        // drawn by the listener below.
        theTree.setLinesVisible(linesVisible && (!Platform2.isWindows() || !ThemeSettings.instance.isDarkTheme()));

        if (ThemeSettings.instance.isDarkTheme()) {
            theTree.addListener(SWT.EraseItem, event -> {
                TreeItem item = (TreeItem) event.item;
                boolean isLast;

                // TreeSelectionUtil.isLastInTree is called only on Windows with lines visible, and
                // only for a collapsed or selected item, the two cases where isLast is read.
                if (Platform2.isWindows()) {
                    if (linesVisible && (!item.getExpanded() || (event.detail & SWT.SELECTED) != 0))
                        isLast = TreeSelectionUtil.isLastInTree(item);
                    else
                        isLast = false;
                } else {
                    isLast = false;
                }

                // A right border goes on each cell, and a bottom border only under a collapsed
                // item reported as last.
                if (Platform2.isWindows() && linesVisible) {
                    event.gc.setBackground(Theme.aliasColor("smooth-border"));
                    // column border
                    event.gc.fillRectangle(event.x + event.width - 1, event.y, 1, event.height);

                    // line border
                    if (!item.getExpanded() && isLast)
                        event.gc.fillRectangle(event.x, event.y + event.height - 1, event.width, 1);
                }

                // On Windows the selection is filled here in the system selection colors and the
                // SELECTED bit is cleared, so the platform does not paint its own highlight over
                // it.
                if ((event.detail & SWT.SELECTED) != 0 && Platform2.isWindows()) {
                    if (linesVisible) {
                        // Shrunk only when lines are visible, so the borders drawn above stay
                        // showing.
                        event.width -= 1;

                        if (isLast)
                            event.height -= 1;
                    }

                    GC gc = event.gc;

                    gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                    gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
                    gc.fillRectangle(event.getBounds());

                    event.detail &= ~SWT.SELECTED;
                } else if ((event.detail & SWT.HOT) != 0 && Platform2.isWindows()) {
                    item.setForeground(item.getForeground());
                } else {
                    item.setForeground(item.getForeground());
                }
            });
        }

        // Only on Windows and only for trees without columns: an item narrower than the client
        // area is widened to its right edge; e.g. area width 300 with an item at x 40, width 100,
        // becomes width 260.
        if (Platform2.isWindows()) {
            theTree.addListener(SWT.MeasureItem, event -> {
                Rectangle area = theTree.getClientArea();

                if (area.width > event.x + event.width)
                    if (theTree.getColumnCount() < 1)
                        event.width = area.width - event.x;
            });
        }

        // Added after the Windows width listener, so on each MeasureItem both run, the width
        // first; this one sets only the height, as for tables.
        theTree.addListener(SWT.MeasureItem, event -> {
            event.height = (int) Math.round(20.0 * SwtUtils.getScaleFactorY());
        });

        return theTree;
    }
}
