package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * In-context buildable {@link GridData}.
 * 
 * <pre>{@code
 * LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.CENTER).apply(text);
 * }</pre>
 * 
 * <p> Class provides fluent API for assigning and modifying {@link GridData}. Size hints, indents
 * and minimum sizes are expected in 96 dpi pixels and are scaled according to the system scaling
 * factor when the data is built.
 */
public final class LayoutDataBuilder {

	/**
	 * Held in unscaled 96 dpi units and changed in place by every setter. Only copies are scaled,
	 * so the builder can be built any number of times.
	 */
	private GridData data;
	
	/** Whether an alignment was given; until one is, {@link #grab(boolean, boolean)} also fills. */
	private boolean aligned;
	
	private LayoutDataBuilder(GridData data) {
		
		this.data = data;
	}
	
	/**
	 * Constructs a new builder with the default {@link GridData} from SWT.
	 * 
	 * @return New layout data builder.
	 */
	public static LayoutDataBuilder create() {
		
		return new LayoutDataBuilder(new GridData());
	}
	
	/**
	 * Constructs a new builder with initial grid data that fills its cell in both directions
	 * and has a minimum size of one pixel.
	 * 
	 * @return Creates a new layout data builder.
	 */
	public static LayoutDataBuilder createDefault() {
		
		GridData gridData = new GridData();
		// The one-pixel minimum is also scaled when the data is built.
		gridData.minimumWidth = 1;
		gridData.minimumHeight = 1;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;

		LayoutDataBuilder builder = new LayoutDataBuilder(gridData);
		builder.aligned = true;
		return builder;
	}
	
	/**
	 * Sets the number of cells that will be merged into one. The default is <code>{1, 1}</code>.
	 * 
	 * @param horizontalSpan Number of columns merged.
	 * @param verticalSpan Number of rows merged.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#horizontalSpan
	 * @see GridData#verticalSpan
	 */
	public LayoutDataBuilder span(int horizontalSpan, int verticalSpan) {
		
		// Values are stored without checks.
		data.horizontalSpan = horizontalSpan;
		data.verticalSpan = verticalSpan;
		
		return this;
	}
	
	/**
	 * Sets the number of cells that will be merged into one. The default is <code>{1, 1}</code>.
	 * 
	 * @param span Number of rows and columns merged in <code>{columnCount, rowCount}</code>.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#horizontalSpan
	 * @see GridData#verticalSpan
	 */
	public LayoutDataBuilder span(Point span) {
		
		// A null point throws NullPointerException. x is the column span, y the row span.
		data.horizontalSpan = span.x;
		data.verticalSpan = span.y;
		
		return this;
	}

	/**
	 * Sets the horizontal and vertical size hints of the control. Default is <code>{-1, -1}</code>.
	 * 
	 * <p> Size hints are expected to be given in 96 dpi pixels. When the actual resolution is 
	 * different, these pixel sizes will be scaled when the {@link GridData} is built. </p>
	 * 
	 * <p> If <code>-1</code> is given, a default size will be calculated, usually based on the 
	 * control's content.</p> 
	 * 
	 * @param widthHint The preferred width in pixels or <code>-1</code> to imply a default.
	 * @param heightHint The preferred height in pixels or <code>-1</code> to imply a default.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#widthHint
	 * @see GridData#heightHint
	 */
	public LayoutDataBuilder size(int widthHint, int heightHint) {
		
		// A value of -1 stays -1 when the data is built; any other value is scaled.
		data.widthHint = widthHint;
		data.heightHint = heightHint;
		
		return this;
	}
	
	/**
	 * Sets the horizontal and vertical size hints of the control. Default is <code>{-1, -1}</code>.
	 * 
	 * <p> Size hints are expected to be given in 96 dpi pixels. When the actual resolution is 
	 * different, these pixel sizes will be scaled when the {@link GridData} is built. </p>
	 * 
	 * <p> If <code>-1</code> is given, a default size will be calculated, usually based on the 
	 * control's content.</p> 
	 * 
	 * @param widthHeightHint The preferred width and height in pixels contained in 
	 * <code>{widthHint, heightHint}</code>; <code>-1</code> simply implies a default.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#widthHint
	 * @see GridData#heightHint
	 */
	public LayoutDataBuilder size(Point widthHeightHint) {

		data.widthHint = widthHeightHint.x;
		data.heightHint = widthHeightHint.y;
		
		return this;
	}
	
