/*
 * Snapshot of one field: its name, its value as text, its type, a modification time and an
 * optional sqlIds map, convertible to and from a plain map for storage. toMap encrypts the value
 * with a fresh random 16-byte IV when the encrypted flag is set and otherwise writes raw bytes.
 * fromMap tries decryption first and falls back to the raw bytes. equals compares name, value,
 * type and time only.
 */
package t3.utils.pylo;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.utils.document.FieldType;
import t3.utils.crypto.EncryptionManager;

public class ResumePoint {

    private String fieldName;
    private String fieldValue;
    private FieldType fieldType;
    private Instant lastModified;
    private Map sqlIds;
    /**
     * Set by the public constructor, or by fromMap according to whether decryption succeeded; it
     * decides how toMap stores the value.
     */
    private boolean encrypted;

    /**
     * New points are always marked for encryption and stamped with the current time.
     */
    public ResumePoint(String fieldName, String fieldValue, FieldType fieldType, Map sqlIds) {
        this(fieldName, fieldValue, fieldType, Instant.now(), sqlIds, true);
    }

    private ResumePoint(String fieldName, String fieldValue, FieldType fieldType, Instant lastModified, Map sqlIds, boolean encrypted) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.fieldType = fieldType;
        this.lastModified = lastModified;
        this.sqlIds = sqlIds;
        this.encrypted = encrypted;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    public Map getSqlIds() {
        return sqlIds;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public Map toMap() {

        Map map = new HashMap();

        // A new IV is drawn on every call and stored under iv even when the value is written
        // unencrypted.
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[16];
        random.nextBytes(iv);

        map.put("pyloFieldName", this.fieldName);

        if (encrypted) {
            map.put("pyloFieldValue", EncryptionManager.getActive().encryptWithKey(fieldValue.toCharArray(), iv));
        } else {
            // getBytes uses the platform default charset, which matches new String(bytes) in
            // fromMap on the same platform.
            map.put("pyloFieldValue", fieldValue.getBytes());
        }
        map.put("pyloFieldType", this.fieldType.getMongoTypeId());
        // Instant.toString gives ISO-8601 text, which Instant.parse in fromMap reads back.
        map.put("lastModified", lastModified.toString());
        map.put("iv", iv);
        map.put("sqlIds", sqlIds);

        return map;
    }

    public static ResumePoint fromMap(Map map) {

        byte[] iv = (byte[]) map.get("iv");
        byte[] fieldValue = (byte[]) map.get("pyloFieldValue");
        // A null result is taken to mean the bytes were never encrypted, so the point is rebuilt
        // as unencrypted and toMap keeps it that way.
        char[] unencryptedValue = EncryptionManager.getActive().decryptPassword(fieldValue, iv);

        String fieldName;
        FieldType fieldType;
        Instant lastModified;
        Map sqlIds;

        fieldName = (String) map.get("pyloFieldName");
        fieldType = FieldType.fromMongoTypeId((Integer) map.get("pyloFieldType"));
        lastModified = Instant.parse((String) map.get("lastModified"));
        sqlIds = (Map) map.get("sqlIds");

        boolean encrypted;
        String convertedValue;

        if (unencryptedValue == null) {
            encrypted = false;
            convertedValue = new String(fieldValue);
        } else {
            encrypted = true;
            convertedValue = String.valueOf(unencryptedValue);
        }

        return new ResumePoint(fieldName, convertedValue, fieldType, lastModified, sqlIds, encrypted);
    }    

    /**
     * Formats a short English date-time in the system zone, followed by a period, the quoted field
     * name, a colon and the value.
     */
    public String describe() {
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
                .withLocale(Locale.ENGLISH)
                .format(lastModified.atZone(ZoneId.systemDefault()))
                + ". "
                + "\"" + fieldName + "\""
                + " : "
                + fieldValue;
    }

    @Override
    public String toString() {
        return "field name: " + fieldName + "; field value: " + fieldValue + "; last modified: " + lastModified;
    }

    /**
     * sqlIds and the encrypted flag are ignored, so pushToHistory treats points that differ only
     * in those as duplicates. A different lastModified alone makes two points unequal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj instanceof ResumePoint) {
            ResumePoint resumePoint = (ResumePoint) obj;
            return    Objects.equals(this.fieldName, resumePoint.fieldName)
                    && Objects.equals(this.fieldValue, resumePoint.fieldValue)
                    && Objects.equals(this.fieldType, resumePoint.fieldType)
                    && Objects.equals(this.lastModified, resumePoint.lastModified);
        } else {
            return false;
        }
    }
}
