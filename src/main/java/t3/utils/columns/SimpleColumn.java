/*
 * Plain in-memory column model that keeps text, width, priority, alignment, image, data and
 * providers in fields, and falls back to no-op providers when none has been set. Width is the one
 * property that reaches the view: setWidth pushes a changed width to the bound ColumnView and then
 * notifies width listeners, while setStoredWidth only records the number.
 */
package t3.utils.columns;

import org.eclipse.swt.SWT;
import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public final class SimpleColumn implements ColumnModel {
    /**
     * Created for each instance with a back-reference to this column. getMaskingUnit returns it
     * whenever maskingUnit is null, so callers never receive null.
     */
    private final CellLabeler defaultMaskingUnit = new NullLabelProvider(this);
    /**
     * Serves the same fallback role for getEditorProvider, which likewise never returns null.
     */
    private final CellEditorProvider defaultEditorProvider = new NoOpEditorProvider(this);

    private String text;
    private final String name;
    /**
     * Shared by getWidth and getStoredWidth, so both always return the same value; it starts at 0.
     */
    private int width;

    /**
     * A raw HashSet: adding an equal listener twice keeps a single entry, and forEachListener
     * visits the entries in no fixed order.
     */
    private final Set listeners = new HashSet();

    private CellLabeler maskingUnit;
    private int priority = 0;
    private CellEditorProvider editorProvider;
    private Object data;
    private Image image;
    private ColumnView columnView;
    /**
     * Defaults to SWT.LEFT; setAlignment stores any int without checking it against the SWT
     * alignment constants.
     */
    private int alignment = SWT.LEFT;

    public SimpleColumn() {
        // Creates an unnamed column, for which getName returns null.
        this(null);
    }

    public SimpleColumn(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public String getText() {
        // Never returns null: an unset or null text reads as an empty string.
        return Strings.nullToEmpty(text);
    }

    @Override
    public void setWidth(int width) {
        // Setting an equal width is a no-op, so no view update or onWidthChanged occurs; for
        // example, setting 120 twice notifies only once.
        if (this.width == width){
            return;
        }

        this.width = width;

        // With no bound view, or when the view reports index -1, the new width is stored but
        // listeners are not told.
        if (columnView != null) {
            final int index = columnView.indexOf(this);
            if (index != -1) {
                columnView.setColumnWidth(index, width);
                // Listeners run only after the width has been applied to the view.
                forEachListener((Consumer<ColumnListener>) l -> l.onWidthChanged());
            }
        }
    }

    @Override
    public int getStoredWidth() {
        return width;
    }

    /**
     * Records the width without setWidth's equality check, view update or listener calls. As a
     * result, after setStoredWidth(80) a later setWidth(80) does nothing, even if the view shows a
     * different width.
     */
    @Override
    public void setStoredWidth(int width) {
        this.width = width;
    }

    @Override
    public void addListener(ColumnListener listener) {
        listeners.add(listener);
    }

    @Override
    public void forEachListener(Consumer consumer) {
        listeners.forEach(consumer);
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setMaskingUnit(CellLabeler maskingUnit) {
        this.maskingUnit = maskingUnit;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void setEditorProvider(CellEditorProvider editorProvider) {
        this.editorProvider = editorProvider;
    }

    @Override
    public CellLabeler getMaskingUnit() {
        return Optional.ofNullable(maskingUnit).orElse(defaultMaskingUnit);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public CellEditorProvider getEditorProvider() {
        return Optional.ofNullable(editorProvider).orElse(defaultEditorProvider);
    }

    @Override
    public Object getData() {
        return data;
    }

    /**
     * Class.cast returns null for null data, and a type mismatch is caught so it also yields null;
     * for example, data "abc" requested as Integer gives null.
     */
    @Override
    public <T> T getDataAs(Class<T> type) {
        try {
            return type.cast(getData());
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Only records the view; nothing changes on screen until the next differing setWidth, which
     * uses the view to find this column's index.
     */
    @Override
    public void setColumnView(ColumnView columnView) {
        this.columnView = columnView;
    }
}
