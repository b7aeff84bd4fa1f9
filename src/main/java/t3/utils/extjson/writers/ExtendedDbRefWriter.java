/*
 * Writes a DBRef or a BsonDbPointer as a { "$ref", "$id", "$db" } object, handing each part to the
 * writer for its type.
 */
package t3.utils.extjson.writers;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;

class ExtendedDbRefWriter extends NestedValueWriter {

    ExtendedDbRefWriter( FormatterContext delegator ) {

        super( delegator );
    }


    @Override
    public void write( Object value, StringBuilder sb, OutputMode outputMode ){

        String db = null;
        String coll = null;
        Object id = null;
        if ( value instanceof com.mongodb.DBRef ) {

            DBRef dbr = (DBRef)value;
            coll = dbr.getCollectionName();
            id = dbr.getId();
            db = dbr.getDatabaseName();
        }
        else if ( value instanceof BsonDbPointer ) {

            BsonDbPointer bdr = (BsonDbPointer)value;
            final String ns = bdr.getNamespace();

            // The namespace splits at its first dot: "shop.orders.v2" gives db "shop" and
            // collection "orders.v2". With no dot, the whole string is the collection and db stays
            // null.
            if ( ns.contains( "." ) ) {
                db = ns.substring( 0, ns.indexOf( '.' ) );
                coll = ns.substring( ns.indexOf( '.' ) + 1 );
            }
            else {
                coll = ns;
            }
            id = bdr.getId();
        }
        else {

            // Any other type is logged, and nothing is appended to sb.
            Logger.warn( "Invalid DBRef serialization: " + value );
            return;
        }

        appendText( sb, "{ \"$ref\" : " );
        delegate.write( coll, sb, outputMode );

        appendText( sb, ", \"$id\" : " );
        delegate.write( id, sb, outputMode );

        // $db is left out when the database is null, as for a pointer namespace without a dot.
        if ( db != null ) {

            appendText( sb, ", \"$db\" : " );
            delegate.write( db, sb, outputMode );
        }

        appendText( sb, " }" );
    }
}
