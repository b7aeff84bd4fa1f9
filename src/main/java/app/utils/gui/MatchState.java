/*
 * Three outcomes of a match check: empty, no match, match.
 */
package app.utils.gui;

enum MatchState
{
    EMPTY, NO_MATCH, MATCH
}
