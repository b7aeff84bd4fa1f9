/*
 * Marks an element that can supply a Description of itself through one accessor.
 */
package t3.utils.explain.model;

public interface Boxable {

Description getDescription();

}
