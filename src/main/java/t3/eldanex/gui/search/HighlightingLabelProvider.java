/*
 * Styled cell label provider for search results. The text comes from the given function applied to
 * the row's ItemInfo, and character ranges taken from that item are painted with a
 * black-on-highlight style. The valueMode passed to the constructor decides which list of ranges
 * is used.
 */
package t3.eldanex.gui.search;

import com.mongodb.Function;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.ItemInfo;
import app.utils.ProgressDialogApi;
import app.utils.gui.ColorUtil;
import app.utils.gui.StyleOverride;

class HighlightingLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {
	StyleOverride style = new StyleOverride(null, ColorUtil.black(), ColorUtil.highlightBackground());
	Function function;
	ProgressDialogApi valueMode;

	HighlightingLabelProvider(Function function, ProgressDialogApi valueMode) {
		this.function = function;
		this.valueMode = valueMode;
	}

	public StyledString getStyledText(Object element) {
		ItemInfo t = (ItemInfo) element;
		StyledString styledString = new StyledString();
		styledString.append((String) function.apply(t));
		List<Pair<Integer, Integer>> list;
		// VALUE mode reads the ranges from getTags; any other mode, null included, reads
		// getChildren.
		if (valueMode == ProgressDialogApi.VALUE)
			list = t.getTags();
		else
			list = t.getChildren();
		// each pair holds the start and end offset of a matched range
		for (Pair<Integer, Integer> pair : list) {
			int start = pair.getFirst().intValue();
			// setStyle takes a length, so the length is end minus start: a pair (3, 7) highlights
			// the four characters at offsets 3 to 6.
			styledString.setStyle(start, pair.getSecond().intValue() - start, style);
		}
		return styledString;
	}
}
