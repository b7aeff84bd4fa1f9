/*
 * Keeps an ordered list of FileLocation entries used as named flags and answers queries such as
 * whether "--archive" is present or what value "--db" carries. Lookups match on each entry's name,
 * and where a flag appears more than once, value lookups use the first match. toMap and fromMap
 * convert the list to and from a map for storage.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import app.cyretor.ToolOption;
import app.utils.FileLocation;

public class ExportOptions {
    protected final List<FileLocation> options = new ArrayList<>();

    public ExportOptions() {
        this(new ArrayList<>());
    }

    /**
     * Copies each entry through the FileLocation copy constructor; a null collection yields an
     * empty list, which fromMap relies on when the map has no "options" key.
     */
    public ExportOptions(Collection<FileLocation> filelocations) {
        if (filelocations == null) {
            return;
        }
        for (FileLocation fileLocation : filelocations) {
            options.add(new FileLocation(fileLocation));
        }
    }

    /**
     * Returns a new list, so callers can add or reorder entries without touching this object,
     * though the FileLocation elements themselves are shared.
     */
    public List<FileLocation> getOptions() {
        return new ArrayList<>(options);
    }

    /**
     * Adds the given entries as they are, without the copying the constructor does.
     */
    public void addOptions(Collection<FileLocation> cmdOptions) {
        options.addAll(cmdOptions);
    }

    public void addOption(FileLocation option) {
        options.add(option);
    }

    public void removeOption(FileLocation option) {
        options.remove(option);
    }

    public boolean isArchive() {
        return hasFlag("--archive");
    }

    public boolean hasCollection() {
        return hasFlag("--collection");
    }

    /**
     * True only when --db is given without --collection; when both flags are present,
     * hasCollection takes precedence.
     */
    public boolean isDatabase() {
        return hasFlag("--db") && !hasCollection();
    }

    public boolean hasNoDatabase() {
        return !hasFlag("--db");
    }

    /**
     * Yields null both when the flag is absent and when its first entry has a null value.
     */
    public String getCollection() {
        return getFlagValue(
                "--collection").orElse(null);
    }

    public String getDatabase() {
        return getFlagValue("--db").orElse(null);
    }

    public boolean isStopOnError() {
        return hasFlag("--stopOnError");
    }

    protected boolean hasFlag(String flag) {
        return options.stream().map(FileLocation::getName).anyMatch(
                flag::equals);
    }

    private Optional<String> getFlagValue(String flag) {
        return findFlag(flag).map(FileLocation::getValue);
    }

    public Optional<FileLocation> findFlag(String flag) {
        return this.options.stream().filter(
                o -> flag.equals(o.getName())).findFirst();
    }

    public Optional<FileLocation> findOption(ToolOption flag) {
        return findFlag(flag.getFlag());
    }

    /**
     * Compares the lists element by element in order, so the same flags in a different order are
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ExportOptions) {
            return Objects.equals(options,
                    ((ExportOptions) o).options);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(options);
    }

    /**
     * The map holds the internal list itself rather than a copy.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("version", "1.0");
        map.put("options", options);
        return map;
    }

    public static ExportOptions fromMap(Map<String, Object> map) {
        return new ExportOptions(
                (List<FileLocation>) map.get(
                        "options"));
    }
}
