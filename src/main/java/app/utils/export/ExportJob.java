/*
 * Holds an export job: an id, global ExportOptions and a list of ExportItem units, and converts
 * the job to and from a map. toMap writes the current versioned layout with nested
 * globalExportOptions. The map constructor also accepts unversioned maps that keep the options at
 * top level. copy round-trips through toMap, and copyWithNewJobId then gives the job and each unit
 * fresh ids. describe and validate2 summarize the units for display and checking.
 */
package app.utils.export;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import app.utils.AppFeature;
import t3.utils.export.task.ExportItem;

public class ExportJob {

    /**
     * Written by toMap. The map constructor only checks whether a version is present, never its
     * value.
     */
    private static final int VERSION = 1;

    private UUID jobId;
    private ExportOptions globalOptions;
    private List<ExportItem> exportUnits;

    public ExportJob(ExportOptions globalOptions, List<ExportItem> exportUnits) {
        this.jobId = UUID.randomUUID();
        this.globalOptions = globalOptions;
        // List.copyOf gives an unmodifiable list and rejects null elements. The other constructors
        // build a mutable ArrayList instead.
        this.exportUnits = List.copyOf(exportUnits);
    }

    public ExportJob(UUID newJobId, ExportOptions newGlobalOptions) {
        this.jobId = newJobId;
        this.globalOptions = newGlobalOptions;
        this.exportUnits = new ArrayList<>();
    }

    /**
     * The map must contain exportUnits, or the loop throws NullPointerException. A jobId entry
     * must be a UUID object, as toMap stores it, not a string.
     */
    public ExportJob(Map<String, Object> jobMap) {
        List<Map<String, Object>> exportUnitMaps = (List<Map<String, Object>>) jobMap.get("exportUnits");
        this.exportUnits = new ArrayList<>();
        for(Map<String, Object> exportUnitMap: exportUnitMaps) {
            this.exportUnits.add(ExportItem.fromMap14(exportUnitMap));
        }
        Integer versionNumber = (Integer) jobMap.get("version");
        if(jobMap.containsKey("jobId")) {
            this.jobId = (UUID) jobMap.get("jobId");
        } else {
            this.jobId = UUID.randomUUID();
        }
        // Without a version, incremental options are off, target updates ask next time and data
        // masking is shown. The three remaining values come from top-level keys.
        if(versionNumber == null) {
            // unversioned format keeps the options at top level
            this.globalOptions = new ExportOptions((String) jobMap.get("defaultPath"),
                    (String) jobMap.get("invalidCharReplacement"),
                    (Boolean) jobMap.get("disableCursorTimeout"),
                    (String) jobMap.getOrDefault("defaultFilePlaceholder", ""),
                    false,
                    TargetUpdateMode.ASK_NEXT_TIME,
                    true);
        } else {
            // Versioned maps carry the options as the nested map that ExportOptions.toMap
            // produced.
            this.globalOptions = ExportOptions.fromMap((Map<String, Object>) jobMap.get("globalExportOptions"));
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> jobMap = new HashMap<>();
        jobMap.put("version", VERSION);
        jobMap.put("jobId", this.jobId);
        jobMap.put("globalExportOptions", globalOptions.toMap());
        List<Map<String, Object>> exportUnitMaps = new ArrayList<>();
        for(ExportItem exportUnit: this.exportUnits) {
            exportUnitMaps.add(exportUnit.toMap());
        }
        jobMap.put("exportUnits", exportUnitMaps);
        return jobMap;
    }

    public ExportJob copy() {
        // Deep copy by round trip: each unit is rebuilt through ExportItem.fromMap14 instead of
        // being shared, and the job keeps the same jobId.
        return new ExportJob(this.toMap());
    }

    public ExportJob copyWithNewJobId() {
        ExportJob copy = this.copy();
        // Ids are regenerated on the copy only, so the original job and its units keep theirs.
        copy.regenerateJobId();
        return copy;
    }

    public void regenerateJobId() {
        // Each unit also gets a new id, so the copy shares no ids with its source.
        this.jobId = UUID.randomUUID();
        for(ExportItem unit : this.exportUnits) {
            unit.regenerateId();
        }
    }

    public UUID getJobId() {
        return jobId;
    }

    public List<ExportItem> getExportUnits() {
        // Returns the stored list itself. After the list constructor it is unmodifiable.
        return this.exportUnits;
    }

    public void setExportUnits(List<ExportItem> exportUnits) {
        this.exportUnits = exportUnits;
    }

    public ExportOptions getGlobalOptions() {
        return this.globalOptions;
    }

    public void setGlobalOptions(ExportOptions globalOptions) {
        this.globalOptions = globalOptions;
    }

    public String describe() {
        StringBuilder s = new StringBuilder();

        // Limit display to 10 items
        int displayLimit = 10;
        // Example: with 25 units, 10 are listed and the text ends with And 15 more units.
        int amountToDisplay = Math.min(displayLimit, this.exportUnits.size());

        s.append("Export:\n");
        // Each unit's description is preceded by a newline, so it starts on its own line.
        s.append(this.exportUnits.stream()
                .limit(amountToDisplay)
                .map(u -> String.format("\n%s", u.describe()))
                .collect(Collectors.joining()));

        if(amountToDisplay < this.exportUnits.size()) {
            int moreCount = this.exportUnits.size() - amountToDisplay;
            s.append(String.format("\nAnd %d more units", moreCount));
        }
        return s.toString();
    }

    /**
     * Folds the units' feature sets with Guava Sets.union, starting from an empty set. An empty
     * job yields an empty set.
     */
    public Set<AppFeature> unionOfUnitSets() {
        return this.exportUnits.stream()
                .map(ExportItem::getAppFeatures)
                .reduce(Collections.emptySet(), Sets::union);
    }

    /**
     * Returns at most one message, checked in this order: no units, all stale, all with invalid
     * targets. An empty list means the job passes, including when only some units are stale or
     * invalid.
     */
    public List<String> validate2() {
        List<String> errors = new ArrayList<>();

        if(exportUnits.isEmpty()) {
            errors.add("There are no export units");
        }
        else if(exportUnits.stream().allMatch(u -> u.isStale())) {
            errors.add("All export units are stale.");
        }
        else if(exportUnits.stream().allMatch(u -> ! u.isTargetValid())) {
            errors.add("All export units have invalid target path.");
        }

        return errors;
    }
}
