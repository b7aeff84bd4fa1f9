/*
 * Read-only text widget that keeps the full StyledString in a field and shows it, optionally
 * shortened, in the StyledText underneath. Style and font changes are merged into that field,
 * turned into per-range fonts derived from the base font, and pushed to the widget with super
 * calls. After that the change listener runs. Once the overlay is installed, each paint shortens
 * the text to the usable width, and the overlay receives the full text whenever the shown text
 * differs from it.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.utils.gui.StyledTooltip;

/**
 * A read-only StyledText that shows a StyledString.
 * 
 * {@link #installOverlay()} ellipsizes the text to the available width and
 * shows the full text in an overlay.
 */
public class GridTable extends StyledText {
    private static final int DEFAULT_MARGIN = 3;
    
    private Font font;

    /**
     * The full text with styles; what the widget shows may be a shortened copy produced while
     * painting.
     */
    private StyledString styledText = new StyledString("");
    /**
     * Null until setMargin runs; the paint listener then uses the whole client width.
     */
    private Integer margin;
    
    private StyledTooltip overlay;
    
    /**
     * Fonts made for style ranges are kept until the next applyFonts call replaces them or the
     * widget is disposed.
     */
    private final List<Font> fontsToDispose = new ArrayList<>();
    
    /**
     * No-op by default, so refreshStyles can call it before any listener is set.
     */
    private Runnable changeListener = () -> {};
    
    public GridTable(Composite parent, int style) {
        super(parent, style);
        setEditable(false);
        setCaret(null);
        setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        setDoubleClickEnabled(false);
        
        // Removes every MouseMove listener registered so far, including any StyledText added for
        // itself, so mouse movement no longer reaches them.
        Listener[] listeners = getListeners(SWT.MouseMove);
        for (final Listener listener : listeners) {
            removeListener(SWT.MouseMove, listener);
        }
        
        // Range fonts are created by this widget, so they are released with it.
        addDisposeListener(e -> { fontsToDispose.forEach(f -> f.dispose()); });
    }
    
    public void installOverlay() {
        // If no overlay exists or it is not showing, a new overlay and a further paint listener
        // are added on each call.
        if (overlay != null && overlay.isShowing()) {
            return;
        }
        
        overlay = new StyledTooltip(this);
        overlay.setFont(font);
        addPaintListener(event -> {
            // Example: client width 200 with margin 3 leaves 194 pixels; Math.max keeps a negative
            // result at 0.
            int width = margin != null ? getClientArea().width - (2 * margin) : getClientArea().width;
            
            StyledString ellipsized = StyledTextUtils.ellipsize(
                event.gc, styledText, Math.max(0, width));
            
            // Rewriting the text only when it differs stops each repaint from setting the same
            // text again.
            if (!ellipsized.getString().equals(getText())) {
                applyStyledText(ellipsized);
            }
            
            // The shown text differs from the full text only after it has been shortened, so the
            // overlay gets content just in that case.
            if (!styledText.getString().equals(getText())) {
                overlay.setContent(styledText);
            }
        });
    }
    
    /**
     * Runs the action each time the table's context menu is about to show.
     */
    public void onMenuShow(Runnable action) {
        addListener(SWT.MenuDetect, e -> action.run());
    }

    public void resetMargin() {
        setMargin(DEFAULT_MARGIN);
    }
    
    public void setMargin(int margin) {
        if (isDisposed()) {
            return;
        }
        
        setMargins(margin, margin, margin, margin);
        this.margin = margin;
    }
    
    public void setStyledText(StyledString styledText) {
        if (isDisposed() || styledText == null || 
                StyledTextUtils.equalsStyled(this.styledText, styledText)) {
            return;
        }
        
        this.styledText = styledText;
        refreshStyles();
    }
    
    @Override
    public void setText(String text) {
        if (isDisposed()) {
            return;
        }
        
        super.setText(text);
        // Plain text replaces the stored string, so earlier style ranges are dropped.
        styledText = new StyledString(text);
    }
    
    public StyledString getStyledText() {
        return styledText;
    }
    
    @Override
    public void setStyleRanges(StyleRange[] ranges) {
        if (isDisposed()) {
            return;
        }
        
        // Ranges are merged into the stored string rather than set directly, so they survive later
        // font changes.
        StyledTextUtils.applyStyles(styledText, ranges);
        refreshStyles();
    }
    
    /**
     * @see org.eclipse.swt.widgets.Control
     */
    @Override
    public void setFont(Font font) {
        if (isDisposed()) {
            return;
        }
        
        super.setFont(font);
        this.font = font;
        if (overlay != null) {
            overlay.setFont(font);
        }
        // Range fonts are rebuilt from the new base font.
        applyFonts();
    }
    
    private void applyFonts() {
        List<Font> previousFonts = new ArrayList<>();
        if (font != null) {
            FontData[] fontData = font.getFontData();
            if (fontData.length > 0) {
                // Old fonts are disposed only after the widget has the new ranges, so it never
                // refers to a disposed font.
                previousFonts.addAll(fontsToDispose);
                fontsToDispose.clear();
                StyledString modified = new StyledString(styledText.getString());
                StyleRange[] ranges = styledText.getStyleRanges();
                for (final StyleRange range : ranges) {
                    // start from the base font for each range so styles do not add up
                    FontData[] rangeData = font.getFontData();
                    for (FontData data : rangeData) {
                        // Adds the range's style bits to the base font's: a bold base with an
                        // italic range yields bold italic.
                        data.setStyle(data.getStyle() | range.fontStyle);
                    }
                    range.font = new Font(getDisplay(), rangeData);
                    fontsToDispose.add(range.font);
                    StyledTextUtils.applyStyle(modified, range);
                }
                
                styledText = modified;
            }
        }
        
        // Runs even with no font set, so the widget still shows the current text and ranges.
        applyStyledText(styledText);
        previousFonts.forEach(f -> f.dispose());
    }
    
    private void refreshStyles() {
        applyFonts();
        changeListener.run();
    }
    
    private void applyStyledText(StyledString styledText) {
        // Super calls bypass the overrides, so the stored full string is not replaced by the
        // shortened one.
        super.setText(styledText.getString());
        super.setStyleRanges(styledText.getStyleRanges());
    }
    
    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
        // The new listener runs at once, without waiting for the next style change.
        this.changeListener.run();
    }
}
