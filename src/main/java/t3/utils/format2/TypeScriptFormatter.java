package t3.utils.format2;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.settings.EditorTextSettings;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;
import t3.utils.typescript.TypeScriptSession;

/** This class formats code, leveraging our internal TypeScript support. */
public class TypeScriptFormatter {

    /** The lifetime of the instance is tied to the lifetime of the formatter object. */
    private TypeScriptSession session;

    public TypeScriptFormatter() {
        getOrCreateSession();
    }

    /**
     * Get or start the TypeScript session, cache it in the session member and return it.
     * @return The session, if one could be started, else null.
     */
    private TypeScriptSession getOrCreateSession() {
        // A failed start leaves the session null, and every later call tries again.
        if (this.session == null) {
            final TypeScriptEngine engine = TypeScriptEngine.getInstance();

            try {
                this.session = engine.getSession();
            } catch (TypeScriptException e) {
                // Failed to start a TypeScript session
            }
        }
        return this.session;
    }

    /**
     * Format code, using the TypeScript formatting engine.
     * @param sourceCode The query to format.
     * @param cursorOffset Updated after formatting.
     * @return Modified source (not necessarily having been modified) and updated cursor offset, or null if the
     * formatting failed.
     */
    public Pair<String, Integer> formatCode(String sourceCode, Integer cursorOffset) {
        TypeScriptSession session = getOrCreateSession();
        if (session == null) {
            return null;
        }

        try {
            // Feed the code into TypeScript, with a trailing space appended.
            session.setScript(sourceCode + " ");

            int editorTabWidth = EditorTextSettings.getInstance().getEditorTabWidth();
            Pair<String, Integer> result = session.formatDocument(cursorOffset, editorTabWidth);
            String reformattedSource = result.getFirst();
            cursorOffset = result.getSecond();

            // Remove the trailing space appended above, keeping the cursor inside the source.
            if (reformattedSource.endsWith(" ")) {
                // A caret at the very end would point past the source once the space is removed,
                // so it moves back by one.
                if (cursorOffset == reformattedSource.length()) {
                    cursorOffset--;
                }
                reformattedSource = reformattedSource.substring(0, reformattedSource.length() - 1);
            }

            // If the cursor sits between \r and \n, step back one char so it doesn't split the line ending.
            if ((cursorOffset > 0) && (cursorOffset < reformattedSource.length())
                    && (reformattedSource.charAt(cursorOffset - 1) == '\r')
                    && (reformattedSource.charAt(cursorOffset) == '\n')) {
                cursorOffset--;
            }

            return new Pair<>(reformattedSource, cursorOffset);
        }
        catch (TypeScriptException e) {
            Logger.error(e, "Exception while formatting code with TypeScript");
            // Null tells callers that formatting failed, so they keep the original text.
            return null;
        }
    }
}
