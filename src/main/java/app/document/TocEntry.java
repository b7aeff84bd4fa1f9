/*
 * Plain holder for one table-of-contents line: text, level index, anchor.
 */
package app.document;

class TocEntry {

    public String text;
    public int headingIndex;
    public String anchor;
}
