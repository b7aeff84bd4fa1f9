/*
 * Immutable holder for one row of the collection name mapping: the name, the collection id and the
 * summary id, set by the constructor and exposed through getters.
 */
package app.storage.sqlite;

import java.util.Objects;

public class CollectionRecord {

    private final String collectionName;

    private final String collectionSummaryId;

    private final String collectionId;

    public CollectionRecord(String collectionName, String collectionId, String collectionSummaryId) {
        this.collectionName = collectionName;
        this.collectionId = collectionId;
        this.collectionSummaryId = collectionSummaryId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getCollectionSummaryId() {
        return collectionSummaryId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectionRecord that = (CollectionRecord) o;

        // Identity rests on the name alone, so two records with different ids but the same name
        // are equal, in line with hashCode.
        return collectionName.equals(that.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collectionName);
    }
}
