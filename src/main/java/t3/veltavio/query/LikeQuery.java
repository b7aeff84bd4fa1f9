/*
 * LIKE predicate on one column, which the builder renders as (column LIKE parameter).
 */
package t3.veltavio.query;

import org.apache.commons.lang3.Validate;

public class LikeQuery implements Query {
    public final String column;

    public LikeQuery(String column) {
        Validate.notNull(column);
        this.column = column;
    }
}
