package t3.utils.editor2;

/**
 * The kind of block the formatter is in: plain JSON/script text, a function body or a comment.
 */
enum ScopeKind {
	/**
	 * JSON also covers plain script text outside functions and comments.
	 */
	JSON, FUNCTION, COMMENT
}
