/*
 * Implemented by owners of a mapping tree to expose its FieldMaskingPanel.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public interface TreeViewerHolder
{
	FieldMaskingPanel getMappingTree();
}
