package app.utils;

import java.util.Collection;
import java.util.Collections;

/**
 * Unique names for copies and new items: the name itself when free, otherwise the name with
 * " (1)", " (2)" ... appended (compared ignoring case), see {@link ListUtil#uniqueName}.
 */
public final class NameUtils {

    private NameUtils() {
    }

    public static String makeUnique(String name, Collection<String> taken) {
        return ListUtil.uniqueName(name == null ? "" : name, taken == null ? Collections.emptyList() : taken);
    }

    public static String uniqueName(String name, Collection<String> taken) {
        return makeUnique(name, taken);
    }
}
