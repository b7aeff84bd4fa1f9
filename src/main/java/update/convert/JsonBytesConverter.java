/*
 * Serializes each document in full to shell-mode JSON, turns the text into bytes with
 * ChangeContent.toBytes, and wraps the bytes in an SqlDeleteChange carrying the request's id and
 * time. No update document is read; one change is produced per input document, in input order.
 */
package update.convert;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.capture.CaptureId;
import app.capture.CaptureRequest;
import app.sync.changelog.ChangeContent;
import app.sync.changelog.sqlite.SqlDeleteChange;

public class JsonBytesConverter extends UpdateConverter {
    public JsonBytesConverter(CaptureRequest context) {
        super(context);
    }

    @Override
    public List convert(List documents) {
        // The codec uses the driver's default registry so standard BSON types can be encoded to
        // JSON.
        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        DocumentCodec documentCodec = new DocumentCodec(
            codecRegistry,
            new BsonTypeClassMap()
        );
        JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(
            JsonMode.SHELL
        ).build();

        CaptureId id = context.getId();
        LocalDateTime instant = context.getTime();

        List<SqlDeleteChange> sqlChangeSets = new ArrayList<>();

        for (Document doc: (List<Document>) documents) {
            // The _id is kept in its toString form; a document without _id makes this call throw
            // NullPointerException.
            String documentId = doc.get("_id").toString();
            // the whole document is serialized as shell-mode JSON
            String legacyJsonValue = doc.toJson(
                settings,
                documentCodec
            );
            byte[] bytes = ChangeContent.toBytes(legacyJsonValue);

            sqlChangeSets.add(
                new SqlDeleteChange(
                    id,
                    documentId,
                    instant,
                    bytes
                )
            );
        }

        return sqlChangeSets;
    }
}
