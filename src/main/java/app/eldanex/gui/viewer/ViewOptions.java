package app.eldanex.gui.viewer;

/**
 * Which file actions the GridFS view offers for its current selection; all false by default.
 */
public class ViewOptions {
    public boolean saveFileEnabled;
    public boolean removeFileEnabled;
    public boolean addFileEnabled;
    public boolean renameFileEnabled;
    public boolean editMetaDataEnabled;
    public boolean viewFileEnabled;
}
