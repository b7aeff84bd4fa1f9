/*
 * Renders the Property Value column of the custom driver options table, reading each value by
 * property name from the dialog's edited connection.
 */
package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import t3.utils.columns.LabelProviderBase;

class PropertyLabelProvider extends LabelProviderBase {
    final SqlConnectionDialog owner;

    PropertyLabelProvider(SqlConnectionDialog sqlConnectionDialog) {
        owner = sqlConnectionDialog;
    }

    public String getPropertyText(String element) {
        String ret = StringUtils.trimToEmpty((String)this.owner.editedConnection.getCustomProperties().get(element));
        // The trailing row with an empty name stays blank, while a named property whose value is
        // missing or blank shows a placeholder; for example, key "ssl" with value " " shows
        // "(enter a value)".
        if (element.length() != 0 && ret.length() == 0) {
            ret = "(enter a value)";
        }

        return ret;
    }

    /**
     * Unlike the cell text, the tooltip is the raw, untrimmed value and can be null.
     */
    public String getPropertyTooltip(String element) {
        return (String)this.owner.editedConnection.getCustomProperties().get(element);
    }

    @Override
    public String getToolTipText(Object element) {
        return this.getPropertyTooltip((String)element);
    }

    @Override
    public String getText(Object element) {
        return this.getPropertyText((String)element);
    }
}
