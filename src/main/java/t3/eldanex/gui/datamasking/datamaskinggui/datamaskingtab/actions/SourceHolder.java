/*
 * Plain holder that pairs a source collection's info with its mapping configuration node.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.CollectionInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;

class SourceHolder {
    CollectionInfo source;
    ConfigNode map;
}
