package t3.utils.progress;

import t3.utils.ops.ProgressStyle;

/**
 * The display options of an operation under the names its builder's options(...) takes; each
 * stands for the progress style of the same name.
 */
public enum ProgressOption {
	PROGRESS_IN_TITLE,
	ADD_PROGRESS_AT_END,
	PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
	SHOW_PROGRESS_PERCENTAGE_ONLY,
	INDETERMINATE_PROGRESS,
	NO_DONE_MESSAGE_IN_DESCRIPTION,
	NO_PROGRESS_MESSAGE_IN_DESCRIPTION;

	public ProgressStyle toStyle() {
		return ProgressStyle.valueOf(name());
	}
}
