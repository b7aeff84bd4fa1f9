package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The settings of a masked field: one configuration per masking method that takes settings.
 * They are stored together in one map.
 */
public class FieldBase {

    private final Map<MaskingMethod, DMConfigurationInfo> infos = new EnumMap<>(MaskingMethod.class);

    public FieldBase() {
        for (MaskingMethod method : MaskingMethod.values()) {
            DMConfigurationInfo info = method.createInfo();
            if (info != null) {
                infos.put(method, info);
            }
        }
    }

    /** The settings of the method, or null when the method takes none. */
    public DMConfigurationInfo get(MaskingMethod method) {
        return infos.get(method);
    }

    public Map toMap() {
        Map map = new HashMap();
        infos.values().forEach(info -> info.toMap(map));
        return map;
    }

    public static FieldBase fromMap(Map map) {
        FieldBase rv = new FieldBase();
        if (map != null) {
            rv.infos.values().forEach(info -> info.fromMap(map));
        }
        return rv;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldBase && infos.equals(((FieldBase) o).infos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(infos);
    }
}
