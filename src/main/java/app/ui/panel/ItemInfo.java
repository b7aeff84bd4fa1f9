package app.ui.panel;

import java.util.Optional;

import javafx.scene.image.Image;

/**
 * An item of an {@link ExplorerNode}.
 */
public class ItemInfo
{

    /**
     * The name of this item
     */
    private String name;
    /**
     * An image that represents this item
     */
    private Image image;
    /**
     * A description of this item
     */
    private String description;
    /**
     * Empty constructor
     */
    public ItemInfo()
    {
    }

    /**
     * Creates an item with the given name.
     *
     * @param name - the name of this item
     */
    public ItemInfo(final String name)
    {
        this.name = name;
    }

    /**
     * Creates an item with the given name and image.
     *
     * @param name  - the name of this item
     * @param imageResource - the image that represents this item
     */
    public ItemInfo(final String name, final Image imageResource)
    {
        this.name = name;
        this.image = imageResource;
    }

    /**
     * Creates an item with the given name, image and description.
     *
     * @param name  - the name of this item
     * @param imageResource - the image that represents this item
     * @param description   - the description of this item
     */
    public ItemInfo(final String name, final Image imageResource, final String description)
    {
        this.name = name;
        this.image = imageResource;
        this.description = description;
    }

    /**
     * Sets the name of this item.
     *
     * @param name - the name of this item
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Sets the image that represents this item
     *
     * @param image - the image that represents this item;
     */
    public void setImage(final Image image)
    {
        this.image = image;
    }


    /**
     * Sets the description of an item
     *
     * @param description - the item's description
     */
    public void setDescription(final String description)
    {
        this.description = description;
    }

    /**
     * @return the name as an {@link Optional}
     */
    public Optional<String> getName()
    {
        // Absent names come back as an empty Optional rather than null.
        return Optional.ofNullable(this.name);
    }

    /**
     * @return an {@link Optional} wrapping the image of an item.
     */
    public Optional<Image> getImage()
    {
        // An unset image yields an empty Optional, which lets views choose a placeholder without a
        // null check.
        return Optional.ofNullable(this.image);
    }

    /**
     * @return the {@link Optional} of the item's description.
     */
    public Optional<String> getDescription()
    {
        // An empty Optional here means no description was ever set or it was cleared with null.
        return Optional.ofNullable(this.description);
    }

    /**
     * The data associated with this info item.
     */
    private Object   data;

    /**
     * @return the data associated with this info item.
     */
    public Object getData()
    {
        // May be null until setData is called; DetailsListener casts this value to DataNode, so
        // items reachable by selection must carry a DataNode here.
        return this.data;
    }

    /**
     * Sets the data associated with this item.
     *
     * @param data - the data to associate with this item
     */
    public void setData(final Object data)
    {
        // Replaces any earlier value; no type check is made, so a non-DataNode here fails later at
        // the cast in DetailsListener.
        this.data = data;
    }
}
