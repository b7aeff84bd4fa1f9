/*
 * Two choices, THROW and APPEND_REST, with no behavior of their own here.
 */
package app.utils;

enum RemainderPolicy {

	THROW, APPEND_REST;
	
}
