package eldanex.gui.recent;

public abstract class HistoryList {
}
