/*
 * Creates a tab in the given folder, titled with the collection reference's styled display text
 * and holding a JSON editor, with its close button hidden. replaceText swaps the editor content
 * while keeping the caret position. dispose, selectTab and isDisposed all act on the tab item.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;

import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.dock.tabs.ClosableTabItem;

public class JsonTab {
    private TabFolder2 container;
    private ClosableTabItem tabItem;
    private ContentAssistHelper jsonEditor;

    public JsonTab(TabFolder2 container, CollectionRef collectionRef) {
        this.container = container;
        initLayout(container, collectionRef);
    }

    private void initLayout(TabFolder2 container, CollectionRef collectionRef) {
        tabItem = SwtUtils.createClosableTabItem(container, SWT.NONE, SWT.NONE);
        tabItem.setStyledText(collectionRef.getStyledDisplayText());

        // The editor is created with the folder as its parent and then attached as the tab's
        // control.
        jsonEditor = new ContentAssistHelper(container, SWT.NONE, LogLanguage.JAVA_JSON, 1025);
        jsonEditor.setLayoutData(LayoutDataBuilder.create()
                .alignment(4, 4)
                .span(2, 1)
                .grab(true, true)
                .build());

        tabItem.setControl(jsonEditor);
        tabItem.setShowClose(false);
    }

    public void replaceText(String text) {
        // The caret offset is saved before setText and restored afterwards, so the cursor stays at
        // the same character index instead of resetting when the text is replaced.
        int offset = jsonEditor.getCaretOffset();
        jsonEditor.setText(text);
        jsonEditor.setCaretOffset(offset);
    }

    public void dispose() {
        // Calling dispose twice, or when no tab item exists, does nothing.
        if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
            return;
        }
        tabItem.dispose();
    }

    public void selectTab() {
        // Selects the tab by its current index in the folder, so this still works after other tabs
        // move.
        container.setSelection(container.indexOf(tabItem));
    }

    public boolean isDisposed() {
        return tabItem.isDisposed();
    }
}
