/*
 * Bundles key, label and row lists, a field lister, a function that yields a SqlSource from a
 * shell, and a list of columns. The first factory builds a simple spec and leaves the dataset,
 * source and extras null; the second supplies all three and marks the spec as not simple. The
 * lists are stored as given, without copying.
 */
package t3.eldanex.gui.migration2;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

import app.veltavio.SqlSource;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FieldLister;

class ValueSpec {

    final List keys;
    final List labels;
    final List rows;
    final FieldLister converter;
    final Function<Shell, SqlSource> transform;
    final Dataset valueType;
    final SqlSource dbType;
    final List extras;
    private final List columns;
    /**
     * True only for specs from the first factory, where valueType, dbType and extras are all null,
     * so code reading those three can check this flag first.
     */
    final boolean simple;

    public static ValueSpec of(List keys, List labels, List rows,
                               FieldLister converter, Function<Shell, SqlSource> transform, List columns) {
        return new ValueSpec(keys, labels, rows, converter, transform, null, null, null, columns, true);
    }

    public static ValueSpec of(List keys, List labels, List rows,
                               FieldLister converter, Function<Shell, SqlSource> transform,
                               Dataset valueType, SqlSource dbType, List extras, List columns) {
        return new ValueSpec(keys, labels, rows, converter, transform, valueType, dbType, extras, columns, false);
    }

    private ValueSpec(List keys, List labels, List rows, FieldLister converter,
                      Function<Shell, SqlSource> transform,
                      Dataset valueType, SqlSource dbType, List extras, List columns, boolean simple) {
        this.keys = keys;
        this.labels = labels;
        this.rows = rows;
        this.transform = transform;
        this.converter = converter;
        this.valueType = valueType;
        this.dbType = dbType;
        this.extras = extras;
        this.columns = columns;
        this.simple = simple;
    }

    public List getColumns() {
        return columns;
    }
}
