/*
 * Query input composite with a multi-line text box, a prompt-data tool item and a Send button.
 * Each text change first recomputes whether Send and the prompt item are enabled, then runs the
 * change callback. Ctrl or Command plus Enter reaches handleKeyPress through InputKeyListener and
 * runs the send callback. The enable state hangs on canSend, which is false here, so both stay
 * disabled unless a subclass overrides it. reset and refresh re-sync input enablement with
 * AiHelper.isAiReady.
 */
package t3.eldanex.gui.aihelper2;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aihelper.AiHelper;
import app.utils.Platform2;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class AiHelperInputPanel extends Composite {

    // Ui objects
    private FilterTextBox queryInput;
    private ToolItem promptItem;
    /**
     * Starts null; handleKeyPress checks for null or disposal before reading it.
     */
    private Button sendButton = null;

    /* Callbacks */
    // On "send" triggers
    final Runnable sendCallback;
    // On input text Changes
    private final Runnable changeCallback;

    public AiHelperInputPanel(Composite panel, Runnable onSend, Runnable onChange, Runnable onPrompt) {
        super(panel, SWT.NONE);

        this.sendCallback = onSend;
        this.changeCallback = onChange;

        // Height hint of 100 pixels; the panel grabs only horizontal space.
        Composite inputPanel = new Composite(this, SWT.NONE);
        inputPanel.setLayout(GridLayoutBuilder.create().columns(3).build());
        inputPanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .hint(SWT.DEFAULT, 100)
                .align(SWT.FILL, SWT.END)
                .grab(true, false)
                .build());

        createInput(inputPanel);

        // Spans all three columns, as the text box does, so the tool item and Send button sit on
        // their own row below the input.
        Composite rightPanel = new Composite(inputPanel, SWT.NONE);
        rightPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        rightPanel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(3, 1)
                .build());

        createToolBar(rightPanel, onPrompt);
        createSendButton(rightPanel);
        // Runs after every widget exists, because refresh reads the text box and touches both
        // sendButton and promptItem.
        this.reset();
        layout(true, true);
    }

    private void createInput(Composite containerPanel) {
        // The hint names Command on Mac and Ctrl elsewhere, matching the two modifiers
        // handleKeyPress accepts.
        queryInput = new FilterTextBox(containerPanel,
                "Write your query in natural language" + (Platform2.isMac() ? " (Press Command + Enter " + "to send)" : " (Press Ctrl + Enter to send)"),
                SWT.MULTI | SWT.WRAP | SWT.BORDER);
        queryInput.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(3, 1).grab(true, true).build());

        // Listener that updates the text changes and notifies caller
        queryInput.addChangeListener((FilterChangeListener) () -> {
            // Send state is updated before the callback, so the callback already sees the new
            // button state.
            this.updateSendState();
            changeCallback.run();
        });
        // Ctrl+Enter => execute
        queryInput.addKeyListener(new InputKeyListener(this));
    }

    private void createToolBar(Composite containerPanel, Runnable onPrompt) {
        // Add toolbar with review settings button
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(containerPanel);
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).build());

        newToolButton(toolBar, onPrompt);
    }

    private void newToolButton(ToolBar toolBar, Runnable onPrompt) {
        promptItem = new ToolItem(toolBar, SWT.PUSH);
        promptItem.setImage(IconRegistry2.getIcon(GuiIcon.AiHelperChangePromptData));
        promptItem.addSelectionListener(new CallbackSelectionListener(this, onPrompt));
        // updateSendState in reset overrides this, leaving the item disabled until a non-blank
        // query can be sent.
        promptItem.setEnabled(true);
        promptItem.setText("Review and change prompt data");
    }

    private void createSendButton(Composite containerPanel) {
        sendButton = new Button(containerPanel, SWT.NONE);
        sendButton.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.END, SWT.CENTER).build());
        sendButton.addSelectionListener(new RunSelectionAdapter(this));
        sendButton.setEnabled(true);
        sendButton.setText("Send");
    }

    final void handleKeyPress(KeyEvent e) {
        // The shortcut obeys the same gate as the button: while Send is disabled, Ctrl+Enter does
        // nothing.
        if (SwtUtils.isWidgetDisposedOrNull(sendButton) || !sendButton.isEnabled()) {
            return;
        }
        // Ctrl + Enter (Command + Enter on Mac) sends the query
        boolean ctrlPressed = (e.stateMask & SWT.CTRL) != 0;
        boolean cmdPressed = (e.stateMask & SWT.COMMAND) != 0;
        boolean modifierPressed = ctrlPressed || cmdPressed;
        boolean pressedEnterKey = e.keyCode == SWT.CR;
        if (modifierPressed && pressedEnterKey) {
            sendCallback.run();
        }
    }

    /**
     * Baseline gate that keeps sending off; SourceAwareInputPanel replaces it.
     */
    public boolean canSend() {
        return false;
    }

    // Quick actions
    public void disable() {
        // Leaves the prompt item as it is; only Send and the text box are turned off.
        this.setSendEnabled(false);
        this.setInputEnabled(false);
    }

    public void refresh(boolean isInputFocused) {
        // The input is enabled only while AiHelper reports the AI as ready. Focus is requested
        // before that, even if the box is then disabled.
        boolean isModelEnabled = AiHelper.isAiReady();
        if (isInputFocused) {
            this.focusInput();
        }
        this.setInputEnabled(isModelEnabled);
        // A blank query goes through clearInput, which disables the prompt item; updateSendState
        // then recomputes both controls.
        if (StringUtils.isBlank(this.getQuery())) {
            this.clearInput();
        }
        this.updateSendState();
    }

    public void updateSendState() {
        if (SwtUtils.anyDisposed(sendButton, promptItem)) {
            return;
        }
        // Example: the text "   " trims to "", so Send and the prompt item are disabled whatever
        // canSend returns.
        boolean isEnabled = StringUtils.isNotBlank(this.getQuery()) && this.canSend();
        sendButton.setEnabled(isEnabled);
        promptItem.setEnabled(isEnabled);
    }

    // Setters
    public void setPromptEnabled(boolean enabled) {
        promptItem.setEnabled(enabled);
    }

    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    /**
     * Returns the trimmed query text, or an empty string when blank or absent.
     */
    public String getQuery() {
        Optional<String> input = queryInput.getOptionalText();
        String query = "";
        // Example: "  find users " returns "find users", and "   " returns "".
        if (input.isPresent() && StringUtils.isNotBlank(input.get())) {
            query = input.get();
        }
        return query.trim();
    }

    /**
     * Returns the raw query text, or an empty string when absent.
     */
    public String getQueryOrEmpty() {
        // Unlike getQuery, this keeps surrounding whitespace and returns blank text as is.
        return queryInput.getOptionalText().isPresent() ? queryInput.getOptionalText().get() : "";
    }

    public void setQuery(String input) {
        queryInput.setText(input);
    }

    public void clearInput() {
        // The text is cleared only while the box holds keyboard focus. The prompt item is disabled
        // in every case.
        if (!SwtUtils.isWidgetDisposedOrNull(queryInput) && null != queryInput.getDisplay()) {
            Control focused = queryInput.getDisplay().getFocusControl();
            if (focused != null && focused == queryInput) {
                queryInput.clearValue();
            }
        }
        promptItem.setEnabled(false);
    }

    public void focusInput() {
        queryInput.setFocus();
    }

    public void setInputEnabled(boolean enabled) {
        queryInput.setEnabled(enabled);
    }

    public void reset() {
        // Same as refresh without requesting focus.
        this.refresh(false);
    }
}
