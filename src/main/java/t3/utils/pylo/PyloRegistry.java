/*
 * Singleton registry that stores one ResumePoint per UUID, plus a short history of earlier points,
 * and persists both to a zip file in the application home directory. The file is read when
 * getInstance first creates the instance. It is rewritten by a shutdown hook and by the background
 * threads that revertField and pushToHistory start. The static flushLock serializes field updates
 * with those writes. The Runnable registered for a UUID runs after a new history entry is recorded
 * for it.
 */
package t3.utils.pylo;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.NamedThread;
import app.utils.OutputMode;
import app.utils.XStreamFactory;
import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.extjson.writers.WriterFactory;

public class PyloRegistry {

    private static PyloRegistry instance;
    /**
     * Zip archive holding a single entry, 3t.pyloRegistry, which contains the XStream XML of
     * toMap().
     */
    private static final Path registryPath = Paths.get(AppPaths.getHomeAppDir().toString(), "pyloRegistry");

    private Map fields = new HashMap();
    /**
     * Maps each UUID to a Deque of earlier ResumePoints, with the newest at the head, capped at
     * five by pushToHistory.
     */
    private Map histories = new HashMap();
    /**
     * Holds one Runnable per UUID; adding a listener for an id replaces the previous one.
     */
    private Map listeners = new HashMap();

    private PyloRegistry() {
    }

    public static PyloRegistry getInstance() {
        // The first call reads the file and registers a low-priority shutdown hook that writes the
        // maps back under flushLock; later calls return the same instance.
        if (instance == null) {
            instance = new PyloRegistry();
            instance.loadRegistry();

            AppInfo.addLowPriorityShutdownHook(() -> {
                synchronized (flushLock) {
                    instance.writeRegistry();
                }
            });
        }

        return instance;
    }

    public void addListener(UUID fieldId, Runnable listener) {
        listeners.put(fieldId, listener);
    }

    public void removeListener(UUID fieldId) {
        listeners.remove(fieldId);
    }

    public void removeField(UUID fieldId) {
        synchronized (flushLock) {
            fields.remove(fieldId);
        }
    }

    /**
     * Serializes only the field's value (FIELD_VALUE_ONLY) into text and stores it as a new
     * ResumePoint stamped now and marked for encryption. The change reaches disk only on a later
     * write.
     */
    public void createField(UUID fieldId, String parentName, DocumentField field, Map sqlIds) {

        StringBuilder fieldValue = new StringBuilder();
        WriterFactory.defaultSerializers().write(field, fieldValue, OutputMode.FIELD_VALUE_ONLY);

        ResumePoint resumePoint = new ResumePoint(parentName, fieldValue.toString(), field.getType(), sqlIds);

        synchronized (flushLock) {
            fields.put(fieldId, resumePoint);
        }
    }

    public void createField(UUID fieldId, String parentName, DocumentField field) {
        createField(fieldId, parentName, field, null);
    }

    public void setField(UUID fieldId, ResumePoint resumePoint) {
        synchronized (flushLock) {
            fields.put(fieldId, resumePoint);
        }
    }

    public ResumePoint getField(UUID fieldId) {
        ResumePoint resumePoint;
        resumePoint = (ResumePoint) fields.get(fieldId);

        return resumePoint;
    }

    public Deque getHistory(UUID fieldId) {
        return (Deque) histories.get(fieldId);
    }

    /**
     * Runs on a new thread, so the change is not yet visible when this returns. The current point
     * is dropped and replaced by the newest history entry, which stays in the history. With no
     * history the field is simply removed. The file is then rewritten.
     */
    public void revertField(UUID fieldId) {

        Runnable run = () -> {

            // Serializes map updates and file writes from the background flush threads so two of
            // them never run at once.
            synchronized (flushLock) {
                fields.remove(fieldId);
                Deque history = (Deque) histories.get(fieldId);

                if (history != null && !history.isEmpty()) {
                    fields.put(fieldId, (ResumePoint)history.getFirst());
                }

                writeRegistry();
            }
        };

        new NamedThread(run, "PyloRegistry::flush").start();
    }

