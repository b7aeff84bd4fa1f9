/*
 * Writes an ObjectId as ObjectId("<hex>") using its toString. A value of any other type fails the
 * cast.
 */
package t3.utils.extjson.writers;

import org.bson.types.ObjectId;

import app.utils.OutputMode;

public class ObjectIdWriter extends AbstractValueWriter {
    
    
    @Override
    public void write( Object value, StringBuilder sb, OutputMode outputMode ){
    
        ObjectId oid = (ObjectId)value;
        
        appendText( sb, "ObjectId(\"" );
        appendText( sb, oid.toString() );
        appendText( sb, "\")" );
    }
    
}
