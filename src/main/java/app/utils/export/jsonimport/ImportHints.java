/*
 * Holds the prompt texts for database and collection fields of an import tab. Constructors are
 * private, so the factories are the only way in: default prompts, both blank, or caller-supplied
 * texts.
 */
package app.utils.export.jsonimport;

public class ImportHints {

    ImportTabHost host;
    String databaseHint = "Type the database name or drag and drop";
    String collectionHint = "Type the collection name or drag and drop";

    private ImportHints(ImportTabHost host) {
        this.host = host;
    }

    /**
     * Chains to the one-argument constructor, then overwrites both default hints.
     */
    private ImportHints(ImportTabHost host, String databaseHint, String collectionHint) {
        this(host);
        this.databaseHint = databaseHint;
        this.collectionHint = collectionHint;
    }

    public static ImportHints create(ImportTabHost host) {
        return new ImportHints(host);
    }

    public static ImportHints createEmpty(ImportTabHost host) {
        return new ImportHints(host,"","");
    }

    public static ImportHints createWithHints(ImportTabHost host, String databaseHint, String collectionHint) {
        return new ImportHints(host, databaseHint, collectionHint);
    }

}
