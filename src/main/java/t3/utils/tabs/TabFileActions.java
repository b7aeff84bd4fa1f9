/*
 * Implements save, open and close-prompt actions for editor tabs that implement FileOpenHandler.
 * Saves go through saveScript, which picks a path, asking with a dialog when needed. It reads the
 * script text on the calling thread, then writes it on a NamedThread or inline. Closing and
 * opening share promptCloseTab, which records its outcome on a caller-supplied StartupSettings.
 * There useSsl set to true marks the close as cancelled, and autoConnect set to true makes later
 * calls skip the prompt. Helpers also guess a file's MIME type and flag files over 20 MB.
 */
package t3.utils.tabs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.tika.Tika;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.actions.QueryEditorHost;
import t3.eldanex.gui.actions.Refreshable;
import t3.eldanex.gui.intellishell.tab.IntelliShellScriptTab;
import app.utils.AppInfo;
import app.utils.FileFilter;
import app.utils.FileOpenHandler;
import app.utils.NamedThread;
import app.utils.ScriptType;
import app.utils.StartupSettings;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import t3.utils.gui.dialogs.UnsavedChangesChoicePrompt;
import t3.utils.gui.dialogs.UnsavedChangesChoice;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;

public class TabFileActions {

    /**
     * Opens a save dialog defaulting to "untitled", starting in the handler's script path and
     * filtered by its document's contexts; returns null when the dialog yields no path.
     */
    private static File askSaveFile(FileOpenHandler sp) {
        FileFilter[] filters = sp.getDocument().getContexts();
        AppWindow.getInstance();
        String filePath =
                (((new FileSaveDialog(AppWindow.getShell(), "Save file")
                        .setFileName("untitled"))
                        .setFilterPath(sp.getScriptPath()))
                        .setFilters(filters))
                        .saveFile();
        return filePath == null ? null : new File(filePath);
    }

    /**
     * Returns true only when the text was written, except in background mode. There it returns
     * true once the write thread starts, and the real outcome shows only through the handler's
     * state or reportError.
     */
    private static boolean saveScript(FileOpenHandler sp, boolean ask, boolean background) {
        String lastSavePath = sp.getScriptPath();
        if (!sp.canCopy()) {
            return false;
        }

        String targetFile = resolveSavePath(sp, ask, lastSavePath);
        if (targetFile == null) {
            return false;
        }

        // The text is read here, on the calling thread, so a background write saves the text as it
        // was when the save began.
        String script;
        try {
            script = sp.getScriptText();
        } catch (Exception e) {
            sp.reportError("Failed to serialize script", e);
            return false;
        }

        // Handler state changes only after a successful write; persisted, path and modified flag
        // stay as they were if the text is null or writeFileAs returns false.
        Callable callable = () -> {
            if (script == null) {
                return false;
            }
            if (sp.writeFileAs(targetFile, script)) {
                sp.setPersisted(true);
                sp.setScriptPath(targetFile);
                sp.setModified(false);
                return true;
            }
            return false;
        };

        if (background) {
            runSaveAsync(sp, callable);
            return true;
        } else {
            // Synchronous mode, used when closing a tab, turns any exception from the write into a
            // reportError call and a false result.
            try {
                return (Boolean) callable.call();
            } catch (Exception e) {
                sp.reportError("Failed to save script", e);
                return false;
            }
        }
    }

