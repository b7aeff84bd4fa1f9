/*
 * Gives an empty label, so unauthenticated connections show only any [SSL] or [SSH] tags.
 */
package app.utils.connman.description;

import app.utils.connman.Connection4;

public class NoneDescriber implements Describer {
    public NoneDescriber() {
    }

    @Override
    public String describe(Connection4 connection) {
        return "";
    }
}
