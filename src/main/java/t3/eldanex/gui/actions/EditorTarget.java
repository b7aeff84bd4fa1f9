package t3.eldanex.gui.actions;

import app.utils.DbObjectType;

/**
 * The database object that a namespace-bound editor saves into, such as the view whose pipeline
 * an aggregation editor edits.
 */
public final class EditorTarget {

    /** Kind and full name of the bound object. */
    public static final class Namespace {
        private final DbObjectType type;
        private final String name;

        public Namespace(DbObjectType type, String name) {
            this.type = type;
            this.name = name;
        }

        public DbObjectType getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    private final Namespace namespace;

    /**
     * Each target holds exactly one Namespace, built from the given kind and name; both are stored
     * as given, with no check.
     */
    public EditorTarget(DbObjectType type, String name) {
        this.namespace = new Namespace(type, name);
    }

    public Namespace getNamespace() {
        return namespace;
    }
}
