/*
 * Per-editor session on the shared LanguageServiceAccess instance: it registers an empty file
 * under a random UUID name, and every later call targets that file. setScript replaces its content
 * before the diagnostics, completion or formatting queries. close first interrupts the engine and
 * then removes the file.
 */
package t3.utils.typescript;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

public class TypeScriptSession {
    /**
     * A random name keeps sessions apart when they share one language service.
     */
    private final String fileName = UUID.randomUUID() + ".js";
    private final LanguageServiceAccess graal = LanguageServiceAccess.getInstance();

    TypeScriptSession() throws TypeScriptException {
        graal.addFile(fileName, "");
    }

    public void setScript(String script) throws TypeScriptException {
        graal.updateFile(fileName, script);
    }

    public List getOpenFileNames() throws TypeScriptException {
        return graal.getCompilerOptionsDiagnostics();
    }

    public List getSyntaxDiagnostics() throws TypeScriptException {
        return graal.getSyntacticDiagnostics(fileName);
    }

    public List getSemanticDiagnostics() throws TypeScriptException {
        return graal.getSemanticDiagnostics(fileName);
    }

    /**
     * position is a character offset into the current script.
     */
    public CompletionInfo getCompletionInfo(int position) throws TypeScriptException {
        return graal.getCompletionsAtPosition(fileName, position);
    }

    public Map getEntryDetails(int position, List names) throws TypeScriptException {
        return graal.getAllCompletionEntryDetails(fileName, position, names);
    }

    /**
     * Formats the whole script; the pair holds the formatted text and the moved cursor offset.
     */
    public Pair formatDocument(int cursorOffset, int indentSize) throws TypeScriptException {
        return graal.getFormattingEdits(fileName, cursorOffset, indentSize);
    }

    /**
     * Interrupting first means a running evaluation is stopped before the file disappears.
     */
    public void close() throws TypeScriptException {
        interrupt();

        graal.removeFile(fileName);
    }

    /**
     * Does nothing if the service or its engine is null; failures are logged and not thrown, so
     * close still goes on to remove the file.
     */
    public void interrupt() {
        if (graal != null && graal.engine != null) {
            try {
                graal.engine.interrupt2();
            } catch (Exception e) {
                Logger.error(e, "GraalJs execution interruption exception");
            }
        }
    }

}
