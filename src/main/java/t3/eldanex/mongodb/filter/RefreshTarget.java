/*
 * Callback contract between editors and their host: commit, close, projection, size and field-path
 * queries must be implemented, while notifyReady does nothing and getFlags returns 0 unless
 * overridden.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

public interface RefreshTarget
{
    void commit();

    void onClose();

    void projectionChanged();

    void updateSize();

    void setProjection(boolean projection);

    boolean isProjection();

    String[] getFieldPaths();

    String[] getArrayFieldPaths();

    default void notifyReady()
    {
    }

    Map getOptions();

    default int getFlags()
    {
        return 0;
    }
}
