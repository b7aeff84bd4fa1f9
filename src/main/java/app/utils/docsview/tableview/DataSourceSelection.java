/*
 * Records a table selection as row positions plus one column position, so it can be stored and
 * compared apart from the live widget items. fromSelection turns an ItemSet into positions through
 * a ColumnView, and toSelection maps them back through a view. Instances are immutable, and the
 * with-methods build new ones.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import t3.utils.columns.ColumnModel;
import t3.utils.columns.ColumnView;
import t3.utils.columns.ItemSet;

public class DataSourceSelection {

    /**
     * Order is kept as given. Guava's copyOf rejects null elements, so a row list containing null
     * fails in the constructor.
     */
    private final ImmutableList<Integer> rowIndices;

    private final int columnIndex;

    public DataSourceSelection(Collection<Integer> rows, int column) {
        rowIndices = ImmutableList.copyOf(rows);

        columnIndex = column;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Hands out a fresh mutable copy on each call, so callers can change it without touching this
     * selection.
     */
    public List<Integer> getRowIndices() {
        return Lists.newArrayList(rowIndices);
    }

    @Override
    public String toString() {
        return "DataSourceSelection{" +
                "rowIndices=" + rowIndices +
                ", columnIndex=" + columnIndex +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataSourceSelection that = (DataSourceSelection) o;

        // Row lists compare in order, so rows [1,2] and [2,1] are different selections.
        if (!Objects.equals(rowIndices, that.rowIndices)) return false;
        if (columnIndex != that.columnIndex)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = rowIndices.hashCode();
        result = 31 * result + columnIndex;
        return result;
    }

    public DataSourceSelection withColumnIndex(int columnIndex) {
        return new DataSourceSelection(rowIndices, columnIndex);
    }

    public DataSourceSelection withRowIndices(Collection<Integer> rowIndices) {
        return new DataSourceSelection(rowIndices, columnIndex);
    }

    /**
     * -1 marks "no column", the same value fromSelection uses when the set has no owner.
     */
    public static DataSourceSelection empty() {
        return new DataSourceSelection(Lists.newArrayList(), -1);
    }

    public static DataSourceSelection fromSelection(ColumnView cv, ItemSet ss) {

        // Items the view cannot place get a negative index and are dropped; for example, items at
        // 0, missing and 3 yield rows [0, 3].
        int column = ss.getOwner().map(cv::indexOf).orElse(-1);

        List<Integer> rows = ss.getItems()
                .stream()
                .map(cv::indexOfItem)
                .filter(k -> k >= 0)
                .collect(Collectors.toList());

        return new DataSourceSelection(rows, column);
    }

    public ItemSet toSelection(ColumnView cv) {

        ColumnModel dl = cv.getColumnAt(getColumnIndex()).orElse(null);

        // Positions the view no longer holds are skipped. dl may be null when the column index
        // matches no column.
        List rows = getRowIndices().stream()
                .map(cv::getItemAt)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        return new ItemSet(rows, dl);
    }

    public static DataSourceSelection singleRow(int row, int column) {
        return new DataSourceSelection(Lists.newArrayList(row), column);
    }
}
