/*
 * Groups a filter document, its list of clauses, the selected field node and the AnalysisTask it
 * came from, in final fields set once by the constructor.
 */
package app.analysis.task;

import java.util.List;

import org.bson.Document;

import app.chart.data.FieldNode;

class FilterContext {

    public final Document filter;
    public final List clauses;
    public final FieldNode field;
    final AnalysisTask source;

    FilterContext(AnalysisTask source, Document filter, List clauses, FieldNode select) {
        this.source = source;
        this.filter = filter;
        this.clauses = clauses;
        this.field = select;
    }
}
