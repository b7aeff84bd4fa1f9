package t3.eldanex.gui.migration2;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.veltavio.SqlSource;

/**
 * ChoiceItem extends an existing object with a flag. The flag
 * indicates that the user has chosen the 'other' option.
 *
 * The 'other' option permits the user to choose an object not otherwise
 * available in the items list.
 *
 */
class ChoiceItem {
    /**
     * Three shapes occur. A source entry is other false with an item. The empty entry is other
     * false with a null item. The "other" entry is other true with a null item.
     */
    final boolean other;
    final SqlSource item;

    /**
     * Private constructor; clients must use one of the public static
     * factory methods.
     */
    private ChoiceItem(boolean other, SqlSource item) {
        this.other = other;
        this.item = item;
    }

    /**
     * Create a ChoiceItem wrapping a {@link SqlSource}.
     *
     * @param item a {@link SqlSource}
     * @return a wrapped source
     */
    public static ChoiceItem of(SqlSource item) {
        return new ChoiceItem(false, item);
    }

    /**
     * Create an empty choice item.
     *
     * @return a ChoiceItem whose other flag is false and whose item is null
     */
    public static ChoiceItem empty() {
        // This entry equals of(null), since both have other false and a null item.
        return new ChoiceItem(false, null);
    }

    /**
     * Create a ChoiceItem that encapsulates a request for "Other ..."
     *
     * @return a ChoiceItem whose other flag is true and whose item is null
     */
    public static ChoiceItem otherEntry() {
        return new ChoiceItem(true, null);
    }

    /**
     * Get a descriptive label for this item.
     *
     * @return a label for this item
     */
    public String getLabel() {
        if (other) {
            return "other";
        } else {
            if (item == null) {
                return "";
            } else {
                return item.getQualifiedName();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Classes are compared with getClass, so a subclass instance is never equal to a
        // ChoiceItem.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final ChoiceItem rhs = (ChoiceItem)obj;
        // Equality on the item delegates to SqlSource.equals.
        return new EqualsBuilder()
                    .append(other, rhs.other)
                    .append(item, rhs.item)
                    .isEquals();
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal items hash alike. HashCodeBuilder
        // requires both numbers to be odd.
        return new HashCodeBuilder(17, 37)
                    .append(other)
                    .append(item)
                    .toHashCode();
    }
}
