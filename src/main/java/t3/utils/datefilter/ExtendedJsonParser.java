/*
 * Reads values written in a JSON-like shell syntax out of one text with a single moving cursor. It
 * handles quoted and `+`-joined strings with escapes, regex literals with flags, plain numbers,
 * wrapper calls such as `Date(...)`, `ISODate(...)`, `NumberInt(...)`, `NumberLong(...)` and
 * `NumberDecimal(...)`, object keys, and function declarations. Every reader starts at `position`,
 * consumes what it recognises and leaves `position` just past it, counting newlines into `line`
 * and `lineStart` so that errors report a 1-based line and column. `setInput` must run first,
 * because `position` starts at -1. Date strings are tried against four static formatters that
 * `setZone` shares across all instances.
 */
package t3.utils.datefilter;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;

import app.utils.Decimal128Number;
import app.utils.NumberUtils;
import app.utils.RegexFlags;
import app.utils.TextUtils2;
import t3.utils.time.ParsingDateFormats;

public class ExtendedJsonParser {

    protected String text; // text to parse

    /**
     * Starts at -1, so reading before `setInput` (or before setting `position` directly, as
     * `parseDate` does) is not possible; `advanceTo` rejects a negative value.
     */
    protected int position = -1; // current position

    /**
     * Zero-based; every error adds 1 to it.
     */
    protected int line = 0; // current line

    /**
     * The column in errors is `position - lineStart + 1`, so this must move to the character after
     * each counted newline.
     */
    protected int lineStart = 0; // position of the current line start

    /**
     * While non-zero, `advance` treats the cursor as inside a quoted literal and does not look for
     * comment markers.
     */
    protected char quoteChar = 0; // current quotation mark before a string literal

    /**
     * These flags persist between `advance` calls, so a comment can span many single-character
     * steps.
     */
    protected boolean inLineComment = false;
    protected boolean inBlockComment = false;
    protected boolean skipComments = true;
    /**
     * Only changes how `readNumber` boxes integer literals.
     */
    protected boolean preferIntegers=false;

    /**
     * Static, so all four formatters are shared by every parser instance, and `setZone` changes
     * them for every later parse.
     */
    private static DateTimeFormatter dateFormatZoned;
    private static DateTimeFormatter dateFormatOffset;
    private static DateTimeFormatter dateFormatLocal;
    private static DateTimeFormatter dateFormatPlain;
    static {
        // Ensures the formatters exist in UTC before any instance parses a date.
        setZone("UTC");
    }

    /**
     * The assignment order here is not the order of use; `parseInstantValue` tries zoned, then
     * offset, then local, then plain.
     */
    public static void setZone(String id) {
        dateFormatZoned = ParsingDateFormats.parsingMillisFormatter(id);
        dateFormatOffset = ParsingDateFormats.parsingFormatter(id);
        dateFormatPlain = ParsingDateFormats.parsingFormatterWithDefaults(id);
        dateFormatLocal = ParsingDateFormats.parsingNoSecondsFormatter(id);
    }

    /**
     * Resets parser and sets input
     */
    protected void setInput(String text) {
        this.text = text;
        this.position = 0;
        this.quoteChar = 0;
        this.inLineComment = false;
        this.inBlockComment = false;
        // Comment skipping is switched off on every reset, so `advance` then steps exactly one
        // character unless a caller sets `skipComments` again after this call.
        this.skipComments = false;
        this.lineStart = 0;
        this.line = 0;
    }

    /**
     * Trims the text and runs `readFunction` on it. Only the span up to the body's matching
     * closing brace is examined, and only a `ParseException2` turns into false.
     */
    public static boolean isValid(String text) {
        if (text==null) {
            return false;
        }
        ExtendedJsonParser parser=new ExtendedJsonParser();
        parser.setInput(text.trim());
        try {
            parser.readFunction();
        } catch (ParseException2 e) {
            return false;
        }
        return true;

    }

