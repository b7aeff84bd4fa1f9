/*
 * Builds a tree of DocumentField2, ObjectField, ArrayField and DocumentField nodes from extended
 * JSON, including constructors such as ObjectId, UUID, Binary, Timestamp, DBRef and Code, /regex/
 * literals and #hashtags. Entry points reset the shared cursor state, point it at the input and
 * call readDocument, readArray or readEmbeddedDocument, which push a root ParseFrame and hand off
 * to parseFields. That loop pushes a frame for each nested '{' or '[', pops one per closing
 * bracket and counts commas against values per frame. Scalars go through readValue, which picks a
 * reader by the prefix at the cursor. This state lives on the instance, so parses on one instance
 * must not overlap.
 */
package t3.utils.extjson;

import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.BsonBinarySubType;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.TextUtils;
import app.utils.RegexFlags;
import app.utils.settings.AppProperties;
import t3.utils.datefilter.ParseException2;
import t3.utils.datefilter.DateRangeQuery;
import t3.utils.datefilter.QueryValue;
import app.utils.document.ArrayField;
import app.utils.document.BaseField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.uuid.DocumentConverter;
import t3.utils.uuid.HexUuidCodec;
import t3.utils.uuid.UuidBytes;

/**
 * Takes its cursor fields (text, position, line, lineStart, preferIntegers and the quote and
 * comment flags) and lower-level readers such as skipWhitespace, readKey, readArgument and
 * readArguments from the datefilter parser it extends, since none of them is declared here; it
 * adds the frame-based tree building and the typed-value readers.
 */
public class ExtendedJsonParser extends t3.utils.datefilter.ExtendedJsonParser {

    /**
     * Tells whether the input is a '['-wrapped list by looking only at its first and last
     * significant characters; the contents are not parsed. It returns true when both ends are
     * brackets and false when neither is, and it throws when the two ends disagree or the input is
     * blank. Example: "[{a:1}]" gives true, "{a:1}" gives false, and both "{}]" and "[{}" throw.
     */
    public boolean looksLikeArray(final String text) throws ParseException2 {
        reset();

        this.text = text;
        position = 0;

        if (StringUtils.isBlank(this.text)) {
            throw new ParseException2(
                "Blank json input, please insert proper json",
                position,
                line + 1,
                position - lineStart + 1);
        }

        boolean start = false;
        // start records whether the last significant character is ']'. For "[{}]\n"
        // lastSignificantIndex gives 3, which holds the ']', so start is true.
        if (this.lastSignificantIndex(text) >= 0 && text.charAt(this.lastSignificantIndex(text)) == ']') {
            start = true;
        }

        this.skipWhitespace();

        char startChar = text.charAt(position);

        if (this.isAtEnd()) return false;

        // Both ends are brackets, so true is returned without reading what lies between them; "[
        // not json ]" also gives true.
        if (startChar == '[' && start) {
            return true;
        }

        // The text ends with ']' but opens with something else, as in "{}]"; the error points at
        // that first significant character.
        if (startChar != '[' && start) throw new ParseException2(
            "Expecting an opening '['",
            position,
            line + 1,
            position - lineStart + 1);

        // Here the text opens with '[' but its last significant character is not ']', as in
        // "[{a:1}".
        if (startChar == '[') {

            // advanceTo is called one step at a time until isAtEnd, so the cursor and whatever
            // line tracking advanceTo does reach the end of the text before the error is built.
            do { advanceTo(position + 1);
            } while (!isAtEnd());

            // The error is placed one line below the cursor and one character past it. Because
            // lineStart is set equal to position, the reported column always comes out as 1.
            line++;
            position++;
            lineStart = position;

            throw new ParseException2(
                "Expecting a closing ']'",
                position,
                line + 1,
                position - lineStart + 1);
        }

        // Neither end is a bracket: the state is cleared so the instance keeps no text, and the
        // input is reported as not an array.
        reset();

        return false;
    }

