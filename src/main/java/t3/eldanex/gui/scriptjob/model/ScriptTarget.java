/*
 * Describes where a script's output goes: an ExportUnit container plus an InvalidPathState. When
 * the container is a FileContentSource, its path is the editable template, and setTemplate
 * replaces the container with a new FileContentSource. equals and hashCode use only the container,
 * so two targets that differ only in validity are equal. toMap writes the container map and, only
 * when invalid, the invalid path; fromMap marks the target invalid whenever that entry is present.
 */
package t3.eldanex.gui.scriptjob.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;

public class ScriptTarget {

    // Field names are looked up by name in ScriptJob.registerConverters.
    private final InvalidPathState Yh = InvalidPathState.createValid();
    private ExportUnit Yi;

    public ScriptTarget(ExportUnit container) {
        this.Yi = container;
    }

    public ExportUnit getContainer() {
        return Yi;
    }

    /**
     * The path of the target file as entered (with its variables), or null when the target has
     * no file yet.
     */
    public String getTemplate() {
        return Yi instanceof FileContentSource ? ((FileContentSource) Yi).getPath().toString() : null;
    }

    public void setTemplate(String template) {
        this.Yi = FileContentSource.fromPathString(template);
    }

    /** True when no target file was entered, so the default path applies. */
    public boolean usesDefaultPath() {
        // A template of only spaces and a non-file container both give true.
        return StringUtils.isBlank(getTemplate());
    }

    public String getContainerType() {
        return Yi.getType();
    }

    public Map toMap() {
        final Map map = new HashMap();
        map.put("container", Yi.toMap());

        // An invalid target with no recorded path writes an empty string here, and fromMap
        // restores it as invalid with an empty path.
        if (!isValid()) {
            map.put("invalidPath", getInvalidPath());
        }

        return map;
    }

    public static ScriptTarget fromMap(Map map) {
        final ScriptTarget rc = new ScriptTarget(ExportUnit.parseUnit((Map) map.get("container")));
        // A missing or null entry leaves the target valid.
        if (null != map.get("invalidPath")) {
            rc.setInvalidPath((String) map.get("invalidPath"));
            rc.setValid(false);
        }
        return rc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ScriptTarget p = (ScriptTarget) o;
        // The validity state is left out here, matching hashCode.
        return Objects.equals(Yi, p.Yi);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Yi);
    }

    public String describe() {
        return Yi.toString();
    }

    public void setValid(boolean valid) {
        Yh.setValid(valid);
    }

    public void setInvalidPath(String invalidPath) {
        Yh.setInvalidPath(invalidPath);
    }

    public boolean isValid() {
        return Yh.isValid();
    }

    public String getInvalidPath() {
        return Yh.getInvalidPath();
    }
}
