/*
 * Writes a Report as a fixed sequence of named child nodes and reads them back by position into a
 * new DefaultStatistic. String fields are written directly as node text. The top-level summary,
 * timestamps, flags and numbers are passed to XStream through the context. unmarshal moves down
 * and up once per field without checking node names, so the field order in marshal and unmarshal
 * must stay identical. Only the trailing isView node may be missing.
 */
package stats.summary;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Date;

public class ReportConverter implements Converter {
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        Report r = (Report)value;
        // The nested summary is delegated, so the converter registered for its type writes its
        // contents inside this node.
        writer.startNode("topLevelDoc");
        context.convertAnother(r.topLevelDoc);
        writer.endNode();

        writer.startNode("connectionInfoId");
        writer.setValue(r.connectionInfoId);
        writer.endNode();
        writer.startNode("connectionInfo");
        writer.setValue(r.connectionInfo);
        writer.endNode();
        writer.startNode("userName");
        // Only userName is mapped from null to an empty string before being written.
        writer.setValue(Strings.nullToEmpty(r.userName));
        writer.endNode();//userName
        writer.startNode("database");
        writer.setValue(r.database);
        writer.endNode();//database
        writer.startNode("collection");
        writer.setValue(r.collection);
        writer.endNode();//collection
        writer.startNode("startTimestamp");
        context.convertAnother(r.startTimestamp);
        writer.endNode();
        writer.startNode("endTimestamp");
        context.convertAnother(r.endTimestamp);
        writer.endNode();
        writer.startNode("path");
        writer.setValue(r.path);
        writer.endNode();
        writer.startNode("file");
        writer.setValue(r.file);
        writer.endNode();
        writer.startNode("queryBase");
        writer.setValue(r.queryBase);
        writer.endNode();
        writer.startNode("sortBase");
        writer.setValue(r.sortBase);
        writer.endNode();
        writer.startNode("isSaved");
        context.convertAnother(r.isSaved);
        writer.endNode();
        writer.startNode("limit");
        // limit is a String; it is written through the context but read back as the node's plain
        // text.
        context.convertAnother(r.limit);
        writer.endNode();
        writer.startNode("docLimit");
        context.convertAnother(r.docLimit);
        writer.endNode();
        writer.startNode("isOmitArrayElements");
        context.convertAnother(r.isOmitArrayElements);
        writer.endNode();
        writer.startNode("isAborted");
        context.convertAnother(r.isAborted);
        writer.endNode();
        writer.startNode("isError");
        context.convertAnother(r.isError);
        writer.endNode();
        writer.startNode("totalDocs");
        // The long is boxed to Long here and read back with a Long cast in unmarshal.
        context.convertAnother(r.totalDocs);
        writer.endNode();
        writer.startNode("isView");
        context.convertAnother(r.isView);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // The result is always a DefaultStatistic, whichever Report type was marshaled.
        DefaultStatistic r = new DefaultStatistic();

        reader.moveDown();
        // Nodes are consumed strictly in the order marshal writes them, so inserting a field in
        // one method but not the other shifts every later field.
        r.topLevelDoc = (NamedSummary)context.convertAnother(context, NamedSummary.class);
        reader.moveUp();

        reader.moveDown();
        r.connectionInfoId = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        r.connectionInfo = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        // A null userName was written as an empty string, so it comes back as "" rather than null.
        r.userName = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        r.database = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        r.collection = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        r.startTimestamp = (Date)context.convertAnother(context, Date.class);
        reader.moveUp();
        reader.moveDown();
        r.endTimestamp = (Date)context.convertAnother(context, Date.class);
        reader.moveUp();
        reader.moveDown();
        r.path = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        r.file = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        r.queryBase = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        r.sortBase = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        r.isSaved = (Boolean)context.convertAnother(context, Boolean.class);
        reader.moveUp();
        reader.moveDown();
        r.limit = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        // The context returns an Object; these casts unbox it, so a node holding another type
        // fails with a ClassCastException.
        r.docLimit = (Integer)context.convertAnother(context, Integer.class);
        reader.moveUp();
        reader.moveDown();
        r.isOmitArrayElements = (Boolean)context.convertAnother(context, Boolean.class);
        reader.moveUp();
        reader.moveDown();
        r.isAborted = (Boolean)context.convertAnother(context, Boolean.class);
        reader.moveUp();
        reader.moveDown();
        r.isError = (Boolean)context.convertAnother(context, Boolean.class);
        reader.moveUp();
        reader.moveDown();
        r.totalDocs = (Long)context.convertAnother(context, Long.class);
        reader.moveUp();
        // isView is read only when a node remains, so documents without it still load and isView
        // keeps its default of false.
        if (reader.hasMoreChildren()) {
            reader.moveDown();
            r.isView = (Boolean)context.convertAnother(context, Boolean.class);
            reader.moveUp();
        }
        return r;
    }

    public boolean canConvert(Class type) {
        // The check runs from the requested type toward DefaultStatistic, so it accepts
        // DefaultStatistic and its supertypes such as Report, not subclasses of DefaultStatistic.
        return type.isAssignableFrom(DefaultStatistic.class);
    }
}
