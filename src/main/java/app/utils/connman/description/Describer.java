/*
 * Contract for the mechanism-specific part of a connection's display label.
 */
package app.utils.connman.description;

import app.utils.connman.Connection4;

public interface Describer {
    String describe(Connection4 connection);
}
