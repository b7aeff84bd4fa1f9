/*
 * Orders table rows by the value each row holds in one column, following a fixed rank of BSON
 * value types: min key, undefined, null, numbers, strings, objects, arrays, binary, object ids,
 * booleans, dates, regex, code, DBRef, max key. Rows are first compared by rank, then by a rule
 * for each rank. Rows with no value in the column sort first. An array-index column sorted as such
 * compares element names numerically instead. Failures during comparison are logged and treated as
 * equal.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.Decimal128Number;
import app.utils.NumberUtils;
import app.utils.document.BinarySubtypes;
import app.utils.document.DocumentField;
import t3.utils.uuid.BsonUtils;

class TableRowComparator implements Comparator {
    private final Column column;
    private final SortColumn sortColumn;
    /**
     * Produces the display strings compared for string, regex, code and DBRef values.
     */
    private final BsonUtils keyFormatter;

    public TableRowComparator(Column column, SortColumn sortColumn) {
        Preconditions.checkNotNull(column);
        Preconditions.checkNotNull(sortColumn);
        this.keyFormatter = new BsonUtils();
        this.sortColumn = sortColumn;
        this.column = column;
    }

    public int compare2(TableCell r1, TableCell r2) {

        // Only the ArrayIndex case short-circuits, and only when the column itself is of the
        // requested sort type; every other combination falls through to value comparison.
        if (column.getSortType() == sortColumn) {
            switch (sortColumn) {
                case ArrayIndex:
                    return compareByArrayIndex(r1, r2);
            }
        }

        DocumentField c1 = column.getMatchingColumn(r1).orElse(null);
        DocumentField c2 = column.getMatchingColumn(r2).orElse(null);

        if (c1 == null && c2 == null) {
            return 0;
        }

        if (c1 == null && c2 != null) {
            return -1;
        }

        if (c1 != null && c2 == null) {
            return 1;
        }

        int compareResult = 0;

        // Rank decides first, e.g. a NULL value (rank 2) sorts before any number (rank 3),
        // whatever the number.
        int c1Type = typeRank(c1);
        int c2Type = typeRank(c2);

        {
            if (c1Type < c2Type) {
                compareResult = -1;
            } else if (c1Type > c2Type) {
                compareResult = 1;
            } else {
                try {
                    switch (c1Type) {
                        // Within ranks 0 to 2 all values compare equal.
                        case 0:
                            compareResult = 0;// minkey
                            break;
                        case 1:
                            compareResult = 0;// undefined
                            break;
                        case 2:
                            compareResult = 0; // null
                            break;
                        case 3: // numbers
                            // Both values are wrapped in Decimal128Number and compared with
                            // compareDecimal, whatever their numeric type; if either cannot be
                            // converted to a Number, the pair counts as equal.
                            Optional<Number> c1IsNumber = NumberUtils.toOptionalNumber(c1.getValue());
                            Optional<Number> c2IsNumber = NumberUtils.toOptionalNumber(c2.getValue());

                            if (c1IsNumber.isPresent() && c2IsNumber.isPresent()) {
                                compareResult = new Decimal128Number(c1IsNumber.get())
                                        .compareDecimal(new Decimal128Number(c2IsNumber.get()));
                            }

                            break;
                        case 4: // string
                        case 11: // regex
                        case 12: // code
                        case 13: // dbref
                            // Display strings compare by String.compareTo, which is
                            // case-sensitive, e.g. "Zeta" sorts before "alpha"; the result is
                            // folded to -1, 0 or 1.
                            int cr = keyFormatter.getDisplayValue(c1).compareTo(keyFormatter.getDisplayValue(c2));
                            compareResult = cr == 0 ? 0 : (cr < 0 ? -1 : 1);
                            break;
                        case 5: // object
                        case 6: // array
                            // Objects and arrays are ordered only by child count, so {a:1} and
                            // {b:9} compare equal.
                            compareResult = Integer.valueOf(c1.getChildCount()).compareTo(c2.getChildCount());
                            break;
                        case 7: // binary
                            byte[] b1, b2;

                            // For subtype 0x00 the value is read as a raw byte array, for other
                            // subtypes as a Binary wrapper.
                            if (BinarySubtypes.getSubtype(c1) == (byte) 0x00) {
                                b1 = (byte[]) c1.getValue();
                            } else {
                                b1 = ((Binary) c1.getValue()).getData();
                            }

                            if (BinarySubtypes.getSubtype(c2) == (byte) 0x00) {
                                b2 = (byte[]) c2.getValue();
                            } else {
                                b2 = ((Binary) c2.getValue()).getData();
                            }

                            // Bytes compare one by one as signed Java bytes, so 0x80 (-128) sorts
                            // before 0x01; when one array is a prefix of the other the shorter
                            // sorts first, e.g. [1,2] before [1,2,3].
                            int L = Math.max(b1.length, b2.length);
                            for (int i = 0; i < L; i++) {
                                if (i >= b2.length) {
                                    compareResult = 1;
                                    break;
                                } else if (i >= b1.length) {
                                    compareResult = -1;
                                    break;
                                } else {
                                    if (b1[i] < b2[i]) {
                                        compareResult = -1;
                                        break;
                                    } else if (b1[i] > b2[i]) {
                                        compareResult = 1;
                                        break;
                                    }
                                }
                            }

                            break;
                        case 8: // object id
                            compareResult = ((ObjectId) c1.getValue()).compareTo((ObjectId) c2.getValue());
                            break;
                        case 9: // bool
                            compareResult = ((Boolean) c1.getValue()).compareTo(((Boolean) c2.getValue()));
                            break;
                        case 10: // date
                            // Date and BsonTimestamp values may be mixed: a Date is cut to whole
                            // seconds and compared with the timestamp's seconds.
                            Object d1 = c1.getValue(), d2 = c2.getValue();

                            if (d1 instanceof Date) {
                                if (d2 instanceof Date) {
                                    compareResult = (((Date) d1).compareTo((Date) d2));
                                } else if (d2 instanceof BsonTimestamp) {
                                    int seconds = (int) (((Date) d1).getTime() / 1000);
                                    if (seconds != ((BsonTimestamp) d2).getTime()) {
                                        // The raw difference of seconds is returned, so the sign
                                        // carries the order, not only -1 or 1.
                                        compareResult = seconds - ((BsonTimestamp) d2).getTime();
                                    } else {
                                        int increment = ((BsonTimestamp) d2).getInc();
                                        // On equal seconds the timestamp's increment breaks the
                                        // tie: a Date at 1000 ms against time 1, increment 5 gives
                                        // -5, so the Date sorts first; increment 0 gives equality.
                                        compareResult = -increment;
                                    }
                                }
                            } else if (d1 instanceof BsonTimestamp) {
                                if (d2 instanceof Date) {
                                    int seconds = (int) (((Date) d2).getTime() / 1000);
                                    if (((BsonTimestamp) d1).getTime() != seconds) {
                                        compareResult = ((BsonTimestamp) d1).getTime() - seconds;
                                    } else {
                                        int increment = ((BsonTimestamp) d1).getInc();
                                        // Mirror of the case above, e.g. time 1, increment 5
                                        // against a Date at 1500 ms gives 5, so the timestamp
                                        // sorts after.
                                        compareResult = increment;
                                    }
                                } else if (d2 instanceof BsonTimestamp) {
                                    compareResult = ((BsonTimestamp) d1).compareTo(((BsonTimestamp) d2));
                                }
                            }

                            break;
                        // Rank 14 (max key and unknown types) and any unhandled rank compare
                        // equal.
                        case 14:
                        default:
                            compareResult = 0;
                            break;
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    Logger.warn("Comparison method might violate its general contract");
                    // Any failure, such as a cast to an unexpected value class, is logged and the
                    // pair is treated as equal.
                    compareResult = 0;
                }
            }
        }

        return compareResult;
    }

    /**
     * Reads each row's field name as a long and compares numerically, so "10" sorts after "9",
     * unlike string order; a name that fails to parse makes the pair equal.
     */
    private int compareByArrayIndex(TableCell r1, TableCell r2) {

        try {
            long index1 = Long.parseLong(r1.getField().getName());
            long index2 = Long.parseLong(r2.getField().getName());
            return Long.compare(index1, index2);
        } catch (Exception any) {
            // fallback
            return 0;
        }
    }

    /**
     * Maps a field's type to its sort rank; null maps to -1 and a non-DocumentField object to 13,
     * though compare2 only passes non-null fields.
     */
    private int typeRank(Object value) {
        if (value == null) {
            return -1;
        } else if (!(value instanceof DocumentField)) {
            return 13;
        }

        DocumentField c = (DocumentField) value;

        switch (c.getType()) {
            case MIN_KEY:
                return 0;
            case UNDEFINED:
                return 1;
            case NULL:
                return 2;
            case NUMBER:
            case NUMBER_LONG:
            case NUMBER_INT:
            case NUMBER_DECIMAL:
                return 3;
            case STRING:
            case SYMBOL:
                return 4;
            case OBJECT:
                return 5;
            case ARRAY:
                return 6;
            case BINARY:
                return 7;
            case OBJECT_ID:
                return 8;
            case BOOLEAN:
                return 9;
            case DATE:
            case TIMESTAMP:
                return 10;
            case REGEX:
                return 11;
            case CODE:
            case CODE_WITH_SCOPE:
                return 12;
            case DBREF:
                return 13;
            case MAX_KEY:
                return 14;
            default:
                return 14;
        }
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        // Raw Comparator entry point; both arguments must be TableCell or a ClassCastException is
        // thrown.
        return compare2((TableCell) arg0, (TableCell) arg1);
    }

}
