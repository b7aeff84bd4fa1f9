/*
 * Small collection, functional and exception helpers built on raw types, so element types go
 * unchecked at the call sites. Most are one-line wrappers over streams, java.util.function or
 * Base64.
 */
package app.utils;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class Predicates2 {
	public static boolean isRunningInJUnit() {
		// Scans the current thread's stack frames, so this is true only while some class under
		// org.junit. is a caller further up.
		for (StackTraceElement element : Arrays.asList(Thread.currentThread().getStackTrace())) {
			if (element.getClassName().startsWith("org.junit.")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps only elements that are instances of clazz, in their original order; nulls are dropped
	 * because isInstance is false for them.
	 */
	public static List castAll(List inputList, Class clazz) {
		return (List) inputList.stream()
				.filter(clazz::isInstance)
				.map(clazz::cast)
				.collect(Collectors.toList());
	}

	/**
	 * distinct compares with equals and keeps the first occurrence of each value in encounter
	 * order.
	 */
	public static List distinctList(List list) {
		return (List) list.stream().distinct().collect(Collectors.toList());
	}

	public static Runnable noOpRunnable() {
		return () -> {};
	}

	public static Consumer noOpConsumer() {
		return (x) -> {};
	}

	public static BiConsumer noOpBiConsumer() {
		return (x, y) -> {};
	}

	/**
	 * Returns the three-argument ScanCallback of this package.
	 */
	public static ScanCallback noOpTriConsumer() {
		return (x, y, z) -> {};
	}

	public static Predicate alwaysFalse() {
		return (x) -> false;
	}

	public static Predicate negatePredicate(Predicate predicate) {
		return predicate.negate();
	}

	/**
	 * Each element becomes its own map value; two elements with the same key make Collectors.toMap
	 * throw IllegalStateException.
	 */
	public static Map toMapByKey(Collection col, Function keyFunction) {
		return (Map) col.stream().collect(Collectors.toMap(keyFunction, Function.identity()));
	}

	public static List mapToList(Collection col, Function function) {
		// Stream.toList gives an unmodifiable list.
		return col.stream().map(function).toList();
	}

	public static Supplier constantSupplier(Object constantValue) {
		return () -> constantValue;
	}

	/**
	 * Walks the getCause chain starting with throwable itself and returns the first link of the
	 * given type, or null when none matches.
	 */
	public static Throwable findCause(Throwable throwable, Class type) {
		Throwable current = throwable;

		while (current != null) {
			if (type.isInstance(current)) {
				return (Throwable) type.cast(current);
			}

			current = current.getCause();
		}

		return null;
	}

	/**
	 * indexOf is a linear search and yields -1 for unlisted elements, so those sort before every
	 * listed one.
	 */
	public static Comparator indexComparator(List list) {
		return Comparator.comparingInt(list::indexOf);
	}

	public static String base64Encode(byte[] value) {
		return Base64.getEncoder().encodeToString(value);
	}

	public static byte[] base64Decode(String value) {
		return Base64.getDecoder().decode(value);
	}

	/**
	 * e.g. (false, true, false) gives true, while any call with x true gives false.
	 */
	public static boolean isFalseAndAnyTrue(boolean x, boolean y, boolean z) {
		return !x && (y || z);
	}

	/* The same helpers under the names their callers use. */

	/**
	 * Whether the "no valid licence" dialog must be shown: never for the community edition,
	 * otherwise when the subscription lapsed or the licence is not active.
	 */
	public static boolean isDialogRequired(boolean communityEdition, boolean lapsedSubscription, boolean notActive) {
		return !communityEdition && (lapsedSubscription || notActive);
	}
}
