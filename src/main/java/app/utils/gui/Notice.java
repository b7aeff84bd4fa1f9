/*
 * A message with a level and an order value. It remembers its creation time in milliseconds, which
 * lets close-together dismissable notices be recognised as repeats.
 */
package app.utils.gui;

import java.util.Date;

class Notice {
	final UndoManager owner;
	private long timestamp;
	public String text;
	public int level;
	public int order;
	private boolean dismissable;

	public Notice(UndoManager owner2, String text, int level, boolean dismissable,
		int order) {
		owner = owner2;
		timestamp = new Date().getTime();
		this.text = text;
		this.level = level;
		this.dismissable = dismissable;
		this.order = order;
	}

	//# Check whether this dismissable notice was created within a second of another one
	public boolean isRepeatOf(Notice otherNotice) {
		if (!dismissable)
			return false;
		// Math.abs makes the test symmetric, so it does not matter which notice is older. Only
		// this notice's dismissable flag is checked, not the other's.
		long diff = Math.abs(this.timestamp - otherNotice.timestamp);

		// For example, notices created 999 ms apart count as repeats; at 1000 ms apart they do
		// not.
		if (diff < 1000)
			return true;

		return false;
	}
}
