/*
 * Dialog that shows text in a code viewer for the given language, sized 600 by 400 and filling the
 * dialog area. Callers set the text before the dialog area is built, because createDialogArea
 * formats it with the configured tab width only once. A Close button is always shown, and an OK
 * button with a TextSyncListener bound to this dialog is added only when the lowest style bit is
 * clear.
 */
package app.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.editor2.IndentFormattingStrategy;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.settings.EditorTextSettings;
import t3.utils.widgets.LayoutDataBuilder;

public class TextOwner extends BaseDialog2 {
    ContentAssistHelper codeViewer;
    private LogLanguage source;
    private int style;
    private boolean showOkButton;
    String text = "";

    public TextOwner(Shell parentShell, LogLanguage language, int style) {
        super(parentShell);
        this.style = style;
        this.source = language;
        // the lowest style bit hides the OK button
        this.showOkButton = (style & 1) != 1;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        setTitle("Code Viewer");

        // The same style value also goes to the viewer, so the bit that hides the OK button
        // reaches ContentAssistHelper as well.
        codeViewer = new ContentAssistHelper(container, SWT.NONE, source, style);

        codeViewer.setLayoutData(LayoutDataBuilder.create().alignment(GridData.FILL, GridData.FILL).grab(true, true).size(600, 400).build());

        IndentFormattingStrategy ind = new IndentFormattingStrategy(EditorTextSettings.getInstance().getEditorTabWidth());
        codeViewer.setText(ind.formatText(this.text));

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
        if(showOkButton) {
            Button btn = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            btn.addSelectionListener(new TextSyncListener(this));
        }
    }

    public void setText(String text) {
        // Only the field changes here, so calling this after the dialog area is built leaves the
        // viewer's text as it was.
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
