/*
 * Wraps the JavaScript language-service object that lives in TypeScriptEngine's GraalVM context
 * and converts its results into Java types. Each public method passes its work to the engine's
 * executor through callInEngine or runInEngine. On that thread, invoke or invokeVoid enters the
 * context, calls the named member of service and leaves the context again. File contents are put
 * into the engine's virtual file system before the script is told about a change, so the script
 * can read them back by name. Results are walked as polyglot arrays and turned into Diagnostic
 * lists, CompletionInfo, CompletionEntryDetails maps, or formatted text with a moved cursor.
 */
package t3.utils.typescript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyObject;

/**
 * Keeps one shared instance, which is rebuilt once the engine's context has been replaced, because
 * service belongs to the context it was created in.
 */
class LanguageServiceAccess {

	private static LanguageServiceAccess instance;

	final TypeScriptEngine engine;

	/**
	 * The context that was current when service was created; isStale compares it with the engine's
	 * current context.
	 */
	private final Context context;
	private final org.graalvm.polyglot.Value service;

	/**
	 * engine.context must already exist, since createService evaluates script in it.
	 */
	private LanguageServiceAccess() throws TypeScriptException {
		engine = TypeScriptEngine.getInstance();
		context = engine.context;
		service = createService();
	}

	/**
	 * Returns the cached instance unless there is none or the engine now has a different context;
	 * in either case a new service is created in the current context.
	 */
	public static LanguageServiceAccess getInstance() throws TypeScriptException {
		if (instance == null || instance.isStale()) {
			instance = new LanguageServiceAccess();
		}
		return instance;
	}

	/**
	 * Runs the script's global createLanguageServiceAccess on the engine thread and keeps the JS
	 * object it returns.
	 */
	private org.graalvm.polyglot.Value createService() throws TypeScriptException {
		return (org.graalvm.polyglot.Value) engine.callInEngine(() ->
				context.eval("js", "createLanguageServiceAccess()"));
	}

	private boolean isStale() {
		// Becomes true after startup has run again, because startup assigns a new Context to the
		// engine's field each time.
		return !engine.context.equals(context);
	}

	// public interface -----------------------------------------------------------------------------------------------

	public void addFile(String fileName, String contents) throws TypeScriptException {
		// The contents are stored first, so that when the script asks for the file,
		// readFileContents finds it in the virtual file system.
		engine.getVirtualFileSystem().put(fileName, contents);
		engine.runInEngine(() -> invokeVoid("addFile", fileName));
	}

	public void removeFile(String fileName) throws TypeScriptException {
		// Once the entry is gone from the store, a later read of that name falls back to a real
		// file and then to a bundled resource.
		engine.getVirtualFileSystem().remove(fileName);
		engine.runInEngine(() -> invokeVoid("removeFile", fileName));
	}

	public void updateFile(String fileName, String contents) throws TypeScriptException {
		engine.getVirtualFileSystem().put(fileName, contents);
		engine.runInEngine(() -> invokeVoid("updateFile", fileName));
	}

	// diagnostics ----------------------------------------------------------------------------------------------------

	public List getCompilerOptionsDiagnostics() throws TypeScriptException {
		// Runs on the engine thread and gives one entry per array element; if the result is not an
		// array, the list is empty.
		return (List) engine.callInEngine(() -> toDiagnostics(invoke("getCompilerOptionsDiagnostics")));
	}

	public List getSyntacticDiagnostics(String fileName) throws TypeScriptException {
		return (List) engine.callInEngine(() -> toDiagnostics(invoke("getSyntacticDiagnostics", fileName)));
	}

	public List getSemanticDiagnostics(String fileName) throws TypeScriptException {
		return (List) engine.callInEngine(() -> toDiagnostics(invoke("getSemanticDiagnostics", fileName)));
	}

	// completion -----------------------------------------------------------------------------------------------------

	public CompletionInfo getCompletionsAtPosition(String fileName, int position) throws TypeScriptException {
		// position is a character offset into the file. A null result gives an empty
		// CompletionInfo rather than null.
		return (CompletionInfo) engine.callInEngine(() ->
				toCompletionInfo(invoke("getCompletionsAtPosition", fileName, position)));
	}

	/**
	 * Requests details for all the named entries in one call and maps the results by name. Null
	 * elements are dropped, and a later element with the same name replaces an earlier one.
	 */
	public Map getAllCompletionEntryDetails(String fileName, int position, List entries) throws TypeScriptException {
		return (Map) engine.callInEngine(() -> {
			Map allCompletions = new HashMap<>();
			// The Java list is passed as it is; the context allows list access, so the script can
			// read it directly.
			Value details = invoke("getAllCompletionEntryDetails", fileName, position, entries);
			if (details.hasArrayElements()) {
				int len = (int) details.getArraySize();
				for (int i = 0; i < len; ++i) {
					CompletionEntryDetails completion = toCompletionDetails(details.getArrayElement(i));
					if (completion != null) {
						allCompletions.put(completion.getName(), completion);
					}
				}
			}
			return allCompletions;
		});
	}

