package app.utils.connman;

import org.pmw.tinylog.Logger;

/**
 * An base class for different versions of the connman file format
 */
public abstract class VersionedFile {

    protected int fileVersion;
    final ConnectionXmlConverter parent;

    public VersionedFile(final ConnectionXmlConverter parent, final String fileVersion) {
        this.parent = parent;
        int temp;
        // The dotted versions "1.0.0" and "1.0.1" map to 0. Anything else must be a plain integer,
        // or it is logged and treated as 0. A null version throws.
        if (fileVersion.equals("1.0.0") || fileVersion.equals("1.0.1")) {
            temp = 0;
        } else {
            try {
                temp = Integer.parseInt(fileVersion);
            } catch (final NumberFormatException e) {
                Logger.error(e, "Failed to convert the file version to an Integer");
                temp = 0;
            }
        }
        this.fileVersion = temp;
    }

    /**
     * @return Get the connection reader for this file format version
     */
    public abstract Connection2 createReader();
    
    /**
     * Performs any additional work once the data is all loaded in
     */
    public void onLoaded() {
    	
    }


};
