/*
 * Lazily created singleton that keeps saved query bookmarks in a roaming settings file. loadState
 * turns each persisted map into a SavedQuery, repairs parent ids, timestamps and ids, and tells
 * the caller through LoadResult whether the repaired list must be written back. save writes the
 * items list as a map keyed by list position.
 */
package t3.utils.findquery;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import eldanex.gui.recent.LoadResult;
import eldanex.gui.recent.ResourceRegistry;
import app.utils.AppPaths;

public class BookmarkStore extends eldanex.gui.recent.BookmarkStore {
    private static volatile BookmarkStore instance;
    
    static int blankNameCount;
    
    private BookmarkStore() {
    }

    /**
     * Double-checked locking: the volatile field makes the finished store visible to other
     * threads, and the lock keeps two first callers from each creating a store.
     */
    public static BookmarkStore getInstance() {
        if (instance == null) {
            synchronized (BookmarkStore.class) {
                if (instance == null) {
                    instance = new BookmarkStore();
                }
            }
        }
        return instance;
    }
    
    @Override
    protected  LoadResult loadState() {
        List<Map> persisted = loadMaps();
        
        if ( persisted == null){
            return new LoadResult( new ArrayList<>(),  false);
        }
        
        List<SavedQuery> list = new ArrayList<>();
       
        // Reset before parsing so that the count logged after the loop covers only this load.
        blankNameCount = 0;
        AtomicBoolean  nulled = new AtomicBoolean(  false);
        
        for ( Map map: persisted) {
           SavedQuery h = SavedQuery.fromMap(map,  nulled);
           
           UUID rid = h.getParentId();
           
           // an unknown resource id is reset to the local root and marks the state for saving
           boolean found = rid == null || ResourceRegistry.primary.contains(rid);
           
           // A null parent id is also moved to the local root, but only a non-null id missing from
           // the primary registry sets the save flag.
           if ( rid == null || !found) {
               if ( !found) {
                   nulled.set(true);
               }
               
               h.setParentId( ResourceRegistry.getLocalRootId());
           }
           
           list.add(h);
        }
        
        // Each flag is taken before its matching assign call, so it reflects the list as it was
        // loaded.
        boolean version = list.stream().anyMatch(m-> m.getTimestamp() == null);
        list = assignMissingTimestamps( list);
        boolean generated = list.stream().anyMatch(m->m.getId() == null);
        list = assignMissingIds( list);
        
        boolean needSave = false;
        
        if ( blankNameCount > 0) {
            needSave = true;
            Logger.warn( blankNameCount + " blank script bookmark name converted");
        }
       
        return new LoadResult( list, needSave || version || generated || nulled.get());
    }
    
    
    @Override
    protected Path getStoragePath() {
        return AppPaths.getAppRoamingFile("bookmarks.settings");
    }
    
    @Override
    public boolean save() {
      
        // Keys are positions as strings, so three items are stored under "0", "1" and "2", and
        // LinkedHashMap keeps them in list order.
        Map<String, Object> root = new LinkedHashMap<>();
        for ( int i = 0; i < items.size(); i++) {
            
            SavedQuery q = (SavedQuery)items.get( i);
            root.put( Integer.toString( i), q.toStorableMap());
        }
        
        return writeMap(root);
    } 
    
}
