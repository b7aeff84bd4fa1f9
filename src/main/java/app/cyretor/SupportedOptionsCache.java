package app.cyretor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import t3.utils.usermgmt.RoleUserManager;

/**
 * Caches lists of supported options per executable.
 *
 */
public class SupportedOptionsCache {
    /** Singleton instance of the cache */
    private static final SupportedOptionsCache INSTANCE = new SupportedOptionsCache();

    /** Map storing options by executable key */
    private final Map<String, Set<String>> optionsByVersion = new HashMap<>();

    /**
     * Private constructor to enforce singleton pattern.
     * Initializes the cache with bundled mongosh options.
     */
    private SupportedOptionsCache() {
        // The absolute resource path is resolved through RoleUserManager's class loader.
        String filename = "/t3/dataman/mongodb/helpCommandOutputBundledMongosh";
        InputStream resStreamIn = RoleUserManager.class.getResourceAsStream(filename);
        // A missing resource is only logged; the cache stays empty and construction still
        // succeeds.
        if(null == resStreamIn){
            Logger.error("Failed to access the file with the supported options for the bundled mongosh.");
            return;
        }
        
        String curLine = "";
        List<String> allLines = new ArrayList<String>();
        try{
            // The resource is read as UTF-8.
            BufferedReader br = new BufferedReader(new InputStreamReader(resStreamIn, "UTF-8"));
            while( (curLine = br.readLine()) != null)
                allLines.add(curLine);
        }catch(UnsupportedEncodingException uee){
            Logger.error("Encountered an unsupported encoding while reading supported options for bundled mongosh.");
            return;
        }catch(IOException ioe){
            Logger.error("An IO error occurred while reading supported options for bundled mongosh.");
            return;
        }
        
        Set<String> supportedOptions = CyreTor.parseSupportedOptions(allLines);
        // The entry is keyed by the bundled mongosh path string, so lookups must pass that same
        // string.
        final String defMongoshVersion = AppPaths.getMongoshPath().toString();
        
        putOptions(defMongoshVersion, supportedOptions);
    }

    /**
     * Gets the singleton instance of SupportedOptionsCache.
     * 
     * @return The SupportedOptionsCache instance
     */
    public static SupportedOptionsCache getInstance() {
        return INSTANCE;
    }

    /**
     * Checks if options are cached for the specified executable.
     * 
     * @param executableVersion The key to check
     * @return True if options exist for the specified key, false otherwise
     */
    public boolean hasOptionsFor(String executableVersion) {
        return optionsByVersion.containsKey(executableVersion);
    }

    /**
     * Retrieves the set of supported options for a given executable.
     *
     * @param executableVersion The key to retrieve options for
     * @return Set of supported option strings, or null if the key is not found
     */
    public Set<String> getOptionsFor(String executableVersion) {
        // Returns null for keys never stored, or for keys stored with a null set.
        return optionsByVersion.get(executableVersion);
    }

    /**
     * Stores a set of supported options for a specific executable.
     * 
     * @param executableVersion The key to store options for
     * @param options The set of supported option strings to store
     */
    public void putOptions(String executableVersion, Set<String> options) {
        // An existing entry for the same key is replaced.
        optionsByVersion.put(executableVersion, options);
    }
}
