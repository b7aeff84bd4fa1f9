/*
 * Lazily creates one shared TypeIconSource, whose icons come from the "treeTypeIcons/" folder
 * under the theme's type icon directory.
 */
package app.utils.docsview;

public class TreeTypeIconSource extends TypeIconSource {

    protected static TypeIconSource instance;

    @Override
    protected String getIconDirectory() {
        return "treeTypeIcons/";
    }

    public static synchronized TypeIconSource getInstance() {
        if (instance == null) {
            instance = new TreeTypeIconSource();
        }
        return instance;
    }
}
