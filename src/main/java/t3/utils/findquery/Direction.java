/*
 * Two horizontal directions, left and right, for callers to choose between.
 */
package t3.utils.findquery;

enum Direction {
	LEFT,	RIGHT
}
