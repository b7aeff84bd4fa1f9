/*
 * Defines what each change record exposes: its size, whether it is a delete or an update, and its
 * raw bytes, plus the template for the table that stores such records.
 */
package app.sync.changelog;

import java.nio.charset.StandardCharsets;

public interface ChangeContent {
    String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (\n" +
            "action_id INTEGER,\n" +
            "document_id BLOB,\n" +
            "time TEXT,\n" +
            "data_type INTEGER,\n" +
            "data BLOB,\n" +
            "document_id_typed BLOB\n" +
            ")\n";
    long getLength();

    OperationType getType();


    byte[] getBytes();
    /**
     * toBytes and fromBytes both use UTF-8, so a string survives a round trip through them.
     */
    static byte[] toBytes(String data){
        return data.getBytes(StandardCharsets.UTF_8);
    }

    static String fromBytes(byte[] bytes){
        return new String(bytes, StandardCharsets.UTF_8);
    }



}
