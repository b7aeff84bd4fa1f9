package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import app.utils.ReflectionUtils;
import app.utils.gui.ColorUtil;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.dock.tabs.ClosableTabItem;

// Custom tab folder renderer.

public class TrimmedLayoutBase extends CTabFolderRenderer {
  private boolean nested = false;
  private final boolean drawBorder;
  
  /**
   * Measuring and drawing use the same flags so computed widths match what is painted.
   */
  final int textFlags = SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_MNEMONIC;
  /**
   * Shared by all tabs. drawTabContent resets it per tab, and stripTabs and truncateText rewrite
   * it in place.
   */
  private StyleRange[] styleRanges = new StyleRange[0];
  
  protected final Color borderColor = Theme.resolveColorFrom(
      "tab-border",ColorUtil.rgb(188,188,188));
  private final Color selectedTextColor = Theme.resolveColorFrom(
      "tab-selection-text",Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
  private final Color unselectedTextColor = Theme.resolveColorFrom(
      "tab-non-selection-text",
      Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
  /**
   * Field initializers run after super(parent), so the inherited parent field is already set here.
   */
  private final Color backgroundColor = Theme.resolveColorFrom(
      "primary-background",parent.getBackground());
  private final Color hoverBackground = Theme.resolveColorFrom(
      "tab-non-selection-hover-background",ColorUtil.rgb(247,247,247));
  private final Color mainSelectionBackground = Theme.resolveColorFrom(
      "tab-main-selection-background",Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
  private final Color mainSelectionAccent = Theme.resolveColorFrom(
      "tab-main-selection-accent",ColorUtil.rgb(52,88,121));
  private final Color innerSelectionBackground = Theme.resolveColorFrom(
      "tab-inner-selection-background",Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
  private final Color innerSelectionAccent = Theme.resolveColorFrom(
      "tab-inner-selection-accent",ColorUtil.rgb(188,188,188));
  private final Image closeImage = IconRegistry2.getIcon(GuiIcon.TabClose, false);
  private final Image closeHoverImage = IconRegistry2.getIcon(GuiIcon.TabCloseHover, false);

  // Gaps scaled by the display scale factor.
  final int smallGap = (int) Math.round(1.0 * SwtUtils.getScaleFactorX());
  /**
   * Example: at a scale factor of 1.5, smallGap, mediumGap and largeGap round to 2, 3 and 5
   * pixels.
   */
  final int mediumGap = (int) Math.round(2.0 * SwtUtils.getScaleFactorX());
  final int largeGap = (int) Math.round(3.0 * SwtUtils.getScaleFactorX());

  // Set once the folder's chevron item has been replaced by a custom one.
  private boolean chevronAdded = false;

  public TrimmedLayoutBase(TabFolder2 parent, boolean drawBorder) {
    super(parent);
    this.drawBorder = drawBorder;
    // On Linux the header height comes from computeSize instead.
    if (!Platform2.isLinux())
      parent.setTabHeight(SwtUtils.scaleY(30));
    parent.setBorderVisible(false);
    parent.setHighlightEnabled(false);
    // Detect inner or outer tab
    Composite tabFolderParent = parent.getParent();
    // Walks every ancestor, not just the direct parent, so a folder anywhere inside another
    // TabFolder2 counts as nested and uses the inner colors.
    while (tabFolderParent != null) {
      if (tabFolderParent instanceof TabFolder2) {
        nested = true;        
        break;
      }
      tabFolderParent = tabFolderParent.getParent();
    }
  }

  /**
   * Draws components of the tab
   */
  @Override
  protected void draw(int part, int state, Rectangle bounds, GC gc) {
    // Negative parts are CTabFolderRenderer part constants; non-negative parts are tab indexes.
    switch (part) {
      case -7: // chevron
        drawChevron(gc, bounds);
        return;
      case -3: // nothing drawn
        return;
      case -2: // nothing drawn
        return;
      case -1: // folder body
        drawFolderBody(gc, bounds);
        return;
      default:
        // Tab
        if (0 <= part && part < parent.getItemCount()) {
          // Zero-sized tabs are skipped entirely.
          if (bounds.width == 0 || bounds.height == 0)
            return;
          if ((state & SWT.SELECTED) != 0)
            drawSelectedTab(part, gc, bounds);
          else
            drawUnselectedTab(part, gc, bounds);
          // Let super.draw paint the rest of the tab, without its own background and foreground.
          super.draw(part, state & ~SWT.BACKGROUND & ~SWT.FOREGROUND, bounds, gc);
          return;
        }
    }
    // Unhandled parts and out-of-range indexes keep the default rendering.
    super.draw(part, state, bounds, gc);
  }

  /**
   * Draws the selected tab
   * @param part The index of the tab to draw
   * @param gc The graphics context used to draw tab
   * @param bounds The rectangle that defines the tab shape
   */
  void drawSelectedTab(int part, GC gc, Rectangle bounds) {
    // In single mode, an item that is not showing is not drawn here.
    if (parent.getSingle() && !parent.getItem(part).isShowing())
      return;
    // Paint a background color on the selected tab.
    gc.setBackground(nested ? innerSelectionBackground : mainSelectionBackground);
    gc.fillRectangle(bounds);
    gc.setForeground(selectedTextColor);
    drawTabContent(gc, parent.getItem(part), bounds);

    Color border = nested ? innerSelectionAccent : mainSelectionAccent;
    gc.setBackground(border);
    gc.setForeground(border);
    // Accent bar along the top, lines on the left and right.
    gc.fillRectangle(bounds.x, bounds.y, bounds.width, largeGap);
    // The first tab's left line runs the full height; on other tabs it stops smallGap short.
    gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.height - (part == 0 ? 0 : smallGap));
    gc.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.height - smallGap);    
  }

  /**
   * Draws a tab that is not selected
   * @param part The index of the tab to draw
   * @param gc The graphics context used to draw tab
   * @param bounds The rectangle that defines the tab shape
   */
  void drawUnselectedTab(int part, GC gc, Rectangle bounds) {
    Color bg;
    try {
      // Reads CTabItem's private hover state by reflection. Any failure, including a missing
      // field, falls back to the plain background.
      int state = (Integer) ReflectionUtils.getField(CTabItem.class.getCanonicalName(),
          parent.getItem(part), "state");
      if (state == SWT.HOT)
        bg = hoverBackground;
      else
        bg = backgroundColor;
    } catch (Exception e) {
      bg = backgroundColor;
    }
    gc.setBackground(bg);

    // The bottom smallGap is left unfilled.
    gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height - smallGap);
    
    gc.setForeground(unselectedTextColor);
    drawTabContent(gc, parent.getItem(part), bounds);

    // Lines along the top, left and right.
    gc.setForeground(borderColor);
    gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
    gc.drawLine(bounds.x, bounds.y, bounds.x,
        bounds.height - (part == 0 ? smallGap : mediumGap));
    gc.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width,
        bounds.height - mediumGap);
  }

