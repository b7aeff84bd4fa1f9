/*
 * Filter choices for a role list: ALL, USER or BUILTIN.
 */
package t3.eldanex.gui.copyusers;

enum RoleFilter {
    ALL,
    USER,
    BUILTIN
}
