package t3.utils.editor2;

/**
 * Whether an offset of the document lies in a closed string and whether it lies in a comment.
 */
class ScanState {
    private final boolean string;
    private final boolean comment;

    ScanState(boolean string, boolean comment) {
        this.string = string;
        this.comment = comment;
    }

    boolean isString() {
        return string;
    }

    boolean isComment() {
        return comment;
    }

    /**
     * True when the offset is in a string, a comment, or both.
     */
    boolean isStringOrComment() {
        return string || comment;
    }
}
