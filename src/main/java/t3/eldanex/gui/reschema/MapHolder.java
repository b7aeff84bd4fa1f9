package t3.eldanex.gui.reschema;

import java.util.Map;

/**
 * Wraps a raw map so it can be handed around as one object; the map is stored as given.
 */
class MapHolder {
    private final Map map;

    public MapHolder(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }
}
