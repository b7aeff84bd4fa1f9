/*
 * Glue between TypeScriptEngine/LanguageServiceAccess (Java) and the TypeScript language service
 * of typescriptServices.js, which is evaluated before this file in the same global scope and
 * defines the global "ts".
 *
 * createLanguageServiceAccess() returns the object whose members LanguageServiceAccess calls.
 * Script texts live in the Java side's virtual file store; this side only keeps the open file
 * names and a version per file, and reads every text through the host function
 * readFileContents(fileName), which the engine binds after this file has been evaluated (so it is
 * only looked up when the service runs). The library declarations (lib.es5.d.ts) are read the same
 * way, from the classpath folder of this file.
 */
function createLanguageServiceAccess() {
	var versions = {};
	var fileNames = [];

	var compilerOptions = {
		allowJs: true,
		checkJs: false,
		noEmit: true,
		target: ts.ScriptTarget.ES5
	};

	function readText(fileName) {
		var text = readFileContents(fileName);
		return (text === null || text === undefined) ? undefined : String(text);
	}

	var host = {
		getCompilationSettings: function () {
			return compilerOptions;
		},
		getScriptFileNames: function () {
			return fileNames.slice();
		},
		getScriptVersion: function (fileName) {
			return String(versions[fileName] || 0);
		},
		getScriptSnapshot: function (fileName) {
			var text = readText(fileName);
			return text === undefined ? undefined : ts.ScriptSnapshot.fromString(text);
		},
		getCurrentDirectory: function () {
			return String(currentWorkingDirectory());
		},
		getDefaultLibFileName: function () {
			return "lib.es5.d.ts";
		},
		fileExists: function (fileName) {
			return readText(fileName) !== undefined;
		},
		readFile: function (fileName) {
			return readText(fileName);
		},
		useCaseSensitiveFileNames: function () {
			return true;
		}
	};

	var service = ts.createLanguageService(host, ts.createDocumentRegistry());

	function toDiagnostics(diagnostics) {
		var result = [];
		for (var i = 0; i < diagnostics.length; i++) {
			var d = diagnostics[i];
			result.push({
				category: d.category,
				start: d.start,
				length: d.length,
				messageText: ts.flattenDiagnosticMessageText(d.messageText, "\n")
			});
		}
		return result;
	}

	function copyOptions(options) {
		// the Java side hands in a map proxy; the formatter gets a plain object
		var copy = {};
		for (var key in options) {
			copy[key] = options[key];
		}
		return copy;
	}

	return {
		addFile: function (fileName) {
			fileName = String(fileName);
			if (fileNames.indexOf(fileName) < 0) {
				fileNames.push(fileName);
			}
			versions[fileName] = (versions[fileName] || 0) + 1;
		},

		removeFile: function (fileName) {
			fileName = String(fileName);
			var index = fileNames.indexOf(fileName);
			if (index >= 0) {
				fileNames.splice(index, 1);
			}
			delete versions[fileName];
		},

		updateFile: function (fileName) {
			fileName = String(fileName);
			if (fileNames.indexOf(fileName) < 0) {
				fileNames.push(fileName);
			}
			versions[fileName] = (versions[fileName] || 0) + 1;
		},

		getCompilerOptionsDiagnostics: function () {
			return toDiagnostics(service.getCompilerOptionsDiagnostics());
		},

		getSyntacticDiagnostics: function (fileName) {
			return toDiagnostics(service.getSyntacticDiagnostics(String(fileName)));
		},

		getSemanticDiagnostics: function (fileName) {
			return toDiagnostics(service.getSemanticDiagnostics(String(fileName)));
		},

		getCompletionsAtPosition: function (fileName, position) {
			var info = service.getCompletionsAtPosition(String(fileName), position, undefined);
			return info ? info : null;
		},

		getAllCompletionEntryDetails: function (fileName, position, names) {
			fileName = String(fileName);
			var result = [];
			for (var i = 0; i < names.length; i++) {
				var details = service.getCompletionEntryDetails(fileName, position, String(names[i]),
						undefined, undefined, undefined);
				result.push(details ? details : null);
			}
			return result;
		},

		getFormattingEditsForDocument: function (fileName, options) {
			return service.getFormattingEditsForDocument(String(fileName), copyOptions(options));
		},

		dispose: function () {
			service.dispose();
		}
	};
}
