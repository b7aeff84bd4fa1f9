package t3.compare.ui;

/**
 * Identifies the source or the target tree.
 */
enum SourceLabelProvider {
	/**
	 * Tells the shared tree coloring code which side an event came from.
	 */
	SourceTree,
	TargetTree
}
