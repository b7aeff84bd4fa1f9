package t3.utils.widgets;

/**
 * The starting points of {@link LayoutDataBuilder} under the names some screens know them by.
 */
public final class GridDataBuilder {

	private GridDataBuilder() {
	}

	/** Same as {@link LayoutDataBuilder#create()}. */
	public static LayoutDataBuilder create() {
		return LayoutDataBuilder.create();
	}

	/** Same as {@link LayoutDataBuilder#create()}. */
	public static LayoutDataBuilder builder() {
		return LayoutDataBuilder.create();
	}

	/** Same as {@link LayoutDataBuilder#create()}. */
	public static LayoutDataBuilder plain() {
		return LayoutDataBuilder.create();
	}

	/** Same as {@link LayoutDataBuilder#create()}. */
	public static LayoutDataBuilder newData() {
		return LayoutDataBuilder.create();
	}

	/** Same as {@link LayoutDataBuilder#createLabel()}. */
	public static LayoutDataBuilder labelBuilder() {
		return LayoutDataBuilder.createLabel();
	}

	/** Same as {@link LayoutDataBuilder#createDefault()}. */
	public static LayoutDataBuilder createDefault() {
		return LayoutDataBuilder.createDefault();
	}

	/** Same as {@link LayoutDataBuilder#createDefault()}. */
	public static LayoutDataBuilder filled() {
		return LayoutDataBuilder.createDefault();
	}

	/** Same as {@link LayoutDataBuilder#createDefault()}. */
	public static LayoutDataBuilder fill() {
		return LayoutDataBuilder.createDefault();
	}

	/** Same as {@link LayoutDataBuilder#createDefault()}. */
	public static LayoutDataBuilder newFillData() {
		return LayoutDataBuilder.createDefault();
	}

	/** Same as {@link LayoutDataBuilder#fillDefaults()}. */
	public static LayoutDataBuilder.Factory fillDefaults() {
		return LayoutDataBuilder.fillDefaults();
	}

	/** Same as {@link LayoutDataBuilder#swtDefaults()}. */
	public static LayoutDataBuilder.Factory swtDefaults() {
		return LayoutDataBuilder.swtDefaults();
	}
}
