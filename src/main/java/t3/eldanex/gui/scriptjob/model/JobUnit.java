/*
 * Models one script job unit: its ids, script text, target file path, source with a derived
 * ConnectionDescriptor, script target, unit number and path listeners. setSource keeps the source
 * id and the descriptor in step with the source, and setTarget rewrites the target file path from
 * the target's describe text. toMap writes a version 2 plain map, and fromMap reads it back;
 * fromMap also accepts older maps that hold raw UUID and ExportSource objects. exportTo resolves a
 * path and passes it as a string to each registered listener.
 */
package t3.eldanex.gui.scriptjob.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.ExportNodeType;
import t3.utils.export.source2.ExportSource;
import t3.utils.importexport.PathUtils;

/**
 * Represents single script job unit.
 */
public class JobUnit {

    // Field names are looked up by name in ScriptJob.registerConverters.
    UUID XY;
    /**
     * Copied from the source's connection id in both constructors and in setSource; setSourceId
     * can later change it on its own.
     */
    UUID IA;
    String XZ;
    String Ya;
    ConnectionDescriptor Yb;
    ExportSource XC;
    ScriptTarget Yc;
    /**
     * Raw list of Consumer callbacks. toMap never writes it, so listeners are lost on any map
     * round trip.
     */
    private List Yd = new ArrayList();
    private Integer Ye;


    /**
     * Used only by fromMap. Unlike the two-argument constructor, it also sets the script, path,
     * number and target; the connection must be non-null because its id is read at once.
     */
    private JobUnit(UUID unitId, String script, String targetFilePath, ExportSource connection, Integer unitNumber, ScriptTarget target) {
        this.XY = unitId;
        this.IA = connection.getConnectionId();
        this.XZ = script;
        this.Ya = targetFilePath;
        this.XC = connection;
        this.Ye = unitNumber;
        this.Yc = target;
        this.setPathDescriptor(new ConnectionDescriptor(connection));
    }

    /**
     * Leaves the script, path, number and target null, so setTarget must be called before toMap or
     * describe, since both dereference the target.
     */
    private JobUnit(UUID unitId, ExportSource connection) {
        this.XY = unitId;
        this.IA = connection.getConnectionId();
        this.XC = connection;
        this.setPathDescriptor(new ConnectionDescriptor(connection));
    }

    public static JobUnit create(UUID unitId, ExportSource connection) {
        // Passing null as unitId gives the new unit a fresh random UUID.
        return new JobUnit(null != unitId ? unitId : UUID.randomUUID(), connection);
    }

    public UUID getUnitId() {
        return XY;
    }

    public void setPathDescriptor(ConnectionDescriptor pathDescriptor) {
        this.Yb = pathDescriptor;
    }

    public Integer getUnitNumber() {
        return Ye;
    }

    public void setUnitNumber(Integer unitNumber) {
        this.Ye = unitNumber;
    }

    public ConnectionDescriptor getPathDescriptor() {
        return Yb;
    }

    public UUID getSourceId() {
        return IA;
    }

    public void setSourceId(UUID connectionId) {
        this.IA = connectionId;
    }

    /**
     * @return String intellishell script
     */
    public String getScript() {
        return this.XZ;
    }

    public void setScript(String script) {
        this.XZ = script;
    }

    /**
     * @return ExportSource
     */
    public ExportSource getSource() {
        return XC;
    }

    public String getTargetFilePath() {
        return Ya;
    }

    public void setTargetFilePath(String targetFileName) {
        this.Ya = targetFileName;
    }

    public void setSource(ExportSource source) {
        this.XC = source;
        this.IA = source.getConnectionId();
        this.setPathDescriptor(new ConnectionDescriptor(source));
    }

    /**
     * @return boolean flag indicating source validness
     */
    public boolean isSourceValid() {
        return null != this.XC && this.XC.isValid();
    }

    /**
     * @return ScriptTarget
     */
    public ScriptTarget getTarget() {
        return Yc;
    }

    public void setTarget(ScriptTarget target) {
        this.Yc = target;
        // Replaces any path set earlier with setTargetFilePath, so the stored path follows the
        // target.
        this.Ya = target.describe();
    }

    public String describe() {
        // Looks up the connection by source id in the ConnectionManager2 singleton. A missing
        // connection prints a placeholder instead of failing, but a null target still throws.
        final Connection4 connection = (Connection4) ConnectionManager2.getInstance().findConnection(this.getSourceId());
        final StringBuilder description = new StringBuilder();

        description.append("Source connection (MongoDB):\n")
                .append("\t")
                .append(connection != null ? connection.getDisplayName() : "<Connection not found>");
        description.append("\n")
                .append("Target File path:\n");
        description.append("\t ")
                .append(this.getTarget().describe());

        return description.toString();
    }

    public String getFileExtension() {
        return ".txt";
    }

    public void regenerateUnitId() {
        this.XY = UUID.randomUUID();
    }

    /**
     * Adds a callback that receives the exported file path.
     *
     * @param target Consumer
     */
    public void addListener(Consumer target) {
        Yd.add(target);
    }

    public Path exportTo(Path dir) {
        // Only dir is passed to PathUtils.resolvePath; the resolved path is reported to listeners
        // before it is returned.
        final Path target = PathUtils.resolvePath(dir);
        notifyListeners(target);
        return target;
    }

    public void notifyListeners(Path target) {
        // Listeners are called in the order they were added, and each receives the path as a
        // String.
        Yd.forEach((listener) -> ((Consumer) listener).accept(target.toString()));
    }

    public Map toMap() {
        final Map map = new HashMap();
        // Version 2 means the unit id is written as a string and the source as a nested map;
        // fromMap uses this number to choose its decoding.
        map.put("version", 2);
        map.put("unitId", XY.toString());
        map.put("script", XZ);
        map.put("targetFilePath", Ya);
        map.put("source", XC.toMap());
        map.put("unitNumber", Ye);
        map.put("intelliShellScriptTarget", Yc.toMap());
        return map;
    }

    public static JobUnit fromMap(Map map) {
        UUID unitId;
        // A version above 1 means a string id, which is parsed. A missing version or version 1
        // means the map already holds a UUID object, which is cast directly.
        if (null != map.get("version") && (Integer) map.get("version") > 1) {
            unitId = UUID.fromString((String) map.get("unitId"));
        } else {
            unitId = (UUID) map.get("unitId");
        }

        final String script = (String) map.get("script");

        final String targetFilePath = (String) map.get("targetFilePath");

        ExportSource source;
        if (null != map.get("version") && (Integer) map.get("version") > 1) {
            final Map smap = (Map) map.get("source");
            // The nested map's type entry must name an ExportNodeType constant; an unknown name
            // makes valueOf throw IllegalArgumentException.
            source = ConnectionTreeSource.fromMap(ExportNodeType.valueOf((String) smap.get("type")), smap);
        } else {
            source = (ExportSource) map.get("source");
        }


        // Null when the map has no unitNumber entry.
        Integer unitNumber = (Integer) map.get("unitNumber");

        // The target is decoded the same way for every version.
        final ScriptTarget target = ScriptTarget.fromMap((Map) map.get("intelliShellScriptTarget"));

        return new JobUnit(unitId, script, targetFilePath, source, unitNumber, target);
    }
}
