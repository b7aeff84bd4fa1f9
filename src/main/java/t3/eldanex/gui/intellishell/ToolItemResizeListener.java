/*
 * Resize listener that hides tool item texts when a label collapses and restores them when the
 * label grows past a threshold. The texts the items hold at construction are captured once, keyed
 * by item, and written back from that map. The work is deferred to the display thread with an
 * async call and skipped if the parent panel has been disposed by then.
 */
package t3.eldanex.gui.intellishell;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.SwtUtils;

class ToolItemResizeListener
	extends ControlAdapter
{
	final BaseShellPanel parent;
	final Map labelTextByItem;
	final List items;
	final Label label;
	final Composite composite;
	final int threshold;

	ToolItemResizeListener(BaseShellPanel parent_, List items_, Label label_, Composite composite_, int threshold_)
	{
		parent = parent_;
		items = items_;
		label = label_;
		composite = composite_;
		threshold = threshold_;
		// Each item must appear only once, since toMap throws on a duplicate key and on a null
		// text value.
		labelTextByItem = (Map) items.stream().collect(Collectors.toMap(Function.identity(), Item::getText));
	}

	@Override
	public void controlResized(ControlEvent event_)
	{
		final Label lbl = label;
		final List its = items;
		final Composite comp = composite;
		final int thresh = threshold;
		SwtUtils.asyncExecOnDisplay(() ->
		{
			if (parent.isDisposed())
				return;

			final int width = lbl.getBounds().width;

			// Hide the tool item texts while the label is squeezed, restore them once there is room again
			if (width == 1)
			{
				its.forEach(toolItem_ -> ((ToolItem) toolItem_).setText(""));
				comp.layout(true, true);
			}
			else
				if (width > thresh)
				{
					its.forEach(toolItem_ -> ((ToolItem) toolItem_).setText((String) labelTextByItem.get(toolItem_)));
					comp.layout(true, true);
				}
		});
	}
}
