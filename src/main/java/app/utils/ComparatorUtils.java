package app.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Provides utility methods to create comparators.
 */
public class ComparatorUtils {
    /**
     * Creates a comparator for elements whose order is the same than the order in the list.
     *
     * @param list the list of elements whose order will be used
     * @return a comparator of elements whose order is the same than the order in the list
     */
    public static Comparator indexComparator(List list) {
        // Elements not in the list get index -1 and sort before all listed ones. Each comparison
        // calls indexOf, which is linear in the list length.
        return Comparator.comparingInt(list::indexOf);
    }

    /**
     * Creates a comparator for elements whose order is the same than the order in the list.
     *
     * @param objects the arguments whose order will be used
     * @return a comparator of elements whose order is the same than the order in the arguments
     */
    public static Comparator orderComparator(Object... objects) {
        // For example, orderComparator("b", "a") sorts "b" before "a".
        return indexComparator(Arrays.asList(objects));
    }
}
