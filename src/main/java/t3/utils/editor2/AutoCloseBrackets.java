package t3.utils.editor2;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.VerifyEvent;

import t3.utils.widgets.SwtUtils;

public class AutoCloseBrackets {

    private ContentAssistHelper editor = null;
    private ProjectionViewer viewer;
    private StyledText textWidget;
    // true right after a pair was inserted, so typing the closing char just skips over it
    private boolean autoInserted;
    // result of isBalanced, valid for a single key event
    private Boolean balancedCache;
    private final VerifyKeyListener keyListener = this::onVerifyKey;
    private final DisposeListener disposeListener = event -> detachIfDisposed();

    private static final String BACKSLASH = "\\";
    private static final List QUOTES = Arrays.asList("'", "\"", "`");
    private static final BiMap PAIRS = HashBiMap.create();

    static {
        PAIRS.put("{", "}");
        PAIRS.put("(", ")");
        PAIRS.put("[", "]");
        PAIRS.put("'", "'");
        PAIRS.put("\"", "\"");
        PAIRS.put("`", "`");
    }

    public void install(ContentAssistHelper editor) {
        detachIfDisposed();
        this.editor = editor;
        this.viewer = editor.getViewer();
        this.textWidget = viewer.getTextWidget();
        this.textWidget.addVerifyKeyListener(this.keyListener);
        this.editor.addDisposeListener(this.disposeListener);
    }

    public void detachIfDisposed() {
        if (SwtUtils.isWidgetDisposedOrNull(this.editor) || SwtUtils.isWidgetDisposedOrNull(this.textWidget)) {
            return;
        }
        this.textWidget.removeVerifyKeyListener(this.keyListener);
        this.editor = null;
    }

    private ScanState stateAt(int offset, String fullText) {
        int length = fullText.length();
        if (offset > length) {
            return new ScanState(false, false);
        }
        // at the end of the text look at the last character instead, unless it ends a line
        if (offset > 0 && fullText.charAt(offset - 1) != '\n' && offset == length) {
            offset--;
        }
        return partitionStateAt(offset);
    }

    private ScanState partitionStateAt(int pos) {
        try {
            String type = this.editor.getDocument().getPartition(pos).getType();
            return new ScanState(isClosedString(type), isCommentType(type));
        } catch (Exception e) {
            return new ScanState(false, false);
        }
    }

    private boolean isClosedString(String type) {
        return type.equals("__string_closed");
    }

    private boolean isCommentType(String type) {
        return type.equals("__singleline_comment") || type.equals("__multiline_comment");
    }

    private String charBefore(String fullText, int offset) {
        return offset > 0 && fullText.length() > offset ? fullText.substring(offset - 1, offset) : "";
    }

    private String charAfter(String fullText, int offset) {
        return offset > 0 && fullText.length() > offset ? fullText.substring(offset, offset + 1) : "";
    }

    /**
     * Counts opening and closing characters over the whole text, skipping comments and
     * (for brackets) strings, to decide whether a new pair may be inserted or removed.
     */
    private boolean isBalanced(String start, String fullText) {
        if (this.balancedCache != null) {
            return this.balancedCache;
        }
        this.balancedCache = false;
        String end = (String)PAIRS.get(start);
        String stringStartDelimiter = "";
        boolean startIsQuote = QUOTES.contains(start);
        boolean isEscaped = false;
        int nesting = 0;
        for (int index = 0; index < fullText.length(); ++index) {
            String workingChar;
            ScanState state = this.partitionStateAt(index);
            if ((startIsQuote && state.isComment())
                    || (startIsQuote && !Strings.isNullOrEmpty(stringStartDelimiter) && !stringStartDelimiter.equals(start))
                    || (startIsQuote && state.isString() && isEscaped)
                    || (!startIsQuote && state.isStringOrComment())) {
                isEscaped = false;
                continue;
            }
            workingChar = String.valueOf(fullText.charAt(index));
            if (state.isString() && Strings.isNullOrEmpty(stringStartDelimiter) && !isEscaped && QUOTES.contains(workingChar)) {
                stringStartDelimiter = workingChar;
            }
            if (!state.isString()) {
                stringStartDelimiter = "";
            }
            if (state.isString()) {
                isEscaped = workingChar.equals(BACKSLASH);
            }
            if (workingChar.equals(start)) {
                nesting++;
                continue;
            }
            if (workingChar.equals(end)) {
                if (nesting == 0) {
                    return this.balancedCache;
                }
                nesting--;
            }
        }
        this.balancedCache = nesting == 0 || startIsQuote && nesting % 2 == 0;
        return this.balancedCache;
    }

    private void onVerifyKey(VerifyEvent e) {
        String nextCharString;
        this.balancedCache = null;
        if (this.viewer == null
                || !this.viewer.isEditable()
                || !e.doit
                || e.character == '\u0000'
                || this.textWidget.getSelectionText().length() > 1
                || e.stateMask != 0 && e.character == '\r') {
            return;
        }
        String newChar = String.valueOf(e.character);
        String fullText = this.textWidget.getText();
        int offset = this.textWidget.getCaretOffset();
        boolean isBackspace = newChar.equals(String.valueOf(Character.valueOf('\b')));
        String previousChar = this.charBefore(fullText, offset);
        ScanState state = this.stateAt(offset, fullText);
        boolean isEscapedQuote = state.isString()
                && !previousChar.equals(BACKSLASH)
                && QUOTES.contains(newChar)
                && !this.stateAt(offset + 2, fullText).isStringOrComment();
        if (!isBackspace && state.isStringOrComment() && !isEscapedQuote) {
            this.autoInserted = false;
            return;
        }
        if (offset > 0 && fullText.length() > offset) {
            nextCharString = this.charAfter(fullText, offset);
            if (PAIRS.containsKey(previousChar) && ((String)PAIRS.get(previousChar)).equals(nextCharString)) {
                if (this.autoInserted && PAIRS.get(previousChar).equals(newChar)) {
                    this.textWidget.setCaretOffset(offset + 1);
                    this.autoInserted = false;
                    e.doit = false;
                    return;
                }
                this.autoInserted = false;
                if (isBackspace && state.isStringOrComment()
                        && (this.partitionStateAt(offset - 2).isStringOrComment()
                                || this.partitionStateAt(offset + 1).isStringOrComment()
                                || !QUOTES.contains(previousChar) || !QUOTES.contains(nextCharString))) {
                    return;
                }
                // backspace between an empty pair removes both characters
                if (isBackspace && this.isBalanced(previousChar, fullText)) {
                    this.textWidget.setSelection(offset - 1, offset + 1);
                    return;
                }
                if (!this.editor.isUpdating() && newChar.equals(String.valueOf(Character.valueOf('\r')))) {
                    this.textWidget.insert(System.getProperty("line.separator"));
                    return;
                }
            }
            if (PAIRS.containsValue(newChar) && Objects.equals(newChar, nextCharString)
                    && this.isBalanced((String)PAIRS.inverse().get(newChar), fullText)) {
                this.textWidget.setCaretOffset(offset + 1);
                this.autoInserted = false;
                e.doit = false;
                return;
            }
        }
        this.autoInserted = false;
        if (!isEscapedQuote && PAIRS.containsKey(newChar) && this.isBalanced(newChar, fullText)) {
            this.textWidget.insert(newChar + (String)PAIRS.get(newChar));
            this.textWidget.setCaretOffset(offset + 1);
            this.autoInserted = true;
            e.doit = false;
        }
    }
}
