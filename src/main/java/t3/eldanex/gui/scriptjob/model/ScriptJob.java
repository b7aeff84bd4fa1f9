/*
 * Models a script job as an id plus a list of JobUnit objects. toMap writes version 2 with a
 * string id and each unit's map, and the map constructor reads it back, also accepting version 1
 * maps whose id is a raw UUID. copy rebuilds a job through that map round trip, and duplicate also
 * gives the copy and all its units fresh ids. registerConverters sets the XStream field and type
 * aliases that map the model classes' short field names to stored names.
 */
package t3.eldanex.gui.scriptjob.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;

public class ScriptJob {

    /**
     * Written into every map by toMap; readers treat any version above 1 as the string-id format.
     */
    private static final int VERSION = 2;
    // Field names are looked up by name in registerConverters.
    UUID XW;
    private List<JobUnit> XX;

    public ScriptJob(UUID jobId) {
        this.XX = new ArrayList<>();
        this.XW = jobId;
    }

    public ScriptJob(Map map) {
        this.XX = new ArrayList<>();

        // A map that holds jobId must also hold an Integer version, because the version is unboxed
        // for the comparison. A map without jobId gets a random id instead.
        if (map.containsKey("jobId") && (Integer)map.get("version") > 1) {
            this.XW = UUID.fromString((String) map.get("jobId"));

        } else if (map.containsKey("jobId") && (Integer)map.get("version") == 1) {
            this.XW = (UUID) map.get("jobId");

        } else {
            this.XW = UUID.randomUUID();
        }


        // The units entry must be present. Each unit map is decoded by JobUnit.fromMap in list
        // order.
        final List<Map> maps = (List<Map>) map.get("intelliShellScriptJobUnits");
        for (Map m : maps) {
            this.XX.add(JobUnit.fromMap(m));
        }
    }

    public UUID getJobId() {
        return XW;
    }

    public void setUnits(List units) {
        // Stores the given list itself rather than a copy, so later changes to that list appear in
        // the job.
        this.XX = units;
    }

    public List getUnits() {
        // Returns the live list, so callers that modify it change the job.
        return XX;
    }

    public Map toMap() {
        final Map rc = new HashMap();
        rc.put("version", VERSION);
        rc.put("jobId", XW.toString());
        // Each unit's toMap needs that unit's source and target to be set.
        rc.put("intelliShellScriptJobUnits", XX.stream().map(JobUnit::toMap).collect(Collectors.toList()));
        return rc;
    }

    public ScriptJob copy() {
        // Round-trips through toMap, so the copy has new JobUnit objects with the same ids,
        // rebuilt descriptors and no listeners.
        return new ScriptJob(toMap());
    }

    public ScriptJob duplicate() {
        final ScriptJob copy = copy();
        // The ids are replaced only on the copy, so the original keeps its own.
        copy.regenerateId();
        return copy;
    }

    public void regenerateId() {
        this.XW = UUID.randomUUID();
        // Every unit also gets a new random id, so the duplicate shares no unit id with its source
        // job.
        for (final JobUnit unit : XX) {
            unit.regenerateUnitId();
        }
    }

    /**
     * Registers the XStream field and type aliases used for persisted script jobs.
     *
     * @param xStream
     */
    public static void registerConverters(final XStream xStream) {
        // getDeclaredField throws for a missing field, which skips every alias after it, including
        // all the type aliases; the failure is then only logged.
        try {
            xStream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("XW").getName()); //UUID job id
            xStream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("XX").getName()); //List of job units
            xStream.aliasField("Jb", JobUnit.class, JobUnit.class.getDeclaredField("XY").getName()); //UUID unit id
            // JobUnit's field named IA is stored as fJ, while the alias IA is given to field XC,
            // so the stored name IA holds the source object.
            xStream.aliasField("fJ", JobUnit.class, JobUnit.class.getDeclaredField("IA").getName()); //UUID source id
            xStream.aliasField("Jc", JobUnit.class, JobUnit.class.getDeclaredField("XZ").getName()); //String script
            xStream.aliasField("Jd", JobUnit.class, JobUnit.class.getDeclaredField("Ya").getName()); //String target file path
            xStream.aliasField("Je", JobUnit.class, JobUnit.class.getDeclaredField("Yb").getName()); //ConnectionDescriptor path descriptor
            xStream.aliasField("IA", JobUnit.class, JobUnit.class.getDeclaredField("XC").getName()); //ExportSource source
            xStream.aliasField("Jf", JobUnit.class, JobUnit.class.getDeclaredField("Yc").getName()); //ScriptTarget target
            xStream.aliasField("Jg", JobUnit.class, JobUnit.class.getDeclaredField("Yd").getName()); //List of listeners
            xStream.aliasField("Jh", JobUnit.class, JobUnit.class.getDeclaredField("Ye").getName()); //Integer unit number
            // Aliases are registered per class, so reusing IA here does not clash with JobUnit's
            // IA alias.
            xStream.aliasField("IA", ConnectionDescriptor.class, ConnectionDescriptor.class.getDeclaredField("XC").getName()); //ExportSource connection
            xStream.aliasField("Ji", UnitRow.class, UnitRow.class.getDeclaredField("Yf").getName()); //int number
            xStream.aliasField("Gb", UnitRow.class, UnitRow.class.getDeclaredField("UN").getName()); //JobUnit unit
            xStream.aliasField("Jj", UnitRow.class, UnitRow.class.getDeclaredField("Yg").getName()); //CTabItem tab item
            xStream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("Yh").getName()); //InvalidPathState state
            xStream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("Yi").getName()); //ExportUnit container
            xStream.aliasField("Jm", InvalidPathState.class, InvalidPathState.class.getDeclaredField("Yj").getName()); //Optional invalid path
            xStream.aliasField("Jn", InvalidPathState.class, InvalidPathState.class.getDeclaredField("Yk").getName()); //boolean valid
            xStream.aliasField("bsa", FileContentSource.class, FileContentSource.class.getDeclaredField("path").getName());
            xStream.aliasField("boa", FileContentSource.class, FileContentSource.class.getDeclaredField("path").getName());


            // Let stored data name these classes by the given strings instead of their current
            // class names.
            xStream.aliasType("t3.eldanex.gui.h.a.b.a", ScriptJob.class);
            xStream.aliasType("t3.eldanex.gui.h.a.b.b", JobUnit.class);
            xStream.aliasType("t3.eldanex.gui.h.a.b.d", UnitRow.class);
            xStream.aliasType("t3.eldanex.gui.h.a.b.e", ScriptTarget.class);
            xStream.aliasType("t3.eldanex.gui.h.a.b.f", InvalidPathState.class);
            xStream.aliasType("t3.utils.export.u", ExportUnit.class);
            xStream.aliasType("t3.utils.export.w", FileContentSource.class);

        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }
}
