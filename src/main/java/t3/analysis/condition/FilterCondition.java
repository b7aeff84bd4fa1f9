package t3.analysis.condition;

import org.bson.Document;

/**
 * A condition picked in the schema analysis view that narrows the documents explored at a field.
 */
public interface FilterCondition {

    /** The query clause that applies this condition to the field at the given dotted path. */
    Document toFilter(String path);
}