    /**
     * Returns the index of the last character that is neither isBlank nor isNewline, scanning from
     * the end. It gives -1 for an empty string or one made only of such characters. For "ab \n" it
     * returns 1.
     */
    private int lastSignificantIndex(final String s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            if (!this.isBlank(s.charAt(i)) && !this.isNewline(s.charAt(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Anchored match for exactly 24 hexadecimal digits in either case. readObjectId checks its
     * string argument against it before building an ObjectId.
     */
    private static final Pattern objectIdPattern = Pattern.compile("^[0-9a-fA-F]{24}$");

    /**
     * One codec is shared by every instance and built once when the class loads. Each UUID reader
     * turns its hex argument into bytes with its decode2 method.
     */
    private static final HexUuidCodec hexCodec;

    static {

        hexCodec = new HexUuidCodec();
    }

    /**
     * When true, a resolved hashtag becomes its parsed document. When false, it becomes a STRING
     * field holding the tag text. reset leaves this flag alone, so the last value set by
     * parseDocument carries over to later calls such as parseDocumentAt.
     */
    private boolean strictHashtags = true;

    /**
     * Collects every hashtag text that readHashtag accepts, with the '#' included. reset never
     * clears it, so it keeps growing across parses on one instance. parseWithHashtags hands back
     * this same set object.
     */
    private Set hashtagSet = new HashSet();

    /**
     * Chooses the number reader in readValue. True uses readTypedNumber and maps Integer, Long,
     * Double and Decimal128 to their own field types. False uses readNumber and only tells a Long
     * apart from a plain NUMBER. Like strictHashtags, it survives reset.
     */
    protected boolean typedNumbers = false;

    /**
     * Stack of the containers still open, innermost on top. Each ParseFrame pairs a node with its
     * parent and counts the commas and values seen in it. Methods that open a root record the
     * stack size first as baseDepth. This lets a nested call, such as readEmbeddedDocument inside
     * Timestamp or Code, stop once its own root is popped and leave the outer frames untouched.
     */
    private final Deque<ParseFrame> frames = new ArrayDeque<>();

    /**
     * reset leaves position at -1 and text null, so every entry point must set both before
     * reading. parseTimestamp sets position to 0 itself.
     */
    public ExtendedJsonParser() {
        this.reset();
    }

    /**
     * Reads a run of comma-separated documents, optionally wrapped in '[' and ']', by calling
     * parseDocumentAt repeatedly. Each call returns the index of the first significant character
     * after one document, and that character must be ',' or ']'. Trace for [{"a":1},{"b":2}], 17
     * characters long: the first call stops at the ',' at index 8. The second starts at 9 and
     * stops at the ']' at index 16. start then becomes 17, the loop ends, and there are two
     * documents.
     */
    public List parseDocuments(final String text, final boolean preferIntegers) throws ParseException2 {
        int start = 0;
        final List documents = new ArrayList();
        Pair<Integer, DocumentField2> res;
        while (start < text.length()) {
            res = this.parseDocumentAt(text, start, preferIntegers);
            if (res == null) break;
            // A negative index means the input ran out inside a document. The error sits at the
            // end of the text, with the line taken from TextUtils.countLinesInRange and the column
            // measured from the last newline (char 10). For a 5-character text with no newline,
            // lastNewline is -1 and the column is 6.
            if (res.getFirst() < 0) {
                final int lastNewline = text.lastIndexOf(10);
                throw new ParseException2("Unexpected end of JSON text", text.length(), TextUtils.countLinesInRange(text, 0, text.length()), text.length() - lastNewline);
            }
            // A stop inside the text must be a separator. Anything else means two documents touch
            // without a comma: in "{}{}" the first call stops at the second '{' at index 2, and
            // this throws.
            if (res.getFirst() < text.length()) {
                if (text.charAt(res.getFirst()) != ']' && text.charAt(res.getFirst()) != ',') {
                    final int line = TextUtils.countLinesInRange(text, 0, res.getFirst() + 1);
                    final int lineStart = text.substring(0, res.getFirst() + 1).lastIndexOf(10);
                    // The column is measured from just after the last newline before the offending
                    // character, or from this document's start when there is no newline.
                    final int line_begin = (lineStart != -1) ? (lineStart + 1) : start;
                    throw new ParseException2("Missing comma ',' between the documents.", res.getFirst() + 1, line, res.getFirst() + 1 - line_begin);
                }
            }
            // Next start is one past the separator. parseDocumentAt steps back one, so
            // readDocument sees that ',' and skips it.
            start = res.getFirst() + 1;
            // A null document marks the closing ']' of the list and is not stored.
            if (res.getSecond() != null) {
                documents.add(res.getSecond());
            }
        }
        return documents;
    }

    public DocumentField2 parseDocument(final String text, final boolean preferIntegers, final boolean strictHashtags, final boolean typedNumbers) throws ParseException2 {
        this.reset();
        this.preferIntegers = preferIntegers;
        this.strictHashtags = strictHashtags;
        this.typedNumbers = typedNumbers;
        if (StringUtils.isBlank(text)) {
            throw new ParseException2("Blank json input, please insert proper json", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        this.text = text;
        // readEmbeddedDocument moves the -1 cursor to 0. It returns once the root '}' is popped or
        // the text ends, leaving the cursor where the skipWhitespace after that '}' stopped.
        final DocumentField2 root = this.readEmbeddedDocument();
        // checkTrailing throws for non-blank text after the root or for containers still open. The
        // final reset runs only on success, so after a failure the text and frames stay until the
        // next entry point resets them.
        this.checkTrailing();
        this.reset();
        return root;
    }

    /**
     * Same as parseDocument with typedNumbers turned off.
     */
    public DocumentField2 parseWithOptions(final String text, final boolean preferIntegers, final boolean strictHashtags) throws ParseException2 {
        return this.parseDocument(text, preferIntegers, strictHashtags, false);
    }

    /**
     * Uses strict hashtags and no typed numbers. readHashtag also calls this on a fresh parser to
     * parse the text a hashtag resolves to.
     */
    public DocumentField2 parseSimple(final String text, final boolean preferIntegers) throws ParseException2 {
        return this.parseDocument(text, preferIntegers, true, false);
    }

    /**
     * A '['-enclosed list of documents, checked the same way as parseDocuments.
     */
    public List parseArray(final String text, final boolean preferIntegers) throws ParseException2 {
        return this.parseDocuments(text, preferIntegers);
    }

    /**
     * Parses with typedNumbers on and returns the hashtag set paired with the root. The set is the
     * instance field itself, so it also holds tags from earlier parses on this parser.
     */
    public Pair parseWithHashtags(final String text, final boolean preferIntegers, final boolean strictHashtags) throws ParseException2 {
        final DocumentField2 node = this.parseDocument(text, preferIntegers, strictHashtags, true);
        return Pair.create(this.hashtagSet, node);
    }

    /**
     * Parses one document that starts at or just before start, and returns a Pair of stop index
     * and document. The stop index is one of three values. It is where parseFields left the
     * cursor, or text.length() when a ']' ends the list. It is -1, with a null document, when a
     * parse error is raised with the cursor at the end; parseDocuments turns that into its
     * 'Unexpected end' error.
     */
    public Pair parseDocumentAt(final String text, final int start, final boolean preferIntegers) throws ParseException2 {
        this.reset();
        this.position = start;
        this.text = text;
        // Stepping back one lets readDocument look at the separator just before start and skip a
        // leading '[' or ','. At start 0 the resulting -1 is moved back to 0.
        --this.position;
        this.preferIntegers = preferIntegers;
        DocumentField2 result;
        try {
            result = this.readDocument();
            // parseFields also returns when the text runs out, so a frame still open here means
            // the document was truncated. throwUnclosed reports it, and because the cursor is then
            // at the end, the catch below turns that into -1.
            this.throwUnclosed();
        }
        catch (ParseException2 ex) {
            // Only errors raised with the cursor at the end count as running out of input; all
            // other errors propagate unchanged.
            if (this.isAtEnd()) {
                return new Pair(-1, null);
            }
            throw ex;
        }
        // No document means the list's ']' was reached, so the whole text is reported as consumed.
        final int position = (result == null) ? text.length() : this.position;
        this.reset();
        return new Pair(position, result);
    }

    /**
     * Public wrapper that clears the parser state after tryParseArray, so the returned array is
     * the only thing kept.
     */
    public ArrayField parseArrayAt(final String text, final int start, final String fieldName, final boolean preferIntegers) throws ParseException2 {
        final ArrayField array = this.tryParseArray(text, start, fieldName, preferIntegers);
        this.reset();
        return array;
    }

    /**
     * Parses one array that starts at or just before start, and names the ArrayField fieldName. It
     * returns null when readArray reaches the end before any '[', or when an error is raised with
     * the cursor at the end. Other errors propagate.
     */
    private ArrayField tryParseArray(final String text, final int start, final String fieldName, final boolean preferIntegers) throws ParseException2 {
        this.reset();
        this.position = start;
        this.text = text;
        --this.position;
        this.preferIntegers = preferIntegers;
        ArrayField array;
        try {
            array = this.readArray(fieldName);
            this.throwUnclosed();
        }
        catch (ParseException2 ex) {
            if (this.isAtEnd()) {
                return null;
            }
            throw ex;
        }
        return array;
    }

    /**
     * Reads an array value through tryParseArray, which resets the parser and sets up text and
     * position again itself. The result pairs the stop position with the array, or gives -1 when
     * no array was found.
     */
    public Pair parseValueAt(final String text, final int start, final boolean preferIntegers) throws ParseException2 {
        this.reset();
        this.position = start;
        this.text = text;
        --this.position;
        this.preferIntegers = preferIntegers;
        ArrayField result;
        try {
            result = this.tryParseArray(text, start, "", preferIntegers);
            this.throwUnclosed();
        }
        catch (ParseException2 ex) {
            if (this.isAtEnd()) {
                return new Pair(-1, null);
            }
            throw ex;
        }
        final int position = (result == null) ? -1 : this.position;
        this.reset();
        return new Pair(position, result);
    }

    /**
     * Static helper that builds a throwaway parser and reads a Timestamp expression at the start
     * of text. It returns null on any exception instead of raising a parse error. The text must
     * begin with the 9-character name, which readTimestamp skips without checking.
     */
    public static BsonTimestamp parseTimestamp(final String text) {
        final ExtendedJsonParser parser = new ExtendedJsonParser();
        // The constructor's reset leaves position at -1, so it is moved to 0 before reading.
        parser.position = 0;
        parser.text = text;
        try {
            return parser.readTimestamp();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Starts one document for parseDocumentAt. It skips at most one leading '[' or ','; the ','
     * test still uses the character read before advancing. It then returns null at a ']' that ends
     * the list. Otherwise it pushes a root frame and runs parseFields until that root is closed or
     * the text ends. For "[]" it skips the '[' and returns null at the ']'.
     */
    private DocumentField2 readDocument() throws ParseException2 {
        // position is -1 when start was 0, so it is moved onto the first character.
        if (this.position < 0) {
            this.position = 0;
        }
        char c = this.text.charAt(this.position);
        if (c == '[') {
            this.advance();
        }
        if (c == ',') {
            this.advance();
        }
        this.skipWhitespace();
        if (this.isAtEnd()) {
            // Nothing but skippable text remains after the optional separator, as with "[" on its
            // own.
            throw new ParseException2("Expecting an opening '{'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        c = this.text.charAt(this.position);
        if (c == ']') {
            return null;
        }
        if (c != '{') {
            throw new ParseException2("Expecting an opening '{'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        // Frames below baseDepth belong to callers. parseFields stops once the stack shrinks back
        // to this size, that is, when the root pushed next is popped.
        final int baseDepth = this.frames.size();
        final DocumentField2 root = new DocumentField2();
        // The root frame has no parent, so when parseFields closes it there is nothing to replace.
        this.frames.push(new ParseFrame(root, null));
        this.advance();
        // The root's children have been filled in by parseFields. If the text ended first, the
        // root is incomplete, and the caller's throwUnclosed or checkTrailing reports it.
        this.parseFields(baseDepth);
        return root;
    }

    /**
     * Drives the whole tree build without recursion, acting on one significant character per pass.
     * '}' and ']' pop and close the innermost frame, and ',' is counted on it. Anything else is a
     * value, preceded by a key inside objects, that is appended to the innermost frame; readField
     * pushes a new frame when that value is '{' or '['. The loop ends at the end of the text, or
     * as soon as every frame pushed since baseDepth is closed.
     */
    private void parseFields(final int baseDepth) throws ParseException2 {
        while (!this.isAtEnd()) {
            this.skipWhitespace();
            // The depth check comes after skipWhitespace, so the cursor is left on the first
            // significant character after the closed root. Callers use that spot as their stop
            // index.
            if (this.isAtEnd() || this.frames.size() <= baseDepth) {
                break;
            }
            final char ch = this.text.charAt(this.position);
            if (ch == '}') {
                // The frame is popped and finished before its type is checked, so a '}' that meets
                // an open array still removes that array's frame before the error is thrown.
                final ParseFrame closing = this.frames.pop();
                closing.finish();
                if (!(closing.node instanceof ObjectField)) {
                    throw new ParseException2("Unexpected '}'", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                DocumentField finalized;
                try {
                    // finalizeObject may return a replacement node for the closed object. Its own
                    // ParseException2 is rethrown with this '}' as the location.
                    finalized = DocumentFinalizer.finalizeObject((ObjectField)closing.node);
                }
                catch (ParseException2 ex) {
                    throw new ParseException2(ex.getMessage(), this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                // The replacement takes the closed node's place in its parent object or array. A
                // root frame has a null parent, so nothing is replaced for it.
                if (finalized != null && closing.parent != null) {
                    if (closing.parent instanceof ObjectField) {
                        ((ObjectField)closing.parent).replaceChild(closing.node, finalized);
                    }
                    else if (closing.parent instanceof ArrayField) {
                        ((ArrayField)closing.parent).replace(closing.node, finalized);
                    }
                }
                this.advance();
            }
            else if (ch == ']') {
                // A ']' is valid only when the innermost open container is an array; for "{a:1]"
                // this throws "Unexpected ']'".
                if (!FieldType.ARRAY.equals(this.currentFrame().node.getType())) {
                    throw new ParseException2("Unexpected ']'", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                // Closing an array has no finalizer step, unlike closing an object above.
                this.frames.pop().finish();
                this.advance();
            }
            else if (ch == ',') {
                // Commas are counted against values in the innermost frame, and a comma is
                // rejected once commas would outnumber values. So "{,}" and "[1,,2]" fail at their
                // extra comma. A single trailing comma, as in "[1,]", passes with one comma and
                // one value.
                final ParseFrame current = this.currentFrame();
                ++current.commaCount;
                if (current.commaCount > current.valueCount) {
                    throw new ParseException2("Extra comma", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                this.advance();
            }
            else {
                final ParseFrame frame = this.currentFrame();
                final FieldType containerType = frame.node.getType();
                // Object and document frames take a key, then a value. A value is rejected when
                // values would exceed commas plus one: in "{a:1 b:2}" the second key makes
                // valueCount 2 against a commaCount of 0.
                if (FieldType.OBJECT.equals(containerType) || FieldType.DOCUMENT.equals(containerType)) {
                    ++frame.valueCount;
                    if (frame.valueCount > frame.commaCount + 1) {
                        throw new ParseException2("Unexpected character (missing a comma?)", this.position, this.line + 1, this.position - this.lineStart + 1);
                    }
                    // readKey reads the key and readField reads the value after it. For '{' or '['
                    // the returned value is an empty container whose frame was just pushed and is
                    // filled on later passes.
                    final String key = this.readKey();
                    ((ObjectField)frame.node).addChild(this.readField(frame, key));
                }
                else {
                    // Frames are pushed only for DocumentField2, ObjectField and ArrayField nodes,
                    // so any other type here is reported as an illegal state.
                    if (!FieldType.ARRAY.equals(containerType)) {
                        throw new ParseException2("Illegal state", this.position, this.line + 1, this.position - this.lineStart + 1);
                    }
                    ++frame.valueCount;
                    if (frame.valueCount > frame.commaCount + 1) {
                        throw new ParseException2("Unexpected character (missing a comma?)", this.position, this.line + 1, this.position - this.lineStart + 1);
                    }
                    final ArrayField array = (ArrayField)frame.node;
                    // Array elements are named by their index, taken from the current element
                    // count: "0", "1", and so on.
                    array.add(this.readField(frame, String.valueOf(array.getElements().size())));
                }
            }
        }
    }

    /**
     * Like readEmbeddedDocument, but for a root array named fieldName. It returns null if the text
     * ends before a '[' and throws if the '[' is the last character. Otherwise it leaves the
     * cursor where parseFields stopped.
     */
    private ArrayField readArray(final String fieldName) throws ParseException2 {
        if (this.position < 0) {
            this.position = 0;
        }
        // Whitespace is skipped only when the cursor is not already on '['. Callers start one
        // position before their start index, so a '[' there is taken as is.
        if (this.text.charAt(this.position) != '[') {
            this.skipWhitespace();
        }
        if (this.isAtEnd()) {
            return null;
        }
        if (this.text.charAt(this.position) != '[') {
            throw new ParseException2("Expecting an opening '['", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        final int baseDepth = this.frames.size();
        final ArrayField array = new ArrayField(fieldName);
        this.frames.push(new ParseFrame(array, null));
        this.advance();
        // A '[' that is the final character is reported at once, because parseFields would find
        // nothing to read and return with the frame still open.
        if (this.isAtEnd()) {
            throw new ParseException2("Expecting a closing ']'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        this.parseFields(baseDepth);
        return array;
    }

    /**
     * Reads one '{...}' object as a new root frame and returns its DocumentField2. It serves the
     * top level through parseDocument, and argument positions inside Timestamp, DBRef, Code and
     * CodeWScope. baseDepth stops parseFields after this object's own '}', so outer frames stay
     * open and the cursor is left where the skipWhitespace after that '}' stopped.
     */
    private DocumentField2 readEmbeddedDocument() throws ParseException2 {
        if (this.position < 0) {
            this.position = 0;
        }
        // When the cursor is already on '{', nothing is skipped.
        if (this.text.charAt(this.position) != '{') {
            this.skipWhitespace();
        }
        if (this.isAtEnd()) {
            // Null only when the text ends after skipWhitespace; each caller decides whether that
            // is an error.
            return null;
        }
        if (this.text.charAt(this.position) != '{') {
            throw new ParseException2("Expecting an opening '{'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        final int baseDepth = this.frames.size();
        final DocumentField2 root = new DocumentField2();
        this.frames.push(new ParseFrame(root, null));
        this.advance();
        // A '{' that is the final character is an unclosed object.
        if (this.isAtEnd()) {
            throw new ParseException2("Expecting a closing '}'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        this.parseFields(baseDepth);
        return root;
    }

    /**
     * Reads the value after a key, or an array element, for frame. A '{' or '[' creates an empty
     * container with frame's node as parent, pushes its frame and returns it, so parseFields
     * attaches the container before filling it. Any other value is read whole by readValue. A
     * leading "new" is dropped first, so "new" before a constructor name is accepted and ignored.
     */
    private DocumentField readField(final ParseFrame frame, final String fieldName) throws ParseException2 {
        this.skipWhitespace();
        if (this.isAtEnd()) {
            throw new ParseException2(
                "Failed to parse field with key '" + fieldName + "'",
                this.position,
                this.line + 1,
                this.position - this.lineStart + 1);
        }
        // The value's start is saved so that "Key without a value detected" points at where the
        // value should begin, not where readValue stopped.
        final int valueStart = this.position;
        final int valueLine = this.line;
        final int valueLineStart = this.lineStart;
        final char startChar = this.text.charAt(this.position);
        if (startChar == '{') {
            this.advance();
            final ObjectField object = new ObjectField(frame.node, fieldName);
            // The frame records its enclosing container as parent; the '}' branch of parseFields
            // uses it to swap in a finalized node.
            this.frames.push(new ParseFrame(object, (BaseField) frame.node));
            this.skipWhitespace();
            return object;
        }
        if (startChar == '[') {
            this.advance();
            final ArrayField array = new ArrayField(fieldName);
            this.frames.push(new ParseFrame(array, (BaseField) frame.node));
            this.skipWhitespace();
            return array;
        }
        if (this.text.startsWith("new", this.position)) {

            this.position += "new".length();

            this.skipWhitespace();

            // At least one more character must follow "new"; text that ends there is an unexpected
            // end.
            if (this.isAtEnd()) {
                throw new ParseException2(
                    "Unexpected end of JSON text",
                    this.text.length(),
                    this.line + 1,
                    this.position - this.lineStart + 1);
            }
        }
        final DocumentField field = this.readValue(frame, fieldName);
        // readValue returns null when nothing at the cursor matches any of its prefixes or
        // characters.
        if (field == null) {
            throw new ParseException2(
                "Key without a value detected",
                valueStart,
                valueLine + 1,
                valueStart - valueLineStart + 1);
        }
        this.skipWhitespace();
        return field;
    }

    /**
     * Reads one scalar value at the cursor, wraps it in a DocumentField under parent frame.node
     * with the name fieldName, and returns null when nothing matches. Tests run top to bottom and
     * the first match wins, so their order decides between names that share a prefix. Each typed
     * reader then skips its own name and parses the arguments. frame.node may be null, as when
     * readDbRef reads an id.
     */
    private DocumentField readValue(final ParseFrame frame, final String fieldName) throws ParseException2 {
        DocumentField field = null;
        final char ch = this.text.charAt(this.position);
        // Lowercased copy of at most the next 20 characters. The keyword tests (true, false, null,
        // NaN and the infinities) compare against it, so the input's case is dropped before
        // comparing.
        final String lower = this.text.substring(this.position, Math.min(this.text.length(), this.position + 20)).toLowerCase();
        // Any of the three quote characters starts a string, and readConcatenatedString reads it.
        if (ch == '\"' || ch == '\'' || ch == '`') {
            field = new DocumentField(frame.node, fieldName, FieldType.STRING, this.readConcatenatedString());
        }
        else if (this.text.startsWith(FieldType.NUMBER_INT.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER_INT, this.readNumberInt());
        }
        else if (this.text.startsWith(FieldType.NUMBER_LONG.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER_LONG, this.readNumberLong());
        }
        else if (this.text.startsWith(FieldType.NUMBER_DECIMAL.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER_DECIMAL, this.readNumberDecimal());
        }
        else if (this.text.startsWith(FieldType.NUMBER_DECIMAL.getDescription(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER_DECIMAL, this.readDecimal128());
        }
        else if (this.text.startsWith("Long", this.position)) {
            // A bare "Long" is tested only after the NUMBER_LONG value and has its own reader,
            // readLong.
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER_LONG, this.readLong());
        }
        else if (this.text.startsWith(FieldType.OBJECT_ID.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.OBJECT_ID, this.readObjectId());
        }
        else if (this.text.startsWith(FieldType.ISODATE.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.DATE, this.readIsoDate());
        }
        else if (this.text.startsWith(FieldType.DATE.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.DATE, this.readDate());
        }
        else if (this.text.startsWith(FieldType.LUUID.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readLuuid());
        }
        else if (this.text.startsWith(FieldType.CSUUID.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readCsuuid());
        }
        else if (this.text.startsWith(FieldType.JUUID.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readJuuid());
        }
        else if (this.text.startsWith(FieldType.PYUUID.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readPyuuid());
        }
        else if (this.text.startsWith(FieldType.UUID.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readUuid());
        }
        else if (lower.startsWith(FieldType.TRUE.getValue())) {
            // Keyword values have no reader method, so each of these branches advances the cursor
            // by the keyword's length itself.
            this.position += FieldType.TRUE.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.BOOLEAN, true);
        }
        else if (lower.startsWith(FieldType.FALSE.getValue())) {
            this.position += FieldType.FALSE.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.BOOLEAN, false);
        }
        else if (lower.startsWith(FieldType.NULL.getValue())) {
            this.position += FieldType.NULL.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.NULL, null);
        }
        else if (lower.startsWith(FieldType.NAN.getValue())) {
            this.position += FieldType.NAN.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER, Double.NaN);
        }
        else if (lower.startsWith(FieldType.INFINITY.getValue())) {
            this.position += FieldType.INFINITY.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER, Double.POSITIVE_INFINITY);
        }
        else if (lower.startsWith(FieldType.PLUS_INFINITY.getValue())) {
            this.position += FieldType.PLUS_INFINITY.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER, Double.POSITIVE_INFINITY);
        }
        else if (lower.startsWith(FieldType.MINUS_INFINITY.getValue())) {
            this.position += FieldType.MINUS_INFINITY.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER, Double.NEGATIVE_INFINITY);
        }
        else if (this.text.startsWith(FieldType.MIN_KEY_BRACE.getValue(), this.position)) {
            // The brace form of MinKey is tested before the plain form, and likewise for MaxKey
            // below. When one value begins with the other, the longer one is matched first.
            this.position += FieldType.MIN_KEY_BRACE.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.MIN_KEY, new MinKey());
        }
        else if (this.text.startsWith(FieldType.MIN_KEY.getValue(), this.position)) {
            this.position += FieldType.MIN_KEY.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.MIN_KEY, new MinKey());
        }
        else if (this.text.startsWith(FieldType.MAX_KEY_BRACE.getValue(), this.position)) {
            this.position += FieldType.MAX_KEY_BRACE.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.MAX_KEY, new MaxKey());
        }
        else if (this.text.startsWith(FieldType.MAX_KEY.getValue(), this.position)) {
            this.position += FieldType.MAX_KEY.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.MAX_KEY, new MaxKey());
        }
        else if (this.text.startsWith(FieldType.FUNCTION.getValue(), this.position)) {
            // A bare function literal becomes plain Code holding the text that readFunction
            // returns.
            field = new DocumentField(frame.node, fieldName, FieldType.CODE, new Code(this.readFunction()));
        }
        else if (this.text.startsWith(FieldType.TIMESTAMP.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.TIMESTAMP, this.readTimestamp());
        }
        else if (this.text.startsWith(FieldType.SYMBOL.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.SYMBOL, this.readSymbol());
        }
        else if (this.text.startsWith(FieldType.DBREF.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.DBREF, this.readDbRef());
        }
        else if (this.text.startsWith(FieldType.BINARY.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readBinData());
        }
        else if (this.text.startsWith(FieldType.BINARY.getDescription(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readBinary());
        }
        else if (this.text.startsWith(FieldType.HEXADECIMAL.getValue(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readHexData());
        }
        else if (this.text.startsWith("MD5", this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.BINARY, this.readMd5());
        }
        else if (this.text.startsWith(FieldType.UNDEFINED.getValue(), this.position)) {
            this.position += FieldType.UNDEFINED.getValue().length();
            field = new DocumentField(frame.node, fieldName, FieldType.UNDEFINED, new BsonUndefined());
        }
        else if (this.text.startsWith(FieldType.CODEWSCOPE.getValue(), this.position)) {
            // Scopes can nest Code values inside each other through readEmbeddedDocument, which
            // recurses. A StackOverflowError from deep nesting is turned into a ParseException2 at
            // the current cursor.
            try {
                field = new DocumentField(frame.node, fieldName, FieldType.CODE_WITH_SCOPE, this.readCodeWithScope());
            }
            catch (StackOverflowError ex) {
                throw new ParseException2("Scope too complex", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
        }
        else if (this.text.startsWith(FieldType.CODE.getDescription(), this.position)) {
            CodeResult result;
            try {
                result = this.readCode();
            }
            catch (StackOverflowError ex) {
                throw new ParseException2("Scope too complex", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            // readCode returns plain Code for Code() or Code(x), and CodeWithScope when a scope
            // document follows; the field type follows the result.
            final FieldType type = result.isPlainCode() ? FieldType.CODE : FieldType.CODE_WITH_SCOPE;
            field = new DocumentField(frame.node, fieldName, type, result.getValue());
        }
        else if (ch == '/') {
            // A '/' starts a regex literal such as /ab+c/i.
            field = new DocumentField(frame.node, fieldName, FieldType.REGEX, this.readRegexValue());
        }
        else if (this.text.startsWith(FieldType.NUMBER_INT.getDescription(), this.position)) {
            field = new DocumentField(frame.node, fieldName, FieldType.NUMBER_INT, this.readInt32());
        }
        else if (this.isNumberChar(ch)) {
            // isNumberChar decides whether the first character can start a plain number.
            FieldType type;
            Object fieldValue;
            // With typedNumbers, the Java type the reader produced picks the field type; for
            // example, an Integer gives NUMBER_INT. Any other type falls back to NUMBER.
            if (this.typedNumbers) {
                fieldValue = this.readTypedNumber();
                if (fieldValue instanceof Integer) {
                    type = FieldType.NUMBER_INT;
                }
                else if (fieldValue instanceof Long) {
                    type = FieldType.NUMBER_LONG;
                }
                else if (fieldValue instanceof Double) {
                    type = FieldType.NUMBER;
                }
                else if (fieldValue instanceof Decimal128) {
                    type = FieldType.NUMBER_DECIMAL;
                }
                else {
                    type = FieldType.NUMBER;
                }
            }
            else {
                // Without typedNumbers, only a Long gets its own type, and every other result from
                // readNumber is stored as NUMBER.
                fieldValue = this.readNumber();
                if (fieldValue instanceof Long) {
                    type = FieldType.NUMBER_LONG;
                }
                else {
                    type = FieldType.NUMBER;
                }
            }
            field = new DocumentField(frame.node, fieldName, type, fieldValue);
        }
        else if (ch == '#') {
            // readHashtag throws for a tag it cannot resolve; otherwise it returns a pair of the
            // tag text and the parsed node.
            final Pair hashtag = this.readHashtag();
            // Strict mode reuses the node parsed from the resolved text as the field itself,
            // re-parented under frame.node and renamed to fieldName.
            if (this.strictHashtags) {
                field = (DocumentField)hashtag.getValue();
                field.setParent(frame.node);
                field.setName(fieldName);
            }
            else if (null != hashtag) {
                // Non-strict mode keeps the tag text, '#' included, as a STRING value instead of
                // the resolved document.
                field = new DocumentField(frame.node, fieldName, FieldType.STRING, hashtag.getFirst());
            }
        }
        return field;
    }

    /**
     * Runs after a top-level parse. With no frames open, anything non-blank from the cursor on is
     * an orphan, such as the 'x' in "{} x". With frames open, throwUnclosed names the innermost
     * one.
     */
    private void checkTrailing() throws ParseException2 {
        if (this.frames.isEmpty()) {
            // A cursor at or past the end means the root closed on the last character.
            if (this.position < 0 || this.position >= this.text.length()) {
                return;
            }
            if (!StringUtils.isBlank(this.text.substring(this.position))) {
                throw new ParseException2("Orphan character detected", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
        }
        // Reached with no frames open only when the remainder is blank, and then it returns at
        // once.
        this.throwUnclosed();
    }

    /**
     * Throws for the innermost open frame when any remain, choosing the message by its type.
     * Objects and documents expect '}' and arrays expect ']'; any other type gets "Could not
     * extract values". With no frames it returns quietly.
     */
    private void throwUnclosed() throws ParseException2 {
        if (this.frames.isEmpty()) {
            return;
        }
        final FieldType type = this.currentFrame().node.getType();
        if (FieldType.OBJECT.equals(type) || FieldType.DOCUMENT.equals(type)) {
            throw new ParseException2("Expecting a closing '}'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        if (FieldType.ARRAY.equals(type)) {
            throw new ParseException2("Expecting a closing ']'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        throw new ParseException2("Could not extract values", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * Returns the top of the frame stack. An empty stack means a value, comma or closing bracket
     * had no container, and it is reported as an orphan character.
     */
    private ParseFrame currentFrame() throws ParseException2 {
        if (this.frames.isEmpty()) {
            throw new ParseException2("Orphan character", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        return this.frames.peek();
    }

    /**
     * Clears the cursor, the line tracking, the quote and comment state and the frame stack.
     * preferIntegers, strictHashtags, typedNumbers and hashtagSet are left as they are, so values
     * set by one call stay in effect for the next.
     */
    private void reset() {
        this.frames.clear();
        this.quoteChar = '\0';
        this.inLineComment = false;
        this.inBlockComment = false;
        this.skipComments = true;
        this.text = null;
        this.position = -1;
        this.line = 0;
        this.lineStart = 0;
    }

    /**
     * Reads ObjectId(...) after skipping the fixed 8-character name. No argument generates a new
     * ObjectId. One argument must be a string (exact) that matches objectIdPattern. More than one
     * argument is an error. Errors about the argument point at its start, which is saved before
     * readArguments moves the cursor.
     */
    private ObjectId readObjectId() throws ParseException2 {
        this.position += "ObjectId".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            final int start = this.position;
            final int startLine = this.line;
            final int startLineStart = this.lineStart;
            final List<QueryValue> args = this.readArguments();
            // ObjectId() creates a fresh id instead of failing.
            if (args.isEmpty()) {
                return new ObjectId();
            }
            if (args.size() > 1) {
                throw new ParseException2("Too many parameters", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
            }
            if (!args.get(0).exact) {
                throw new ParseException2("Illegal ObjectId: argument should be a String", start, startLine + 1, start - startLineStart + 1);
            }
            final String objectId = args.get(0).value;
            // A string of 23 or 25 characters, or one containing a non-hex letter such as 'g',
            // fails here before ObjectId ever sees it.
            if (!ExtendedJsonParser.objectIdPattern.matcher(objectId).matches()) {
                throw new ParseException2("Illegal ObjectId: argument must be a 24 character hexadecimal string", start, startLine + 1, start - startLineStart + 1);
            }
            return new ObjectId(objectId);
        }
        throw new ParseException2("Expecting a '(' for ObjectId", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * LUUID(...) takes exactly one argument of 32 or 36 characters, decodes it with decode2 and
     * stores it as subtype 3 with no byte reordering. The length is checked first, and a decode
     * failure gets the same message, so both cases report the argument's start.
     */
    private Binary readLuuid() throws ParseException2 {
        this.position += "LUUID".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            final int start = this.position;
            final int startLine = this.line;
            final int startLineStart = this.lineStart;
            final List<QueryValue> args = this.readArguments();
            if (args.size() != 1) {
                throw new ParseException2("Illegal number of arguments for LUUID", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
            }
            final String uuid = args.get(0).value;
            // 36 is the length of the hyphenated form that UUID.toString produces; any other
            // length fails before decoding.
            if (uuid.length() != 32 && uuid.length() != 36) {
                throw new ParseException2("LUUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
            }
            try {
                return new Binary((byte) 3, hexCodec.decode2(uuid));
            }
            catch (IllegalArgumentException ex) {
                throw new ParseException2("LUUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
            }
        }
        throw new ParseException2("Missing opening '(')", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * CSUUID(...) is checked like LUUID, but UuidBytes.swapCsUuidBytes reorders the decoded bytes
     * in place before they are stored as subtype 3.
     */
    private Binary readCsuuid() throws ParseException2 {
        this.position += "CSUUID".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            final int start = this.position;
            final int startLine = this.line;
            final int startLineStart = this.lineStart;
            final List<QueryValue> args = this.readArguments();
            if (args.size() != 1) {
                throw new ParseException2("Illegal number of arguments for CSUUID", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
            }
            final String uuid = args.get(0).value;
            if (uuid.length() != 32 && uuid.length() != 36) {
                throw new ParseException2("CSUUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
            }
            try {
                final byte[] bytes = hexCodec.decode2(uuid);
                UuidBytes.swapCsUuidBytes(bytes);
                return new Binary((byte) 3, bytes);
            }
            catch (IllegalArgumentException ex) {
                throw new ParseException2("CSUUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
            }
        }
        throw new ParseException2("Missing opening '(')", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * JUUID(...) works like CSUUID, with UuidBytes.swapJavaUuidBytes doing the reordering.
     */
    private Binary readJuuid() throws ParseException2 {
        this.position += "JUUID".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            final int start = this.position;
            final int startLine = this.line;
            final int startLineStart = this.lineStart;
            final List<QueryValue> args = this.readArguments();
            if (args.size() != 1) {
                throw new ParseException2("Illegal number of arguments for JUUID", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
            }
            final String uuid = args.get(0).value;
            if (uuid.length() != 32 && uuid.length() != 36) {
                throw new ParseException2("JUUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
            }
            try {
                final byte[] bytes = hexCodec.decode2(uuid);
                UuidBytes.swapJavaUuidBytes(bytes);
                return new Binary((byte) 3, bytes);
            }
            catch (IllegalArgumentException ex) {
                throw new ParseException2("JUUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
            }
        }
        throw new ParseException2("Missing opening '(')", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * PYUUID(...) works like the other legacy forms, with UuidBytes.keepBytes applied to the
     * decoded bytes before they are stored as subtype 3.
     */
    private Binary readPyuuid() throws ParseException2 {
        this.position += "PYUUID".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            final int start = this.position;
            final int startLine = this.line;
            final int startLineStart = this.lineStart;
            final List<QueryValue> args = this.readArguments();
            if (args.size() != 1) {
                throw new ParseException2("Illegal number of arguments for PYUUID", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
            }
            final String uuid = args.get(0).value;
            if (uuid.length() != 32 && uuid.length() != 36) {
                throw new ParseException2("PYUUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
            }
            try {
                final byte[] bytes = hexCodec.decode2(uuid);
                UuidBytes.keepBytes(bytes);
                return new Binary((byte) 3, bytes);
            }
            catch (IllegalArgumentException ex) {
                throw new ParseException2("PYUUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
            }
        }
        throw new ParseException2("Missing opening '(')", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * UUID(...) is stored as subtype 4 rather than 3. With no argument, a random UUID is generated
     * and its 36-character string goes through the same decode path. Otherwise exactly one
     * argument of 32 or 36 characters is required.
     */
    private Binary readUuid() throws ParseException2 {
        this.position += "UUID".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            final int start = this.position;
            final int startLine = this.line;
            final int startLineStart = this.lineStart;
            final List<QueryValue> args = this.readArguments();
            String uuid;
            if (args.isEmpty()) {
                uuid = UUID.randomUUID().toString();
            }
            else {
                if (args.size() != 1) {
                    throw new ParseException2("Illegal number of arguments for UUID", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
                }
                uuid = args.get(0).value;
            }
            // The 32- and 36-character branches decode the same way and map a decode failure to
            // the same message at the argument's start.
            if (uuid.length() == 32) {
                try {
                    return new Binary((byte) 4, hexCodec.decode2(uuid));
                }
                catch (IllegalArgumentException ex) {
                    throw new ParseException2("UUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
                }
            }
            if (uuid.length() == 36) {
                try {
                    return new Binary((byte) 4, hexCodec.decode2(uuid));
                }
                catch (IllegalArgumentException ex2) {
                    throw new ParseException2("UUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
                }
            }
            // Any other length, such as 35 characters, ends here.
            throw new ParseException2("UUID must be 32-digit hex", start, startLine + 1, start - startLineStart + 1);
        }
        throw new ParseException2("Missing opening '(')", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * Timestamp(...) accepts four forms. An embedded document needs numeric t and i fields. No
     * arguments gives the no-argument BsonTimestamp. One argument sets the time with increment 0.
     * Two arguments set the time and the increment. Arguments "100" and "3" give time 100 and inc
     * 3; a value that Integer.parseInt rejects, such as "1.5", gets a bad-number error.
     */
    private BsonTimestamp readTimestamp() throws ParseException2 {
        this.position += "Timestamp".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            if (this.isAtEnd()) {
                throw new ParseException2("Expecting 2 parameters for Timestamp", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            int time;
            int inc;
            // Document form, for example Timestamp({t: 100, i: 3}). Both fields must be Numbers
            // and are narrowed with intValue.
            if (this.text.charAt(this.position) == '{') {
                final DocumentField2 document = this.readEmbeddedDocument();
                if (document == null || !(document.getChild("t").getValue() instanceof Number) || !(document.getChild("i").getValue() instanceof Number)) {
                    throw new ParseException2("Invalid timestamp document parameter. Expecting 2 field document parameter for Timestamp", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                time = ((Number)document.getChild("t").getValue()).intValue();
                inc = ((Number)document.getChild("i").getValue()).intValue();
                // parseFields already skipped whitespace after the document's '}', so ')' is
                // tested directly here.
                if (this.text.charAt(this.position) != ')') {
                    throw new ParseException2("Expecting a ')' for  Timestamp", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                this.advance();
            }
            else {
                final List<QueryValue> args = this.readArguments();
                // Timestamp() gives the default BsonTimestamp instead of an error.
                if (args.isEmpty()) {
                    return new BsonTimestamp();
                }
                if (args.size() > 2) {
                    throw new ParseException2("Too many parameters", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
                }
                try {
                    time = Integer.parseInt(args.get(0).value);
                }
                catch (NumberFormatException ex) {
                    throw new ParseException2("Bad number for Timestamp", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
                }
                // One argument sets the time and leaves the increment at 0.
                if (args.size() == 1) {
                    return new BsonTimestamp(time, 0);
                }
                try {
                    inc = Integer.parseInt(args.get(1).value);
                }
                catch (NumberFormatException ex) {
                    throw new ParseException2("Bad number for the inc component of the Timestamp", this.position - 1, this.line + 1, this.position - this.lineStart + 1);
                }
            }
            return new BsonTimestamp(time, inc);
        }
        throw new ParseException2("Expecting a '(' for Timestamp", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * Symbol(...) takes one double-quoted string, so single quotes and backticks are rejected, and
     * requires ')' after optional whitespace.
     */
    private Symbol readSymbol() throws ParseException2 {
        this.position += "Symbol".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            final int start = this.position;
            final int startLine = this.line;
            final int startLineStart = this.lineStart;
            this.skipWhitespace();
            if (this.isAtEnd()) {
                throw new ParseException2("Unterminated Symbol", start, startLine + 1, start - startLineStart + 1);
            }
            if (this.text.charAt(this.position) != '\"') {
                throw new ParseException2("Missing opening \" for Symbol", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            final String symbol = this.readQuotedString();
            this.skipWhitespace();
            if (!this.isAtEnd() && this.text.charAt(this.position) == ')') {
                this.advance();
                return new Symbol(symbol);
            }
            throw new ParseException2("Missing closing ')' for Symbol", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        throw new ParseException2("Expecting a '(' for Symbol", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * Reads DBRef(collection, id[, db]). The collection must be a string argument. The id may be
     * an embedded document or any scalar that readValue knows. An optional third argument is
     * either a database-name string or a bare null. Without a database name this builds
     * DBRef(collection, id); with one it builds DBRef(db, collection, id).
     */
    private DBRef readDbRef() throws ParseException2 {
        this.position += "DBRef".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            final QueryValue cNameQV = this.readArgument();
            if (!cNameQV.exact) {
                throw new ParseException2(
                    "DBRef 1st parameter must be a string",
                    this.position,
                    this.line + 1,
                    this.position - this.lineStart + 1);
            }
            final String collectionName = cNameQV.value;
            this.skipWhitespace();
            if (this.isAtEnd()) {
                throw new ParseException2("Unexpected end of JSON text", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            // The id is mandatory, so a ',' must follow the collection name; DBRef("c") fails
            // here.
            if (this.text.charAt(this.position) != ',') {
                throw new ParseException2("Missing id field in DBRef", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            this.advance();
            this.skipWhitespace();
            if (this.isAtEnd()) {
                throw new ParseException2("Expecting id value for DBRef", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            // An id that starts with '[' or ']' is rejected before anything is read.
            final char anyId = this.text.charAt(this.position);
            if (anyId == '[' || anyId == ']') {
                throw new ParseException2("The id value cannot be an array", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            Object id;
            // Document id: the parsed fields are copied into a fresh ObjectField. Objects and
            // arrays become new containers carrying the same value, and all other fields become
            // new DocumentFields. The result is then converted into an org.bson Document by
            // DocumentConverter.
            if (anyId == '{') {
                final int start2 = this.position;
                final int startLine2 = this.line;
                final int startLineStart2 = this.lineStart;
                try {
                    final DocumentField2 embedded = this.readEmbeddedDocument();
                    if (embedded == null) {
                        // readEmbeddedDocument returns null only when it reaches the end of the
                        // text; the id is then an empty ObjectField rather than a Document.
                        id = new ObjectField("");
                    }
                    else {
                        final ObjectField idDoc = new ObjectField("");
                        for (final DocumentField child : (List<DocumentField>) embedded.getChildren()) {
                            DocumentField eChild;
                            if (FieldType.OBJECT.equals(child.getType())) {
                                eChild = new ObjectField(child.getName());
                                eChild.setValue(child.getValue());
                            }
                            else if (FieldType.ARRAY.equals(child.getType())) {
                                eChild = new ArrayField(child.getName());
                                eChild.setValue(child.getValue());
                            }
                            else {
                                eChild = new DocumentField(child.getName(), child.getType(), child.getValue());
                            }
                            idDoc.addChild(eChild);
                        }
                        id = DocumentConverter.toDocument(idDoc);
                    }
                }
                catch (StackOverflowError ex) {
                    throw new ParseException2("id object is too complex", start2, startLine2 + 1, start2 - startLineStart2 + 1);
                }
            }
            else {
                // Scalar ids reuse readValue with a detached frame that has neither node nor
                // parent, and only the value is kept. An unrecognised value, or the keyword null,
                // leaves id null.
                final DocumentField idField = this.readValue(new ParseFrame(null, null), "");
                id = (idField == null) ? null : idField.getValue();
            }
            // A null id, as in DBRef("c", null), is reported as a wrong argument count.
            if (collectionName == null || id == null) {
                throw new ParseException2("DBRef needs 2 or 3 arguments", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            String dbName = null;
            this.skipWhitespace();
            if (this.isAtEnd()) {
                throw new ParseException2("Unterminated DBRef", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            // The character after the id decides between the optional database argument (',') and
            // the end of the call (')').
            char lastChar = this.text.charAt(this.position);
            if (lastChar == ',') {
                this.advance();
                this.skipWhitespace();
                if (this.isAtEnd()) {
                    throw new ParseException2("Expecting database name for DBRef", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                final QueryValue databaseQv = this.readArgument();
                // An unquoted null as the third argument means no database; any other unquoted
                // value is rejected.
                if (!databaseQv.exact && "null".equals(databaseQv.value)) {
                    dbName = null;
                }
                else {
                    if (!databaseQv.exact) {
                        throw new ParseException2(
                            "DBRef 3rd parameter must be a string",
                            this.position,
                            this.line + 1,
                            this.position - this.lineStart + 1);
                    }
                    dbName = databaseQv.value;
                }
                this.skipWhitespace();
                if (this.isAtEnd()) {
                    throw new ParseException2("Unterminated DBRef", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                lastChar = this.text.charAt(this.position);
            }
            if (lastChar != ')') {
                throw new ParseException2(
                    "Unexpected character (expecting closing ')' of DBRef. DBRef needs 2 or 3 arguments",
                    this.position,
                    this.line + 1,
                    this.position - this.lineStart + 1);
            }
            // The three-argument DBRef constructor is used only when a database name was given.
            final DBRef ref = (dbName == null) ? new DBRef(collectionName, id) : new DBRef(dbName, collectionName, id);
            this.advance();
            return ref;
        }
        throw new ParseException2("Missing opening '(' of DBRef", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * Binary accepts three shapes. Binary() gives empty data of the generic BINARY subtype.
     * Binary(Buffer.from(data, "hex" or "base64"), subtype) decodes data in the named encoding.
     * Binary.createFromHexString(data[, subtype]) and Binary.createFromBase64(data[, subtype])
     * decode data the same way. A subtype is an unquoted integer from 0 to 255, cast to a byte.
     */
    private Binary readBinary() throws ParseException2 {
        this.position += "Binary".length();
        this.skipWhitespace();
        if (this.isAtEnd()) {
            throw new ParseException2("Unexpected end of input", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        if (this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            if (this.isAtEnd()) {
                throw new ParseException2("Missing Buffer of Binary", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            if (this.text.charAt(this.position) == ')') {
                this.advance();
                return new Binary(BsonBinarySubType.BINARY, new byte[0]);
            }
            // Inside Binary(...), only the Buffer.from spelling is accepted.
            if (!this.text.startsWith("Buffer.from", this.position)) {
                throw new ParseException2("Missing Buffer of Binary", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            this.position += "Buffer.from".length();
            this.skipWhitespace();
            if (this.isAtEnd() || this.text.charAt(this.position) != '(') {
                throw new ParseException2("Missing opening '(' of Buffer.from", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            this.advance();
            this.skipWhitespace();
            final List<QueryValue> args = this.readArguments();
            // Buffer.from takes exactly two string arguments: the data, then its encoding name,
            // which is compared ignoring case.
            if (args.size() != 2) {
                throw new ParseException2("Expected to get 2 Binary arguments", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            if (args.stream().anyMatch(arg -> !arg.exact)) {
                throw new ParseException2("Expected Buffer.from arguments as String", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            final String value = args.get(0).value;
            byte[] array;
            if ("hex".equalsIgnoreCase(args.get(1).value)) {
                try {
                    // Guava's base16 alphabet is upper case, so the data is upper-cased first with
                    // a fixed locale; "0aff" decodes to the bytes 0x0A and 0xFF.
                    array = BaseEncoding.base16().decode(value.toUpperCase(Locale.ENGLISH));
                }
                catch (Exception ex) {
                    throw new ParseException2("Buffer.from: invalid hexadecimal binary data", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
            }
            else {
                if (!"base64".equalsIgnoreCase(args.get(1).value)) {
                    throw new ParseException2("Unexpected binary representation. Expected hex or base64", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                try {
                    array = Base64.getDecoder().decode(value);
                }
                catch (Exception ex2) {
                    throw new ParseException2("Buffer.from: invalid binary data. It must be a base64 String", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
            }
            // After the Buffer.from call, whitespace is skipped and one character is stepped over
            // without being checked; the ',' before the subtype is expected there.
            this.skipWhitespace();
            this.advance();
            this.skipWhitespace();
            final QueryValue subtypeParam = this.readArgument();
            // The subtype must be unquoted, so a quoted value such as "0" is rejected even though
            // it is numeric.
            if (subtypeParam.exact) {
                throw new ParseException2(
                    "Binary: second argument must be numeric and signals the binary type",
                    this.position,
                    this.line + 1,
                    this.position - this.lineStart + 1);
            }
            int subtype;
            try {
                subtype = Integer.parseInt(subtypeParam.value);
                // Range errors are thrown inside the try but are not NumberFormatExceptions, so
                // they pass through the catch unchanged.
                if (subtype < 0 || subtype > 255) {
                    throw new ParseException2(
                        "Binary: second argument (subtype) must be a Number between 0 and 255 inclusive",
                        this.position,
                        this.line + 1,
                        this.position - this.lineStart + 1);
                }
            }
            catch (NumberFormatException ex3) {
                throw new ParseException2(
                    "Binary: second argument must be numeric and signals the binary type",
                    this.position,
                    this.line + 1,
                    this.position - this.lineStart + 1);
            }
            this.skipWhitespace();
            if (this.isAtEnd() || this.text.charAt(this.position) != ')') {
                throw new ParseException2("Missing closing ')' of Binary", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            this.advance();
            // Because of the byte cast, subtypes from 128 to 255 become negative bytes; for
            // example, 200 becomes -56.
            return new Binary((byte)subtype, array);
        }
        else {
            // Without '(', the only other form is a call such as Binary.createFromHexString or
            // Binary.createFromBase64.
            if (this.text.charAt(this.position) != '.') {
                throw new ParseException2("Expected '(' or '.'", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            this.advance();
            this.skipWhitespace();
            if (this.isAtEnd()) {
                throw new ParseException2("Missing function call on Binary", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            String function = "";
            // The function name is matched as a prefix and its length skipped, so after the name
            // only whitespace may come before '('.
            if (this.text.startsWith("createFromHexString", this.position)) {
                function = "createFromHexString";
            }
            else {
                if (!this.text.startsWith("createFromBase64", this.position)) {
                    throw new ParseException2("Expecting 'createFromHexString' or 'createFromBase64'", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                function = "createFromBase64";
            }
            this.position += function.length();
            this.skipWhitespace();
            if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
                this.advance();
                this.skipWhitespace();
                final List<QueryValue> args = this.readArguments();
                if (args.size() < 1) {
                    throw new ParseException2("Missing arguments", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                if (!args.get(0).exact) {
                    throw new ParseException2("Expected first function argument to be a string", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                final String value2 = args.get(0).value;
                byte[] array2;
                if ("createFromHexString".equalsIgnoreCase(function)) {
                    try {
                        array2 = BaseEncoding.base16().decode(value2.toUpperCase(Locale.ENGLISH));
                    }
                    catch (Exception ex4) {
                        throw new ParseException2("createFromHexString: invalid hexadecimal binary data", this.position, this.line + 1, this.position - this.lineStart + 1);
                    }
                }
                else {
                    if (!"createFromBase64".equalsIgnoreCase(function)) {
                        throw new ParseException2("Unexpected function call", this.position, this.line + 1, this.position - this.lineStart + 1);
                    }
                    try {
                        array2 = Base64.getDecoder().decode(value2);
                    }
                    catch (Exception ex5) {
                        throw new ParseException2("createFromBase64: invalid binary data. It must be a base64 String", this.position, this.line + 1, this.position - this.lineStart + 1);
                    }
                }
                // The subtype defaults to 0 unless exactly two arguments were given, in which case
                // the second must be an unquoted integer from 0 to 255.
                int subtype2 = 0;
                if (args.size() == 2) {
                    if (args.get(1).exact) {
                        throw new ParseException2(
                            "Binary: second argument must be numeric and signals the binary type",
                            this.position,
                            this.line + 1,
                            this.position - this.lineStart + 1);
                    }
                    try {
                        subtype2 = Integer.parseInt(args.get(1).value);
                        if (subtype2 < 0 || subtype2 > 255) {
                            throw new ParseException2(
                                "Binary: second argument (subtype) must be a Number between 0 and 255 inclusive",
                                this.position,
                                this.line + 1,
                                this.position - this.lineStart + 1);
                        }
                    }
                    catch (NumberFormatException ex6) {
                        throw new ParseException2(
                            "Binary: second argument must be numeric and signals the binary type",
                            this.position,
                            this.line + 1,
                            this.position - this.lineStart + 1);
                    }
                }
                return new Binary((byte)subtype2, array2);
            }
            throw new ParseException2("Missing opening '('", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
    }

    /**
     * Reads BinData(subtype, data). The subtype is an integer from 0 to 255. Quoted data is
     * decoded as base64. Unquoted data is decoded as base16 without upper-casing, so Guava's
     * decoder accepts it only in capitals. Errors about either argument point at that argument's
     * start.
     */
    private Binary readBinData() throws ParseException2 {
        this.position += "BinData".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            final int subtypeStart = this.position;
            final int subtypeStartLine = this.line;
            final int subtypeStartLineStart = this.lineStart;
            // The subtype's exact flag is not checked, so quoted and unquoted digits both parse.
            final String subtypeValue = this.readArgument().value;
            this.skipWhitespace();
            // Without a ',' after the subtype, the call is missing its data argument.
            if (!this.isAtEnd() && this.text.charAt(this.position) == ',') {
                int subtype;
                try {
                    subtype = Integer.parseInt(subtypeValue);
                    if (subtype < 0 || subtype > 255) {
                        throw new ParseException2(
                            "BinData: first argument (subtype) must be a Number between 0 and 255 inclusive",
                            subtypeStart,
                            subtypeStartLine + 1,
                            subtypeStart - subtypeStartLineStart + 1);
                    }
                }
                catch (NumberFormatException ex) {
                    throw new ParseException2(
                        "BinData: first argument must be numeric and signals the binary type",
                        subtypeStart,
                        subtypeStartLine + 1,
                        subtypeStart - subtypeStartLineStart + 1);
                }
                this.advance();
                this.skipWhitespace();
                if (this.isAtEnd()) {
                    throw new ParseException2("BinData: expecting second argument", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                final int argStart = this.position;
                final int argStartLine = this.line;
                final int argStartLineStart = this.lineStart;
                final QueryValue argument = this.readArgument();
                final String argValue = argument.value;
                this.skipWhitespace();
                if (this.isAtEnd()) {
                    throw new ParseException2("BinData: unexpected end of JSON text", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                if (this.text.charAt(this.position) != ')') {
                    throw new ParseException2("BinData: expecting closing ')'", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                // The closing ')' is consumed before decoding, so decode errors are reported at
                // the data's saved start rather than at the cursor.
                this.advance();
                byte[] bytes;
                if (!argument.exact) {
                    try {
                        bytes = BaseEncoding.base16().decode(argValue);
                    }
                    catch (Exception ex2) {
                        throw new ParseException2("BinData: invalid hexadecimal binary data", argStart, argStartLine + 1, argStart - argStartLineStart + 1);
                    }
                }
                else {
                    try {
                        bytes = Base64.getDecoder().decode(argValue);
                    }
                    catch (Exception ex3) {
                        throw new ParseException2("BinData: invalid binary data. It must be a base64 String", argStart, argStartLine + 1, argStart - argStartLineStart + 1);
                    }
                }
                return new Binary((byte)subtype, bytes);
            }
            throw new ParseException2("BinData: expecting second argument", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        throw new ParseException2("Missing opening '(' of BinData", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * HexData(subtype, "hex") works like BinData, but the data must be a quoted string and is
     * always upper-cased and decoded as base16. A non-numeric subtype gets the same range message
     * as an out-of-range one.
     */
    private Binary readHexData() throws ParseException2 {
        this.position += "HexData".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            final int subtypeStart = this.position;
            final int subtypeStartLine = this.line;
            final int subtypeStartLineStart = this.lineStart;
            final String subtypeValue = this.readArgument().value;
            this.skipWhitespace();
            if (!this.isAtEnd() && this.text.charAt(this.position) == ',') {
                int subtype;
                try {
                    subtype = Integer.parseInt(subtypeValue);
                    if (subtype < 0 || subtype > 255) {
                        throw new ParseException2(
                            "HexData: first argument (subtype) must be a Number between 0 and 255 inclusive",
                            subtypeStart,
                            subtypeStartLine + 1,
                            subtypeStart - subtypeStartLineStart + 1);
                    }
                }
                catch (NumberFormatException ex) {
                    throw new ParseException2(
                        "HexData: first argument (subtype) must be a Number between 0 and 255 inclusive",
                        subtypeStart,
                        subtypeStartLine + 1,
                        subtypeStart - subtypeStartLineStart + 1);
                }
                this.advance();
                this.skipWhitespace();
                if (this.isAtEnd()) {
                    throw new ParseException2("HexData: expecting second argument", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                final int argStart = this.position;
                final int argStartLine = this.line;
                final int argStartLineStart = this.lineStart;
                final QueryValue argument = this.readArgument();
                final String argValue = argument.value;
                this.skipWhitespace();
                if (this.isAtEnd()) {
                    throw new ParseException2("HexData: unexpected end of JSON text", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                if (this.text.charAt(this.position) != ')') {
                    throw new ParseException2("HexData: expecting closing ')'", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                this.advance();
                if (!argument.exact) {
                    throw new ParseException2("HexData: hex value must be given as string", argStart, argStartLine + 1, argStart - argStartLineStart + 1);
                }
                byte[] bytes;
                try {
                    final String hexValue = argValue.toUpperCase();
                    bytes = BaseEncoding.base16().decode(hexValue);
                }
                catch (Exception ex2) {
                    throw new ParseException2("HexData: invalid hex data", argStart, argStartLine + 1, argStart - argStartLineStart + 1);
                }
                return new Binary((byte)subtype, bytes);
            }
            throw new ParseException2("HexData: expecting second argument", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        throw new ParseException2("Missing opening '(' of HexData", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * For MD5("hex"), no whitespace is allowed between MD5 and '('. The quoted argument is
     * upper-cased, decoded as base16 and stored with the MD5 subtype.
     */
    private Binary readMd5() throws ParseException2 {
        this.position += "MD5".length();
        if (this.isAtEnd() || this.text.charAt(this.position) != '(') {
            throw new ParseException2("Missing opening '(' of MD5", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        this.advance();
        this.skipWhitespace();
        if (this.isAtEnd()) {
            throw new ParseException2("Missing argument", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        final QueryValue arg = this.readArgument();
        if (!arg.exact) {
            throw new ParseException2("Argument of MD5 must be of type hexadecimal string", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        byte[] bytes;
        try {
            bytes = BaseEncoding.base16().decode(arg.value.toUpperCase(Locale.ENGLISH));
        }
        catch (IllegalArgumentException ex) {
            throw new ParseException2("Argument of MD5 must be of type hexadecimal string", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        this.skipWhitespace();
        if (this.isAtEnd() || this.text.charAt(this.position) != ')') {
            throw new ParseException2("Missing closing ')' of MD5", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        this.advance();
        return new Binary(BsonBinarySubType.MD5, bytes);
    }

    /**
     * Code() gives empty code, and Code(x) gives plain Code with x's text. Code(x, {...}) gives a
     * CodeWithScope whose scope document is converted by DocumentConverter. The caller picks CODE
     * or CODE_WITH_SCOPE from the result's isPlainCode.
     */
    private CodeResult readCode() throws ParseException2 {
        this.position += "Code".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            if (this.isAtEnd()) {
                throw new ParseException2("Missing argument", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            if (this.text.charAt(this.position) == ')') {
                this.advance();
                return new CodeResult(new Code(""));
            }
            final QueryValue code = this.readArgument();
            this.skipWhitespace();
            if (this.text.charAt(this.position) == ')') {
                this.advance();
                return new CodeResult(new Code(code.value));
            }
            if (this.text.charAt(this.position) != ',') {
                throw new ParseException2("Missing comma after first argument of Code", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            this.advance();
            this.skipWhitespace();
            if (this.text.charAt(this.position) != '{') {
                throw new ParseException2("Second argument of Code must be a document", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            DocumentField2 scope;
            try {
                // Any parse error inside the scope is replaced by one message at the cursor where
                // parsing stopped.
                scope = this.readEmbeddedDocument();
            }
            catch (ParseException2 ignored) {
                throw new ParseException2("Scope must be a JSON object", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            if (scope == null) {
                throw new ParseException2("Scope must be a JSON object", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            this.skipWhitespace();
            if (this.text.charAt(this.position) != ')') {
                throw new ParseException2("Missing closing ')' of Code", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            this.advance();
            final Document scopeDoc = DocumentConverter.toDocument(scope);
            return new CodeResult(new CodeWithScope(code.value, scopeDoc));
        }
        throw new ParseException2("Missing opening '(' of Code", this.position, this.line + 1, this.position - this.lineStart + 1);
    }

    /**
     * Reads CodeWScope(function ..., {...}). The first argument must start with the word function
     * and is read by readFunction. The scope is optional and defaults to an empty Document. Errors
     * inside the scope are reported at the scope's saved start.
     */
    private CodeWithScope readCodeWithScope() throws ParseException2 {
        this.position += "CodeWScope".length();
        this.skipWhitespace();
        if (!this.isAtEnd() && this.text.charAt(this.position) == '(') {
            this.advance();
            this.skipWhitespace();
            if (!this.isAtEnd() && this.text.startsWith("function", this.position)) {
                final String code = this.readFunction();
                this.skipWhitespace();
                if (this.isAtEnd()) {
                    throw new ParseException2("Missing scope for CodeWScope", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                final char ch = this.text.charAt(this.position);
                if (ch != ',') {
                    if (ch == ')') {
                        this.advance();
                        return new CodeWithScope(code, new Document());
                    }
                    throw new ParseException2("Missing scope for CodeWScope", this.position, this.line + 1, this.position - this.lineStart + 1);
                }
                else {
                    this.advance();
                    final int embeddedObjectStart = this.position;
                    final int embeddedObjectStartLine = this.line;
                    final int embeddedObjectStartLineStart = this.lineStart;
                    DocumentField2 embedded;
                    try {
                        embedded = this.readEmbeddedDocument();
                    }
                    catch (ParseException2 ignored) {
                        throw new ParseException2("Scope must be a JSON object", embeddedObjectStart, embeddedObjectStartLine + 1, embeddedObjectStart - embeddedObjectStartLineStart + 1);
                    }
                    Document scope;
                    // A null result means the text ended. The empty scope is used, and the ')'
                    // check below then reports the missing end.
                    if (embedded == null) {
                        scope = new Document();
                    }
                    else {
                        scope = DocumentConverter.toDocument(embedded);
                    }
                    this.skipWhitespace();
                    if (this.isAtEnd() || this.text.charAt(this.position) != ')') {
                        throw new ParseException2("Missing closing ')' of CodeWScope", this.position, this.line + 1, this.position - this.lineStart + 1);
                    }
                    this.advance();
                    return new CodeWithScope(code, scope);
                }
            }
            else {
                throw new ParseException2("Missing function declaration of CodeWScope", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
        }
        else {
            throw new ParseException2("Missing opening '(' of CodeWScope", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
    }

    /**
     * Reads /pattern/flags. The closing '/' is the first one not escaped by an odd run of
     * backslashes. Trailing letters are collected as options, and those that RegexFlags maps also
     * become Java Pattern flags. The pattern is unescaped by TextUtils.unescapeRegex and compiled
     * only to validate it; the stored BsonRegularExpression holds the unescaped text and the raw
     * option letters.
     */
    private BsonRegularExpression readRegexValue() throws ParseException2 {
        final int start = this.position;
        final int startLine = this.line;
        final int startLineStart = this.lineStart;
        if (this.text.charAt(this.position) != '/') {
            throw new ParseException2("Regex must start with a '/'", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        // The cursor steps directly over the opening '/', so the body starts right after it.
        ++this.position;
        if (this.isAtEnd()) {
            throw new ParseException2("Missing closing '/' for regex", this.position, this.line + 1, this.position - this.lineStart + 1);
        }
        int closingIndex = this.position;
        while (true) {
            // indexOf(47, ...) searches for the next '/' (char code 47).
            closingIndex = this.text.indexOf(47, closingIndex);
            if (closingIndex == -1) {
                throw new ParseException2("Missing closing '/' for regex", this.position, this.line + 1, this.position - this.lineStart + 1);
            }
            // a slash preceded by an odd number of backslashes is escaped
            int backslashes = 0;
            // For /a\/b/, the search from index 1 finds a '/' at 3 with one backslash before it,
            // so it moves on and finds index 5 with none, giving the body a\/b. The backward count
            // always stops at the opening '/', which is not a backslash.
            while (this.text.charAt(closingIndex - backslashes - 1) == '\\') {
                backslashes++;
            }
            if (backslashes % 2 == 0) {
                break;
            }
            ++closingIndex;
        }
        String expression = this.text.substring(this.position, closingIndex);
        // advanceTo puts the cursor just past the closing '/', where the option letters begin.
        this.advanceTo(closingIndex + 1);
        int flags = 0;
        final StringBuilder options = new StringBuilder();
        // Option letters: for "/x/im," both letters are appended and the loop stops at ','.
        // Letters without a RegexFlags value are still appended, so they reach the stored options.
        while (!this.isAtEnd()) {
            final char c = this.text.charAt(this.position);
            final int flagValue = RegexFlags.flagValue(c);
            if (flagValue != 0) {
                flags |= flagValue;
            }
            else if (c != 'g' && !this.isLetter(c)) {
                // A newline ends the options. line and lineStart move to the next line here while
                // the cursor stays on the newline.
                if (this.isNewline(c)) {
                    ++this.line;
                    this.lineStart = this.position + 1;
                }
                break;
            }
            options.append(c);
            this.advance();
        }
        Pattern pattern;
        try {
            // Unescaping and compiling share one try, so a bad escape
            // (StringIndexOutOfBoundsException) and bad syntax both become "not valid" errors at
            // the literal's start. flags carry the Java bits gathered from RegexFlags.
            expression = TextUtils.unescapeRegex(expression);
            pattern = Pattern.compile(expression, flags);
        }
        catch (PatternSyntaxException | StringIndexOutOfBoundsException ex2) {
            throw new ParseException2(
                "The provided pattern is not valid: " + ((ex2 instanceof PatternSyntaxException) ? ((PatternSyntaxException)ex2).getDescription() : ""),
                start,
                startLine + 1,
                start - startLineStart + 1);
        }
        catch (IllegalArgumentException ignored) {
            throw new ParseException2("Could not compile regex", start, startLine + 1, start - startLineStart + 1);
        }
        // pattern() returns the unescaped expression that was handed to compile.
        return new BsonRegularExpression(pattern.pattern(), options.toString());
    }

    /**
     * Builds the resolver for each hashtag from the application's display time zone. It is
     * protected, so a subclass can supply another resolver.
     */
    protected DateRangeQuery createHashtagResolver() {
        return new DateRangeQuery(AppProperties.getInstance().getDateDisplayTz());
    }

    /**
     * Reads a hashtag at the cursor: '#' followed by characters that isLetter or isNumberChar
     * accepts, or '_'. The tag, '#' included, is resolved to JSON text by DateRangeQuery. A null
     * result is an error in both modes, and strict mode names the tag in the message. The resolved
     * text is parsed by a fresh parser through parseSimple, so this parser's state is untouched,
     * and its top-level fields are moved into a new unnamed ObjectField.
     */
    private Pair readHashtag() throws ParseException2 {
        final DateRangeQuery resolver = this.createHashtagResolver();
        final int start = this.position;
        // The cursor steps over the '#' itself. For "#abc_1," the loop stops at ',' and the tag is
        // "#abc_1".
        ++this.position;
        while (!this.isAtEnd()) {
            final char c = this.text.charAt(this.position);
            if (!this.isLetter(c) && !this.isNumberChar(c) && c != '_') {
                break;
            }
            ++this.position;
        }
        final String hashtag = this.text.substring(start, this.position);
        final String resolved = resolver.resolve(hashtag);
        if (resolved == null && !this.strictHashtags) {
            throw new ParseException2(
                "Unrecognized / incorrect hashtag",
                start,
                this.line + 1,
                start - this.lineStart + 1);
        }
        if (resolved == null && this.strictHashtags) {
            throw new ParseException2("Unrecognized / incorrect hashtag - " + hashtag, start, this.line + 1, start - this.lineStart + 1);
        }
        // Only tags that resolved are recorded.
        this.hashtagSet.add(hashtag);
        final DocumentField2 document = new ExtendedJsonParser().parseSimple(resolved, false);
        final ObjectField node = new ObjectField("");
        // Children are re-added to a plain ObjectField with an empty name; in strict mode,
        // readValue renames it and sets its parent.
        for (final DocumentField child : (List<DocumentField>) document.getChildren()) {
            node.addChild(child);
        }
        // Returns a pair of the tag text and the node. readValue uses the first in non-strict mode
        // and the second in strict mode.
        return Pair.create(hashtag, node);
    }

}