  /**
   * Draws the label and optionally the close button onto the specified tab
   * @param gc The graphics context used to draw tab
   * @param itemToDraw The tab to draw the label and close button on
   * @param bounds The rectangle that defines the tab shape
   */
  private void drawTabContent(GC gc, CTabItem itemToDraw, Rectangle bounds) {
    gc.setFont(itemToDraw.getFont());
    // Reserves room for the close image plus 20 pixels of padding, or 10 pixels without it. For
    // example, a 120-pixel tab with a 16-pixel close image leaves 84.
    int maxWidth = itemToDraw.getShowClose()
              ? bounds.width - closeImage.getBounds().width - 20 : bounds.width - 10;
        String text = itemToDraw.getText();
    // Styled tab items supply their own style ranges.
    styleRanges = new StyleRange[0];
    // styleRanges was reset just above because the field is shared between tabs. stripTabs later
    // rewrites these ranges' start and length in place.
    if (itemToDraw instanceof ClosableTabItem) {
      styleRanges = ((ClosableTabItem) itemToDraw).getStyleRanges();
    }
    boolean wasNewLineTruncated = text.contains("\r")
            || text.contains("\n");
    String firstLine = text;
    if (wasNewLineTruncated) {
      // Only the first line is drawn; the full text goes to the tooltip.
      String[] lines = text.split("\\r|\\n");
      // A text made only of line breaks splits into an empty array, so the whole text is kept in
      // that case.
      if (lines.length > 0) {
        // The style ranges (if any) have to be handled for the processed text.
        firstLine = lines[0];
        styleRanges = StyledTextUtils.clipRangesBefore(styleRanges, firstLine.length());
      }
    }
    // Remove embedded tabs before fitting the text.
    String strippedText = stripTabs(firstLine);
    Object pinned = itemToDraw.getData("pinned");
    Object hovered = itemToDraw.getData("hovered");
    // The pin icon's width is subtracted only when the text would otherwise overflow.
    if (pinned != null && gc.textExtent(strippedText, textFlags).x > maxWidth)
      maxWidth -= IconRegistry2.getIcon(GuiIcon.SmallPinUnpinnedHovered).getBounds().width;
    String displayText = fitText(gc, strippedText, maxWidth);
    boolean useStyledRanges = false;
    if (itemToDraw instanceof ClosableTabItem) {
      ClosableTabItem closableItem = (ClosableTabItem) itemToDraw;
      useStyledRanges = styleRanges.length > 0;
      if (useStyledRanges) {
        drawSegments(gc, closableItem, bounds, displayText);
        // A styled tooltip is set only if none exists and the text was cut. It uses the item's
        // full text with its original style ranges.
        if (closableItem.getStyledToolTipText() == null && (wasNewLineTruncated || !displayText.equals(strippedText))) {
          // Set a tool tip, because the string was truncated.
          StyledString tip = new StyledString(closableItem.getText());
          StyledTextUtils.applyStyles(tip,
              ((ClosableTabItem) itemToDraw).getStyleRanges());
          closableItem.setStyledToolTipText(tip);
        }
      }
    }
    if (!useStyledRanges) {
      gc.drawText(displayText,
          bounds.x + 7, bounds.y + SwtUtils.scaleY(8));
      // Items marked with "isTooltipCustomized" keep their own tooltip. Otherwise the tooltip
      // shows the full text when it was cut and is cleared when it was not.
      Object isTooltipCustomizedObj = itemToDraw.getData("isTooltipCustomized");
      boolean isToolTipCustomizedBool = isTooltipCustomizedObj != null
          && (boolean) isTooltipCustomizedObj;
      if (!isToolTipCustomizedBool) {
        if (wasNewLineTruncated || !displayText.equals(strippedText)) {
          itemToDraw.setToolTipText(text);
        } else {
          itemToDraw.setToolTipText(null);
        }
      }
    }
    if (pinned instanceof Boolean && hovered instanceof Boolean) {
      Image pinnedImage;
      Boolean isPinned = (Boolean) pinned;
      Boolean isHovered = (Boolean) hovered;
      if (isPinned) {
        pinnedImage = isHovered
            ? IconRegistry2.getIcon(GuiIcon.SmallPinPinnedHovered)
            : IconRegistry2.getIcon(GuiIcon.SmallPinPinned);
      } else {
        pinnedImage = isHovered
            ? IconRegistry2.getIcon(GuiIcon.SmallPinUnpinnedHovered)
            : IconRegistry2.getIcon(GuiIcon.SmallPinUnpinned);
      }
      Rectangle pinImageBounds = pinnedImage.getBounds();
      // The pin sits left of the close button area, 6 scaled pixels in from it, and is vertically
      // centered.
      gc.drawImage(
          pinnedImage,
          bounds.x + bounds.width - closeHoverImage.getImageData().width
              - pinImageBounds.width - SwtUtils.scaleX(6),
          bounds.height / 2 - pinImageBounds.height / 2 + smallGap);
    }
    Object isHorizontalResultsSplitObj = itemToDraw.getData("isHorizontalResultsSplit");
    if (isHorizontalResultsSplitObj instanceof Boolean) {
      Image splitResultImage;
      if (((Boolean) isHorizontalResultsSplitObj)) {
        splitResultImage = IconRegistry2.getIcon(GuiIcon.SplitVertically);
      } else {
        splitResultImage = IconRegistry2.getIcon(GuiIcon.SplitHorizontally);
      }
      Rectangle splitResultImageBounds = splitResultImage.getBounds();
      gc.drawImage(
          splitResultImage,
          bounds.x + bounds.width - splitResultImageBounds.width - SwtUtils.scaleX(6),
          bounds.height / 2 - splitResultImageBounds.height / 2 + smallGap);
    }

    if (itemToDraw.getShowClose()) {
      Image closeImage;
      try {
        // Same reflection fallback as for the hover background: on failure the normal close image
        // is drawn.
        int closeImageState = (Integer) ReflectionUtils.getField(
            CTabItem.class.getCanonicalName(), itemToDraw, "closeImageState");
        if (closeImageState == SWT.HOT)
          closeImage = this.closeHoverImage;
        else
          closeImage = this.closeImage;
      } catch (Exception e) {
        closeImage = this.closeImage;
      }
      Rectangle closeImageBounds = closeImage.getBounds();
      gc.drawImage(
          closeImage,
          bounds.x + bounds.width - closeImageBounds.width - 5,
          bounds.height / 2 - closeImageBounds.height / 2 + smallGap);
    }
  }

