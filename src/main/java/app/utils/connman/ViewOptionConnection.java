package app.utils.connman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * A helper class to supply information on a view
 *
 */

public class ViewOptionConnection implements Comparable {
    public String name = "";
    public String viewOn = null;
    @SuppressWarnings("rawtypes")
    public List pipeline = new ArrayList();
    @SuppressWarnings("rawtypes")
    public Map extraFields = new HashMap();


    public int compareName(final ViewOptionConnection viewOptionConn2) {
        return this.name.compareTo(viewOptionConn2.name);
    }

    /**
     * Serialize this view to a document
     *
     * @return A new document with the fields in this view
     */
	@SuppressWarnings("unchecked")
	public Document toDocument() {
        // Extra fields are added last, so an extra key named create, viewOn or pipeline overwrites
        // the value written here.
        final Document out =
                new Document().append("create", this.name)
                        .append("viewOn", this.viewOn)
                        .append("pipeline", this.pipeline);
        out.putAll(this.extraFields);
        return out;
    }

    /**
     * Deserialize a document representation into a view
     *
     * @param doc
     *        The document to deserialize
     * @return A new view
     */
    @SuppressWarnings("unchecked")
	public static ViewOptionConnection fromDocument(final Document doc) {
        final ViewOptionConnection v = new ViewOptionConnection();
        for (final Map.Entry<String, Object> e : doc.entrySet()) {
            switch (e.getKey()) {
                case "create":
                    // The casts throw ClassCastException if create or viewOn is not a String, or
                    // pipeline is not a List.
                    v.name = (String)e.getValue();
                    break;
                case "viewOn":
                    v.viewOn = (String)e.getValue();
                    break;
                case "pipeline":
                    v.pipeline = (List)e.getValue();
                    break;
                default:
                    v.extraFields.put(e.getKey(), e.getValue());
                    break;
            }
        }
        return v;
    }

	@Override
	public int compareTo(Object o) {
		// Views are ordered by name only. A non-view argument throws ClassCastException, and a
		// null name, which fromDocument can set, throws NullPointerException.
		return this.compareName((ViewOptionConnection) o);
	}

   
}