	/**
	 * Sets the horizontal and vertical alignment. Default is {@link SWT#BEGINNING}.
	 * 
	 * @param horizontalAlignment one of:
	 * <ul>
	 * <li> {@link SWT#BEGINNING} 
	 * <li> {@link SWT#CENTER} 
	 * <li> {@link GridData#CENTER} 
	 * <li> {@link SWT#END} 
	 * <li> {@link GridData#END} 
	 * <li> {@link SWT#FILL} 
	 * <li> {@link SWT#LEFT}
	 * <li> {@link SWT#RIGHT} 
	 * </ul>
	 * 
	 * @param verticalAlignment one of:
	 * <ul>
	 * <li> {@link SWT#BEGINNING} 
	 * <li> {@link SWT#CENTER} 
	 * <li> {@link GridData#CENTER} 
	 * <li> {@link SWT#END} 
	 * <li> {@link GridData#END} 
	 * <li> {@link SWT#FILL} 
	 * <li> {@link SWT#TOP}
	 * <li> {@link SWT#BOTTOM} 
	 * </ul>
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#horizontalAlignment
	 * @see GridData#verticalAlignment
	 */
	public LayoutDataBuilder alignment(int horizontalAlignment, int verticalAlignment) {

		// Any value outside the listed constants is rejected before either field changes, so a
		// failing call leaves the data as it was. Horizontal accepts LEFT and RIGHT, vertical TOP
		// and BOTTOM, not the other way round.
		if (horizontalAlignment != SWT.BEGINNING 
				&& horizontalAlignment != SWT.CENTER 
				&& horizontalAlignment != GridData.CENTER 
				&& horizontalAlignment != SWT.END 
				&& horizontalAlignment != GridData.END 
				&& horizontalAlignment != SWT.FILL 
				&& horizontalAlignment != SWT.LEFT 
				&& horizontalAlignment != SWT.RIGHT) {
			throw new IllegalArgumentException();
		}
		
		if (verticalAlignment != SWT.BEGINNING 
				&& verticalAlignment != SWT.CENTER 
				&& verticalAlignment != GridData.CENTER 
				&& verticalAlignment != SWT.END 
				&& verticalAlignment != GridData.END 
				&& verticalAlignment != SWT.FILL 
				&& verticalAlignment != SWT.TOP 
				&& verticalAlignment != SWT.BOTTOM) {
			throw new IllegalArgumentException();
		}
		
		data.horizontalAlignment = horizontalAlignment;
		data.verticalAlignment = verticalAlignment;
		aligned = true;
		
		return this;
	}
	
	/**
	 * Configures of horizontal and vertical indent in pixels by which the control should be 
	 * indented from its default position. Default value is <code>{0, 0}</code>.
	 * 
	 * <p> Indents are expected to be given in 96 dpi pixels. When the actual resolution is 
	 * different, these pixel sizes will be scaled when the {@link GridData} is built. </p>
	 * 
	 * @param horizontalIndent Horizontal indent in pixels.
	 * @param verticalIndent Vertical indent in pixels.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#horizontalIndent
	 * @see GridData#verticalIndent
	 */
	public LayoutDataBuilder indent(int horizontalIndent, int verticalIndent) {

		// Indents are scaled when the data is built, except -1, which is passed through like a
		// size hint.
		data.horizontalIndent = horizontalIndent;
		data.verticalIndent = verticalIndent;
		
		return this;
	}
	
	/**
	 * Configures of horizontal and vertical indent in pixels by which the control should be 
	 * indented from its default position. Default value is <code>{0, 0}</code>.
	 * 
	 * <p> Indents are expected to be given in 96 dpi pixels. When the actual resolution is 
	 * different, these pixel sizes will be scaled when the {@link GridData} is built. </p>
	 * 
	 * @param horizontalVerticalIndent Horizontal and vertical indent in pixels contained 
	 * in <code>{horizontalIndent, verticalIndent}</code>.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#horizontalIndent
	 * @see GridData#verticalIndent
	 */
	public LayoutDataBuilder indent(Point horizontalVerticalIndent) {

		data.horizontalIndent = horizontalVerticalIndent.x;
		data.verticalIndent = horizontalVerticalIndent.y;
		
		return this;
	}
	
	/**
	 * Configures whether the cell will grab excessive horizontal and vertical space, 
	 * if any was available. Default value is <code>false</code>. Unless an alignment was given,
	 * the control also fills its cell in the directions that grab.
	 * 
	 * @param horizontalSpace <code>true</code> if the cell should be made wider to 
	 * accommodate for excessive horizontal space, <code>false</code> otherwise.
	 * @param verticalSpace <code>true</code> if the cell should be made taller to 
	 * accommodate for excessive vertical space, <code>false</code> otherwise.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#grabExcessVerticalSpace
	 * @see GridData#grabExcessHorizontalSpace
	 */
	public LayoutDataBuilder grab(
			boolean horizontalSpace, 
			boolean verticalSpace) {

		data.grabExcessHorizontalSpace = horizontalSpace;
		data.grabExcessVerticalSpace = verticalSpace;
		if (!aligned && horizontalSpace) {
			data.horizontalAlignment = SWT.FILL;
		}
		if (!aligned && verticalSpace) {
			data.verticalAlignment = SWT.FILL;
		}
		
		return this;
	}
	