  /**
   * Returns a string with embedded tabs replaced with the empty string.
   * Adjusts styleRanges if styleRanges is populated.
   * 
   * @param text The string to fix
   * @return The string with the tab characters replaced
   */
  String stripTabs(String text) { 
    // Ranges must be sorted by start, must not overlap and must lie within text, or substring
    // throws.
    if (styleRanges.length == 0)
      return text.replace("\t","");
    StringBuilder sb = new StringBuilder();
    // i = end of last style range.
    int i = 0;
    // Example: "x\ty\tz" with a range at 2, length 3 becomes "xyz" with the range at 1, length 2.
    for (StyleRange sr : styleRanges) {
      sb.append(text.substring(i, sr.start).replace("\t",""));
      int ii = sr.start;
      sr.start = sb.length();
      sb.append(text.substring(ii, ii + sr.length).replace("\t",""));      
      i = ii + sr.length;
      sr.length = sb.length() - sr.start;
    }
    sb.append(text.substring(i).replace("\t",""));
    return sb.toString();
  }

  /**
  * Returns the range until which a certain font should be used
  * @param gc The graphics context to draw the text
  * @param itemToDraw The CTabItem in question
  * @param i The index where to start
  * @param originalRangeEnd The index where the range ends by default
  */
  int findStyleEnd(GC gc, ClosableTabItem itemToDraw, int i, int originalRangeEnd) {
    int rangeEnd = originalRangeEnd;
    for (StyleRange sr : styleRanges) {
      // Sets the font as a side effect; drawSegments draws the segment with whatever font is left
      // here.
      if (sr.start == i && sr.length > 0) {
        /*
         * If the start of the style range corresponds with "i", then:
         * - Set the font that belongs to the style range
         * - Return the end of the style range, in order for the next text part to be drawn from there.
         */
        gc.setFont(sr.font);
        return sr.start + sr.length;
      } else if (i == sr.start + sr.length) {
        // [style range]...[text part] 
        continue;
      } else {
        /*
         * The unstyled part ends at the next style range start after "i".
         */
        rangeEnd = Math.min(Math.max(i, sr.start), rangeEnd);
      }
    }
    // No style range starts at "i"
    gc.setFont(itemToDraw.getFont());
    // A range starting before i clamps the end to i. Falling back to originalRangeEnd keeps every
    // segment non-empty, so drawSegments always advances.
    if (rangeEnd == i) {
      rangeEnd = originalRangeEnd;
    }
    return rangeEnd;
  }