    /**
     * Returns the source of a function declaration, from the current position up to and including
     * the closing brace of the function body. Counts lines and columns for error reporting.
     *
     * @return The function source
     * @throws ParseException2 if the declaration or the body is incomplete
     */
    protected String readFunction() throws ParseException2 {
        // Remembered so that the returned source includes the keyword itself.
        final int start = this.position;
        // Steps over eight characters as the keyword without comparing them.
        this.position += "function".length();

        // get method signature
        // verify there is a closing ) before any brace
        if (isAtEnd()) {
            throw new ParseException2("Missing opening '(' of function declaration", position, line + 1, position - lineStart + 1);
        }
        // These are plain first-occurrence searches. For `function(a){return a}`, the search
        // starts at index 8 and finds ')' at 10, '{' at 11 and '}' at 20, which passes the check
        // below.
        int paramEnd = text.indexOf(')', position);
        int bodyStart = text.indexOf('{', position);
        int end = text.indexOf('}', position);

        // the parameter list must be closed before the body starts or ends
        if (paramEnd == -1 || (bodyStart >= 0 && bodyStart < paramEnd)||(end >= 0 && end < paramEnd)) {
            throw new ParseException2("Missing closing ')' of function declaration", position, line + 1, position - lineStart + 1);
        }
        // Uses `advanceTo` rather than `advance` so that newlines inside the parameter list are
        // counted and comment skipping is not triggered.
        advanceTo(paramEnd + 1);

        // skip blank
        skipWhitespace();

        // next character must be a '{'
        if (isAtEnd() || text.charAt(position) != '{') {
            throw new ParseException2("Missing opening '{' of function body", position, line + 1, position - lineStart + 1);
        }
        // The scan begins on the opening brace, so `depth` becomes 1 on the first character and
        // returns to 0 at the matching brace.
        int depth=0;
        boolean inString=false;
        boolean inLine=false;
        boolean inBlock=false;
        while (!isAtEnd()) {
            char c=text.charAt(position);
            // Safe because the cursor is at least one character past the keyword here.
            char prev=text.charAt(position-1);
            if (c=='\n') {
                line++;
                lineStart=position+1;
                // A newline ends a `//` comment, but not a block comment or a string.
                inLine=false;
            } else if (c=='"') {
                // Only double quotes are tracked as string delimiters. A quote right after a
                // backslash or a single quote does not toggle the string state, so `'"'` does not
                // open a string.
                if (!inBlock && !inLine && prev!='\\' && prev!='\'') {
                    inString=!inString;
                }

            } else if (c=='/') {
                if (!inString) {
                    if (prev=='/' && !inBlock) {
                        inLine=true;
                    } else if (prev=='*' && inBlock) {
                        inBlock=false;
                    }
                }
            } else if (c=='*') {
                if (!inString && prev=='/' && !inBlock && !inLine) {
                    inBlock=true;
                }
            } else if (c=='{') {
                if (!inString && !inBlock && !inLine) {
                    depth++;
                }
            } else if (c=='}') {
                if (!inString && !inBlock && !inLine) {
                    depth--;
                    // Returns the text from the keyword through this brace inclusive, then moves
                    // past it so the caller continues after the body.
                    if (depth<=0) {
                        String value = text.substring(start, position + 1);
                        advance();
                        return value;
                    }
                }
            }
            position++;
        }
        // Reached when the text ends while braces are still open.
        throw new ParseException2("Missing closing '}' of function body", position, line+1, position - lineStart + 1);
    }

    /**
     * Returns unescaped character for escape sequences like '\n' or 0
     */
    protected char unescapeChar(char c) {
        // A return of 0 marks an unknown escape, which `readUntil` keeps verbatim as backslash
        // plus character. `u` returns itself as a signal to read four hex digits.
        switch (c) {
            case 'b':
                return '\b';
            case 't':
                return '\t';
            case 'n':
                return '\n';
            case 'f':
                return '\f';
            case 'r':
                return '\r';
            case '/':
                return '/';
            case '\\':
                return '\\';
            case '\'':
                return '\'';
            case '"':
                return '"';
            case 'u':
                return 'u';
        }
        return 0;
    }

    /**
     * Reads quoted string
     */
    protected String readQuotedString() throws ParseException2 {
        // Accepts only double or single quotes; the backtick that `isQuote` allows is rejected
        // here.
        char startChar = text.charAt(position);
        if (startChar!='"' && startChar!='\'') {
            throw new ParseException2("Illegal string marker", position, line + 1, position - lineStart + 1);
        }

        advance();
        // `readUntil` resolves escapes before it tests the terminator, so an escaped quote stays
        // part of the content. The closing quote is consumed.
        return readUntil(t -> t==startChar).getFirst();
    }

