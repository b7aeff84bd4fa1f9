package t3.utils.mongo.query;

import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.datefilter.ParseException2;
import t3.utils.editor2.ScriptError;
import t3.utils.extjson.ExtendedJsonParser;
import app.utils.parser.tree.PrefixedPropertyAssignmentContext;
import app.utils.parser.tree.EmptyListener;

/**
 * Parse tree listener that appends a ScriptError for each error node and for each hashtag the
 * extended JSON parser rejects.
 */
class ParseErrorCollector extends EmptyListener {
	
	final List errors;
	
	ParseErrorCollector(List errors) {
		this.errors = errors;
	}
	
	@Override
	public void visitErrorNode(ErrorNode err) {
		Token tok = err.getSymbol();
		//note that the indices can sometimes be invalid positions
		int line = tok.getLine(), pos = tok.getCharPositionInLine();
		int indexStart = tok.getStartIndex(), indexEnd = tok.getStopIndex();
		int len = 1; //if startIndex or stopIndex is invalid, length will be set to 1
		// Example: start 4 and stop 6 give a length of 3.
		if(indexStart >= 0 && indexEnd >= indexStart)
			len = indexEnd-indexStart+1;
		// Token lines are 1-based, while ScriptError takes line-1.
		errors.add(new ScriptError(line-1, pos, len, err.getText()));
	}
	
	@Override
	public void checkHashtag(PrefixedPropertyAssignmentContext ctx) {
		TerminalNode prefix = ctx.getPrefix();
		TerminalNode ident = ctx.getIdentifier().getToken();
		if(prefix== null || ident == null)
			return; //just to be safe
		
		//check the hashtag by parsing it as a value in a JSON document
		String json = "{ property : "+prefix.getText()+ident.getText()+" }";
		try {
			ExtendedJsonParser p = new ExtendedJsonParser();
			p.parseSimple(json, false);
		} catch(ParseException2 ex) {
			//an exception is thrown => this is an invalid sequence
			//=> add an error that explains the problem
			Token tokenPrefix = prefix.getSymbol(), tokenId = ident.getSymbol();
			int line = tokenPrefix.getLine(), pos = tokenPrefix.getCharPositionInLine();
			// The error span runs from the start of the prefix to the end of the identifier.
			int indexStart = tokenPrefix.getStartIndex(), indexEnd = tokenId.getStopIndex();
			int len = 1; //if startIndex or stopIndex is invalid, length will be set to 1
			if(indexStart >= 0 && indexEnd >= indexStart)
				len = indexEnd-indexStart+1;
			errors.add(new ScriptError(line-1, pos, len, "unrecognized hashtag - "+prefix.getText()+ident.getText()));
		}
	}
}
