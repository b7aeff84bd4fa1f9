package t3.utils.widgets;

import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * In-context buildable {@link GridLayout}.
 * 
 * <pre>{@code
 * composite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).marginSize(0, 0).build());
 * }</pre>
 * 
 * <p> Class provides fluent API for assigning and modifying {@link GridLayout}. Margins and
 * spacings are given in pixels and used as they are. Every starting point holds a single column
 * of unequal width; they differ only in their margins and spacings. </p>
 */
public class GridLayoutBuilder extends GridLayoutSettings<GridLayoutBuilder> {

	/**
	 * Private: builders start only from the static starting points below.
	 */
	private GridLayoutBuilder(GridLayout layout) {
		
		super(layout);
	}
	
	/**
	 * Constructs a new builder with the default {@link GridLayout} from SWT: five pixel margins
	 * and spacings.
	 * 
	 * @return New layout builder.
	 */
	public static GridLayoutBuilder create() {
		
		// new GridLayout(1, false) brings SWT's own five-pixel margins and spacings.
		return new GridLayoutBuilder(swtLayout());
	}
	
	/**
	 * Constructs a new builder with SWT's default margins and the spacing between cells that the
	 * platform's dialog font calls for (see {@link LayoutConstants#getSpacing()}).
	 * 
	 * @return New layout builder.
	 */
	public static GridLayoutBuilder withPlatformSpacing() {
		
		GridLayout layout = swtLayout();
		// Only the spacing comes from the platform; the margins stay at SWT's five pixels.
		Point spacing = LayoutConstants.getSpacing();
		layout.horizontalSpacing = spacing.x;
		layout.verticalSpacing = spacing.y;
		
		return new GridLayoutBuilder(layout);
	}
	
	/**
	 * Constructs a new builder without margins, with the platform's spacing between cells.
	 * 
	 * @return New layout builder.
	 */
	public static GridLayoutBuilder withoutMargins() {
		
		// Starts from the platform spacing, then zeroes both margins; the per-side extra margins
		// are already zero.
		return withPlatformSpacing().marginSize(0, 0);
	}
	
	/**
	 * Constructs a new builder without margins and without spacing between cells.
	 * 
	 * @return New layout builder.
	 */
	public static GridLayoutBuilder withoutSpacing() {
		
		return create().marginSize(0, 0).spacing(0, 0);
	}
	
	/**
	 * Constructs a new builder working on a copy of the composite's current {@link GridLayout},
	 * or on SWT's default when the composite has another layout or none.
	 * 
	 * @param composite Composite whose layout is copied.
	 * 
	 * @return New layout builder.
	 */
	public static GridLayoutBuilder fromComposite(Composite composite) {
		
		Layout current = composite.getLayout();
		if (current instanceof GridLayout) {
			// Copied, so the builder's setters never change the layout the composite is using.
			return new GridLayoutBuilder(copy((GridLayout) current));
		}
		return create();
	}
	
	/**
	 * Constructs a new factory without margins, with the platform's spacing between cells.
	 * 
	 * @return New layout factory.
	 */
	public static Factory fillDefaults() {
		
		// build() returns a copy, so the factory holds a layout no builder shares.
		return new Factory(withoutMargins().build());
	}
	
	/**
	 * Constructs a new factory with the default {@link GridLayout} from SWT.
	 * 
	 * @return New layout factory.
	 */
	public static Factory swtDefaults() {
		
		// A new layout, not shared with any builder.
		return new Factory(swtLayout());
	}
	
	private static GridLayout swtLayout() {
		
		return new GridLayout(1, false);
	}
	
	/**
	 * The same settings, finished by {@link #create()} as well as by {@link #build()}.
	 */
	public static final class Factory extends GridLayoutSettings<Factory> {
		
		/**
		 * Only the static methods of the builder create factories.
		 */
		private Factory(GridLayout layout) {
			
			super(layout);
		}
		
	}
}
