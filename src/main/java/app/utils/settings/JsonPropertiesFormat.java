/*
 * Stores a PreferenceStore as one JSON object in UTF-8. write serializes store.toMap() with Gson.
 * read clears the store and refills it from the parsed object inside store.runExclusive, so the
 * clear and the refill run as one block.
 */
package app.utils.settings;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;

import app.utils.ThrowingRunnable2;

class JsonPropertiesFormat extends PropertyStore {

    @Override
    public void write( PreferenceStore store, OutputStream stream ) throws IOException {
        String content = new Gson().toJson( store.toMap() );
        IOUtils.write( content, stream, StandardCharsets.UTF_8 );
    }

    @Override
    @SneakyThrows
    public void read( PreferenceStore store, InputStream stream ) throws IOException {
        // SneakyThrows lets checked exceptions from inside the lambda propagate out of read.
        store.runExclusive( ( ThrowingRunnable2 ) () -> {
            store.clear();
            String content = IOUtils.toString( stream, StandardCharsets.UTF_8 );
            Map map = new Gson().fromJson( content, Map.class );
            // Each JSON value is cast to String, so a number, boolean or nested object in the file
            // fails this cast.
            map.forEach( ( key, value ) -> store.put( ( String ) key, ( String) value ) );
        } );
    }
}
