package t3.utils.export.sqlimport;

import java.util.List;
import java.util.stream.Collectors;

import t3.veltavio.settings.AliasedFieldDescriptor;

/**
 * Wraps each raw column in a FieldInfoWrapper each time the columns are asked for, so every call returns
 * new wrapper objects.
 */
class SqlColumnListProvider implements ItemListSource {
    private final List columns;

    public SqlColumnListProvider(List columns) {
        this.columns = columns;
    }

    @Override
    public List getItems() {
        return ( List) columns.stream()
                .map( c -> new FieldInfoWrapper( this, (AliasedFieldDescriptor) c ) )
                .collect(Collectors.toList());

    }

    static SqlColumnListProvider of(List columns) {
        return new SqlColumnListProvider(columns);
    }
}
