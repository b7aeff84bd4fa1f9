/*
 * Custom-paints selected cells of a table viewer or a checkbox viewer so that the focused cell
 * differs from the rest of its row. Each constructor hooks an SWT EraseItem listener. For selected
 * items, the listener compares the cell being painted with the focus cell and fills it through
 * paintFocusedCell or paintCell, then clears the SELECTED bit. focusCellChanged redraws the old
 * and new cells so that both fills are updated.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.pmw.tinylog.Logger;

import app.utils.FocusCellCheckboxViewer;
import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.SwtUtils;

public class FocusCellProvider extends FocusCellHighlighter {

   private Color highlightColor;
   private boolean drawOnMac = false;

   public FocusCellProvider(FocusableTableViewer viewer) {
      super(viewer);
      installTableListener(viewer);
      // Only Windows creates highlightColor, and Windows is also the only branch in which
      // paintCell reads it.
      if (Platform2.isWindows())
         highlightColor = ColorUtil.darken(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
   }

   public FocusCellProvider(FocusCellCheckboxViewer viewer) {
      super(viewer);
      installViewerListener(viewer);
      if (Platform2.isWindows())
         highlightColor = ColorUtil.darken(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
   }

   private void paintFocusedCell(Event event, ViewerCell cell) {
      // On macOS the focused cell keeps the native selection look unless setDrawOnMac(true) was
      // called, because the SELECTED bit stays set.
      if (Platform2.isMac()) {
         if(!drawOnMac) {
            return;
         }
      }
      
      final GC gc = event.gc;
      final Display display = event.display;
      final Rectangle bounds = event.getBounds();

      Color bgColor, fgColor;
      if (Platform2.isMac()) {
         bgColor = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
         fgColor = display.getSystemColor(SWT.COLOR_WHITE);
      } else {
         bgColor = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
         fgColor = display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
         
         // At device zoom above 200 on Windows, the fill starts one pixel higher; redrawCell's y -
         // 1 covers that row.
         if (Platform2.isWindows() && SwtUtils.getDeviceZoom() > 200) {
            bounds.y--;
         }
      }

      gc.setBackground(bgColor);
      gc.setForeground(fgColor);
      gc.fillRectangle(bounds);

      // Clearing SWT.SELECTED in an EraseItem event stops SWT from drawing its own selection
      // background over this fill.
      event.detail &= ~SWT.SELECTED;
   }

   private void paintCell(Event event, ViewerCell cell){
      final GC gc = event.gc;
      final Display display = event.display;
      final Rectangle bounds = event.getBounds();

      if (Platform2.isWindows()) {
         gc.setBackground(highlightColor);

         if (SwtUtils.getDeviceZoom() > 200) {
            bounds.y--;
         }
      } 
      else if (Platform2.isLinux() && ThemeSettings.instance.isThemeApplied()) {
         gc.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
      } else {
         gc.setBackground(display.getSystemColor(SWT.COLOR_GRAY));
      }

      gc.setForeground(cell.getViewerRow().getForeground(cell.getColumnIndex()));
      gc.fillRectangle(bounds);
      event.detail &= ~SWT.SELECTED;
   }

   private void installTableListener(FocusableTableViewer viewer) {
      final Listener listener = event -> {
         if((event.detail & SWT.SELECTED) > 0) {
            final ViewerCell focusCell = getFocusCell();
            final ViewerCell cell = viewer.getCellAt(event.item, event.index);

            // When there is no focus cell, every selected cell gets paintCell's fill.
            if(focusCell != null && cell.equals(focusCell)) {
               paintFocusedCell(event, cell);
            } else {
               paintCell(event, cell);
            }
         }
      };

      viewer.getControl().addListener(SWT.EraseItem, listener);
   }
   
   private void installViewerListener(FocusCellCheckboxViewer viewer) {
      final Listener listener = event -> {
         if((event.detail & SWT.SELECTED) > 0) {
            final ViewerCell focusCell = getFocusCell();
            final ViewerCell cell = viewer.getCellAt(event.item, event.index);

            if(focusCell != null && cell.equals(focusCell)) {
               paintFocusedCell(event, cell);
            } else {
               paintCell(event, cell);
            }
         }
      };

      viewer.getControl().addListener(SWT.EraseItem, listener);
   }

   @Override
   protected void focusCellChanged(ViewerCell oldCell, ViewerCell newCell) {
      super.focusCellChanged(oldCell, newCell);
      redrawCell(oldCell);
      redrawCell(newCell);
   }

   private void redrawCell(final ViewerCell cell) {
      if(cell != null) {
         try {
            Rectangle bounds = cell.getBounds();
            
            // Column 0 is redrawn from x = 0; for example, bounds x=18 and width=100 give a redraw
            // from 0 with width 118.
            int x = cell.getColumnIndex() == 0 ? 0 : bounds.x;
            int width = cell.getColumnIndex() == 0 ? (bounds.x + bounds.width) : bounds.width;
            
            cell.getControl().redraw(x, bounds.y - 1, width, bounds.height + 1, true);
         } catch (IllegalArgumentException e) {
            cell.getControl().redraw();
            Logger.error(e, "Caught error redrawing table cell.");
         }
      }
   }
   
   public void setDrawOnMac(boolean draw) {
      drawOnMac = draw;   
   }
}