  /**
   * Draws text with different font faces.
   * @param gc The graphics context to draw the text
   * @param itemToDraw The CTabItem to draw the text on
   * @param bounds The bounds of the tab item
   * @param text The actual text to draw
   */
  void drawSegments(GC gc, ClosableTabItem itemToDraw,
      Rectangle bounds, String text) {
    int rangeEnd = 0;
    int i = 0;
    int textLength = text.length();
    int drawOffset = 0;
    while (i < textLength) {
      rangeEnd = findStyleEnd(gc, itemToDraw, i, textLength);
      String segment = text.substring(i, rangeEnd);
      i = rangeEnd;
      // We need to apply an X offset to the bounds
      gc.drawText(segment, bounds.x + 7 + drawOffset, bounds.y + SwtUtils.scaleY(8));
      // Each segment is measured in its own font, so the next segment starts right after it.
      drawOffset += gc.textExtent(segment, textFlags).x;
    }
  }

  /**
   * Draws the custom chevron image
   * @param gc The graphics context used to draw the chevron
   * @param bounds The rectangle that defines the chevron
   */
  void drawChevron(GC gc, Rectangle bounds) {
    // fill the region so that we dont see the old chevron
    gc.setBackground(parent.getBackground());
    gc.fillRectangle(bounds);
    try {
      // The chevron item is swapped only once; later calls just repaint the background.
      if (!SwtUtils.isWidgetDisposedOrNull(parent) && !chevronAdded) {
        ToolItem chevronItem = (ToolItem) ReflectionUtils
            .getField("org.eclipse.swt.custom.CTabFolder", parent, "chevronItem");
        // Here parent is the tool bar holding the chevron; the folder is this.parent.
        ToolBar parent = chevronItem.getParent();
        // The listeners are read before dispose. The first one is moved to the replacement, so the
        // new item reacts like the old one.
        Listener[] listeners = chevronItem.getListeners(SWT.Selection);
        chevronItem.dispose();
        final ChevronToolItem item = new ChevronToolItem(parent, SWT.PUSH, this.parent.getTabHeight() - SwtUtils.scaleY(7));
        item.addListener(SWT.Selection, listeners[0]);
        item.setToolTipText("Show more tabs");
        ReflectionUtils.setField("org.eclipse.swt.custom.CTabFolder", this.parent,
            "chevronItem", item);
        chevronAdded = true;
      }
    } catch (NoSuchFieldException | IllegalAccessException
          | ClassNotFoundException e) {
        // Reflection failures surface as unchecked exceptions during painting.
        throw new RuntimeException(e);
    }
  }

