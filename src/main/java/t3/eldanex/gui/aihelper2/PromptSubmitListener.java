package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.aggregation.AggregationComposite;
import app.utils.FileOpenHandler;
import app.utils.StartupSettings;
import t3.utils.tabs.TabFileActions;

/**
 * Sends the text widget's contents to the editor's messageConsumer on selection, unless the editor
 * context stops it. An AggregationComposite context first goes through the close-tab prompt. A
 * CollectionTab that allows an empty query returns without sending.
 */
class PromptSubmitListener extends SelectionAdapter {
    final Text text;
    final AiHelperPanel editor;

    PromptSubmitListener(AiHelperPanel editor1, Text text1) {
        editor = editor1;
        text = text1;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (editor.context instanceof AggregationComposite) {
            StartupSettings s = new StartupSettings();
            // The prompt receives settings whose hostName holds "Save Changes"; sending stops if
            // useSsl is set afterwards.
            s.hostName = "Save Changes";
            TabFileActions.promptCloseTab((FileOpenHandler) editor.context, s);
            if (s.useSsl) {
                return;
            }
        } else if (editor.context instanceof CollectionTab && ((CollectionTab) editor.context).allowsEmptyQuery()) {
            return;
        }
        // Reached for any other context type as well, including a null context.
        editor.messageConsumer.accept(text.getText());
    }
}
