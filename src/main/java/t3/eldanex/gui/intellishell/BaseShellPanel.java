package t3.eldanex.gui.intellishell;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.docsview.DocumentViewBase;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public abstract class BaseShellPanel extends Composite {

    /**
     * One child fills the panel at a time; showControl picks which one.
     */
    private final StackLayout stackLayout;
    protected LocalDateTime createdAt = LocalDateTime.now();

    BaseShellPanel(Composite parent, int style) {
        super(parent, style);
        stackLayout = new StackLayout();
        setLayout(stackLayout);
    }

    /**
     * Shows whichever control is passed in.
     */
    void showControl(Control control) {
        stackLayout.topControl = control;
        // A deep layout, so the new top control and its descendants are laid out again.
        layout(true, true);
    }

    /**
     * Returns the document view if it's showing
     * @return the document view, or null if hidden
     */
    public DocumentViewBase getActiveDocsView() {
        // Returns null whenever the top control is anything other than a document view.
        if (stackLayout.topControl instanceof DocumentViewBase)
            return (DocumentViewBase) stackLayout.topControl;
        else
            return null;
    }

    /**
     * Builds and configures the header
     * @param parent the container to build upon
     */
    protected void buildHeader(Composite parent) {
        parent.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .marginSize(5, 0)
                .columns(2)
                .spacing(5, 0)
                .build());
        // The label takes all spare width in the first column, which keeps the toolbar
        // right-aligned in the second.
        Label container = new Label(parent, 0);
        container.setLayoutData(LayoutDataBuilder.createDefault()
                .grab(true, true)
                .build());
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        toolBar.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.RIGHT, SWT.CENTER)
                .grab(false, false)
                .build());
        List toolItems = createToolBarItems(toolBar);
        toolBar.pack();

        // The toolbar width is measured after pack, plus 5 pixels of spacing, and handed to the
        // resize listener together with the items.
        int width = toolBar.getBounds().width + 5;
        container.addControlListener(new ToolItemResizeListener(this, toolItems, container, parent, width));
    }

    /**
     * Build tool items
     * @param toolBar the container to build upon
     * @return a List of navigation items
     */
    protected List createToolBarItems(ToolBar toolBar) {
        // The default is no items. Subclasses override this to fill the toolbar.
        return Collections.emptyList();
    }

}