  /**
   * Draws the border around the CTabItem region.
   * @param gc The graphics context used to draw the border
   * @param bounds The rectangle that defines the CTabItem region
   */
  void drawFolderBody(GC gc, Rectangle bounds) {
    Color selectedBackground;
    // Without a live selected control, the folder background is used.
    if (SwtUtils.isWidgetDisposedOrNull(parent.getSelection())
        || SwtUtils.isWidgetDisposedOrNull(parent.getSelection().getControl()))
      selectedBackground = parent.getBackground();
    else
      selectedBackground = parent.getSelection().getControl().getBackground();

    gc.setBackground(selectedBackground);
    gc.setForeground(selectedBackground);

    // Top gap.
    gc.fillRectangle(smallGap, parent.getTabHeight() + smallGap, bounds.width - mediumGap,
        largeGap);
    // Line down left, line down right, line along bottom.
    gc.drawLine(smallGap, parent.getTabHeight() + smallGap, smallGap, bounds.height-smallGap);
    gc.drawLine(bounds.width - mediumGap, parent.getTabHeight() + smallGap,
        bounds.width - mediumGap, bounds.height - mediumGap);
    gc.drawLine(smallGap, bounds.height-mediumGap, 
        bounds.width - mediumGap, bounds.height - mediumGap);

    // Colored rectangle around the tab contents.
    gc.setForeground(nested ? innerSelectionAccent : mainSelectionAccent);
    gc.drawRectangle(bounds.x, bounds.y + parent.getTabHeight(), 
        bounds.width - smallGap,
        bounds.height - parent.getTabHeight() - smallGap);

    // Draw a border around the tab area, only if explicitly set.
    if (drawBorder) {
      gc.setForeground(borderColor);
      gc.drawLine(bounds.x, bounds.y,
          bounds.x + bounds.width - smallGap, bounds.y);
      gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + parent.getTabHeight());
      gc.drawLine(bounds.x + bounds.width - smallGap, bounds.y,
          bounds.x + bounds.width - smallGap, bounds.y + parent.getTabHeight());
    }
  }

  /**
   * Returns how much space this tab requires
   * @param part Identifies the tab part whose size should be computed
   * @param state The state of the part, e.g., SWT.SELECTED.
   * @param gc The gc for the CTabFolder to use to compute the size
   * @param wHint Caller suggested width
   * @param hHint Caller suggested height
   */
  @Override
  protected Point computeSize(int part, int state, GC gc, int wHint, int hHint) {
    // Request additional space.
    Point baseSize =  super.computeSize(part, state, gc, wHint, hHint);
    // -8 is the close button and keeps its size. -2 is the header, fixed at 30 scaled pixels high
    // on Linux. Every other part gets 6 extra pixels of width.
    switch (part) {
    case -8:
      return baseSize;  
    case -2:
      return new Point(baseSize.x + 6, Platform2.isLinux() ? SwtUtils.scaleY(30) : baseSize.y);
    }
    return new Point(baseSize.x + 6, baseSize.y);
  }

  /**
   * The text that should be drawn in the tab
   * @param gc The graphics context used to draw the text
   * @param text The actual text that should be drawn
   * @param maxWidth The width that draws the decision whether to ellipsize or not
   */
  String fitText(GC gc, String text, int maxWidth) {
    // Only simple folders get a "..." suffix; other folders are cut without one.
    return this.parent.getSimple() ?
        truncateText(gc, text, maxWidth, "...") :
        truncateText(gc, text, maxWidth, "");
  }

  /**
   * Method that returns the text that should be drawn in the tab
   * @param gc The graphics context used to draw the text
   * @param text The actual text that should be drawn
   * @param maxWidth The width that draws the decision whether to ellipsize or not
   * @param ellipsis The suffix appended when the text is truncated
   */
  String truncateText(GC gc, String text, int maxWidth, String ellipsis) {
    int width = gc.textExtent(text, textFlags).x;
    if (width <= maxWidth)
      return text;
    int w = gc.textExtent(ellipsis, textFlags).x;
    int l = text.length();
    TextLayout layout = new TextLayout(parent.getDisplay());
    layout.setText(text);
    // Steps back one grapheme cluster at a time so a character made of several chars is not split.
    int end = layout.getPreviousOffset(l, SWT.MOVEMENT_CLUSTER);
    while (end > 0) {
      text = text.substring(0, end);
      int offset = end;
      // Keeps the style ranges within the shortened text.
      styleRanges = StyledTextUtils.clipRangesBefore(styleRanges, offset);
      width = gc.textExtent(text, textFlags).x;
      // Example: with maxWidth 50 and a 9-pixel ellipsis, the longest prefix at most 41 pixels
      // wide is kept.
      if (width + w <= maxWidth)
        break;
      end = layout.getPreviousOffset(end, SWT.MOVEMENT_CLUSTER);
    }
    layout.dispose();
    // Nothing fit together with the ellipsis. The first character is kept if it fits on its own;
    // otherwise the tab shows no text.
    if (end == 0) {
      if (text.length() != 0 && gc.textExtent(text).x <= maxWidth) {
        // Keep at least the first character.
        text = text.substring(0, 1);
      } else { 
        text = "";
      }
    } else {
      text += ellipsis;
    }
    return text;
  }
}
