/*
 * Single-method callback that receives an old and a new UUID.
 */
package t3.utils.pylo;

import java.util.UUID;

public interface ExportUnitListener {
    void handleUnitIdChanged(UUID oldId, UUID newId);
}
