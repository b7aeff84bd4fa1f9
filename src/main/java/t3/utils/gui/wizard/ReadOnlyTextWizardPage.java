/*
 * Page showing scrollable, non-editable multi-line text. Its content comes from getText each time
 * refresh runs, with null shown as empty, so addContent must have built the text view before any
 * refresh.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.settings.KeyValueStore;
import t3.utils.widgets.LayoutDataBuilder;

public abstract class ReadOnlyTextWizardPage extends BaseWizardPage {


    protected Text textView;

    protected ReadOnlyTextWizardPage(final String pageName, final KeyValueStore store) {
        super(pageName, store);
    }

    protected abstract String getText();

    @Override
    protected void addContent(Composite parent) {
        textView = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        textView.setLayoutData(LayoutDataBuilder.createDefault().grab(true,true).build());
        textView.setEditable(false);
    }

    @Override
    public void refresh() {
        // Replaces the whole content on each refresh.
        textView.setText(Strings.nullToEmpty(getText()));
        super.refresh();
    }

}
