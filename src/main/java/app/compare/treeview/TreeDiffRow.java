package app.compare.treeview;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.treeview.CollectionNode3;
import t3.utils.widgets.SwtUtils;

/**
 * Configuration holder for a diff comparison between two TreeItem instances.
 * 
 * This class represents a diff-able row in the tree view, containing the
 * comparison configuration of two collections together with the tree items
 * they come from and the color used to highlight the row.
 * 
 */
public class TreeDiffRow extends ComparisonConfig {
	/** The left tree item in the comparison */
	private final TreeItem leftItem;
	
	/** The right tree item in the comparison */
	private final TreeItem rightItem;
	
	/** The color used to highlight this diff row in the tree view */
	private Color color = resolveDefaultColor();

	/**
	 * Constructor for creating a diff row from TreeItem instances with raw configuration parameters.
	 * 
	 * @param leftItem The left tree item containing collection metadata
	 * @param leftFilter The filter criteria for the left collection
	 * @param leftSort The sort criteria for the left collection
	 * @param rightItem The right tree item containing collection metadata
	 * @param rightFilter The filter criteria for the right collection
	 * @param rightSort The sort criteria for the right collection
	 * @param matchOnId Whether to match documents by their ID
	 * @param matchFields Fields to match when performing document comparison
	 * @param compareMode The mode for field comparison
	 * @param comparisonFields Fields to include in the diff analysis
	 * @param ignoredFields Fields to exclude from the diff analysis
	 * @param colors List of available colors for highlighting (the first color is used, then the list is rotated)
	 */
	public TreeDiffRow(TreeItem leftItem, String leftFilter, String leftSort, TreeItem rightItem, String rightFilter, String rightSort,
					   boolean matchOnId, FieldMatcher matchFields, FieldSelection compareMode, FieldMatcher comparisonFields, FieldMatcher ignoredFields,
					   List<Color> colors) {
		// Each item's data must be a CollectionNode3; the connection id, database name and
		// collection name of each side are read from it. Anything else there fails the cast, and a
		// null item fails on getData().
		super(new CollectionConfig(((CollectionNode3) leftItem.getData()).getConnection().getId(), ((CollectionNode3) leftItem.getData()).getDatabaseName(),
					((CollectionNode3) leftItem.getData()).getName(), leftFilter, leftSort),
				new CollectionConfig(((CollectionNode3) rightItem.getData()).getConnection().getId(), ((CollectionNode3) rightItem.getData()).getDatabaseName(),
						((CollectionNode3) rightItem.getData()).getName(), rightFilter, rightSort),
				matchOnId, matchFields, compareMode, comparisonFields, ignoredFields);
		// The items are stored after the super call because the configs are built from their data.
		this.leftItem = leftItem;
		this.rightItem = rightItem;
		// colors must be non-empty and modifiable. The row takes the head color, then the list is
		// rotated by one so the next row gets another: [A, B, C] becomes [C, A, B], and the next
		// row takes C.
		color = colors.get(0);
		Collections.rotate(colors, 1);
	}

	/**
	 * Constructor for creating a diff row from TreeItem instances with CollectionConfig objects.
	 * 
	 * @param leftItem The left tree item containing collection metadata
	 * @param leftConfig The configuration for the left collection
	 * @param rightItem The right tree item containing collection metadata
	 * @param rightConfig The configuration for the right collection
	 * @param matchOnId Whether to match documents by their ID
	 * @param matchFields Fields to match when performing document comparison
	 * @param compareMode The mode for field comparison
	 * @param comparisonFields Fields to include in the diff analysis
	 * @param ignoredFields Fields to exclude from the diff analysis
	 * @param batchSize The batch size
	 * @param numbersEqual The numbers-equal setting
	 * @param compareFloatsWithTolerance Whether to use tolerance-based float comparison
	 * @param floatComparisonTolerance Tolerance value for float comparisons
	 * @param colors List of available colors for highlighting (used only when both items are present)
	 * @param treatNullAsMissing Whether null values should be treated as missing fields
	 */
	public TreeDiffRow(TreeItem leftItem, CollectionConfig leftConfig, TreeItem rightItem, CollectionConfig rightConfig,
			boolean matchOnId, FieldMatcher matchFields, FieldSelection compareMode, FieldMatcher comparisonFields, FieldMatcher ignoredFields, int batchSize,
					   boolean numbersEqual, boolean compareFloatsWithTolerance,
			double floatComparisonTolerance, List<Color> colors, boolean treatNullAsMissing) {
		// Each side is passed through copy(), so the row holds the returned configs rather than
		// the caller's instances.
		super(leftConfig.copy(),
				rightConfig.copy(),
				matchOnId, matchFields, compareMode, comparisonFields, ignoredFields,
				batchSize, numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance, treatNullAsMissing);
		this.leftItem = leftItem;
		this.rightItem = rightItem;

		// Only a row with both items takes and rotates a color. Otherwise color keeps the theme
		// default and the caller's list is left unchanged.
		if( leftItem != null && rightItem != null ) {
			color = colors.get(0);
			Collections.rotate(colors, 1);
		}
	}

	/**
	 * Constructor for creating an invalid diff row from a ComparisonConfig.
	 * 
	 * This constructor copies the configuration settings but sets both tree
	 * items to null, so {@link #isValid()} returns false.
	 * 
	 * @param config The comparison configuration to copy
	 */
	public TreeDiffRow(ComparisonConfig config) {
		// Unlike the other constructors, the source and target configs are passed on as returned
		// by config, not copied.
		super(config.getSourceConfig(), config.getTargetConfig(),
				config.isMatchOnId(), config.getMatchFields(), config.getCompareMode(), config.getComparisonFields(),
				config.getIgnoredFields(), config.getBatchSize(), config.isNumbersEqual(),
				config.isCompareFloatsWithTolerance(), config.getFloatComparisonTolerance(), config.isTreatNullAsMissing());
		// With both items null, isValid() is false and color keeps the theme default.
		leftItem = null;
		rightItem = null;
	}

	/**
	 * Gets the left tree item in the comparison.
	 * 
	 * @return The left TreeItem containing source collection metadata
	 */
	public TreeItem getLeftItem() {
		return leftItem;
	}

	/**
	 * Gets the right tree item in the comparison.
	 * 
	 * @return The right TreeItem containing target collection metadata
	 */
	public TreeItem getRightItem() {
		return rightItem;
	}

	/**
	 * Gets the color used to highlight this diff row in the tree view.
	 * 
	 * @return The Color instance for highlighting this row
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Checks if this diff row configuration is valid.
	 * 
	 * A diff row is considered valid if both left and right tree items are
	 * non-null.
	 * 
	 * @return true if both left and right items are present, false otherwise
	 */
	@Override
	public boolean isValid() {
		// Validity depends only on the tree items, not on the collection configs.
		return leftItem != null && rightItem != null;
	}

	/**
	 * Resolves the default color for diff row highlighting based on the current theme.
	 * 
	 * In dark themes, it uses the theme's primary background color, otherwise
	 * the system white color.
	 * 
	 * @return The default Color for diff row highlighting, or null if display is not alive
	 */
	private static Color resolveDefaultColor() {
		// Display.getCurrent() is null off the UI thread, which isDisplayAlive is given to decide.
		final Display display = Display.getCurrent();
		if( SwtUtils.isDisplayAlive(display) ) {
			return ThemeSettings.instance.isDarkTheme() ? Theme.aliasColor("primary-background") :
					display.getSystemColor(SWT.COLOR_WHITE);
		} else {
			// Without a live display the default color is null, so getColor() can return null for
			// rows that never took a color from a list.
			return null;
		}
	}
}
