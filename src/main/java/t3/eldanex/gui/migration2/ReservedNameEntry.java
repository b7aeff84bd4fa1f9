/*
 * Pairs a name with the set of reserved names kept alongside it; only the name has an accessor.
 */
package t3.eldanex.gui.migration2;

import java.util.Set;

class ReservedNameEntry {
    final Set<String> reserved;
    final String name;

    public ReservedNameEntry(Set<String> reserved, String name) {
        this.reserved = reserved;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
