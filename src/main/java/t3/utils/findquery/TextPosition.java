/*
 * Where a position lies in text: start, middle, end, or undefined.
 */
package t3.utils.findquery;

enum TextPosition
{
    START, MIDDLE, END, UNDEFINED
}
