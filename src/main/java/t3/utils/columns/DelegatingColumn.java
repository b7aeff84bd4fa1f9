/*
 * Concrete pass-through ColumnModel: each method hands the call, unchanged, to the inner model
 * given at construction and returns its result, so a subclass overrides only what it wants to
 * alter. All state lives in the inner model, including width, listeners, providers, data and the
 * bound view.
 */
package t3.utils.columns;

import com.google.common.base.Preconditions;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

/**
 * Allows selectively modifying behaviour of {@link ColumnModel} object.
 **/
public class DelegatingColumn implements ColumnModel {
    private final ColumnModel delegate;

    public DelegatingColumn(ColumnModel delegate) {
        // A null inner model fails fast here with NullPointerException rather than on the first
        // forwarded call.
        Preconditions.checkNotNull(delegate);

        this.delegate = delegate;
    }

    /**
     * Returns only the immediate inner model; with nested wrappers a caller must unwrap repeatedly
     * to reach the innermost one.
     */
    public ColumnModel getDelegate() {
        return delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public int getWidth() {
        return delegate.getWidth();
    }

    @Override
    public String getText() {
        return delegate.getText();
    }

    /**
     * Width changes go to the inner model, so any view lookup or listener notification it performs
     * uses the inner model as the column, not this wrapper.
     */
    @Override
    public void setWidth(int width) {
        delegate.setWidth(width);
    }

    @Override
    public int getStoredWidth() {
        return delegate.getStoredWidth();
    }

    @Override
    public void setStoredWidth(int width) {
        delegate.setStoredWidth(width);
    }

    /**
     * Listeners are stored on the inner model, so those added through the wrapper and those added
     * directly on the inner model form one collection.
     */
    @Override
    public void addListener(ColumnListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public void forEachListener(Consumer consumer) {
        delegate.forEachListener(consumer);
    }

    @Override
    public void setText(String text) {
        delegate.setText(text);
    }

    @Override
    public void setMaskingUnit(CellLabeler maskingUnit) {
        delegate.setMaskingUnit(maskingUnit);
    }

    @Override
    public void setPriority(int priority) {
        delegate.setPriority(priority);
    }

    @Override
    public void setEditorProvider(CellEditorProvider editorProvider) {
        delegate.setEditorProvider(editorProvider);
    }

    @Override
    public CellLabeler getMaskingUnit() {
        return delegate.getMaskingUnit();
    }

    @Override
    public int getPriority() {
        return delegate.getPriority();
    }

    @Override
    public CellEditorProvider getEditorProvider() {
        return delegate.getEditorProvider();
    }

    @Override
    public Object getData() {
        return delegate.getData();
    }

    @Override
    public <T> T getDataAs(Class<T> type) {
        return delegate.getDataAs(type);
    }

    @Override
    public void setData(Object data) {
        delegate.setData(data);
    }

    @Override
    public Image getImage() {
        return delegate.getImage();
    }

    @Override
    public void setImage(Image image) {
        delegate.setImage(image);
    }

    @Override
    public int getAlignment() {
        return delegate.getAlignment();
    }

    @Override
    public void setAlignment(int alignment) {
        delegate.setAlignment(alignment);
    }

    /**
     * Binds the view to the inner model; the wrapper itself keeps no view reference.
     */
    @Override
    public void setColumnView(ColumnView columnView) {
        delegate.setColumnView(columnView);
    }
}
