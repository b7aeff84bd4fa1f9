package eldanex.gui.recent;

public class FolderBookmarkStore extends BookmarkStore {
}
