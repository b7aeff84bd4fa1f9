package app.utils;

public class ProgressFormatter  {
	/**
	 * Dots cycle 1, 2, 3, 0 across calls, so the suffix animates.
	 */
	private final DotCycler dotCycler = new DotCycler(0, 3);
	private final boolean showPercent;
	private final boolean showSuffix;

	/** Does not show percentages */
	public ProgressFormatter() {
		this(false);
	}

	public ProgressFormatter(boolean showPercent) {
		this(showPercent, true);
	}

	public ProgressFormatter(boolean showPercent, boolean showSuffix) {
		this.showPercent = showPercent;
		this.showSuffix = showSuffix;
	}

	/**
	 * @param total 
	 *            if total is -1 shows the busy progress; if total is -2 doesn't
	 *            show the total number of elements otherwise shows the percentage
	 */
	public String format(long current, long total) {
		if (total == -1L) {
			return nextDots();
		}
		// -2 shows the count only, for example "1,234", with dots added when showSuffix is set.
		if (total == -2L) {
			if (showSuffix) {
				return String.format("%,d %s", current, nextDots());
			}
			return String.format("%,d", current);
		}
		// Any other negative total shows only dots, or an empty string without the suffix.
		if (total < 0L) {
			if (showSuffix) {
				return nextDots();
			} else {
				return "";
			}
		}
		
		int percent = Percentages.percentage(current, total);
		
		// With showPercent the percentage stands alone, plus dots when showSuffix is set. Without
		// it both counts follow and dots never appear.
		if (showPercent) {
			if (showSuffix) {
				return String.format("%d%% %s", percent, nextDots());
			} else {
				return String.format("%d%%", percent);
			}
		} else {
			// Counts use default-locale grouping, for example "(250 / 1,000)".
			return String.format("%d%% (%,d / %,d)", percent, current, total);
		}
	}

    public String nextDots() {
        return dotCycler.nextDots();
    }
}
