/*
 * Column label provider for connection names. getText shows the trimmed name, or "(enter a name)"
 * when the name is null or blank; the tooltip shows the raw value unchanged.
 */
package t3.veltavio.connection;

import org.apache.commons.lang3.StringUtils;

import t3.utils.columns.LabelProviderBase;

class ConnectionNameLabelProvider
    extends LabelProviderBase
{
    public String displayName(String name)
    {
        String text = StringUtils.trimToEmpty(name);
        if (text.length() == 0)
            text = "(enter a name)";

        return text;
    }


    public String tooltipText(String name)
    {
        return name;
    }


    @Override
    public String getToolTipText(Object element)
    {
        return tooltipText((String)element);
    }


    @Override
    public String getText(Object element)
    {
        return displayName((String)element);
    }

}
