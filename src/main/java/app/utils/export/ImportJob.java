/*
 * Holds an import job, an id plus a list of ImportUnit objects, and converts it to and from a map.
 * copy round-trips through that map, and copyWithNewJobId then replaces the id.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.importunit.ImportUnit;

public class ImportJob {

    private static final int VERSION = 1;

    private UUID jobId;
    private List<ImportUnit> importUnits;

    public ImportJob(List<ImportUnit> importUnits) {
        this.jobId = UUID.randomUUID();
        // List.copyOf gives an unmodifiable list, while the map constructor builds a mutable one.
        this.importUnits = List.copyOf(importUnits);
    }

    public UUID getJobId() {
        return jobId;
    }

    public void setJobId(UUID jobId) {
        this.jobId = jobId;
    }

    public List<ImportUnit> getImportUnits() {
        return importUnits;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> jobMap = new HashMap<>();
        jobMap.put("jobId", this.jobId);
        List<Map<String, Object>> importUnitMaps = new ArrayList<>();
        for(ImportUnit importUnit: this.importUnits) {
            importUnitMaps.add(importUnit.toMap());
        }
        jobMap.put("importUnits", importUnitMaps);
        // The version is written, but the map constructor never reads it.
        jobMap.put("version", VERSION);
        return jobMap;
    }

    public ImportJob(Map<String, Object> jobMap) {
        List<Map<String, Object>> importUnitMaps = (List<Map<String, Object>>) jobMap.get("importUnits");
        this.importUnits = new ArrayList<>();
        for(Map<String, Object> importUnitMap: importUnitMaps) {
            // Each unit is rebuilt with ImportUnit.create, passing null as the first argument.
            this.importUnits.add(ImportUnit.create(null, importUnitMap));
        }
        // A fresh id is set first and replaced if the map holds one, which must be a UUID object.
        this.jobId = UUID.randomUUID();
        if(jobMap.containsKey("jobId")) {
            this.jobId = (UUID) jobMap.get("jobId");
        }
    }

    public ImportJob copy() {
        // The copy keeps the same jobId, because the id travels through the map.
        return new ImportJob(this.toMap());
    }

    public ImportJob copyWithNewJobId() {
        ImportJob copy = this.copy();
        copy.regenerateJobId();
        return copy;
    }

    public void setImportUnits(List<ImportUnit> items) {
        this.importUnits = items;
    }

    public void regenerateJobId() {
        // Only the job id changes; the units are left as they are.
        this.jobId = UUID.randomUUID();
    }
}
