/*
 * Serializes JsonOptions for XStream as three child nodes: the comma-between-documents flag, the
 * array-wrapping flag and the export format's enum name. Reading happens one node per call.
 * writeField and readField are the XStreamFieldConverter entry points and cast the object to
 * JsonOptions, so any other type throws ClassCastException.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import app.utils.XStreamFieldConverter;
import app.utils.export.ExportFormat;

public class ExportOptionsConverter implements XStreamFieldConverter {

    public static final Integer VERSION = 1;

    public void writeOptions(JsonOptions options, HierarchicalStreamWriter writer, MarshallingContext context) {

        writer.startNode("commaBetweenDocuments");
        writer.setValue(Boolean.toString(options.separateEntries));
        writer.endNode();

        writer.startNode("exportAsArray");
        writer.setValue(Boolean.toString(options.wrapInArray));
        writer.endNode();

        writer.startNode("exportFormat");
        writer.setValue(options.getFormat().name());
        writer.endNode();

    }

    /**
     * Handles only the reader's current node, chosen by its node name rather than currentName. It
     * returns false for any other node so the caller can handle it. An unknown format name makes
     * valueOf throw, and any flag text other than "true" (ignoring case) parses as false.
     */
    public boolean readOption(JsonOptions options
            , String currentName
            , HierarchicalStreamReader reader
            , UnmarshallingContext context) {

        switch (reader.getNodeName()) {

            case "commaBetweenDocuments":
                options.separateEntries = Boolean.parseBoolean(reader.getValue());
                return true;

            case "exportAsArray":
                options.wrapInArray = Boolean.parseBoolean(reader.getValue());
                return true;

            case "exportFormat":
                options.format = ExportFormat.valueOf(reader.getValue());
                return true;
        }
        return false;
    }

    @Override
    public void writeField(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeOptions((JsonOptions) object, writer, context);
    }

    @Override
    public boolean readField(Object object, String currentName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readOption((JsonOptions) object, currentName, reader, context);
    }
}
