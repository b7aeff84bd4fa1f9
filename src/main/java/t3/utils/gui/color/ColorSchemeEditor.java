/*
 * Builds a toolbar above a two-column table in which the user picks a color option for each
 * colorable element, and reads the choices back as a map. The rows are ColorRow objects seeded
 * from the current scheme. Label providers and the color cell editor read the shared enabled flag,
 * the disabled color and the icons from this class. Toolbar buttons, copy-colors entries and cell
 * menu items all edit the rows in place and then refresh the viewer. setSchemeEntries must be
 * called before the copy-colors dropdown is used, since that menu iterates schemeEntries.
 */
package t3.utils.gui.color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import app.utils.docsview.FocusableTableViewer;
import app.utils.gui.ColorUtil;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class ColorSchemeEditor {
    private final ColorScheme defaultScheme;
    final Image colorPickerIcon =
            IconRegistry2.getIcon(GuiIcon.ColorPicker);
    
    /**
     * ColorRow list built once in buildTable. The viewer input holds these same objects, so
     * mutating a row and refreshing updates the display.
     */
    private List rows;
    
    TableViewer tableViewer;
    List schemeEntries;
    
    private ToolBar toolBar;
    
    /**
     * Defaults to false, so the label providers draw the disabled icon and grey text until
     * setEnabled(true) is called.
     */
    boolean enabled;
    Color disabledForeground = ColorUtil.getColor(new RGB(94, 93, 94));
    Image disabledIcon = IconRegistry2.getIcon(GuiIcon.ColorDisabled);
    
    public ColorSchemeEditor(Composite parent, List colorables, 
            ColorScheme defaultScheme, ColorScheme currentScheme, 
            boolean showCopyColorsMenu) {
        
        this.defaultScheme = defaultScheme;
        
        buildUi(parent, colorables, currentScheme, showCopyColorsMenu);
    }
    
    private void buildUi(Composite parent, List colorables, 
            ColorScheme currentScheme, boolean showCopyColorsMenu) {
        buildToolBar(parent, showCopyColorsMenu);
        buildTable(parent, colorables, currentScheme);
    }
    
    private void buildToolBar(Composite parent, boolean showCopyColorsMenu) {
       Composite composite = new Composite(parent, SWT.NONE);
       composite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
       composite.setLayoutData(
               LayoutDataBuilder.create()
               .grab(true, false).build());       
       
       toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite);
       // Pairs each tool item with its registry icon so the Linux paint listener can grey or
       // restore the image later.
       Map paintMap = new HashMap();
       
       ToolItem item = new ToolItem(toolBar, SWT.PUSH);
       item.setText("Set all to none");
       item.setImage(IconRegistry2.getIcon(GuiIcon.ColorSetToNone));
       item.addSelectionListener(new SetAllNoneListener(this));
       paintMap.put(item, GuiIcon.ColorSetToNone);

       item = new ToolItem(toolBar, SWT.PUSH);
       item.setText("Reset to default");
       item.setImage(IconRegistry2.getIcon(GuiIcon.ColorResetToDefault));
       item.addSelectionListener(new ResetToDefaultListener(this));
       paintMap.put(item, GuiIcon.ColorResetToDefault);
       
       if (showCopyColorsMenu) {
           // The listener does not check the event detail, so clicking either the button or its
           // arrow opens the copy-colors popup.
           item = new ToolItem(toolBar, SWT.DROP_DOWN);
           item.setImage(IconRegistry2.getIcon(GuiIcon.ColorSameColorsAs));
           item.setText("Copy colors from");
           item.addSelectionListener(new CopyColorsMenuListener(this, composite));
           paintMap.put(item, GuiIcon.ColorSameColorsAs);
       }
       
       // On Linux the tool item images are refreshed on paint to reflect the enabled state
       if (Platform2.isLinux()) {
           toolBar.addPaintListener(new ToolItemPaintListener(this, paintMap));
       }
    }
    
    /**
     * Copies each row's option from the given scheme by element. Elements missing from that scheme
     * become NONE through getColor, and the scheme's enabled flag is not applied.
     */
    final void applyScheme(ColorScheme scheme) {
        for (ColorRow row : (List<ColorRow>)rows) {
            row.setOption(scheme.getColor(row.getColorable()));
        }
        tableViewer.refresh();
    }
    
    final void setAllNone() {
        for (ColorRow row : (List<ColorRow>)rows) {
            row.setOption(ColorPreset.NONE);
        }
        tableViewer.refresh();
    }
    
    /**
     * Works like applyScheme, using the scheme given at construction.
     */
    public void resetToDefault() {
        for (ColorRow row : (List<ColorRow>) rows) {
            row.setOption(defaultScheme.getColor(row.getColorable()));
        }
        tableViewer.refresh();
    }
    
    private void buildTable(Composite parent, List colorables, ColorScheme currentScheme) {
        Composite composite = new Composite(parent, SWT.NONE);
     
        composite.setLayoutData(
                LayoutDataBuilder.create()
                .grab(true, true).build());
        
        Table table = (Table) WidgetFactory2.tableFactory.createWidget(composite);
        
        TableColumn tc0 = new TableColumn(table, SWT.NONE);
        tc0.setText("Data Type");
        tc0.setResizable(false);

        TableColumn tc1 = new TableColumn(table, SWT.NONE);
        tc1.setText("Color");
        
        TableColumnLayout layout = new TableColumnLayout();        

        layout.setColumnData(tc0, new ColumnWeightData(1));
        layout.setColumnData(tc1, new ColumnWeightData(1));

        // Both columns carry equal weight and neither can be resized, so TableColumnLayout keeps
        // each at half the width.
        tc1.setResizable(false);

        composite.setLayout(layout);

        tableViewer = new FocusableTableViewer(table);

        TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, tc0);
        viewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new DataTypeLabelProvider(this)));
        
        viewerColumn = new TableViewerColumn(tableViewer, tc1);
        viewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new ColorLabelProvider(this)));
        viewerColumn.setEditingSupport(new ColorCellEditor(this, tableViewer, composite));

        // The input is an Object array, so the content provider just casts it back; setInput below
        // passes rows.toArray().
        tableViewer.setContentProvider((IStructuredContentProvider)(Object inputElement) -> (Object[]) inputElement);
        
        rows = new ArrayList();

        for (ColorableElement colorable : (List<ColorableElement>)colorables) {
            // Seeding through getColor ignores the scheme's enabled flag and starts absent
            // elements as NONE. Row order follows the colorables list.
            ColorSpec option = currentScheme.getColor(colorable);
            rows.add(new ColorRow(colorable, option));
        }
        
        // The array is a snapshot of the list but holds the same ColorRow objects. Edits to a row
        // show after a refresh, but rows added to the list later would not appear.
        tableViewer.setInput(rows.toArray());
    }
    
    public void setSchemeEntries(List schemeEntries) {
        this.schemeEntries = schemeEntries;
    }
    
    public Map getColorMap() {
        // Builds a new HashMap of the current choices on each call. Its iteration order is not the
        // table order, and the enabled flag is not part of it.
        Map colorMap = new HashMap();
        for (ColorRow row : (List<ColorRow>) rows) {
            colorMap.put(row.getColorable(), row.getOption());
        }
        return colorMap;
    }

    /**
     * The refresh is needed because the label providers read enabled when drawing. On Linux the
     * toolbar paint listener then greys or restores the icons.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        
        toolBar.setEnabled(enabled);
        tableViewer.getTable().setEnabled(enabled);
        
        tableViewer.refresh();
    }
}