    /**
     * On a new thread, copies the current point to the front of the id's history unless it equals
     * the newest entry, then rewrites the file either way. Example: history [B, A] with current C
     * becomes [C, B, A]. When five entries exist, the oldest is dropped first.
     */
    public void pushToHistory(UUID fieldId) {

        Runnable run = () -> {

            Runnable listener = null;

            synchronized (flushLock) {
                ResumePoint resumePoint;
                resumePoint = (ResumePoint) fields.get(fieldId);

                Deque history = (Deque) histories.get(fieldId);

                // The new deque is stored in histories only if something is pushed into it.
                if (history == null) {
                    history = new ArrayDeque();
                }

                ResumePoint previous = (ResumePoint) history.peek();

                // only record the current resume point if it differs from the latest history entry
                if (resumePoint != null && !resumePoint.equals(previous)) {

                    // limit how much history we keep
                    if (history.size() >= 5) {
                        history.removeLast();
                    }

                    history.push((ResumePoint) fields.get(fieldId));

                    histories.put(fieldId, history);

                    if (listeners.containsKey(fieldId)) {
                        listener = (Runnable) listeners.get(fieldId);
                    }
                }
            }

            // Called outside flushLock, and only when a new entry was pushed.
            if (listener != null) {
                listener.run();
            }

            synchronized (flushLock) {
                writeRegistry();
            }
        };

        new NamedThread(run, "PyloRegistry::flush").start();
    }

    /**
     * Replaces the whole file on each call; callers hold flushLock. Write failures are only
     * logged, and the in-memory maps are left unchanged.
     */
    private void writeRegistry() {
        try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(registryPath)))) {

            XStream xstream = XStreamFactory.createXStream();

            zipOut.putNextEntry(new ZipEntry("3t.pyloRegistry"));
            xstream.toXML(toMap(), zipOut);

        } catch (Exception e) {
            Logger.error(e, "Failed to write to PYLO registry");
        }
    }

    /**
     * Static lock shared by field updates, the flush threads and the shutdown hook, so that map
     * changes and file writes never overlap.
     */
    private static final Object flushLock = new Object();

    /**
     * A missing file leaves the maps empty. Any other failure is logged and shown to the user in
     * an error dialog instead of being thrown.
     */
    private void loadRegistry() {

        if (Files.notExists(registryPath.toAbsolutePath())) {
            Logger.info("PYLO registry file does not exist: " + registryPath.toString());
            return;
        }

        XStream xstream = XStreamFactory.createXStream();

        try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(registryPath.toString())))) {

            // An archive with no entry gives null here, and the resulting exception ends in the
            // same catch as a wrong entry name.
            ZipEntry entry = zipIn.getNextEntry();

            if (!entry.getName().equals("3t.pyloRegistry")) {
                throw new IllegalStateException();
            }

            Map map;
            map = (Map) xstream.fromXML(zipIn);
            fromMap(map);

        } catch (Exception ex) {
            MessageDialogs.showError(AppWindow.getShell(), "Failed to load incremental execution registry", "Unable to load file '" + registryPath + "'", ex);
            Logger.error(ex, "Failed to load incremental execution registry (unable to load file)");
        }
    }

    /**
     * Builds the stored form: registryMap maps id strings to ResumePoint maps, and historyMap maps
     * id strings to lists in deque order, newest first. Each ResumePoint.toMap call draws a new
     * IV, so two writes of the same data differ.
     */
    private Map toMap() {

        Map map = new HashMap();
        Map registryMap = new HashMap();

        for (Map.Entry entry : (Set<Map.Entry>)fields.entrySet()) {
            registryMap.put(((UUID)entry.getKey()).toString(), ((ResumePoint)entry.getValue()).toMap());
        }
        map.put("registryMap", registryMap);

        Map historyMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>)histories.entrySet()) {
            List list = new ArrayList();
            for (ResumePoint resumePoint : (Deque<ResumePoint>)entry.getValue()) {
                list.add(resumePoint.toMap());
            }
            historyMap.put(((UUID)entry.getKey()).toString(), list);
        }
        map.put("historyMap", historyMap);

        return map;
    }

    /**
     * Reverses toMap. deque.add appends, so list order is kept and the newest entry is back at the
     * head. Entries are added into the existing maps, and both keys must be present.
     */
    public void fromMap(Map map) {

        Map registryMap;
        registryMap = (Map) map.get("registryMap");
        for (Map.Entry entry : (Set<Map.Entry>)registryMap.entrySet()) {
            this.fields.put(UUID.fromString((String)entry.getKey()), ResumePoint.fromMap((Map)entry.getValue()));
        }

        Map historyMap;
        historyMap = (Map) map.get("historyMap");
        for (Map.Entry entry : (Set<Map.Entry>)historyMap.entrySet()) {
            Deque deque = new ArrayDeque();
            for (Map next : (List<Map>)entry.getValue()) {
                deque.add(ResumePoint.fromMap(next));
            }

            this.histories.put(UUID.fromString((String)entry.getKey()), deque);
        }
    }
}