	/**
	 * Configures the minimum control width and height, expressed in 96 dpi pixels. See also 
	 * {@link #size(int, int) size}.
	 * 
	 * <p> When the actual resolution is different, these pixel sizes will be scaled when the 
	 * {@link GridData} is built. </p>
	 * 
	 * @param minimumWidth Minimum control width in pixels.
	 * @param minimumHeight Minimum control height in pixels.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#minimumWidth
	 * @see GridData#minimumHeight
	 */
	public LayoutDataBuilder minimumSize(int minimumWidth, int minimumHeight) {

		// Replaces the one-pixel minimum set by createDefault.
		data.minimumWidth = minimumWidth;
		data.minimumHeight = minimumHeight;
		
		return this;
	}
	
	/**
	 * Configures the minimum control width and height, expressed in 96 dpi pixels. See also 
	 * {@link #size(int, int) size}.
	 * 
	 * <p> When the actual resolution is different, these pixel sizes will be scaled when the 
	 * {@link GridData} is built. </p>
	 * 
	 * @param minimumWidthHeightHint The minimum control width and height 
	 * in pixels, contained in <code>{minimumWidth, minimumHeight}</code>.
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#minimumWidth
	 * @see GridData#minimumHeight
	 */
	public LayoutDataBuilder minimumSize(Point minimumWidthHeightHint) {

		data.minimumWidth = minimumWidthHeightHint.x;
		data.minimumHeight = minimumWidthHeightHint.y;
		
		return this;
	}
	
	/**
	 * Flag that indicates whether the cell is excluded from the layout computation. If this 
	 * flag is <code>true</code> then the cell is ignored from all size computations and 
	 * receives a zero sized region during layout.
	 * 
	 * @param exclude <code>true</code> to exclude the widget from layout computation, 
	 * <code>false</code> to include.
	 * 
	 * @return This, for a fluent interface.
	 * 
	 * @see GridData#exclude
	 */
	public LayoutDataBuilder exclude(boolean exclude) {

		// Left untouched by build; only sizes, indents and minimums are scaled.
		data.exclude = exclude;
		
		return this;
	}
	
	/**
	 * Build the currently assembled {@link GridData}. Each call builds the data anew, with
	 * sizes and indents scaled.
	 * 
	 * @return The built grid data.
	 */
	public GridData build() {
		
		// Scales a copy, so the stored data stays in 96 dpi units. At a scaling factor of 2,
		// size(100, -1) builds widthHint 200 and heightHint -1 on every call.
		return scaleHints(copy(data));
	}
	
	/**
	 * Copy the currently assembled {@link GridData} and continue modifying it with a 
	 * new {@link LayoutDataBuilder}.
	 * 
	 * @return A new builder working on a copy of the data.
	 */
	public LayoutDataBuilder copy() {
		
		// The new builder holds unscaled values, and later changes to either builder do not reach
		// the other.
		LayoutDataBuilder builder = new LayoutDataBuilder(copy(data));
		builder.aligned = aligned;
		return builder;
	}
	
	/**
	 * Copies every field this builder sets, without scaling. A field left out here would fall back
	 * to its GridData default in copies and in built data.
	 */
	public static GridData copy(GridData source) {
		
		GridData gridData = new GridData(
				source.horizontalAlignment, source.verticalAlignment,
				source.grabExcessHorizontalSpace, source.grabExcessVerticalSpace, 
				source.horizontalSpan, source.verticalSpan);
		
		gridData.exclude = source.exclude;
		gridData.heightHint = source.heightHint;
		gridData.horizontalIndent = source.horizontalIndent;
		gridData.minimumHeight = source.minimumHeight;
		gridData.minimumWidth = source.minimumWidth;
		gridData.verticalIndent = source.verticalIndent;
		gridData.widthHint = source.widthHint;
		
		return gridData;
	}
	
	/**
	 * Each control gets its own freshly built GridData.
	 */
	public void apply(Control c) {
		
		c.setLayoutData(build());
	}
	
	/**
	 * Changes and returns the given instance, so it is called only with copies.
	 */
	private GridData scaleHints(GridData data) {
		
		data.widthHint = scaleX(data.widthHint);
		data.heightHint = scaleY(data.heightHint);
		
		data.horizontalIndent = scaleX(data.horizontalIndent);
		data.verticalIndent = scaleY(data.verticalIndent);
		
		data.minimumWidth = scaleX(data.minimumWidth);
		data.minimumHeight = scaleY(data.minimumHeight);
		
		return data;
	}
	
	private int scaleX(int value) {
		
		// -1 is SWT.DEFAULT and must stay -1; scaling it would turn "use the default" into a real
		// pixel size.
		if (value == -1) {
			return -1;
		}
		
		return SwtUtils.scaleX(value);
	}
	
