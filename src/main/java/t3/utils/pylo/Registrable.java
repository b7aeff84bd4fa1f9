/*
 * Contract for an object with a UUID id, an incremental-execution on/off flag, a pylo field name,
 * and adding or removing ExportUnitListener callbacks.
 */
package t3.utils.pylo;

import java.util.UUID;

public interface Registrable {
    UUID getId();
    boolean isIncrementalExecutionEnabled();
    void setIncrementalExecutionEnabled(boolean enabled);
    String getPyloFieldName();
    void setPyloFieldName(String name);
    void addListener(ExportUnitListener listener);
    void removeListener(ExportUnitListener listener);
}