    private boolean isQuote(char c) {
        return c=='"' || c=='\'' || c=='`';
    }
    /**
     * Reads quoted string plus all subsequent strings connected by a plus
     */
    protected String readConcatenatedString() throws ParseException2 {
        // Joins segments such as `"ab" + 'cd'` into `abcd`. Each segment may use its own quote
        // kind, including a backtick.
        char startChar = text.charAt(position);
        if (!isQuote(startChar)) {
            throw new ParseException2("Illegal string marker", position, line + 1, position - lineStart + 1);
        }

        advance();
        boolean acceptNext=false;
        final StringBuilder builder = new StringBuilder();
        do {
            // A fresh final copy is needed because the lambda cannot capture `startChar`, which is
            // reassigned below.
            final char marker = startChar;
            builder.append(readUntil(t -> t == marker).getFirst());

            // read ahead, collect next string only if there is plus before
            skipWhitespace();

            // end of input reached?
            if (position >= text.length()) {
                return builder.toString();
            }

            // next character is a plus?
            acceptNext = text.charAt(position) == '+';
            // When the next character is not a plus, the loop ends and the cursor is left on that
            // character for the caller.
            if (acceptNext) {
                advance();
                skipWhitespace();
                // A '+' at the very end of the text is reported as an illegal string marker.
                if (isAtEnd()) {
                    throw new ParseException2("Illegal string marker", position, line+1, position-lineStart+1);
                }
                char c = text.charAt(position);
                if (!isQuote(c)) {
                    throw new ParseException2("Illegal string marker", position, line+1, position-lineStart+1);
                }
                startChar=c;
                advance();
            }
        } while(acceptNext);
        return builder.toString();
    }

    protected char readUnicodeEscape() throws ParseException2 {
        StringBuilder token=new StringBuilder();
        int digits=0;
        while (!isAtEnd() && digits<4) {
            char c=text.charAt(position);
            if (isNewline(c)) {
                line++;
                lineStart=position+1;
                break;
            }
            if (!isHexDigit(c)) {
                throw new ParseException2("Not a unicode", position, line+1, position-lineStart+1);
            }
            token.append(c);
            digits++;
            advance();
        }
        if (digits!=4) {
            throw new ParseException2("Incomplete unicode", position, line+1, position-lineStart+1);

        }
        try {
            return  (char)Integer.parseInt(token.toString(), 16);
        } catch (NumberFormatException e) {
            throw new ParseException2("Couldn't parse unicode value: "+e.getMessage(), position, line + 1, position-lineStart+1);
        }
    }

    /**
     * Reads a Date from the arguments within Date(...), e.g. Date(10000) or Date("1970-01-01")
     */
    protected Date readDate() throws ParseException2 {
        // Steps over the four letters of the keyword without checking them; whitespace is allowed
        // before the parenthesis.
        this.position = this.position + "Date".length();
        skipWhitespace();
        if (isAtEnd() || text.charAt(position) != '(') {
            throw new ParseException2("Missing opening '(')", position, line + 1, position - lineStart + 1);
        }
        advance();

        // Consumes everything through the closing ')', so the errors below point one character
        // back at that parenthesis.
        List<QueryValue> arguments=readArguments();

        Instant instant;
        try {
            // How the argument list maps to an instant is decided by `DateArgsParser`; a null
            // result is reported the same way as a parse failure.
            instant = DateArgsParser.parseInstant(arguments);
        } catch (DateTimeParseException e) {
            throw new ParseException2("Invalid date format: "+e.getMessage(), position-1, line + 1, position - lineStart + 1);
        }
        if (instant==null) {
            throw new ParseException2("Invalid date format", position-1, line + 1, position - lineStart + 1);
        }
        return Date.from(instant);
    }

    public static Instant parseInstant(String value) {
        return parseInstantValue(value,false);
    }
    /**
     * Tries ISO first. With `excludeMillis`, that result (possibly null) is final. Otherwise a
     * pure integer string overrides it as epoch milliseconds, so `10000` becomes ten seconds after
     * the epoch. Non-numeric text keeps a successful ISO result or falls through the four
     * formatters, where the first success wins and each failure is swallowed.
     */
    private static Instant parseInstantValue(String value, boolean excludeMillis) {
        Instant instant;
        instant = InstantParser.parseIso(value);
        if (excludeMillis) {
            return instant;
        }
        try {
            instant=Instant.ofEpochMilli(Long.parseLong(value));
        } catch (NumberFormatException e) {
            // Non-numeric text with an ISO match returns here; without a match it falls to the
            // formatter chain below.
            if (instant!=null) {
                return instant;
            }
        }
        if (null==instant) {
            try {
                instant= dateFormatZoned.parse(value, Instant::from);
            } catch (DateTimeParseException e) {

            }
        }
        if (null==instant) {
            try {
                instant= dateFormatOffset.parse(value, Instant::from);
            } catch (DateTimeParseException e) {

            }
        }
        if (null==instant) {
            try {
                instant= dateFormatLocal.parse(value, Instant::from);
            } catch (DateTimeParseException e) {

            }
        }

        if (null==instant) {
            try {
                instant= dateFormatPlain.parse(value, Instant::from);
            } catch (DateTimeParseException e) {

            }
        }
        return instant;
    }

