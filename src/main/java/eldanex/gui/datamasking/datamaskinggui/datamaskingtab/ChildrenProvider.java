/*
 * Supplies a node's child items as a list of one MaskingNode subtype.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

public interface ChildrenProvider<K extends MaskingNode>
{
	List<K> getItems();
}
