package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * The settings of one masking method for a field. All settings of a field share one map, so
 * every implementation writes and reads keys of its own.
 */
public interface DMConfigurationInfo {

    void fromMap(Map map);

    /**
     * Adds only its own keys, since the same map holds the settings of the other methods.
     */
    void toMap(Map map);
}