    public static Date parseDate(String value) {
        // Bypasses `setInput`, so `skipComments` keeps its default of true and `advance` tracks
        // quotes and skips comments while reading. The value must begin with the seven-character
        // keyword and '('.
        ExtendedJsonParser parser=new ExtendedJsonParser();
        parser.position=0;
        parser.text=value;
        try {
            return parser.readIsoDate();
        } catch (Exception e) {
            // Any failure, parse error or runtime exception alike, becomes null.
            return null;
        }
    }
    /**
     * Reads a Date from the argument within ISODate(...); without an argument the current date is returned
     */
    protected Date readIsoDate() throws ParseException2 {
        // Unlike `readDate`, no whitespace is allowed between the keyword and '('.
        this.position = this.position + "ISODate".length();
        if (isAtEnd() || text.charAt(position) != '(') {
            throw new ParseException2("Missing opening '(')", position, line + 1, position - lineStart + 1);
        }
        advance();

        List<QueryValue> arguments=readArguments();
        if (arguments.size()>1) {
            throw new ParseException2("Illegal number of arguments for ISODate", position-1, line + 1, position - lineStart + 1);
        }
        // `ISODate()` with no argument yields the current time.
        if (arguments.isEmpty()) {
            return new Date();
        }

        // Passing true restricts the argument to the ISO form; the epoch-millisecond and formatter
        // fallbacks are not used here.
        Instant instant = parseInstantValue(arguments.get(0).value,true);
        if (instant==null) {
            throw new ParseException2("Invalid date format", position-1, line + 1, position - lineStart + 1);
        }
        return Date.from(instant);
    }




