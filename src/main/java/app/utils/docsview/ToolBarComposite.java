/*
 * Builds a one-column composite with a tool bar row, a separator, and a content area that fills
 * the remaining space. Subclasses customise it through onToolBarReady and onContentReady, both
 * called from this constructor. A subclass's own fields are therefore not yet initialised when the
 * hooks run.
 */
package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ToolBarComposite extends Composite {

    protected Composite toolBarHolder;
    protected ToolBar toolBar;
    protected Composite contentComposite;

    /**
     * With callOnContentReady false, onContentReady is not called here, and a subclass can call it
     * after its own setup.
     */
    protected ToolBarComposite(final Composite parent, final boolean callOnContentReady) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.withoutSpacing().build());

        createToolBar(this);

        SwtUtils.createSeparator(this);

        contentComposite = new Composite(this, SWT.NONE);
        contentComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        if (callOnContentReady) {
            onContentReady();
        }
    }

    protected void createToolBar(final Composite parent) {
        toolBarHolder = new Composite(parent, SWT.NONE);
        toolBarHolder.setLayout(
                GridLayoutBuilder.create().columns(8).equalWidthColumns(false).spacing(5, 0).marginSize(5, 5).build());
        toolBarHolder.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
        toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolBarHolder);
        toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
        // Runs before the separator and contentComposite are created, so contentComposite is still
        // null inside this hook.
        onToolBarReady();
    }

    protected void onContentReady() {

    }

    protected void onToolBarReady() {

    }

    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
        // Each child is checked because it may not be created yet or may already be disposed when
        // the colour is set.
        if (!SwtUtils.isWidgetDisposedOrNull(toolBarHolder)) {
            toolBarHolder.setBackground(color);
        }
        if (!SwtUtils.isWidgetDisposedOrNull(toolBar)) {
            toolBar.setBackground(color);
        }
        if (!SwtUtils.isWidgetDisposedOrNull(contentComposite)) {
            contentComposite.setBackground(color);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        toolBar.setEnabled(enabled);
    }

    public void updateView() {

    }
}
