/*
 * Supplies a generated integer primary key for the table of its parent Relationship, but only when
 * that relationship is set to auto-increment. collectInto creates the INT32 key column and marks
 * it as the table's primary key. findRecordInternal then issues the next value for each record,
 * keeping the last issued value in the session per table. The start value is configurable and is
 * saved with the mapping.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ColumnIndex;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;

public class AutoIncrementColumn extends MappingNode {

    public static final String TYPE_NAME = "AUTOMATIC";

    private ColumnRef sequenceColumn;
    private int initialValue;

    /**
     * Copies the start value only; sequenceColumn stays null until collectInto runs on the copy.
     */
    public AutoIncrementColumn(AutoIncrementColumn o) {
        super(o);
        this.initialValue = o.initialValue;
    }

    public AutoIncrementColumn(int initialValue) {
        this.initialValue = initialValue;
    }

    public AutoIncrementColumn copy() {
        return new AutoIncrementColumn(this);
    }

    @Override
    public ColumnRef buildDbMapping() {
        return sequenceColumn;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(int value) {
        initialValue = value;
    }

    @Override
    protected void collectDbFields(List l) {
    }

    @Override
    public void collectInto(List l) {
        // An unbound node contributes no column.
        if (!isBound()) {
            return;
        }
        Relationship fm = (Relationship) getParent();
        TableRef tableRef = fm.getTable();
        if (fm.isAutoIncrement()) {
            sequenceColumn = tableRef.addColumn(getPrimaryKeyName(), SqlType.INT32, new ColumnInfo(SqlType.INT32));
            tableRef.setPrimaryKey(sequenceColumn);
        }
    }

    @Override
    protected RecordStatements findRecordInternal(SqlRecordSession session, DocumentField obj) {
        RecordStatements result = RecordStatements.empty();
        Relationship fm = (Relationship) getParent();
        if (fm.isAutoIncrement()) {
            // Relies on collectInto having set sequenceColumn; the session holds the last issued
            // value for each table.
            TableRef table = sequenceColumn.getTable();
            ColumnIndex lastValue = session.getResult(table, sequenceColumn);
            ColumnIndex newValue = null;
            // The first record gets initialValue and later ones get the last value + 1, so with
            // initialValue 0 the records get 0, 1, 2.
            if (lastValue == null) {
                newValue = ColumnIndex.of(initialValue, sequenceColumn);
            } else {
                Number n = (Number) lastValue.getValue().getValue();
                int id = n.intValue();
                SqlValue v = new SqlValue(sequenceColumn.getType(), id + 1);
                newValue = ColumnIndex.of(v, sequenceColumn);
            }
            session.putResult(table, newValue, true);
            result = RecordStatements.of(newValue);
        }
        return result;
    }

    @Override
    protected Map toMap() {
        Map rval = super.toMap();
        rval.put("type", TYPE_NAME);
        rval.put("initialValue", initialValue);
        return rval;
    }

    public static AutoIncrementColumn fromMap(Relationship fm, Map m) {
        AutoIncrementColumn r;
        // A missing initialValue defaults to 0; a stored value must be an Integer for the cast to
        // succeed.
        if (m.containsKey("initialValue")) {
            r = new AutoIncrementColumn((Integer) m.get("initialValue"));
        } else {
            r = new AutoIncrementColumn(0);
        }
        r.loadMap(m);
        r.setParent(fm);
        return r;
    }

    @Override
    public MappingNode copyAsIdMapping() {
        return copy();
    }

    @Override
    public Copyable copyAsNode() {
        return copy();
    }

}
