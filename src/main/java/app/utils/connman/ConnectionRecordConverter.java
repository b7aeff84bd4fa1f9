/*
 * XStream converter that writes an ElementPreferences as child nodes under fixed short names and
 * reads it back. On writing, the two default strings and lastAccess are emitted only when
 * non-null. The flag and the five maps are always emitted, and the maps are delegated to XStream's
 * own conversion. On reading, children may come in any order, and a field whose node is absent
 * keeps whatever value a new ElementPreferences has.
 */
package app.utils.connman;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.Instant;
import java.util.Map;

public class ConnectionRecordConverter implements Converter
{
    @Override
    public void marshal(Object object, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext )
    {
        ElementPreferences preferences = (ElementPreferences) object;

        // A null alias writes no node, so reading leaves the field at its default rather than
        // storing null explicitly.
        String defaultAlias = preferences.defaultAlias;

        if( null != defaultAlias )
        {
            hierarchicalStreamWriter.startNode("aTn");
            marshallingContext.convertAnother( defaultAlias );
            hierarchicalStreamWriter.endNode();
        }

        String defaultAnnotation = preferences.defaultAnnotation;

        if( null != defaultAnnotation )
        {
            hierarchicalStreamWriter.startNode("aTo");
            marshallingContext.convertAnother( defaultAnnotation );
            hierarchicalStreamWriter.endNode();
        }

        // Written even when false, so the flag round-trips exactly.
        hierarchicalStreamWriter.startNode("aTp");
        marshallingContext.convertAnother( preferences.defaultFlag );
        hierarchicalStreamWriter.endNode();

        hierarchicalStreamWriter.startNode("aTq");
        marshallingContext.convertAnother( preferences.aliases );
        hierarchicalStreamWriter.endNode();

        hierarchicalStreamWriter.startNode("aTr");
        marshallingContext.convertAnother( preferences.annotations );
        hierarchicalStreamWriter.endNode();

        hierarchicalStreamWriter.startNode("aTs");
        marshallingContext.convertAnother( preferences.flags );
        hierarchicalStreamWriter.endNode();

        hierarchicalStreamWriter.startNode("aTt");
        marshallingContext.convertAnother( preferences.lastSeen );
        hierarchicalStreamWriter.endNode();

        hierarchicalStreamWriter.startNode("aTu");
        marshallingContext.convertAnother( preferences.owners );
        hierarchicalStreamWriter.endNode();

        // Stored under the node name "lastSeen", which is distinct from the lastSeen map field
        // written under "aTt".
        Instant lastAccess = preferences.lastAccess;

        if( null != lastAccess )
        {
            hierarchicalStreamWriter.startNode("lastSeen");
            // Instant.toString gives ISO-8601 text, which Instant.parse on reading accepts
            // unchanged.
            marshallingContext.convertAnother( lastAccess.toString() );
            hierarchicalStreamWriter.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext )
    {
        ElementPreferences preferences = new ElementPreferences();

        // Reading is driven by node names, not position, so child order does not matter.
        while( hierarchicalStreamReader.hasMoreChildren() )
        {
            hierarchicalStreamReader.moveDown();

            // There is no default branch: an unrecognised child is passed over by the moveUp below
            // without affecting the result.
            switch( hierarchicalStreamReader.getNodeName() )
            {
            case "aTn":
                preferences.defaultAlias = (String) unmarshallingContext.convertAnother( preferences, String.class );
                break;
            case "aTo":
                preferences.defaultAnnotation = (String) unmarshallingContext.convertAnother( preferences, String.class );
                break;
            case "aTp":
                preferences.defaultFlag = (Boolean) unmarshallingContext.convertAnother( preferences, Boolean.class );
                break;
            case "aTq":
                preferences.aliases = (Map) unmarshallingContext.convertAnother( preferences, Map.class );
                break;
            case "aTr":
                preferences.annotations = (Map) unmarshallingContext.convertAnother( preferences, Map.class );
                break;
            case "aTs":
                preferences.flags = (Map) unmarshallingContext.convertAnother( preferences, Map.class );
                break;
            case "aTt":
                preferences.lastSeen = (Map) unmarshallingContext.convertAnother( preferences, Map.class );
                break;
            case "aTu":
                preferences.owners = (Map) unmarshallingContext.convertAnother( preferences, Map.class );
                break;
            case "lastSeen":
                // Malformed timestamp text makes Instant.parse throw, which aborts the whole
                // unmarshal.
                preferences.lastAccess = Instant.parse( (String) unmarshallingContext.convertAnother( preferences, String.class ) );
                break;
            }

            hierarchicalStreamReader.moveUp();
        }

        return preferences ;
    }

    @Override
    public boolean canConvert(Class clazz )
    {
        // Matches the exact class only; subclasses are not handled by this converter.
        return clazz.equals( ElementPreferences.class );
    }
}
