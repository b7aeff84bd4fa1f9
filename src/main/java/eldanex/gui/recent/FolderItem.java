package eldanex.gui.recent;

public class FolderItem extends HistoryItem {
}
