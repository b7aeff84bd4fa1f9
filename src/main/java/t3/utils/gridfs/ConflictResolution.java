package t3.utils.gridfs;

public enum ConflictResolution {
    /**
     * resolve duplicated name conflict by creating a copy.
     */
    CREATE_COPY,

    /**
     * resolve duplicated name conflict by overwriting the existing file.
     */
    OVERWRITE,

    /**
     * skip the new entry
     */
    SKIP,

    /**
     * stop working on the conflict.
     */
    BREAK
}
