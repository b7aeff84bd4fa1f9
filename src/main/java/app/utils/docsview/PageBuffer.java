/*
 * Caches one contiguous run of documents by absolute position. firstIndex is the position of the
 * list's first entry, and loadPages either starts a new run or appends directly after the current
 * one. getRange, containsRange and missingCount all take absolute positions and answer against
 * that run.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField2;

public class PageBuffer {

    public static int[] pageSizes = new int[]{1, 5, 10, 25, 50, 100, 200};
    private List pages = new ArrayList<>();
    private int firstIndex = 0;

    public int getFirstIndex() {
        return this.firstIndex;
    }

    public int getLastIndex() {
        // On an empty buffer this returns firstIndex - 1.
        return this.firstIndex + this.pages.size() - 1;
    }

    public List getRange(int skip, int limit) {
        List lst = new ArrayList();
        if (skip < this.firstIndex) {
            return lst;
        }
        // With firstIndex 100 and 50 entries, getRange(140, 25) yields positions 140 to 149, only
        // 10 entries; a skip past the end yields an empty list. Each entry is cast to
        // DocumentField2.
        for (int i = skip - this.firstIndex; limit > 0 && i < this.pages.size(); i++, limit--) {
            lst.add((DocumentField2) this.pages.get(i));
        }
        return lst;
    }

    public boolean isEmpty() {
        return this.pages.isEmpty();
    }

    public void loadPages(List pages, int skip) {

        int cacheSize = sizeInBytes(this.pages);
        Logger.info("page cache size is " + cacheSize + " bytes");
        // The cache is emptied when the sum from sizeInBytes passes 500 * 1024 * 1024; this
        // happens before the contiguity check, so the new entries then start a fresh run at skip.
        if (cacheSize > 500 * 1024 * 1024) {
            Logger.info("page cache size exceeds 500 Mbytes, clearing it");
            this.pages.clear();
        }

        if (this.pages.isEmpty()) {
            this.firstIndex = skip;
        } else if (skip != getLastIndex() + 1) {
            Logger.debug("detected hole in cache!");
            this.firstIndex = skip;
            this.pages.clear();
        }
        this.pages.addAll(pages);
    }

    private Integer sizeInBytes(List<DocumentField2> pages) {
        return pages.stream().mapToInt(DocumentField2::getOrder).sum();
    }

    public boolean containsRange(int start, int size) {
        int stop = start + size - 1;
        int lastIndex = getLastIndex();
        // With positions 100 to 149 cached, containsRange(120, 25) is true (stop 144) and
        // containsRange(140, 25) is false (stop 164).
        return this.firstIndex <= start && lastIndex >= stop;
    }

    public int missingCount(int skip, int size) {
        // Counts requested positions past the cached end: skip 140 and size 25 against positions
        // up to 149 gives 165 - 150 = 15.
        return Math.max(0, skip + size - (this.firstIndex + this.pages.size()));
    }

    public void clear() {
        this.pages.clear();
        this.firstIndex = 0;
    }

    public void removePage(DocumentField2 field) {
        List pgBuf = this.pages;
        // List.remove(Object) drops the first entry equal to field, whereas replacePage matches by
        // identity only.
        pgBuf.remove(field);
    }

    public boolean replacePage(DocumentField2 previous, DocumentField2 next) {
        List pgBuf = this.pages;
        int docCount = pgBuf.size();
        for (int i = 0; i < docCount; i++) {
            Object page = pgBuf.get(i);
            // Only the first identical entry is swapped, and the replacement keeps its position.
            if (page == previous) {
                pgBuf.remove(i);
                pgBuf.add(i, next);
                return true;
            }
        }
        Logger.debug("Failed to replace document: " + previous.toString());
        return false;
    }

    public List getPages() {
        // Returns the live list, so any change a caller makes alters the cache.
        return pages;
    }
}
