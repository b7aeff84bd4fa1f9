package t3.utils.export.sqlimport;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Wraps each raw column in an AppWindow each time the columns are asked for, so every call returns
 * new wrapper objects.
 */
class SqlColumnListProvider implements SqlColumnSource {
    private final List columns;

    public SqlColumnListProvider(List columns) {
        this.columns = columns;
    }

    @Override
    public List getColumns() {
        return ( List) columns.stream()
                .map( c -> new AppWindow( this, c ) )
                .collect(Collectors.toList());

    }

    static SqlColumnListProvider of(List columns) {
        return new SqlColumnListProvider(columns);
    }
}
