package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionEntry;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.CollectionInfo;

/**
 * One side of a target change: the chosen collection together with its mapping configuration and
 * the unit's target.
 */
class TargetSnapshot {
    CollectionInfo collection;
    ConfigNode state;
    ConnectionEntry target;
}
