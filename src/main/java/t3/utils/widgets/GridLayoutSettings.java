package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;

/**
 * The fluent setters shared by the builder and the factory. Each setter changes the held
 * layout in place; only {@link #build()} hands out copies.
 */
abstract class GridLayoutSettings<B extends GridLayoutSettings<B>> {
	
	/**
	 * Never handed out: setters change it in place and build() gives copies, so one builder can
	 * make several layouts.
	 */
	private final GridLayout layout;
	
	GridLayoutSettings(GridLayout layout) {
		
		this.layout = layout;
	}
	
	@SuppressWarnings("unchecked")
	private B self() {
		
		// The cast holds because each subclass names itself as B, as GridLayoutBuilder and Factory
		// do.
		return (B) this;
	}
	
	/**
	 * Sets the number of columns. The default is <code>1</code>.
	 * 
	 * @see GridLayout#numColumns
	 */
	public B columns(int numColumns) {
		
		layout.numColumns = numColumns;
		return self();
	}
	
	/**
	 * Sets whether all columns are made the same width. The default is <code>false</code>.
	 * 
	 * @see GridLayout#makeColumnsEqualWidth
	 */
	public B equalWidthColumns(boolean equal) {
		
		layout.makeColumnsEqualWidth = equal;
		return self();
	}
	
	/**
	 * Sets the horizontal and vertical spacing between cells. {@link SWT#DEFAULT}
	 * (<code>-1</code>) leaves that spacing as it is.
	 * 
	 * @see GridLayout#horizontalSpacing
	 * @see GridLayout#verticalSpacing
	 */
	public B spacing(int horizontalSpacing, int verticalSpacing) {
		
		horizontalSpacing(horizontalSpacing);
		// Each half skips SWT.DEFAULT on its own, so spacing(SWT.DEFAULT, 4) sets only the
		// vertical spacing.
		return verticalSpacing(verticalSpacing);
	}
	
	/**
	 * Sets the same spacing between cells in both directions.
	 */
	public B spacing(int spacing) {
		
		return spacing(spacing, spacing);
	}
	
	/**
	 * Sets the horizontal spacing between cells; {@link SWT#DEFAULT} leaves it as it is.
	 */
	public B horizontalSpacing(int spacing) {
		
		// SWT.DEFAULT is -1, which no real spacing takes, so it can stand for keeping the current
		// value.
		if (spacing != SWT.DEFAULT) {
			layout.horizontalSpacing = spacing;
		}
		return self();
	}
	
	/**
	 * Sets the vertical spacing between cells; {@link SWT#DEFAULT} leaves it as it is.
	 */
	public B verticalSpacing(int spacing) {
		
		if (spacing != SWT.DEFAULT) {
			layout.verticalSpacing = spacing;
		}
		return self();
	}
	
	/**
	 * Sets the margins on the left and right, and on top and bottom, of the composite.
	 * {@link SWT#DEFAULT} leaves that margin as it is.
	 * 
	 * @see GridLayout#marginWidth
	 * @see GridLayout#marginHeight
	 */
	public B marginSize(int marginWidth, int marginHeight) {
		
		// Each margin is checked on its own, so marginSize(SWT.DEFAULT, 0) zeroes only the height.
		if (marginWidth != SWT.DEFAULT) {
			layout.marginWidth = marginWidth;
		}
		if (marginHeight != SWT.DEFAULT) {
			layout.marginHeight = marginHeight;
		}
		return self();
	}
	
	/**
	 * Sets the same margin on all sides of the composite.
	 */
	public B margin(int margin) {
		
		return marginSize(margin, margin);
	}
	
	/**
	 * Sets the extra margins on each side, added to {@link #marginSize(int, int)}.
	 * 
	 * @see GridLayout#marginLeft
	 * @see GridLayout#marginRight
	 * @see GridLayout#marginTop
	 * @see GridLayout#marginBottom
	 */
	public B margins(int left, int right, int top, int bottom) {
		
		// No SWT.DEFAULT check here: -1 is stored as given.
		layout.marginLeft = left;
		layout.marginRight = right;
		layout.marginTop = top;
		layout.marginBottom = bottom;
		return self();
	}
	
	/**
	 * Sets margins and spacing at once; {@link SWT#DEFAULT} leaves a value as it is.
	 */
	public B marginsAndSpacing(int marginWidth, int marginHeight, int horizontalSpacing,
			int verticalSpacing) {
		
		marginSize(marginWidth, marginHeight);
		// Margins first, then spacing; the two touch different fields, so the order has no effect.
		return spacing(horizontalSpacing, verticalSpacing);
	}
	
	/**
	 * Builds the currently assembled {@link GridLayout}. Each call builds a new layout, since
	 * SWT layouts are not shared between composites.
	 * 
	 * @return The built grid layout.
	 */
	public GridLayout build() {
		
		return copy(layout);
	}
	
	/**
	 * Copies every field of a grid layout.
	 */
	static GridLayout copy(GridLayout source) {
		
		// Only the fields listed here are copied; any other keeps the value a new GridLayout gets.
		GridLayout layout = new GridLayout(source.numColumns, source.makeColumnsEqualWidth);
		layout.marginWidth = source.marginWidth;
		layout.marginHeight = source.marginHeight;
		layout.marginLeft = source.marginLeft;
		layout.marginRight = source.marginRight;
		layout.marginTop = source.marginTop;
		layout.marginBottom = source.marginBottom;
		layout.horizontalSpacing = source.horizontalSpacing;
		layout.verticalSpacing = source.verticalSpacing;
		
		return layout;
	}
}
