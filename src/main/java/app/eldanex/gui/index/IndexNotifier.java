/*
 * Provides one lazily created, shared event dispatcher for index code, which fires IndexEvent
 * values through it, such as time-series modifications.
 */
package app.eldanex.gui.index;

import t3.eldanex.gui.migration.EventDispatcher;

public class IndexNotifier extends EventDispatcher {
    private static IndexNotifier instance = null;
    
    private IndexNotifier() {
        super();
    }
    
    public static IndexNotifier getInstance() {
        if (null == instance) {
            instance = new IndexNotifier();
        }
        
        return instance;
    }
}
