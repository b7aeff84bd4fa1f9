package t3.utils.columns;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

/**
 * Interface to handle column display and update behaviour of {@link ColumnView} object.
 *
 **/
public interface ColumnModel {

    /**
     * The name of the column.
     */
    String getName();

    /**
     * Read width of the column.
     *
     * @return column width in pixels.
     */
    int getWidth();

    /**
     * Set width of the column.
     *
     * @param width column width in pixels.
     */
    void setWidth(int width);

    /**
     * Read width of the column for storage.
     *
     * @return column width in pixels.
     */
    int getStoredWidth();

    /**
     * Set width for storage.
     *
     * @param width column width in pixels.
     */
    void setStoredWidth(int width);

    /**
     * Column text.
     *
     * @return string containing column text.
     */
    String getText();

    /**
     * Register new {@link ColumnListener} to be called when user interacts with the column.
     *
     * @param listener action to be performed.
     */
    void addListener(ColumnListener listener);

    /**
     * Execute consumer on every {@link ColumnListener} instance registered with
     * {@link #addListener(ColumnListener) }
     *
     * @param consumer for listeners.
     */
    void forEachListener(Consumer consumer);

    /**
     * Set column text to be displayed.
     *
     * @param text label text to set.
     */
    void setText(String text);

    /**
     * Set label provider for this column.
     *
     * @param maskingUnit masking unit for this column.
     */
    void setMaskingUnit(CellLabeler maskingUnit);

    /**
     * Set priority of the column.
     *
     * @param priority priority score.
     */
    void setPriority(int priority);

    /**
     * Set editor provider for this column.
     *
     * @param editorProvider editor provider to set.
     */
    void setEditorProvider(CellEditorProvider editorProvider);

    /**
     * Get {@link CellLabeler} instance held by this column.
     *
     * @return {@link CellLabeler} instance.
     */
    CellLabeler getMaskingUnit();

    /**
     * Get current priority of the column.
     *
     * @return priority score.
     */
    int getPriority();

    /**
     * Get editor provider for this column.
     *
     *
     * @return the editor provider.
     */
    CellEditorProvider getEditorProvider();

    /**
     * Get arbitrary object bound to the column.
     *
     * @return current object.
     */
    Object getData();

    /**
     * Get arbitrary object bound to the column and cast it to specified class.
     *
     * @param type type of the object.
     * @return object cast to specified class.
     */
    <T> T getDataAs(Class<T> type);

    /**
     * Bind new arbitrary object.
     *
     * @param data object to be bound.
     */
    void setData(Object data);

    /**
     * Get image that might be displayed in column header.
     *
     * @return image of the column.
     */
    Image getImage();

    /**
     * Set image for column header.
     *
     * @param image image to be displayed.
     */
    void setImage(Image image);

    /**
     * Alignment of the column's header and cells.
     *
     * @return SWT.LEFT, SWT.CENTER or SWT.RIGHT.
     */
    int getAlignment();

    /**
     * Set alignment of the column's header and cells.
     *
     * @param alignment SWT.LEFT, SWT.CENTER or SWT.RIGHT.
     */
    void setAlignment(int alignment);

    /**
     * Bind a ColumnView for which this instance acts as model.
     *
     * @param columnView column view instance.
     */
    void setColumnView(ColumnView columnView);
}
