package t3.utils.findquery;

/**
 * Two sides, LEFT and RIGHT.
 */
enum Side2 {
	LEFT,	RIGHT
}
