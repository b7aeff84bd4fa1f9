/*
 * Kinds of foreign-key link; getDescription gives each kind's display label.
 */
package t3.eldanex.gui.q.addcollection;

public enum ForeignKeyType {
    NONE("None"),
    PK_FK("PK ← FK"),
    FK_PK("FK → PK");

    String description;

    private ForeignKeyType(String description) {
        this.description = description;
    }

    String getDescription() {
        return description;
    }
}