	// formatting -----------------------------------------------------------------------------------------------------

	public Pair getFormattingEdits(String fileName, int offset, int indentSize) throws TypeScriptException {
		// Formats the whole document and returns a Pair holding the new text and the cursor moved
		// from offset. Both tabSize and indentSize take indentSize, and tabs become spaces.
		return (Pair) engine.callInEngine(() -> {
			Map format = new HashMap<>();
			format.put("tabSize", indentSize);
			format.put("indentSize", indentSize);
			format.put("convertTabsToSpaces", true);
			// Line breaks follow the host platform, so the same input can give different text on
			// different systems.
			format.put("newLineCharacter", System.lineSeparator());
			format.put("insertSpaceAfterConstructor", false);
			format.put("insertSpaceAfterFunctionKeywordForAnonymousFunctions", true);
			format.put("insertSpaceAfterKeywordsInControlFlowStatements", true);
			format.put("insertSpaceAfterOpeningAndBeforeClosingJsxExpressionBraces", false);
			format.put("insertSpaceAfterCommaDelimiter", true);
			format.put("insertSpaceAfterSemicolonInForStatements", true);
			format.put("insertSpaceAfterOpeningAndBeforeClosingNonemptyBrackets", false);
			format.put("insertSpaceAfterOpeningAndBeforeClosingNonemptyParenthesis", false);
			format.put("insertSpaceAfterOpeningAndBeforeClosingTemplateStringBraces", false);
			format.put("insertSpaceBeforeAndAfterBinaryOperators", true);
			format.put("insertSpaceBeforeFunctionParenthesis", false);
			format.put("placeOpenBraceOnNewLineForControlBlocks", false);
			format.put("placeOpenBraceOnNewLineForFunctions", false);

			// The edits are applied to the text held in the virtual file system, so the file must
			// have been added or updated first. ProxyObject.fromMap lets the script read the map
			// as an object.
			return applyTextEdits(engine.getVirtualFileSystem().get(fileName), offset,
					invoke("getFormattingEditsForDocument", fileName, ProxyObject.fromMap(format)));
		});
	}

	public void dispose() throws TypeScriptException {
		// Tells the script-side service to release its resources.
		engine.runInEngine(() -> invokeVoid("dispose"));
	}

	// private --------------------------------------------------------------------------------------------------------

	private void invokeVoid(String name, Object... arguments) {
		// enter and leave bind the context to the calling thread only while the member runs, and
		// finally leaves it even when the script throws.
		engine.context.enter();
		try {
			service.getMember(name).executeVoid(arguments);
		} finally {
			engine.context.leave();
		}
	}

	private Value invoke(String name, Object... arguments) {
		engine.context.enter();
		try {
			return service.getMember(name).execute(arguments);
		} finally {
			engine.context.leave();
		}
	}

	private List toDiagnostics(Value diagnostics) {
		// A null array element gives a null entry, so callers may find nulls in the list.
		List list = new LinkedList<>();
		if (diagnostics.hasArrayElements()) {
			int len = (int) diagnostics.getArraySize();
			for (int i = 0; i < len; ++i) {
				list.add(toDiagnostic(diagnostics.getArrayElement(i)));
			}
		}
		return list;
	}

	private Diagnostic toDiagnostic(Value value) {
		Diagnostic diagnostic = null;
		if (!value.isNull()) {
			// The number selects DiagnosticCategory.values() by index. Only 0 to length-1 pick a
			// constant; anything else leaves category null.
			Number categoryNo = value.getMember("category").asInt();
			DiagnosticCategory category = null;
			DiagnosticCategory[] categories = DiagnosticCategory.values();
			if (categoryNo.intValue() >= 0 && categoryNo.intValue() < categories.length) {
				category = categories[categoryNo.intValue()];
			}

			// start and length stay 0 when the script supplies no number for them.
			int start = 0;
			Value startValue = value.getMember("start");
			if (startValue.isNumber()) {
				start = startValue.asInt();
			}

			int length = 0;
			Value lengthValue = value.getMember("length");
			if (lengthValue.isNumber()) {
				length = lengthValue.asInt();
			}

			String messageText = value.getMember("messageText").asString();
			diagnostic = new Diagnostic(category, start, length, messageText);
		}
		return diagnostic;
	}

	private CompletionInfo toCompletionInfo(Value completionInfo) {
		if (!completionInfo.isNull()) {
			boolean isGlobal = completionInfo.getMember("isGlobalCompletion").asBoolean();
			boolean isMember = completionInfo.getMember("isMemberCompletion").asBoolean();
			boolean isNewIdentifierLocation = completionInfo.getMember("isNewIdentifierLocation").asBoolean();
			Value e = completionInfo.getMember("entries");
			List entries = new LinkedList<>();
			if (e.hasArrayElements()) {
				int len = (int) e.getArraySize();
				for (int i = 0; i < len; ++i) {
					entries.add(toCompletionEntry(e.getArrayElement(i)));
				}
			}

			return new CompletionInfo(isGlobal, isMember, isNewIdentifierLocation, entries);
		}
		// A null result gives no entries and all three flags false.
		return new CompletionInfo(false, false, false, Collections.emptyList());
	}

