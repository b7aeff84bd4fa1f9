package eldanex.gui.recent;

public class LoadResult {
}
