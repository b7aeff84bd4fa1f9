package app.utils;

import java.util.Arrays;
import java.util.List;

enum ReservedFileChar {
	
    LESS_THAN("<"),
    GREATER_THAN(">"),
    COLON(":"),
    SLASH("/"),
    PIPE("|","|","\\|"),
    QUOTATION_MARK("\""),
    BACKSLASH("\\","\\","\\\\"),
    QUESTION_MARK("?","?","\\?"),
    ASTERISK("*","*","\\*"),
    NULL("\u0000"),
    DOT(".", ".", "\\."),
    SPACE(" ","Space"),
    AMPERSAND("&","&&"),
    DOLLAR_SIGN("$", "$", "\\$"),
    TAB("\t", "\\t", "\\t"),
    NEW_LINE("\n", "\\n", "\\n"),
    CARRIAGE_RETURN("\r", "\\r", "\\r");

 

    public final  String character;
    /**regular expression representation */
    public final  String regexCharacter;
    /**string representation*/
    public final  String stringRepresentation;

    ReservedFileChar(String character) {
        this.character = character;
        this.stringRepresentation = character;
        this.regexCharacter = character;
    }
    
    ReservedFileChar(String character, String stringRepresentation) {
        this.character = character;
        this.regexCharacter = character;
        this.stringRepresentation = stringRepresentation;
    }
   
    ReservedFileChar(String character, String stringRepresentation, String regexCharacter) {
        this.character = character;
        this.stringRepresentation = stringRepresentation;
        this.regexCharacter = regexCharacter;
    }

		public static List getReservedCharsWindows() {
			return Arrays.asList(LESS_THAN, GREATER_THAN, COLON, SLASH, PIPE, QUOTATION_MARK, BACKSLASH, QUESTION_MARK, ASTERISK, NULL,TAB,NEW_LINE, CARRIAGE_RETURN);
		}

		public static List getReservedCharsUnix() {
			return Arrays.asList(LESS_THAN, GREATER_THAN, COLON, SLASH, PIPE, AMPERSAND);
		}
   
		public static List getInvalidDatabaseNameCharactersUnix() {
			return Arrays.asList(SLASH, BACKSLASH, DOT, SPACE, QUOTATION_MARK,DOLLAR_SIGN, NULL);
		}
		public static List getInvalidDatabaseNameCharactersWindows() {
			return Arrays.asList(SLASH, BACKSLASH, DOT, SPACE, QUOTATION_MARK,DOLLAR_SIGN, ASTERISK, LESS_THAN, GREATER_THAN, COLON, PIPE, QUESTION_MARK,NULL);
		}
}