	private SymbolDisplayPart toSymbolDisplayPart(Value detail) {
		SymbolDisplayPart part = null;
		if (!detail.isNull()) {
			// A member that is not a string, such as undefined, becomes null.
			String text = toStringOrNull(detail.getMember("text"));
			String kind = toStringOrNull(detail.getMember("kind"));
			part = new SymbolDisplayPart(text, kind);
		}
		return part;
	}

	private SymbolDisplayPart[] toDisplayParts(Value details) {
		if (details.hasArrayElements()) {
			// Null elements stay as null slots in the array. A value that is not an array, such as
			// undefined, gives an empty array.
			List parts = new ArrayList<>((int) details.getArraySize());
			int len = (int) details.getArraySize();
			for (int i = 0; i < len; ++i) {
				SymbolDisplayPart part = toSymbolDisplayPart(details.getArrayElement(i));
				parts.add(part);
			}
			return (SymbolDisplayPart[]) parts.toArray(SymbolDisplayPart[]::new);
		}
		return new SymbolDisplayPart[0];
	}

	private CompletionEntryDetails toCompletionDetails(Value details) {
		// Returns null for a null element, so getAllCompletionEntryDetails can skip it.
		if (details.isNull()) return null;
		String name = toStringOrNull(details.getMember("name"));
		String kind = toStringOrNull(details.getMember("kind"));
		String kindModifiers = toStringOrNull(details.getMember("kindModifiers"));
		SymbolDisplayPart[] displayParts = toDisplayParts(details.getMember("displayParts"));
		SymbolDisplayPart[] documentation = toDisplayParts(details.getMember("documentation"));
		return new CompletionEntryDetails(name, kind, kindModifiers, displayParts, documentation);
	}

	private String toStringOrNull(Value value) {
		String s = null;
		if (value.isString()) {
			s = value.asString();
		}
		return s;
	}

	private CompletionEntry toCompletionEntry(Value entry) {
		CompletionEntry e = null;
		if (!entry.isNull()) {
			String name = toStringOrNull(entry.getMember("name"));
			String kind = toStringOrNull(entry.getMember("kind"));
			String kindModifiers = toStringOrNull(entry.getMember("kindModifiers"));
			e = new CompletionEntry(name, kind, kindModifiers);
		}
		return e;
	}

	/**
	 * Rebuilds source by applying the edits in array order: the unchanged text between lastPos and
	 * the next span is copied, then the span is replaced by newText. Spans must be ascending and
	 * must not overlap, because text that has been copied is never revisited. Example: source "var
	 * a" with cursor 5 and one edit at start 3, length 2, text " ". buf becomes "var ", newCursor
	 * = 3 + max(0, 5-3 + (1-2)) = 4, and then "a" is appended, giving "var a" with the cursor
	 * before a.
	 */
	private Pair applyTextEdits(String source, int cursor, Value textChanges) {
		int lastPos = 0;
		int newCursor = cursor;
		StringBuilder buf = new StringBuilder();

		if (textChanges.hasArrayElements()) {
			int len = (int) textChanges.getArraySize();
			List values = new ArrayList();
			for (int i = 0; i < len; ++i) {
				values.add(textChanges.getArrayElement(i));
			}
			for (Object obj : values) {
				Value edit = (Value) obj;
				Value span = edit.getMember("span");
				int spanStart = span.getMember("start").asInt();
				int spanLength = span.getMember("length").asInt();

				if (lastPos < spanStart) {
					buf.append(source, lastPos, spanStart);
				}

				// A missing or non-string newText deletes the span.
				String newText = "";
				Value newTextValue = edit.getMember("newText");
				if (newTextValue.isString()) {
					newText = newTextValue.asString();
				}
				int newTextStart = buf.length();
				buf.append(newText);

				if (cursor >= spanStart) {
					// Only edits starting at or before the original cursor move it, and the last
					// such edit decides where it ends up. Example of the clamp: with cursor 4
					// inside span 3, length 2, replaced by "", the offset is 4-3-2 = -1, clamped
					// to 0, so the cursor lands at newTextStart.
					newCursor = newTextStart + Math.max(0, cursor - spanStart + (newText.length() - spanLength));
				}

				lastPos = spanStart + spanLength;
			}

			// Copies whatever text follows the last span.
			if (lastPos < source.length()) {
				buf.append(source, lastPos, source.length());
			}
		}

		return new Pair<>(buf.toString(), newCursor);
	}

}
