/*
 * Helpers for StyledString and StyledText. toggleLinePrefix widens the selection to whole lines,
 * adds or strips a prefix on all of them through allLinesHavePrefix, addPrefix and
 * removePrefixFromLines, and then restores a shifted selection. ellipsize and ellipsizeCenter
 * shorten styled text to a pixel or character width, and wrapStyled wraps it at a column. Both
 * rebuild the plain string and then move the StyleRanges with clipRangesBefore, shiftRanges or
 * mapOffsets. Several of these helpers change the StyleRange objects they are given in place.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import app.utils.TextUtils2;
import app.utils.gui.TextAccessor;

public class StyledTextUtils {

    private static final String ELLIPSIS = "...";

    /**
     * One line of a tooltip: the label, a space and the value.
     */
    public static StyledString line(String label, Object value) {
        return new StyledString(label + " " + value);
    }

    /**
     * Appends a line to a multi-line text, after a line break unless the text is still empty.
     */
    public static StyledString append(StyledString text, StyledString line) {
        if (text.length() > 0) {
            text.append("\n");
        }
        return text.append(line);
    }

    public static boolean isNullOrEmpty(StyledString styledString) {
        return styledString == null || styledString.isEmpty();
    }

    public static Pattern linePrefixPattern(String prefix) {
        // Anchored at the start and allowing leading whitespace; prefix is inserted unquoted, so
        // it is read as regex syntax.
        return Pattern.compile("^\\s*" + /* optional indentation */ prefix);
    }

    /**
     * Adds the prefix to, or removes it from, every line touched by the selection,
     * e.g. to comment and uncomment code.
     */
    public static void toggleLinePrefix(StyledText styledText, String prefix) {
        final String text = styledText.getText();
        if (text.isEmpty()) {
            return;
        }
        final Point selection = styledText.getSelection();
        long caretOffset = styledText.getCaretOffset();

        final boolean noSelection = selection.x == selection.y;
        // With no selection and the caret at the very end right after a final newline, e.g. offset
        // 3 in "ab\n", there is no line under the caret, so nothing changes.
        final boolean walkedOnEol = noSelection && selection.x > 0 &&
                selection.x == text.length() && text.charAt(selection.x - 1) == '\n';
        if (walkedOnEol) {
            return;
        }
        // Select one or more whole lines containing the selection.
        // If empty selection, select the line, otherwise select the touched lines.

        int start = Math.min(selection.x, text.length() - 1);
        boolean leftEmpty = true;
        for (int i=start; i >= 0; --i) {
            // The first character looked at is always taken, even a newline, so a caret just
            // before a line's newline still picks that line.
            if (leftEmpty || text.charAt(i) != '\n') {
                start = i;
                leftEmpty = false;
            } else {
                // Walked over to the previous line, so stop here
                break;
            }
        }
        int end = selection.y;
        boolean emptyRight = true;
        for (int i=selection.y, length=text.length(); i <= length; ++i) {
            end = i;
            // A non-empty selection ending right after a newline stops at once, so the line below
            // is not pulled in; an empty selection always takes one step first.
            if ((!emptyRight || !noSelection) && i > 0 && text.charAt(i-1) == '\n') {
                // We walked over to the next line, so stop here
                break;
            }
            // An empty selection may step over a single eol
            emptyRight = false;
        }

        final String substring = text.substring(start, end);
        // if text has prefix, remove it
        final String result;
        // All or nothing: if one line lacks the prefix, every line gets one, even lines that
        // already carry it.
        if (allLinesHavePrefix(substring, prefix)) {
            result = removePrefixFromLines(substring, prefix);
        } else {
            // Else add prefix, without taking existing prefixes into account
            result = addPrefix(substring, prefix);
        }
        final int deltaLen = result.length() - substring.length();
        styledText.replaceTextRange(start, substring.length(), result);
        // Restore the selection, shifted by the change
        if (deltaLen >= 0) {
            if (selection.y != caretOffset) {
                // Inverted, bottom-to-top selection
                styledText.setSelection(selection.y + deltaLen, selection.x + prefix.length());
            } else {
                // Normal selection
                styledText.setSelection(selection.x + prefix.length(), selection.y + deltaLen);
            }
        } else {
            // After a removal both ends are clamped to start, so they cannot move into the line
            // above.
            if (selection.y != caretOffset) {
                // Inverted, bottom-to-top selection
                styledText.setSelection(Math.max(start, selection.y + deltaLen), Math.max(start, selection.x - prefix.length()));
            } else {
                // Normal selection
                styledText.setSelection(Math.max(start, selection.x - prefix.length()), Math.max(start, selection.y + deltaLen));
            }
        }
    }

    private static boolean allLinesHavePrefix(String text, String prefix) {
        final Pattern pattern = linePrefixPattern(prefix);
        // Text shorter than two characters never counts as prefixed.
        if (text == null || text.length()<2)
            return false;
        // First line
        if (pattern.matcher(text).find()) {
            int eolIndex = text.indexOf('\n');
            if (eolIndex < 0)
                return true;
            // Each following line is tested together with its trailing newline; a text that ends
            // in a newline has no empty last line to test.
            for (int i=eolIndex+1; i<text.length(); ) {
                int nextEolIndex = text.indexOf('\n', i);
                final int endIndex = nextEolIndex < 0 ? text.length() : nextEolIndex + 1;
                if (!pattern.matcher(text.substring(i, endIndex)).find())
                    return false;
                i = endIndex;
            }
        } else {
            return false;
        }
        return true;
    }

    public static String addPrefix(String text, String prefix) {
        final boolean hadEndEol = TextUtils2.endsWithNewline(text);
        // The prefix goes in front and after each inner newline; a trailing newline, as reported
        // by TextUtils2, is added back without a prefix after it.
        return prefix + TextUtils2.stripTrailingNewline(text).replace("\n", "\n" + prefix) + (hadEndEol ? "\n" : "");
    }

    public static String removePrefixFromLines(String text, String prefix) {
        if (text.indexOf('\n') < 0)
            return removePrefix(text, prefix);
        StringBuilder sb = new StringBuilder();
        // Splits after each newline and strips each piece on its own, so lines without the prefix
        // pass through unchanged.
        for (int i=0; i<text.length(); ) {
            int nextEolIndex = text.indexOf('\n', i);
            final int endIndex = nextEolIndex < 0 ? text.length() : nextEolIndex + 1;
            sb.append(removePrefix(text.substring(i, endIndex), prefix));
            i = endIndex;
        }
        return sb.toString();
    }

    public static String removePrefix(String text, String prefix) {
        final Matcher matcher = linePrefixPattern(prefix).matcher(text);
        if (matcher.find()) {
            String m = matcher.group();
            // Keeps the indentation: for "  //x" and "//" the match "  //" loses its prefix,
            // giving "  x".
            return m.replaceFirst(prefix, "") + text.substring(m.length());
        }
        return text;
    }

    public static void addClickHandler(StyledText styledText) {
        styledText.addMouseListener(new MaskingRule(styledText));
    }

    static int visibleLineEnd(TextAccessor au, int line) {
        final int end = lineEndOffset(au, line);
        // When the text read from end - 1 to end is "\r\n", the end is moved back one.
        if (textBetween(au, end - 1, end).equals("\r\n")) {
            return end - 1;
        }
        return end;
    }

    private static String textBetween(TextAccessor au, int start, int end) {
        final int s = Math.max(start, 0);
        // Both ends are clamped to the document, and an empty or inverted range gives "" without
        // calling the accessor.
        final int e = Math.min(end, au.getCharCount() - 1);
        if (e <= s) {
            return "";
        }
        return au.getTextRange(s, e);
    }

    private static int lineEndOffset(TextAccessor au, int line) {
        // The last line ends at the character count; any other line ends one before the start of
        // the next line.
        if (line >= au.getLineCount() - 1) {
            return au.getCharCount();
        }
        return au.getLineStart(line + 1) - 1;
    }

    static boolean isInSelection(TextAccessor au, int offset) {
        Point range = au.getSelection();
        // Half-open: with selection (3, 7), offset 3 is inside and 7 is not.
        return offset >= range.x && offset < range.y;
    }

    public static StyledString joinWith(String separator, String regex, StyledString styledString) {
        if (styledString == null) {
            return null;
        }
        // The string named separator is what gets split, with limit -1 so trailing empty pieces
        // stay, and styledString goes between the pieces. For example, "a,b" split on "," gives
        // "a" + styledString + "b"; a null styledString returns null.
        final String[] casualResult = separator.split(regex, -1);
        final StyledString sResult = new StyledString();
        for (int i = 0; i < casualResult.length - 1; i++) {
            sResult.append(casualResult[i]);
            sResult.append(styledString);
        }
        sResult.append(casualResult[casualResult.length - 1]);
        return sResult;
    }

    public static StyleRange[] cloneRanges(StyleRange[] styles) {
        List<StyleRange> rs = new ArrayList<>();
        for (StyleRange r : styles) {
            // Copies are needed because clipRangesBefore and shiftRanges overwrite start and
            // length.
            rs.add((StyleRange) r.clone());
        }
        return rs.toArray(new StyleRange[0]);
    }

    public static void applyStyle(StyledString str, StyleRange styler) {
        // The range is wrapped in a CollectionView styler and applied over its own start and
        // length.
        StyledString.Styler st = new CollectionView(styler);
        str.setStyle(styler.start, styler.length, st);
    }

    public static void applyStyles(StyledString str, StyleRange[] styler) {
        for (StyleRange r : styler) {
            applyStyle(str, r);
        }
    }

    public static StyledString copyStyled(StyledString original) {
        StyledString cp = new StyledString(original.getString());
        applyStyles(cp, original.getStyleRanges());
        return cp;
    }

    public static StyleRange[] concatRanges(StyleRange[]... ranges) {
        List<StyleRange> lrs = new ArrayList<>();
        for (StyleRange[] r : ranges) {
            lrs.addAll(Arrays.asList(r));
        }
        return lrs.toArray(new StyleRange[0]);
    }

    public static StyledString ellipsize(final GC gc, final StyledString text, final int pixelWidth) {
        if (text == null) {
            return null;
        }
        // Returns the text itself when it already fits. Otherwise it drops one more character per
        // pass, measuring each candidate with gc, until the text is at most pixelWidth - 2 wide or
        // every character is gone.
        if (pixelWidth >= gc.textExtent(text.getString()).x) {
            return text;
        }
        int textSize = 0;
        StyledString cut = ellipsizeCenter(text, text.length() - textSize);
        int sizeInPixels = gc.textExtent(cut.getString()).x;
        while (sizeInPixels > pixelWidth - 2 && textSize < text.length()) {
            ++textSize;
            cut = ellipsizeCenter(text, text.length() - textSize);
            sizeInPixels = gc.textExtent(cut.getString()).x;
        }
        return cut;
    }

    /**
     * Keeps fixedWidth - 1 characters, half at the front and the rest at the end, around "...".
     * For example, "abcdefghij" with 7 gives "abc...hij", and with 6 gives "abc...ij". Null, empty
     * or already short text is returned as is.
     */
    public static StyledString ellipsizeCenter(StyledString text, int fixedWidth) {
        if (text == null || text.isEmpty() || text.length()<=fixedWidth) {
            return text;
        }
        int frontSymbols = fixedWidth / 2;
        int endSymbols = fixedWidth / 2;
        if (frontSymbols + endSymbols == fixedWidth) {
            endSymbols--;
        }
        String chars = text.getString();
        int startIdx = chars.length() - endSymbols;
        // Do not split surrogate pairs
        if (isSurrogateBoundary(chars, frontSymbols)) {
            frontSymbols--;
        }
        if (isSurrogateBoundary(chars, startIdx)) {
            endSymbols--;
            startIdx++;
        }

        StyledString sb = new StyledString();
        sb.append(StringUtils.left(chars, frontSymbols));
        sb.append(ELLIPSIS);
        sb.append(StringUtils.right(chars, endSymbols));

        StyleRange[] textStyles = text.getStyleRanges();
        StyleRange[] leftStyles = clipRangesBefore(cloneRanges(textStyles), frontSymbols);
        // The shift is an original index minus its new one: in the 7-wide example, startIdx 7 and
        // frontSymbols 3 give 1, so 'h' moves from 7 to 6.
        StyleRange[] rightStyles = shiftRanges(textStyles, startIdx, startIdx - frontSymbols - ELLIPSIS.length());

        StyleRange[] adjustedRanges = concatRanges(leftStyles, rightStyles);
        applyStyles(sb, adjustedRanges);
        return sb;
    }

    public static boolean isSurrogateBoundary(final String str, final int pos) {
        if (pos<=0 || pos>=str.length())
            return false;
        final char[] charArray = str.toCharArray();
        return Character.isSurrogatePair(charArray[pos - 1], charArray[pos]);
    }

    /**
     * Keeps ranges ending at or before start, cuts ranges that cross it so they end there, and
     * drops the rest; kept ranges are changed in place.
     */
    public static StyleRange[] clipRangesBefore(StyleRange[] original, int start) {
        List<StyleRange> adjusted = new ArrayList<>();
        for (StyleRange r : original) {
            if (r.start < start && r.start + r.length <= start) {
                adjusted.add(r);
            } else if (r.start <= start && r.start + r.length > start) {
                r.length = start - r.start;
                adjusted.add(r);
            }
        }
        return adjusted.toArray(new StyleRange[0]);
    }

    /**
     * Ranges crossing from are trimmed to begin there, ranges at or after from move left by shift,
     * and ranges ending before from are dropped; all edits are made in place.
     */
    public static StyleRange[] shiftRanges(StyleRange[] original, int from, int shift) {
        List<StyleRange> adjusted = new ArrayList<>();
        for (StyleRange r : original) {
            if (r.start < from && r.start + r.length >= from) { //touching range's edges
                r.length = r.start + r.length - from;
                r.start = from - shift;
                adjusted.add(r);
            } else if (r.start >= from && r.start + r.length >= from) {
                r.start -= shift;
                adjusted.add(r);
            }
        }
        return adjusted.toArray(new StyleRange[0]);
    }

    public static StyledString wrapStyled(StyledString original, int wrapLimit, boolean wrapLongWords) {
        StyleRange[] styles = original.getStyleRanges();
        // Every existing line break, whether CRLF, CR or LF, becomes one "\n" in the output, and
        // each line is wrapped on its own.
        String[] wrappedLines = original.getString().split("\r?\n|\r");
        List<String> resultLines = new ArrayList<>();
        for (String line : wrappedLines) {
            // A null line break string makes WordUtils insert the system line separator.
            String wrappedLine = WordUtils.wrap(line, wrapLimit, null, wrapLongWords);
            resultLines.add(wrappedLine);
        }
        StyledString wrappedStyled = new StyledString(String.join("\n", resultLines));
        // Style offsets are moved to follow the newlines WordUtils inserts and the CRLF it shortens.
        int[] offsets = mapOffsets(original.getString(), wrappedStyled.getString());
        // Range ends are mapped from start + length, so the new length also covers breaks inserted
        // inside the range.
        for (StyleRange r : styles) {
            int end = offsets[r.start + r.length];
            r.start = offsets[r.start];
            r.length = end - r.start;
        }
        applyStyles(wrappedStyled, styles);
        return wrappedStyled;
    }

    /**
     * Maps each original offset, plus the end, to its wrapped offset by walking both strings.
     * Matching characters advance together, and a break found only in the wrapped text is skipped.
     * An original character with no match, such as the space a wrap replaces or the '\r' of a
     * CRLF, maps to the current wrapped position. For "aa bb" wrapped as "aa\nbb", offsets 0 to 5
     * map to 0, 1, 3, 3, 4, 5.
     */
    private static int[] mapOffsets(String original, String wrapped) {
        int[] map = new int[original.length() + 1];
        int j = 0;
        for (int i = 0; i < original.length(); ) {
            char c = original.charAt(i);
            if (j < wrapped.length() && c == wrapped.charAt(j)) {
                map[i++] = j++;
            } else if (j < wrapped.length() && c != '\r' && (wrapped.charAt(j) == '\r' || wrapped.charAt(j) == '\n')) {
                j++; // line break inserted by the wrap
            } else {
                map[i++] = j; // character dropped by the wrap
            }
        }
        map[original.length()] = j;
        return map;
    }

    /**
     * Equal by Objects.equals, or else both non-null with the same text and ranges that match
     * pairwise under StyleRange.equals.
     */
    public static boolean equalsStyled(StyledString l, StyledString r) {
        if (Objects.equals(l, r)) {
            return true;
        } else {
            if (l == null || r == null) {
                return false; //one is null, the other is not
            }
        }
        if (!l.getString().equals(r.getString())) {
            return false;
        }
        return Arrays.equals(l.getStyleRanges(), r.getStyleRanges());
    }
}
