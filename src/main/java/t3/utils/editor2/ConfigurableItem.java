package t3.utils.editor2;

/**
 * Item that can be named and switched on or off by the user.
 */
public interface ConfigurableItem
{
    /**
     * @return The name of this item. 
     */
    String getName2();
    
    /**
     * Enable or disable this item.
     * @param enable true to enable
     */
    void setEnabled2( boolean enable );
}