	private int scaleY(int value) {
		
		if (value == -1) {
			return -1;
		}
		
		return SwtUtils.scaleY(value);
	}

	/**
	 * Constructs a new builder whose data aligns to the given sides, without grabbing space.
	 */
	private static LayoutDataBuilder aligned(int horizontalAlignment, int verticalAlignment) {
		
		return create().alignment(horizontalAlignment, verticalAlignment);
	}
	
	/**
	 * Constructs a new builder for a label: at the beginning of its cell, vertically centered.
	 */
	public static LayoutDataBuilder createLabel() {
		
		return aligned(SWT.BEGINNING, SWT.CENTER);
	}
	
	/**
	 * Constructs a new builder centered in its cell both ways.
	 */
	public static LayoutDataBuilder createCentered() {
		
		return aligned(SWT.CENTER, SWT.CENTER);
	}
	
	/**
	 * Constructs a new builder filling its cell horizontally, vertically centered.
	 */
	public static LayoutDataBuilder createHorizontal() {
		
		return aligned(SWT.FILL, SWT.CENTER);
	}
	
	/**
	 * Constructs a new builder at the beginning of its cell horizontally, filling it vertically.
	 */
	public static LayoutDataBuilder forBeginingFillGridData() {
		
		return aligned(SWT.BEGINNING, SWT.FILL);
	}
	
	/**
	 * Constructs a new builder filling its cell vertically, at the beginning horizontally.
	 */
	public static LayoutDataBuilder createVertical() {
		
		return aligned(SWT.BEGINNING, SWT.FILL);
	}
	
	/**
	 * Constructs a new factory whose data fills its cell both ways without grabbing space.
	 */
	public static Factory fillDefaults() {
		
		return new Factory(aligned(SWT.FILL, SWT.FILL));
	}
	
	/**
	 * Constructs a new factory with the default {@link GridData} from SWT.
	 */
	public static Factory swtDefaults() {
		
		return new Factory(create());
	}
	
	/**
	 * Makes the cell fill and grab the excess space in the directions given as <code>true</code>.
	 */
	public LayoutDataBuilder fill(boolean horizontal, boolean vertical) {
		
		if (horizontal) {
			data.horizontalAlignment = SWT.FILL;
		}
		if (vertical) {
			data.verticalAlignment = SWT.FILL;
		}
		return grab(horizontal, vertical);
	}
	
	/** Same as {@link #size(int, int)}; null stands for <code>-1</code>. */
	public LayoutDataBuilder hint(Integer widthHint, Integer heightHint) {
		
		return size(widthHint == null ? -1 : widthHint, heightHint == null ? -1 : heightHint);
	}
	
	/**
	 * A builder finished by {@link #create()} as well as by {@link #build()}.
	 */
	public static final class Factory {
		
		private final LayoutDataBuilder builder;
		
		private Factory(LayoutDataBuilder builder) {
			
			this.builder = builder;
		}
		
		/** See {@link LayoutDataBuilder#alignment(int, int)}. */
		public Factory align(int horizontalAlignment, int verticalAlignment) {
			
			builder.alignment(horizontalAlignment, verticalAlignment);
			return this;
		}
		
		/** See {@link LayoutDataBuilder#grab(boolean, boolean)}. */
		public Factory grab(boolean horizontalSpace, boolean verticalSpace) {
			
			builder.grab(horizontalSpace, verticalSpace);
			return this;
		}
		
		/** See {@link LayoutDataBuilder#grab(boolean, boolean)}. */
		public Factory grabExcess(boolean horizontalSpace, boolean verticalSpace) {
			
			return grab(horizontalSpace, verticalSpace);
		}
		
		/** See {@link LayoutDataBuilder#span(int, int)}. */
		public Factory span(int horizontalSpan, int verticalSpan) {
			
			builder.span(horizontalSpan, verticalSpan);
			return this;
		}
		
		/** See {@link LayoutDataBuilder#size(int, int)}. */
		public Factory hint(int widthHint, int heightHint) {
			
			builder.size(widthHint, heightHint);
			return this;
		}
		
		/** See {@link LayoutDataBuilder#indent(int, int)}. */
		public Factory indent(int horizontalIndent, int verticalIndent) {
			
			builder.indent(horizontalIndent, verticalIndent);
			return this;
		}
		
		/** See {@link LayoutDataBuilder#minimumSize(int, int)}. */
		public Factory minSize(int minimumWidth, int minimumHeight) {
			
			builder.minimumSize(minimumWidth, minimumHeight);
			return this;
		}
		
		/** See {@link LayoutDataBuilder#build()}. */
		public GridData build() {
			
			return builder.build();
		}
		
		/** Same as {@link #build()}. */
		public GridData create() {
			
			return builder.build();
		}
	}
}
