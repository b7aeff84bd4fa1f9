/*
 * Collects syntax errors reported during ANTLR parsing as ScriptError entries appended to the
 * shared list.
 */
package t3.utils.mongo.query;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.editor2.ScriptError;

class SyntaxErrorCollector extends BaseErrorListener {
	
	final List errors;
	
	SyntaxErrorCollector(List errors) {
		this.errors = errors;
	}
	
	@Override
	public void syntaxError(Recognizer recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException err) {
		int len = 1;
		if(offendingSymbol instanceof Token) {
			len = Math.max(1, ((Token)offendingSymbol).getText().length());
		}
		
		// ANTLR lines are 1-based, so one is subtracted. The length falls back to 1 when the
		// symbol is not a token or its text is empty.
		errors.add(new ScriptError(line-1, charPositionInLine, len, msg));
	}
}
