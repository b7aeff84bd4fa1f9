package app.document;

import app.chart.data.DataNode;

import java.util.ArrayList;
import java.util.List;

public class ChartContext {

    public DataNode selection;
    /**
     * Filled by ChartBinder in visit order; each entry is a ChartTask.
     */
    public final List<ChartTask> tasks = new ArrayList<>(); // chart tasks queued by the binder
    public final List fields = new ArrayList();

    /**
     * Builds a chart context for the selected data node.
     *
     * @param selection the data node
     * @param fields    the field selection
     */
    public ChartContext(DataNode selection, List fields) {
        this.selection = selection;
        // The given field list is copied into this context's own list, so later changes to the
        // caller's list are not seen here.
        this.fields.addAll(fields);
    }
}
