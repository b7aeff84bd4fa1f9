/*
 * Immutable holder pairing a name with an array of string values; the array is stored as given,
 * not copied.
 */
package t3.utils.certs;

import com.google.common.base.Strings;

public class ProviderConfig
{
    private String  name;
    private String[]values;

    /**
     * The values array comes before the name in the parameter order.
     */
    public ProviderConfig(String[] values,String name)
    {
        this.name   = name;
        this.values = values;
    }

    public boolean isNameEmpty()
    {
        // True for both a null and an empty name.
        return Strings.isNullOrEmpty(name);
    }

    public String getName()
    {
        return name;
    }

    public String[] getValues()
    {
        return values;
    }
}
