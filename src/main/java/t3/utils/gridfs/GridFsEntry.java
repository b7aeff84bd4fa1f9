/*
 * Turns a GridFS file record into an entry for the file view. fromGridFsFile copies the id, name,
 * length and upload date, then converts the metadata document into a field tree. If that
 * conversion fails, the factory does not throw; it marks the entry invalid and keeps the message.
 * Only the name, length, metadata and invalid flag can change after creation.
 */
package t3.utils.gridfs;

import com.google.common.base.Strings;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.util.Date;

import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;

public class GridFsEntry {

    private Object id;
    private String name;
    private long length;
    private Date uploadDate;
    private DocumentField2 metadata;
    /**
     * The entry starts valid with an empty error text, and the factory changes these only when
     * metadata conversion fails.
     */
    private boolean invalid = false;
    private String metadataError = "";

    private GridFsEntry(Object id, String name) {
        this.id = id;
        this.name = name;
    }

    public static GridFsEntry fromGridFsFile(GridFSFile file) {
        GridFsEntry entry = new GridFsEntry(file.getId(), file.getFilename());
        entry.setLength(file.getLength());
        entry.setUploadDate(file.getUploadDate());

        try {
            // Any exception is caught here, so an invalid entry keeps a null metadata tree and
            // callers should check isInvalid first.
            entry.setMetadata(DocumentConverter.toFieldTree(file.getMetadata()));
        } catch (Exception e){
            // invalid meta data -> mark the entry invalid and keep the error
            entry.setInvalid(true);
            // The error text is prefixed with a fixed phrase and the exception's message, which
            // may itself be null.
            entry.setMetadataError("Invalid meta data value/type: " + e.getMessage());
        }
        return entry;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    private void setUploadDate(Date uploadDate){
        this.uploadDate = uploadDate;
    }

    public String getName() {
        // A null name is returned as an empty string, so name comparisons such as
        // PagedFileList.removeByName never call equals on null.
        return Strings.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getId() {
        return this.id;
    }

    public DocumentField2 getMetadata(){
        return metadata;
    }

    public void setMetadata(DocumentField2 metadata){
        this.metadata = metadata;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    private void setMetadataError(String metadataError) {
        this.metadataError = metadataError;
    }

    public String getMetadataError() {
        return metadataError;
    }

}
