/*
 * Builds a raw HashSet holding five export source classes from t3.utils.export.source2.
 * ExportTypes keeps one instance of it and tests an object's runtime class against it.
 */
package t3.eldanex.gui.datamasking;

import java.util.HashSet;

    class ExportTypeSet extends HashSet {
        ExportTypeSet() {
            add(t3.utils.export.source2.AggregationQuerySource.class);
            add(t3.utils.export.source2.WholeCollectionSource.class);
            add(t3.utils.export.source2.CursorSource.class);
            add(t3.utils.export.source2.SelectedDocumentsSource.class);
            add(t3.utils.export.source2.FindQuerySource.class);
        }
    }
