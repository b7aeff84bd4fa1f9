/*
 * Captures a query source's name and binding. On construction it points that binding at the owning
 * tab's connection and, if the binding has no database set, at the tab's database.
 */
package t3.eldanex.gui.sqltab;

import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.query.tree.QuerySource;

class NamedBinding {
    final String name;
    private final CollectionInfo binding;
    final SqlTab owner;

    public NamedBinding(SqlTab owner, QuerySource source) {
        this.owner = owner;
        name = source.getName();
        binding = source.getBinding();
        binding.setConnection(owner.getConnection());
        binding.setDatabaseIfUnset(owner.getDatabaseName());
    }

    public String getName() {
        return name;
    }

    public CollectionInfo getBinding() {
        return binding;
    }
}
