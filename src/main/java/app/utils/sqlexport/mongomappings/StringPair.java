/*
 * Plain holder for two strings, read and written directly within the package.
 */
package app.utils.sqlexport.mongomappings;

class StringPair {
    String first;
    String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