    /**
     * Failures on the worker thread cannot reach the caller, so they go to the handler's
     * reportError.
     */
    private static void runSaveAsync(FileOpenHandler sp, Callable callable) {
        new NamedThread(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                sp.reportError("Failed to save script", e);
            }
        }, "Acme::saveScript").start();
    }

    @Nullable
    private static String resolveSavePath(FileOpenHandler sp, boolean ask, String lastSavePath) {
        String targetFile;
        // Example: a new tab has no path and is not persisted, so even save shows the dialog;
        // cancelling it returns null and aborts the save.
        if (needsSaveDialog(sp, ask, lastSavePath)) {
            File file = askSaveFile(sp);
            if (file == null) {
                return null;
            }
            targetFile = file.getPath();
        } else {
            targetFile = lastSavePath;
        }
        return targetFile;
    }

    private static boolean needsSaveDialog(FileOpenHandler sp, boolean ask, String lastSavePath) {
        return lastSavePath == null || !sp.isPersisted() || ask;
    }

    public static void save(FileOpenHandler sp) {
        // Passes ask=false, so a save reuses the last path; saveAs passes true and always shows the
        // dialog.
        saveScript(sp, false, true);
    }

    public static void saveAs(FileOpenHandler sp) {
        saveScript(sp, true, true);
    }

    /**
     * True calls save, false calls saveAs; a null context, no selected tab, or content that is not
     * a FileOpenHandler does nothing.
     */
    private static void runSave(ExecutionContext context, boolean useSavePath) {
        if (context == null) {
            return;
        }
        TabItem2 tabItem = context.getSelectedTab();
        if (tabItem != null) {
            BaseComposite composite = tabItem.getContent();
            if (composite instanceof FileOpenHandler) {
                if (useSavePath) {
                    save((FileOpenHandler) composite);
                } else {
                    saveAs((FileOpenHandler) composite);
                }
            }
        }
    }

    public static void saveEditor(ExecutionContext context) {
        runSave(context, true);
    }

    public static void saveAsEditor(ExecutionContext context) {
        runSave(context, false);
    }

    /**
     * Settles the close after the prompt in one of three ways. It saves synchronously to the last
     * path, or calls saveQuery for a namespace-bound editor, or runs the callback, which defaults
     * to returning false. A false outcome sets useSsl.
     */
    private static void confirmClose(FileOpenHandler sp, StartupSettings startupSettings, boolean save, Supplier callback) {
        boolean confirmed;
        if (save) {
            confirmed = saveScript(sp, false, false);
        } else if (sp instanceof QueryEditorHost && ((QueryEditorHost) sp).isNamespaceBound()) {
            confirmed = ((QueryEditorHost) sp).saveQuery();
        } else {
            confirmed = (Boolean) callback.get();
        }
        if (!confirmed) {
            // mark the close as cancelled
            startupSettings.useSsl = true;
        }
    }

    /**
     * Returns at once when autoConnect is already true, which DISCARD_ALL sets, so one such answer
     * covers every later tab sharing these settings.
     */
    public static void promptCloseTab(FileOpenHandler sp, StartupSettings startupSettings) {
        if (startupSettings.autoConnect) {
            return;
        }
        if (!sp.isModified()) {
            // file doesn't need saving
            return;
        }

        // These defaults apply when no prompt is shown because the handler is not a control inside
        // a tab. confirmClose then runs the false-returning callback and marks the close
        // cancelled.
        Supplier callback = () -> false;
        boolean confirmed = true;
        boolean save = false;

        if (isClosable(sp)) {
            Control spc = (Control) sp;
            SwtUtils.activateTabFor(spc);
            String hostName = closeLabel(startupSettings);
            String closeShortcut =
                    ShortcutAction2.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT
                            .formatFirstKeyCombination();

            boolean canSave = false;
            boolean runQueryVisible = false;
            // Only editors not bound to a namespace offer a save choice, and their callback
            // becomes saveQuery.
            if (sp instanceof QueryEditorHost) {
                QueryEditorHost host = (QueryEditorHost) sp;
                if (!host.isNamespaceBound()) {
                    runQueryVisible = host.isQuery();
                    callback = host::saveQuery;
                    canSave = true;
                }
            }
            String prompt = buildPromptMessage(sp, closeShortcut);
            UnsavedChangesChoice promptResult =
                    UnsavedChangesChoicePrompt.show(
                            spc.getShell(),
                            hostName,
                            prompt,
                            startupSettings.verbose,
                            canSave,
                            runQueryVisible);
            // SAVE_AS_FILE sets save and goes on to confirmClose. DISCARD skips confirmClose and
            // sets no flag, so the caller goes ahead without saving. CANCEL skips confirmClose and
            // sets useSsl.
            save = (promptResult == UnsavedChangesChoice.SAVE_AS_FILE);
            confirmed = isProceed(promptResult);
            applyPromptResult(startupSettings, promptResult);
        }

        if (confirmed) {
            confirmClose(sp, startupSettings, save, callback);
        }
    }

    private static boolean isClosable(FileOpenHandler sp) {
        return sp instanceof Control && SwtUtils.findTabItem((Control) sp) != null;
    }

    /**
     * Only DISCARD_ALL and CANCEL change the settings; other choices leave them as they are.
     */
    private static void applyPromptResult(StartupSettings startupSettings, UnsavedChangesChoice promptResult) {
        switch (promptResult) {
            case DISCARD_ALL:
                startupSettings.autoConnect = true;
                break;
            case CANCEL:
                startupSettings.useSsl = true;
                break;
            default:
                break;
        }
    }

    /**
     * False for the three choices needing no save step, so only the remaining choices reach
     * confirmClose.
     */
    private static boolean isProceed(UnsavedChangesChoice promptResult) {
        return promptResult != UnsavedChangesChoice.DISCARD
                && promptResult != UnsavedChangesChoice.DISCARD_ALL
                && promptResult != UnsavedChangesChoice.CANCEL;
    }

    @NotNull
    private static String buildPromptMessage(FileOpenHandler sp, String closeShortcut) {
        String prompt;
        if (sp instanceof QueryEditorHost) {
            QueryEditorHost host = (QueryEditorHost) sp;
            prompt = buildEditorPromptMessage(host, closeShortcut, host.isNamespaceBound());
        } else {
            // A blank name falls back to "Current file"; otherwise it is quoted after
            // escapeAmpersand, e.g. "a.js" gives "File 'a.js' contains unsaved changes."
            String fileName =
                    StringUtils.isBlank(sp.getFileName())
                            ? "Current file"
                            : "File '" + TextUtils2.escapeAmpersand(sp.getFileName()) + "'";
            prompt =
                    """
%s contains unsaved changes.

Would you like to save the changes now?

(Use %s to close a tab without being prompted to save.)"""
                            .formatted(fileName, closeShortcut);
        }
        return prompt;
    }

    private static String closeLabel(StartupSettings startupSettings) {
        String hostName;
        // A non-empty hostName wins as the title; otherwise verbose with retryCount 3 gives "Close
        // 3 tabs", and non-verbose gives "Close tab".
        if (StringUtils.isNotEmpty(startupSettings.hostName)) {
            hostName = startupSettings.hostName;
        } else {
            hostName =
                    startupSettings.verbose
                            ? "Close " + startupSettings.retryCount + " tabs"
                            : "Close tab";
        }
        return hostName;
    }

    @NotNull
    private static String buildEditorPromptMessage(QueryEditorHost sp, String closeShortcut, boolean namespaceBound) {
        String prompt;
        // The namespace's type string is capitalized, so a type printing as "abc" with name "x"
        // reads "Abc 'x' contains unsaved changes."
        if (namespaceBound) {
            String namespaceType =
                    StringUtils.capitalize(sp.getTarget().getNamespace().getType().toString());
            String namespace = sp.getTarget().getNamespace().getName();
            prompt =
                    """
%s '%s' contains unsaved changes.

Would you like to save the changes now?

(Use %s to close a tab without being prompted to save.)"""
                            .formatted(namespaceType, namespace, closeShortcut);
        } else {
            String scriptType = sp.isQuery() ? "query" : "script";
            prompt =
                    """
The current %s contains unsaved changes.

Would you like to save the changes now?

(Use %s to close a tab without being prompted to save.)"""
                            .formatted(scriptType, closeShortcut);
        }
        return prompt;
    }

    /**
     * Shows a multi-file open dialog titled with the document type's name and filtered by its
     * contexts. It calls onFileOpened with each chosen path before returning the files.
     */
    private static List chooseFiles(FileOpenHandler sp) {
        ScriptType fileType = sp.getDocument();
        FileFilter[] filters = fileType.getContexts();
        AppWindow.getInstance();
        List<File> files =
                (new FileOpenDialog(AppWindow.getShell(), "Open " + fileType.getName())
                        .setFilters(filters))
                        .openFiles();
        files.stream().map(File::getPath).forEach(sp::onFileOpened);
        return files;
    }

    /**
     * Marks active each tab in the parent TabContainer whose content is this handler; otherwise
     * nothing happens.
     */
    public static void refreshTab(FileOpenHandler sp) {
        if (sp instanceof Control) {
            BaseComposite spc = (BaseComposite) sp;
            Composite parent = spc.getParent();
            if (parent instanceof TabContainer) {
                TabContainer tp = (TabContainer) parent;
                TabItem2[] tabItems = tp.getTabs();
                for (TabItem2 tabItem : tabItems) {
                    activateItemFor(tabItem, spc);
                }
            }
        }
    }

    private static void activateItemFor(TabItem2 tabItem, BaseComposite spc) {
        if (tabItem.getContent() == spc) {
            tabItem.setActive(true);
        }
    }

    /**
     * Stops when the feature check fails or the close prompt is cancelled; a fresh StartupSettings
     * means an earlier DISCARD_ALL does not carry over.
     */
    public static void openFromDialog(FileOpenHandler sp) {
        if (!AppInfo.checkFeature(sp.getShell(), sp.getAppFeature())) {
            return;
        }
        StartupSettings startupSettings = new StartupSettings();
        promptCloseTab(sp, startupSettings);
        if (startupSettings.useSsl) {
            // cancelled
            return;
        }
        List files = chooseFiles(sp);
        AppWindow.getInstance().openFiles(sp, files);
    }

    /** Open the specified file. */
    public static void openFileAt(FileOpenHandler sp, String path) {
        if (!AppInfo.checkFeature(sp.getShell(), sp.getAppFeature())) {
            return;
        }
        StartupSettings startupSettings = new StartupSettings();
        promptCloseTab(sp, startupSettings);
        if (startupSettings.useSsl) {
            // cancelled
            return;
        }
        // Same flow as openFromDialog, but opens the given path with no file dialog and no
        // onFileOpened call.
        File file = new File(path);
        AppWindow.getInstance().openFiles(sp, List.of(file));
    }

    public static void openFromEditor(TabContainer tc) {
        ExecutionContext context = tc.getDockManager();
        if (context == null) {
            return;
        }
        TabItem2 item = context.getSelectedTab();
        if (item != null) {
            BaseComposite composite = item.getContent();
            // Unwraps the tab so the FileOpenHandler and Refreshable checks apply to the editor it
            // wraps.
            if (composite instanceof IntelliShellScriptTab) {
                IntelliShellScriptTab istab = (IntelliShellScriptTab) composite;
                composite = istab.getInnerComposite();
            }
            if (composite instanceof FileOpenHandler) {
                openFromDialog((FileOpenHandler) composite);
            } else if (composite instanceof Refreshable) {
                ((Refreshable) composite).refreshContent();
            }
        }
    }

    /**
     * Use Apache Tika to determine if the file is plain text, or binary, and the
     * MIME.
     *
     * @param file the file to inspect
     * @return a Pair with (boolean) yes if binary, and (String) MIME.
     */
    public static Pair detectMime(File file) {
        try {
            String mimeType = new Tika().detect(file);
            return new Pair(
                    !mimeType.startsWith("text/")
                            && !mimeType.equals("application/javascript"),
                    mimeType);
        } catch (IOException e) {
            // An unreadable file counts as binary with no MIME type.
            return new Pair(true, null);
        }
    }

    /**
     * Tells if a file is larger than our max threshold of 20MB; also true if its
     * size cannot be read.
     */
    public static boolean isLarge(File file) {
        try {
            // 20971520 is 20 × 1024 × 1024 bytes; a file of exactly that size is not large.
            return Files.size(file.toPath()) > 20971520L; // 20MB
        } catch (IOException e) {
            return true;
        }
    }
}
