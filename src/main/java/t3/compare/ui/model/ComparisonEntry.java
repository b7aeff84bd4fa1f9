package t3.compare.ui.model;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import t3.utils.treeview.CollectionNode3;
import t3.utils.widgets.SwtUtils;

/**
 * One comparison of the comparison set: the options of a {@link ComparisonConfig} plus the tree items
 * of the source and target collections it links, and the colour that marks both items and its row.
 */
public class ComparisonEntry extends ComparisonConfig {

	private TreeItem sourceItem;
	private TreeItem targetItem;
	private Color color;

	/**
	 * An entry read from saved settings; its tree items are found again when the trees are loaded.
	 */
	public ComparisonEntry(ComparisonConfig config) {
		super(config.getSourceConfig(), config.getTargetConfig(), config.isMatchOnId(), config.getMatchFields(),
				config.getCompareMode(), config.getComparisonFields(), config.getIgnoredFields(), config.getBatchSize(),
				config.isNumbersEqual(), config.isCompareFloatsWithTolerance(), config.getFloatComparisonTolerance(),
				config.isTreatNullAsMissing());
	}

	/**
	 * A new comparison between the collections of two tree items, with the given queries and
	 * projections; it takes the next colour of the palette.
	 */
	public ComparisonEntry(TreeItem sourceItem, String sourceQuery, String sourceProjection, TreeItem targetItem,
			String targetQuery, String targetProjection, boolean matchOnId, FieldMatcher matchFields,
			FieldSelection compareMode, FieldMatcher comparisonFields, FieldMatcher ignoredFields, List colorPalette) {
		super(toConfig(sourceItem, sourceQuery, sourceProjection), toConfig(targetItem, targetQuery, targetProjection),
				matchOnId, matchFields == null ? new FieldMatcher(ComparisonConfig.jz) : matchFields, compareMode,
				comparisonFields, ignoredFields);
		this.sourceItem = sourceItem;
		this.targetItem = targetItem;
		this.color = takeColor(colorPalette);
	}

	/**
	 * A saved comparison bound again to the tree items of its collections (either may be null when
	 * the collection is not found).
	 */
	public ComparisonEntry(TreeItem sourceItem, CollectionConfig sourceConfig, TreeItem targetItem,
			CollectionConfig targetConfig, boolean matchOnId, FieldMatcher matchFields, FieldSelection compareMode,
			FieldMatcher comparisonFields, FieldMatcher ignoredFields, int batchSize, boolean numbersEqual,
			boolean compareFloatsWithTolerance, double floatComparisonTolerance, List colorPalette,
			boolean treatNullAsMissing) {
		super(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields,
				batchSize, numbersEqual, compareFloatsWithTolerance, floatComparisonTolerance, treatNullAsMissing);
		this.sourceItem = sourceItem;
		this.targetItem = targetItem;
		this.color = takeColor(colorPalette);
	}

	/**
	 * Each entry takes the first colour left in the palette, so entries get distinct colours until
	 * the palette is rebuilt.
	 */
	private static Color takeColor(List colorPalette) {
		if (colorPalette == null || colorPalette.isEmpty()) {
			return null;
		}
		return (Color) colorPalette.remove(0);
	}

	private static CollectionConfig toConfig(TreeItem item, String query, String projection) {
		CollectionNode3 node = (CollectionNode3) item.getData();
		return new CollectionConfig(node.getConnection().getId(), node.getDatabaseName(), node.getName(), query,
				projection);
	}

	public TreeItem getSourceItem() {
		return sourceItem;
	}

	public TreeItem getTargetItem() {
		return targetItem;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Linked when the tree items of both collections are there.
	 */
	@Override
	public boolean isValid() {
		return SwtUtils.isWidgetAlive(sourceItem) && SwtUtils.isWidgetAlive(targetItem);
	}
}
