/*
 * Pairs a permission flag with a filter document and decides whether that document's "filter"
 * child targets query or aggregation operations. isQueryFiltered picks the deciding field and
 * passes it to isQueryOp or isAggregationCommand, which judge it by its own name and its parents'
 * names.
 */
package t3.eldanex.gui.profiler.model;

import java.util.List;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;

public class ProfilerFilter {

    private boolean permitted;
    private DocumentField2 filterDocument;

    public ProfilerFilter(boolean permitted, DocumentField2 filterDocument) {
        this.permitted = permitted;
        this.filterDocument = filterDocument;
    }

    public boolean getPermitted() {
        return permitted;
    }

    public DocumentField2 getFilterDocument() {
        return filterDocument;
    }


    public boolean isQueryFiltered(){
        // A missing document, a missing "filter" child, or a "filter" child that is not an
        // ObjectField all give false.
        if (null==filterDocument) {
            return false;
        }
        if(null!=filterDocument.getChild("filter")){
            DocumentField filter=filterDocument.getChild("filter");
            if(filter instanceof ObjectField) {
                // The first field whose value is the string "query" or "command", or Boolean true,
                // decides the result on its own; fields with false or any other value are skipped.
                for (DocumentField doc : (List<DocumentField>) ((ObjectField) filter).getFields()) {
                    //{'filter':{'$or':[{'query':{'$exists':true}},{'command.aggregation':{'$exists':true}},{'op':{'$eq':'query'}}]}}
                    if("query".equals(doc.getValue()) || "command".equals(doc.getValue())) {
                        //document implies query filtered
                        return isQueryOp(doc);
                    }else if (doc.getValue() instanceof Boolean) {
                        boolean filterQuery = (boolean) doc.getValue();
                        if(filterQuery) {
                            return isAggregationCommand(doc);
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isQueryOp(DocumentField doc) {
        // For an array element the operator is the parent array: a value inside
        // {'op':{'$in':[...]}} gives true, one inside $nin gives false.
        if (doc.isArrayElement()) {
            DocumentField child = doc.getParent();
            if (child.getName().equals("$in") && "op".equals(child.getParent().getName())) {
                return true;
            } else if (child.getName().equals("$nin") && "op".equals(child.getParent().getName())) {
                return false;
            }
        } else {
            // Outside arrays the field itself is the operator, so {'op':{'$eq':'query'}} gives
            // true; any other name or parent gives false.
            if ("$eq".equals(doc.getName()) && "op".equals(doc.getParent().getName())) {
                return true;
            } else if ("$neq".equals(doc.getName()) && "op".equals(doc.getParent().getName())) {
                return false;
            }
        }
        return false;
    }

    /**
     * True only for an $exists field under 'command.aggregation', or under 'aggregation' whose
     * parent is 'command'; the caller has already required the value to be true.
     */
    private boolean isAggregationCommand(DocumentField doc) {
        //{'filter':{'$and':[
        //    {'query':{'$exists':false}},
        //    {'$and':[{'command.aggregation':{'$exists':false}},{'aggregation':{'$exists':false},'command':{'$exists':true}}]},
        //    {'op':{'$ne':'query'}}
        //]}}
                if("$exists".equals(doc.getName()) && "command.aggregation".equals(doc.getParent().getName())){
                    return true;
                }else if("$exists".equals(doc.getName()) && "aggregation".equals(doc.getParent().getName())
                    && "command".equals(doc.getParent().getParent().getName())){
                    return true;
                }else{
                    return false;
                }

        }


}
