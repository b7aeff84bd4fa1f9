/*
 * Holds one fetched page of GridFS entries together with the paging counters that describe where
 * that page sits.
 */
package t3.utils.gridfs;

import java.util.List;

public class PagedFileList {

    public List<GridFsEntry> files;
    public int offset;
    public int fetchedCount;
    public int pageSize;
    public int total;

    public void removeByName(String name) {
        // The index advances only when nothing is removed, because a removal shifts the next
        // element into the current slot.
        for (int i = 0; i < files.size(); ) {
            GridFsEntry f = files.get(i);

            if (f.getName().equals(name)) {
                files.remove(i);
            } else {
                i++;
            }
        }
    }

    public boolean hasMorePages() {
        // With offset 40, pageSize 20 and total 60, 60 < 60 is false, so no further page exists.
        return offset + pageSize < total;
    }

}
