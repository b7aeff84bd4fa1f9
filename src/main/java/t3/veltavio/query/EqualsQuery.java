/*
 * Equality predicate on one column, which the builder renders as (column = parameter).
 */
package t3.veltavio.query;

import org.apache.commons.lang3.Validate;

public class EqualsQuery implements Query {
    public final String column;

    public EqualsQuery(String column) {
        Validate.notNull(column);
        this.column = column;
    }
}
