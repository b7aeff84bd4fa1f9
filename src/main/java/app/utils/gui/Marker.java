/*
 * Declares no members, so a type can implement it only as a tag.
 */
package app.utils.gui;

public interface Marker {

}
