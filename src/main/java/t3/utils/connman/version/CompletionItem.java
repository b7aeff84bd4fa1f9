/*
 * Base version number of three int parts, major, minor and revision, compared in that order.
 * Subclasses create instances through the protected constructors and add their own parsing and
 * printing. isAtLeast, isBefore and the other checks all go through compareWith and the shared
 * comparator, and equals agrees with it for objects of the same class.
 */
package t3.utils.connman.version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class CompletionItem implements Comparable {
	private final int major;
	private final int minor;
	private final int revision;

	protected CompletionItem(final int major, final int minor, final int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	protected CompletionItem(final String s) {
		// Splits on dots and turns missing parts into 0, so "4.2" gives 4.2.0. Parts past the
		// third are ignored, and a non-numeric part throws NumberFormatException.
		String[] parts = s.split("\\.");
		major = Integer.parseInt(parts[0]);
		minor = parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
		revision = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
	}

	public boolean isAtLeast(CompletionItem version) {
		return compareWith(version) >= 0;
	}

	public boolean isAtLeastParts(int major, int minor, int revision) {
		return isAtLeast(new CompletionItem(major, minor, revision));
	}

	public boolean isAtMost(CompletionItem version) {
		return compareWith(version) <= 0;
	}

	public boolean isBefore(CompletionItem version) {
		return compareWith(version) < 0;
	}

	public boolean isAfter(CompletionItem version) {
		return compareWith(version) > 0;
	}

	public List<Integer> toPartList() {
		return new ArrayList<>(Arrays.asList(getMajor(), getMinor(), getRevision()));
	}

	public int compareWith(CompletionItem o) {
		return COMPARATOR.compare(this, o);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Because the classes must match exactly, a KernelVersion never equals a ServerVersion
		// with the same numbers, though compareWith would report them as equal.
		if (o == null || getClass() != o.getClass()) return false;
		return compareWith((CompletionItem) o) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes the same three parts the comparator uses, so equal instances hash alike.
		return Objects.hash(major, minor, revision);
	}

	@Override
	public String toString() {
		return toFullString();
	}
	
	public String toMajorMinorString() {
		return getMajor() + "." + getMinor();
	}
	
	public String toFullString() {
		return toMajorMinorString() + "." + getRevision();
	}

	protected int getMajor() {
		return major;
	}

	protected int getMinor() {
		return minor;
	}

	protected int getRevision() {
		return revision;
	}

	/**
	 * Compares numerically part by part: 4.10.0 sorts after 4.9.5 because 10 is greater than 9.
	 */
	private static final Comparator COMPARATOR = Comparator.comparingInt(CompletionItem::getMajor)
			.thenComparingInt(CompletionItem::getMinor)
			.thenComparingInt(CompletionItem::getRevision);

	@Override
	public int compareTo(Object o) {
		return compareWith((CompletionItem) o);
	}
}