    /**
     * Issues a Pattern object from a mongo-style regular expression literal, e.g. +/abc/i+
     */
    protected Pattern readRegex() throws ParseException2 {

        // The start position and line state are saved so that compile errors point at the opening
        // slash, not at the flags.
        final int regexStart = this.position;
        final int regexLine = this.line;
        final int regexLineStart = this.lineStart;

        if (text.charAt(this.position) != '/') {
            throw new ParseException2("Regex must start with a '/'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        this.position++;
        if (this.isAtEnd()) {
            throw new ParseException2("Missing closing '/' for regex", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        // Searches for the closing slash, skipping any slash preceded by an odd number of
        // backslashes. In `/a\/b/` the middle slash has one backslash before it and is skipped;
        // the final one has none and ends the body.
        int pos=position;
        do  {
            pos = this.text.indexOf('/', pos);
            if (pos == -1) {
                throw new ParseException2("Missing closing '/' for regex", this.position, this.line + 1, this.position - this.lineStart + 1);
            }

            int escapeCount=0;
            int p=pos;
            // The backward scan stops at the opening slash at the latest, since that slash is not
            // a backslash.
            while (text.charAt(p-escapeCount-1)=='\\') {
                escapeCount++;
            }
            if ((escapeCount%2)==0) {
                break;
            }
            pos++;
        } while (true);


        String text=this.text.substring(this.position, pos);
        // `advanceTo` counts any newlines inside the regex body.
        this.advanceTo(pos+1);

        // read flags; unknown letters are skipped, anything else ends the flags
        int plainFlags = 0;

        // Letters recognised by `RegexFlags` are ORed into the `Pattern` flags, any other ASCII
        // letter (including `g`) is consumed without effect, and the first non-letter ends the
        // flag list.
        while (!this.isAtEnd()) {
            char c = this.text.charAt(this.position);
            int regexOption = RegexFlags.flagValue(c);
            if (regexOption != 0) {
                plainFlags |= regexOption;
            } else if ('g' != c && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c) < 0) {
                if (this.isNewline(c)) {
                    this.line++;
                    this.lineStart = this.position + 1;
                }
                break;
            }
            this.advance();
        }

        try {
            return Pattern.compile(TextUtils2.unescapeRegex(text), plainFlags);
        } catch (PatternSyntaxException|StringIndexOutOfBoundsException e) {
            throw new ParseException2("The provided pattern is not valid: "
                        + (e instanceof PatternSyntaxException ? ((PatternSyntaxException)e).getDescription() : ""),
                    regexStart, regexLine + 1, regexStart - regexLineStart + 1);
        } catch (IllegalArgumentException e) {
            throw new ParseException2("Could not compile regex", regexStart, regexLine + 1, regexStart - regexLineStart + 1);
        }
    }

    /**
     * Issues a integer object from the arguments within +NumberInt(123)+
     */
    protected Integer readNumberInt() throws ParseException2 {
        this.position = this.position + "NumberInt".length();
        skipWhitespace();
        if (isAtEnd() || text.charAt(position) != '(') {
            throw new ParseException2("Expecting a '(' for NumberInt", position, line + 1, position - lineStart + 1);
        }
        advance();

        List<QueryValue> arguments=readArguments();
        if (arguments.isEmpty()) {
            throw new ParseException2("Missing parameter for NumberInt", position-1, line + 1, position - lineStart + 1);
        }
        if (arguments.size()>1) {
            throw new ParseException2("Too many parameters", position-1, line + 1, position - lineStart + 1);
        }
        try {
            // A quoted argument is parsed from its content, so `NumberInt("5")` and `NumberInt(5)`
            // both give 5; a value outside the int range fails.
            return Integer.parseInt(arguments.get(0).value);
        } catch (NumberFormatException e) {
            throw new ParseException2("Illegal value for NumberInt", position - 1, line + 1, position - lineStart + 1);
        }
    }

    protected Long readLong() throws ParseException2 {
        return readLongWithName("Long");
    }
    protected Long readNumberLong() throws ParseException2 {
        return readLongWithName("NumberLong");
    }
    /**
     * Shared by `Long(...)` and `NumberLong(...)`; the keyword only sets how far to skip and the
     * error wording.
     */
    private Long readLongWithName(String keyword) throws ParseException2 {
        this.position = this.position + keyword.length();
        skipWhitespace();
        if (isAtEnd() || text.charAt(position) != '(') {
            throw new ParseException2(String.format("Expecting a '(' for %s", keyword), position, line + 1, position - lineStart + 1);
        }
        advance();

        List<QueryValue> arguments=readArguments();
        if (arguments.isEmpty()) {
            throw new ParseException2(String.format("Missing parameter for %s", keyword), position-1, line + 1, position - lineStart + 1);
        }
        if (arguments.size()>1) {
            throw new ParseException2("Too many parameters", position-1, line + 1, position - lineStart + 1);
        }
        try {
            return Long.parseLong(arguments.get(0).value);
        } catch (NumberFormatException e) {
            throw new ParseException2(String.format("Illegal value for %s", keyword), position - 1, line + 1, position - lineStart + 1);
        }
    }

    protected Decimal128 readDecimal128() throws ParseException2 {
        return readDecimalWithName("Decimal128");
    }

    protected Decimal128 readNumberDecimal() throws ParseException2 {
        return readDecimalWithName("NumberDecimal");
    }

    private Decimal128 readDecimalWithName(String name) throws ParseException2 {
        this.position = this.position + name.length();
        skipWhitespace();
        if (isAtEnd() || text.charAt(position) != '(') {
            throw new ParseException2(String.format("Expecting a '(' for %s", name), position, line + 1, position - lineStart + 1);
        }
        advance();

        List<QueryValue> arguments=readArguments();
        if (arguments.isEmpty()) {
            throw new ParseException2(String.format("Missing parameter for %s", name), position-1, line + 1, position - lineStart + 1);
        }
        if (arguments.size()>1) {
            throw new ParseException2("Too many parameters", position-1, line + 1, position - lineStart + 1);
        }
        try {
            QueryValue qv = arguments.get(0);
            // A quoted argument is parsed as written, keeping its digits. An unquoted one goes
            // through a double first, so `NumberDecimal(1)` becomes `1.0`, and a value a double
            // cannot hold exactly is rounded.
            if (qv.exact) {
                return Decimal128.parse(qv.value);
            } else {
                return Decimal128.parse(Double.toString(Double.parseDouble(qv.value)));
            }
        } catch (NumberFormatException e) {
            throw new ParseException2(String.format("Illegal value for %s", name), position - 1, line + 1, position - lineStart + 1);
        }
    }

    /**
     * Reads one argument with `readArgument` and then requires ')'. `Int32(1, 2)` therefore fails
     * at the comma, and `Int32()` yields an empty value that fails as an illegal argument.
     */
    protected Integer readInt32() throws ParseException2 {
        this.position = this.position + "Int32".length();

        // skip blank
        skipWhitespace();

        if (isAtEnd() || text.charAt(position) != '(') {
            throw new ParseException2("Expecting a '(' for Int32", position, line + 1, position - lineStart + 1);
        }
        advance();

        QueryValue arg=readArgument();
        int num;
        try {
            num=Integer.parseInt(arg.value);
        } catch (NumberFormatException e) {
            throw new ParseException2("Illegal Int32 argument", position, line + 1, position - lineStart + 1);
        }

        skipWhitespace();
        if (isAtEnd() || text.charAt(position) != ')') {
            throw new ParseException2("Expecting a ')' for Int32", position, line + 1, position - lineStart + 1);
        }
        advance();
        return num;
    }

    /**
     * Reads an integer or floating point number, taking leading minus and plus signs into account
     */
    protected Object readNumber() throws ParseException2 {

        int p=position;
        // Collects the longest run of sign, digit, dot and exponent characters; whether they form
        // a valid number is decided only by the parse calls below.
        skipNumberChars();
        String s=text.substring(p, position);
        try {
            if (s.contains("e") || s.contains("E")) {
                // floating point notation
                return Double.parseDouble(s);
            }
            if (s.contains(".")) {
                return Double.parseDouble(s);
            }
            Long l=null;
            try {
                l=Long.parseLong(s);
            } catch (NumberFormatException e) {

            }
            // Reached when the digits overflow a long, which gives a double, or when the run is
            // malformed or empty, as with `1-2`, which makes `Double.parseDouble` fail into the
            // outer catch.
            if (l==null) {
                return Double.parseDouble(s);
            }

            // With this on, `42` becomes Integer 42 and `3000000000` becomes Long.
            if (preferIntegers) {
                if (l<=Integer.MAX_VALUE && l>=Integer.MIN_VALUE) {
                    return l.intValue();
                }
                return l;
            }

            // values from Integer.MAX_VALUE upwards stay long
            if (l>=Integer.MAX_VALUE) {
                return l;
            } else {
                // convert to double,
                return Double.parseDouble(s);
            }
        } catch (NumberFormatException e) {
            throw new ParseException2("Illegal number value", position, line + 1, position - lineStart + 1);
        }

    }


    protected Object readTypedNumber() throws ParseException2 {
        int p=position;
        skipNumberChars();
        String s=text.substring(p, position);
        Number number;
        try {
            // `NumberUtils` chooses the target type from the literal, and an empty result is
            // rejected. The `ParseException2` thrown here is not a `NumberFormatException`, so it
            // passes through the catch unchanged.
            Optional<Class<? extends Number>> optional = NumberUtils.inferType(new String[] { s });
            if (!optional.isPresent()) {
                throw new ParseException2("Illegal number value", position, line + 1, position - lineStart + 1);
            }
            number=NumberUtils.coerceNumber(optional.get(), Decimal128Number.parseDecimal(s));
        } catch (NumberFormatException ex) {
            throw new ParseException2("Illegal number value", position, line + 1, position - lineStart + 1);
        }
        return NumberUtils.unwrapNumber(number);
    }

    /**
     * Skips characters that would occur in a number literal: '+', '-', '.', '0'-'9', 'e', 'E'
     */
    protected void skipNumberChars() {
        int len=text.length();
        while (position<len) {
            char c=text.charAt(position);
            // A newline is counted before the check, although it always stops the loop.
            if (isNewline(c)) {
                line++;
                lineStart=position+1;
            }
            if (!isNumberChar(c)) {
                break;
            }
            advance();
        }
    }

    /**
     * Reads key name. If name is quoted &#39; or &quot; is accepted.
     */
    protected String readKey() throws ParseException2 {
        // Returns null when only whitespace remains, so callers can detect the end.
        skipWhitespace();
        if (isAtEnd()) {
            return null;
        }

        boolean quoted=false;
        Predicate<Character> predicate;
        char c = text.charAt(position);
        if (c == '"' || c == '\'') {
            quoted=true;
            // A quoted key ends only at the same quote, with escapes resolved. An unquoted key
            // ends at a blank, ':' or '}'. Either terminator is consumed.
            predicate = qc -> qc == c;
            advance();
        } else {
            predicate = qc-> ExtendedJsonParser.isBlank(qc) || qc == ':' || qc == '}';
        }

        Pair<String, Character> result =readUntil(predicate);
        String key=result.getFirst();
        Character Terminator=result.getSecond();
        // An empty quoted key such as `""` is allowed; an empty unquoted key is not.
        if (!quoted && key.isEmpty()) {

            throw new ParseException2("No key detected", position, line+1, position-lineStart+1);
        }

        // Unquoted keys are restricted: no dot, none of the listed punctuation, and no leading
        // digit. Quoting lifts all three rules.
        if (!quoted) {
            if (key.indexOf('.') >= 0) {
                throw new ParseException2("Field names in dot notation need to be in quotes", position, line + 1, position - lineStart + 1);
            }
            if (StringUtils.containsAny(key, "^°!\"§%&/()=?´`[]{\\*+'#-,;<>")) {
                throw new ParseException2("Field names containing special characters/punctuation need to be in quotes", position, line + 1, position - lineStart + 1);
            }
            if (Character.isDigit(key.charAt(0))) {
                throw new ParseException2("Field names starting with digits need to be in quotes", position, line + 1, position - lineStart + 1);
            }
        }

        // An unquoted key ended by '}', as in `{a}`, has no value.
        if (Terminator=='}') {
            throw new ParseException2("Detected key without value", position, line + 1, position - lineStart + 1);
        }
        // For a quoted key the terminator is the quote, and an unquoted key may end at a blank, as
        // in `name : 1`; both cases skip whitespace and require the colon.
        if (Terminator!=':') {
            skipWhitespace();
            if (isAtEnd() || text.charAt(position) != ':') {
                throw new ParseException2("Expected a ':' after key", position, line + 1, position - lineStart + 1);
            }
            advance();
        }
        return key;
    }

    /**
     * Resets the parser and returns the whole text with escapes resolved; for example, a backslash
     * followed by `t` becomes a tab, while an unknown escape such as `\q` is kept as written.
     */
    public String unquote(String text) throws ParseException2 {
        setInput(text);
        return readUntilEnd().getFirst();
    }

    /**
     * Reads the rest of the text, resolving escape sequences.
     */
    private Pair<String, Character> readUntilEnd() throws ParseException2 {
        return readUntil(null);
    }

    /**
     * Reads until a character matches the predicate, resolving escape sequences. Returns the text read
     * and the terminator character.
     */
    private Pair<String, Character> readUntil(Predicate<Character> str) throws ParseException2 {
        // With a null predicate it reads to the end, and the returned terminator is 0. With a
        // predicate, reaching the end without a match is "Unterminated string".
        StringBuilder token = new StringBuilder();

        while (!isAtEnd()) {
            char c = text.charAt(position);
            if (isNewline(c)) {
                line++;
                lineStart = position + 1;
            }
            if (c=='\\') {
                advance();
                if (isAtEnd()) {
                    throw new ParseException2("Unterminated string", position, line+1, position-lineStart+1);
                }
                // Escapes are resolved before the terminator test, so an escaped terminator
                // becomes content instead of ending the read.
                char e=unescapeChar(text.charAt(position));
                if (e==0) {
                    token.append('\\');
                    token.append(text.charAt(position));
                    advance();
                    continue;
                }
                if (e=='u') {
                    advance();
                    token.append(readUnicodeEscape());
                    continue;
                }
                if (isNewline(e)) {
                    line++;
                    lineStart=position+1;
                }
                token.append(e);
                advance();
            } else if (str!=null && str.test(c)) {
                advance();
                return new Pair<>(token.toString(), c);
            } else {
                token.append(c);
                advance();
            }
        }
        if (str!=null) {
            throw new ParseException2("Unterminated string", position, line + 1, position - lineStart + 1);
        }

        return new Pair<>(token.toString(), (char) 0);
    }

    /**
     * Reads and returns function arguments
     */
    protected List<QueryValue> readArguments() throws ParseException2 {
        // Expects the cursor just after '(' and consumes through ')'. Commas are skipped on their
        // own, so `(1,,2)` yields two arguments, and `(1, "a")` yields `1` as not exact and `a` as
        // exact.
        ArrayList<QueryValue> arguments=new ArrayList<>();
        do {
            if (isAtEnd()) {
                throw new ParseException2("Expecting closing ')'", position, line + 1, position - lineStart + 1);
            }
            // read argument
            skipWhitespace();
            if (isAtEnd()) {
                throw new ParseException2("Missing closing ')'", position, line + 1, position - lineStart + 1);
            }
            char c=text.charAt(position);
            if (c==',') {
                advance();
                continue;
            }
            if (c==')') {
                advance();
                break;
            }
            arguments.add(readArgument());
        } while(true);

        return arguments;
    }

    /**
     * Reads single argument (quoted or plain) from function call
     */
    protected QueryValue readArgument() throws ParseException2 {
        skipWhitespace();
        if (isAtEnd()) {
            throw new ParseException2("Unexpected end of JSON text", this.position, line+1, this.position-lineStart+1);
        }
        QueryValue argument=new QueryValue();
        char c = text.charAt(this.position);

        // Quoted arguments are marked exact so that callers such as `readDecimalWithName` can keep
        // their text unchanged.
        if (c == '"' || c == '\'') {
            argument.value=readQuotedString();
            argument.exact=true;
        } else {
            argument.exact=false;
            int start=position;
            // An unquoted argument runs up to a blank, ',' or ')', which is not consumed. Running
            // out of text first is an error because the call would be unclosed.
            skipUntil(t->isBlank(t) || t==',' || t==')');
            if (isAtEnd()) {
                throw new ParseException2("Unexpected end of function argument", position, line + 1, position - lineStart + 1);
            }
            argument.value = text.substring(start, position);
        }
        return argument;
    }

    protected static boolean isBlank(char c)  {
        // `Character.isWhitespace` excludes the no-break spaces, so the three no-break space code
        // points are added below.
        if (Character.isWhitespace(c)) {
            return true;
        }
        if (isUnicodeSpace(c)) {
            return true;
        }
        return false;
    }

    private static boolean isUnicodeSpace(char c) {
        if (c==0x00A0) {
            return true;
        }
        if (c==0x202F) {
            return true;
        }
        if (c==0x2007) {
            return true;
        }
        return false;
    }

    protected static boolean isNumberChar(char c)  {
        // Accepts signs and exponent letters in any position; validity is left to the number
        // parsers.
        return "-+.0123456789Ee".indexOf(c)>=0;
    }

    protected static boolean isHexDigit(char c)  {
        return "0123456789abcdefABCDEF".indexOf(c)>=0;
    }


    protected static boolean isNewline(char c) {
        // Only '\n' starts a new line, so `\r\n` counts once and a lone '\r' does not count.
        return c=='\n';
    }

    protected static boolean isLetter(char c) {
        return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c)>=0;
    }

    /**
     * Skips all whitespace from current position.
     */
    protected void skipWhitespace() {
        while (!isAtEnd()) {
            char c = text.charAt(position);
            // A newline is also blank, so it is counted here and then skipped.
            if (isNewline(c)) {
                line++;
                lineStart = position + 1;
            }
            if (!isBlank(c)) {
                break;
            }
            advance();
        }
    }

    /**
     * Skips all characters from current position until predicate returns true.
     *
     * @param predicate stop condition
     */
    protected void skipUntil(Predicate<Character> predicate) {
        // Stops on the matching character without consuming it.
        while (!isAtEnd()) {
            char c = text.charAt(position);
            if (isNewline(c)) {
                line++;
                lineStart = position + 1;
            }
            if (predicate.test(c)) {
                break;
            }
            advance();
        }
    }

    /**
     * Returns true if cursor is at end of text
     */
    protected boolean isAtEnd() {
        return position >= text.length();
    }

    // makes sure that the line/column counters are correctly updated before;
    // the difference to the "normal" advance method is that this doesn't
    // skip comments.
    protected void advanceTo(int limit) throws ParseException2 {

        // Moves straight to `limit`, clamped to the text length, counting newlines on the way. It
        // does not touch the quote or comment state.
        int len=text.length();
        if (position<0) {
            throw new ParseException2("Illegal state", position, line+1, position-lineStart+1);
        }
        while (position<limit && position<len) {
            if (isNewline(text.charAt(position))) {
                line++;
                lineStart = position + 1;
            }
            position++;
        }
    }

    /**
     * Advances text cursor one character ahead. Skips over comments, but takes quotation marks and
     * new lines into account.
     */
    protected void advance() {

        // Without `skipComments`, this is a plain one-character step; clamping to 0 lets the first
        // step work from the initial -1.
        int len=text.length();
        position++;
        if (position<0) {
            position=0;
        }
        if (!skipComments) {
            return;
        }
        while(position<len) {
            char c = text.charAt(position);
            char d = position + 1 < len ? text.charAt(position + 1) : 0;
            // Inside a line comment the cursor stops on the newline itself and leaves it for the
            // caller's loop to count. For `a//x` followed by a newline, one step from 'a' lands on
            // that newline.
            if (inLineComment) {
                if (isNewline(c)) {
                    inLineComment = false;
                    return;
                }
            } else if (inBlockComment) {
                if (c == '*' && d == '/') {
                    inBlockComment = false;
                    position++;
                } else if (isNewline(c)) {
                    line++;
                    lineStart = position + 1;
                }
            } else if (quoteChar != 0) {
                if (c == quoteChar && !isEscaped()) {
                    quoteChar = 0;
                }
                return;
            } else if (isQuote(c) && !isEscaped()) {
                quoteChar = c;
                return;
            } else if (c == '/' && d == '/' && !isEscaped()) {
                position++;
                inLineComment = true;
            } else if (c == '/' && d == '*' && !isEscaped()) {
                position++;
                inBlockComment = true;
            } else {
                return;
            }

            position++;
        }
    }

    /**
     * Counts the backslashes directly before the cursor; an odd count means the character is
     * escaped, so in `\\"` the quote is not escaped.
     */
    private boolean isEscaped() {
        int slashes=0;
        for (int i=position-1;i>=0;i--) {
            if (text.charAt(i)!='\\') {
                break;
            }
            slashes++;
        }
        return (slashes%2)==1;
    }


}
