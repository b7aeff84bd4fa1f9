/*
 * Declares two constants, ClosestToTheLeft and ExactPosition, and nothing else.
 */
package app.utils.schema;

public enum PositionMode {
    ClosestToTheLeft,

    ExactPosition
}
