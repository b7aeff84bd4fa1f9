/*
 * Interface for an editor that holds a script tied to an optional file location. Its default
 * methods implement the open, copy, paste and state-save flows on top of a few abstract hooks.
 * openFile is the common sink: it hands the text to writeFile, then clears the modified flag,
 * records the location and marks the script persisted once it has a location. reopenFile feeds
 * openFile from disk, and openLocation and pasteScript feed it raw text. saveState and
 * restoreState round-trip the location and both flags through AppState keys.
 */
package app.utils;

import java.nio.file.Paths;

import org.eclipse.swt.widgets.Shell;

import app.utils.state.AppState;
import t3.utils.tabs.TabFileActions;

public interface FileOpenHandler {
    ScriptType getDocument();

    String getScriptPath();

    void setScriptPath(String location);

    default String getDefaultName() {
        return "untitled";
    }

    boolean isPersisted();

    void setPersisted(boolean persisted);

    boolean isModified();

    void setModified(boolean modified);

    void reportError(String message, Exception e);

    boolean canCopy();

    boolean writeFile(String file, String text) throws Exception;

    String getScriptText() throws Exception;

    boolean writeFileAs(String filePath, String code) throws Exception;

    Shell getShell();

    AppFeature getAppFeature();

    default String readFile(String location) throws Exception {
        return TextUtils2.readFile(Paths.get(location));
    }

    default boolean openFile(String location, String text) throws Exception {
        if (text == null) return false;

        if (!writeFile(location, text)) return false;

        // Persisted stays true once set, so opening text with a null location keeps the earlier
        // value instead of clearing it.
        setPersisted(isPersisted() || location != null);
        setModified(false);
        setScriptPath(location);
        return true;
    }

    default void openLocation(String text) throws Exception {
        openFile(null, text);
    }

    default void reopenFile(String location) throws Exception {
        String content = readFile(location);
        // A null result from readFile makes openFile return false without changing any state.
        openFile(location, content);
    }

    default void copyScript() {
        String code;

        if (canCopy()) {
            try {
                code = getScriptText();
            } catch (Exception e) {
                reportError("Failed to copy script", e);
                return;
            }

            Clipboard2.copyText(code);
        }
    }

    default boolean pasteScript() {
        boolean enabled = AppInfo.requireFeature(getShell(), getAppFeature());
        if (!enabled) return false;

        StartupSettings settings = new StartupSettings();
        TabFileActions.promptCloseTab(this, settings);

        // The prompt may set useSsl on the shared settings object, and when it is true afterwards
        // the paste is abandoned.
        if (settings.useSsl) return false;

        Object content = Clipboard2.getRawText();
        // Clipboard content that is not a String, null included, ends the paste.
        if (!(content instanceof String)) return false;

        try {
            return openFile(null, (String) content);

        } catch (Exception e) {
            reportError("Failed to paste script", new DetailedException(e.getMessage(), e.getCause(), (String) content));

            return false;
        }
    }

    /** Called for each file the user picked in the open dialog, before it is read. */
    void onFileOpened(String path);

    /** The file name of the saved location, or null while the script was never saved. */
    default String getFileName() {
        String location = getScriptPath();
        return location == null ? null : Paths.get(location).getFileName().toString();
    }

    default void saveState(AppState state) {
        String location = getScriptPath();
        if (location != null) {
            state.put2("scriptableControl.location", location);
        }
        state.put2("scriptableControl.modified", isModified());
        state.put2("scriptableControl.persisted", isPersisted());
    }

    default void restoreState(AppState state) {
        // restoreState expects both flags to be present, as saveState always writes them; a
        // missing flag fails when it is unboxed.
        setPersisted((Boolean) state.get("scriptableControl.persisted"));

        String location = (String) state.get("scriptableControl.location");
        if (location != null) {
            setScriptPath(location);
        }

        setModified((Boolean) state.get("scriptableControl.modified"));
    }
}
