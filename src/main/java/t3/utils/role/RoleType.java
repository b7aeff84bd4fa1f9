/*
 * Kinds of RoleEntry; getImage() gives only USER the custom icon.
 */
package t3.utils.role;

public enum RoleType {
	BUILTIN,
	USER,
	UNKNOWN
}
