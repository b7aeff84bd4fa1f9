/*
 * Sorting groups for privilege rows: anyResource privileges come first (0), cluster privileges
 * next (1), other privileges after them (2), and non-privilege rows last (3). Within a group,
 * ViewerComparator orders the rows by label text.
 */
package t3.eldanex.gui.ac.roles;

import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.role.Privilege;

class PrivilegeComparator extends ViewerComparator {
    final RolesPanel panel;

    PrivilegeComparator(RolesPanel panel) {
        this.panel = panel;
    }

    @Override
    public int category(Object o) {
        if (o instanceof Privilege) {
            Privilege p = (Privilege) o;
            if (p.getResource()
                    .isAnyResource()) {
                return 0;
            }
            if (p.getResource()
                    .isCluster()) {
                return 1;
            }
            return 2;
        }
        return 3;
    }
}
