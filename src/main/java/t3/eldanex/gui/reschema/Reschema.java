/*
 * Holds an ordered list of MigrationUnits under a UUID. It turns the whole set into a map of "id"
 * and "units" and back, delegating each unit to MigrationUnit's map methods. copy and
 * copyWithNewId rebuild an instance through that same round trip, and describe renders a text
 * summary of limited length.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class Reschema {
    private UUID id;
    private List units;

    public Reschema() {
        this.id = UUID.randomUUID();
        this.units = new ArrayList();
    }

    public Reschema(UUID id, List units) {
        this.id = id;
        this.units = units;
    }

    /**
     * "id" is optional, and a random one is made when it is absent; "units" must be present, since
     * iterating a null list throws NullPointerException.
     */
    public Reschema(Map map) {
        if (map.containsKey("id")) {
            this.id = (UUID)map.get("id");
        } else {
            this.id = UUID.randomUUID();
        }
        List unitMaps = (List)map.get("units");
        this.units = new ArrayList();
        for (Map m : (List<Map>) unitMaps) {
            this.units.add(MigrationUnit.fromMap(m));
        }
    }

    public UUID getId() {
        return this.id;
    }

    public void addUnit(MigrationUnit unit) {
        this.units.add(unit);
    }

    public void removeUnit(MigrationUnit unit) {
        this.units.remove(unit);
    }

    public List getUnits() {
        return this.units;
    }

    public void setUnits(List units) {
        this.units = units;
    }

    public Map toMap() {
        HashMap map = new HashMap();
        map.put("id", this.id);
        ArrayList unitMaps = new ArrayList();
        for (MigrationUnit unit : (List<MigrationUnit>) this.units) {
            unitMaps.add(unit.toMap());
        }
        map.put("units", unitMaps);
        return map;
    }

    /**
     * Builds the copy by writing this Reschema to a map and reading it back, so the copy keeps the
     * same id.
     */
    public Reschema copy() {
        return new Reschema(this.toMap());
    }

    public Reschema copyWithNewId() {
        Reschema copy = this.copy();
        copy.id = UUID.randomUUID();
        return copy;
    }

    public void regenerateId() {
        this.id = UUID.randomUUID();
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("Reschema\n");
        // Lists at most 10 units and 3 targets per unit; e.g. 12 units print units 1 to 10 and
        // then "And 2 more units", and a unit with 5 targets prints 3 and then "And 2 more
        // targets".
        int visibleUnits = Math.min(this.units.size(), 10);
        for (int i = 0; i < visibleUnits; ++i) {
            MigrationUnit unit = (MigrationUnit) this.units.get(i);
            builder.append(String.format("\nUnit %d:\n", i + 1));
            builder.append("Source:\n\t").append(unit.getSource().getTitle());
            int visibleTargets = Math.min(unit.getTargets().size(), 3);
            builder.append("\nTargets:\n");
            builder.append(unit.getTargets().stream().limit(visibleTargets).map(c -> String.format("\t%s\n", c.getStyledDisplayText())).collect(Collectors.joining()));
            // Skips the "more targets" line when every target was already listed.
            if (unit.getTargets().size() <= visibleTargets) continue;
            builder.append(String.format("\tAnd %d more targets\n", unit.getTargets().size() - visibleTargets));
        }
        if (this.units.size() > visibleUnits) {
            builder.append(String.format("\tAnd %d more units\n", this.units.size() - visibleUnits));
        }
        return builder.toString();
    }
}
