/*
 * Shows the AI Helper chat as a stack of panels: three state panels (disabled, missing API key,
 * chat hint) and a scrolling message list, with one of them on top of a StackLayout at a time.
 * Callers feed messages through addMessages or appendMessage, which switch the stack to the
 * message list and render user messages as plain wrapped text and other messages as bordered
 * bubbles with copy, insert and timestamp items. refreshState re-picks the top panel from the AI
 * configuration and the message count. Every change to the message list goes through
 * updateScrollLayout, which resizes the scrolled content and either jumps to the bottom or keeps
 * the reader's relative position, while setGenerating appends and removes a spinner row during a
 * pending reply.
 */
package t3.eldanex.gui.aihelper2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.aihelper.AiHelper;
import t3.eldanex.gui.aihelper.AiHelperColors;
import t3.eldanex.gui.aihelper.model.ChatMessage;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.utils.settings.AiConfigStore;
import app.utils.gui.BusySpinner;
import app.utils.gui.ColorUtil;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class AiHelperPanel extends Composite
{
    /**
     * Every message accepted by addMessage, in arrival order; getMessages hands out this same
     * list, and refreshState uses its emptiness to decide whether the chat view may stay on top.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Switches rootComposite between the three state panels and scrollComposite, so only one of
     * these children is visible at a time.
     */
    StackLayout                     stackLayout = new StackLayout();
    Composite                       rootComposite;
    Composite                       chatHintPanel;
    Composite                       apiKeyPanel;
    Composite                       disabledPanel;
    /**
     * Overwritten by each addStatusPanel call, so after createStatePanels it refers to the API key
     * panel's label, which updateTopControl rewrites with the current provider name.
     */
    Label                           statusLabel;
    ScrolledComposite               scrollComposite;
    Composite                       contentComposite;
    Composite                       spinnerComposite;
    Consumer messageConsumer;
    Runnable                 refreshCallback;
    /**
     * Decides the insert button's tooltip and the telemetry source kind logged when settings are
     * opened.
     */
    Object context;

    public AiHelperPanel(Composite parent, Runnable refreshCallback, Consumer messageConsumer, Object context)
    {
        super(parent, SWT.NONE);
        this.messageConsumer = messageConsumer;
        this.context = context;
        this.refreshCallback = refreshCallback;

        buildLayout(this);
    }

    private void buildLayout(Composite parent)
    {
        // No stack margins, so the visible panel fills the whole root area.
        stackLayout.marginHeight     = 0;
        stackLayout.marginWidth      = 0;

        rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(stackLayout);
        rootComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The state panels are created and one is put on top before the scrolled chat view exists;
        // addMessage and addStyledText switch to the chat view later.
        createStatePanels();
        updateTopControl();
        rootComposite.layout();

        // Created as a further stack child of rootComposite and stays hidden until a message or
        // styled text arrives.
        this.scrollComposite = new ScrolledComposite(rootComposite, SWT.V_SCROLL);
        this.scrollComposite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The content is attached to the scroller only in updateScrollLayout, which also sets its
        // minimum size.
        this.contentComposite = new Composite(this.scrollComposite, SWT.NONE);
        this.contentComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        this.contentComposite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    private Composite createPanel(Composite parent)
    {
        Composite coreComposite;
        coreComposite = new Composite(parent, SWT.NONE);
        coreComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 5).build());
        coreComposite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).grab(true, true).build());

        return coreComposite;
    }

    /**
     * Order matters: statusLabel and toggleItem are fields overwritten by addStatusPanel, so
     * creating the API key panel after the disabled panel leaves both pointing at the API key
     * panel's widgets.
     */
    private void createStatePanels()
    {
        this.disabledPanel = createPanel(rootComposite);
        addStatusPanel(this.disabledPanel, "AI Helper is disabled", "<a>Enable AI Helper</a>");

        this.apiKeyPanel = createPanel(rootComposite);
        // The provider name is read once here; updateTopControl rebuilds the label text whenever
        // the API key panel is chosen again.
        String providerName = AiConfigStore.getInstance().getAiHelperModel().getProviderName();
        addStatusPanel(this.apiKeyPanel, buildProviderPrompt(providerName), "<a>Add API Key</a>");

        this.chatHintPanel = createPanel(rootComposite);
        addChatHintPanel(this.chatHintPanel);
    }

    /**
     * Holds the item from the last addStatusPanel call, the API key panel's; refreshState swaps
     * its icon between the enabled and disabled image.
     */
    private ToolItem toggleItem;

    private void addStatusPanel(Composite parent, String message, String linkText)
    {
        ToolBar statusToolbar = createToolBar(parent);

        toggleItem = new ToolItem(statusToolbar, SWT.PUSH);
        toggleItem.setImage(AiConfigStore.getInstance().isAiHelperEnabled() ? IconRegistry2.getIcon(GuiIcon.AiHelper) : IconRegistry2.getIcon(GuiIcon.AiHelperDisabled));

        this.statusLabel = new Label(parent, SWT.CENTER);
        this.statusLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
        this.statusLabel.setText(message);

        Link link = new Link(parent, SWT.NONE);
        link.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.BEGINNING).grab(true, true).build());
        link.setEnabled(true);
        link.setText(linkText);
        link.addSelectionListener(new ToolbarSelectionListener(this));
    }

    private void addChatHintPanel(Composite parent)
    {
        ToolBar statusToolbar = createToolBar(parent);

        ToolItem statusItem = new ToolItem(statusToolbar, SWT.PUSH);
        statusItem.setImage(IconRegistry2.getIcon(GuiIcon.AiHelperChat));

        Label hintLabel = new Label(parent, SWT.CENTER);
        hintLabel.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.CENTER, SWT.BEGINNING).build());
        hintLabel.setText("Build your query by chatting \nwith the AI Helper");
    }

    private ToolBar createToolBar(Composite parent)
    {
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.END).grab(true, true).build());
        return toolBar;
    }

    /**
     * Passing true appends a spinner row below the current messages; passing false disposes the
     * row last created, if it still exists. Either way the view is scrolled to the bottom so the
     * spinner or the newest message is visible.
     */
    public void setGenerating(boolean running)
    {
        if(running)
        {
            this.spinnerComposite = new Composite(contentComposite, SWT.NONE);
            this.spinnerComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
            this.spinnerComposite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
            BusySpinner busySpinner = SpinnerFactory.createLoadingSpinner(spinnerComposite, SWT.NONE, SpinnerSize.Spinner16x16);
            busySpinner.startAnimation();

            Label label = new Label(spinnerComposite, SWT.NONE);
            label.setText("Generating your query...");
            // Spinner and label use the container foreground shifted by 100, the same shade
            // addStyledText gives its table.
            busySpinner.setForeground(ColorUtil.shift(spinnerComposite.getForeground(), 100));
            label.setForeground(ColorUtil.shift(spinnerComposite.getForeground(), 100));
        }
        else if(!SwtUtils.isWidgetDisposedOrNull(this.spinnerComposite))
        {
            this.spinnerComposite.dispose();
        }

        updateScrollLayout(false);
    }

    /**
     * Adds all messages first and then scrolls to the bottom, runs the refresh callback and relays
     * out once for the whole batch.
     */
    public void addMessages(List<ChatMessage> messages)
    {
        for (ChatMessage message : messages)
        {
            addMessage(message);
        }

        updateScrollLayout(false);
        refreshCallback.run();
        this.layout(true, true);
    }

    private void addMessage(ChatMessage message)
    {
        // A disposed panel drops the message entirely; it is not recorded in messages either.
        if (SwtUtils.isWidgetDisposedOrNull(rootComposite))
        {
            return;
        }

        this.messages.add(message);
        // The first message replaces whichever state panel is showing with the chat view.
        if (this.stackLayout.topControl != this.scrollComposite)
        {
            this.stackLayout.topControl = this.scrollComposite;
            this.rootComposite.layout();
        }

        if (message.isUserMessage())
        {
            addPlainMessage(message);
        }
        else
        {
            addBubbleMessage(message);
        }
    }

    /**
     * Single-message variant of addMessages with the same steps, except that the refresh callback
     * runs before the scroll update.
     */
    public void appendMessage(ChatMessage message)
    {
        addMessage(message);
        refreshCallback.run();
        updateScrollLayout(false);
        this.layout(true, true);
    }

    /**
     * Returns the live list, not a copy, so changes made through it are seen by refreshState.
     */
    public List<ChatMessage> getMessages()
    {
        return this.messages;
    }

    /**
     * Appends a row with a wrapping GridTable showing the styled text; unlike addMessage it
     * records nothing in messages, so with no messages a later refreshState puts a state panel
     * back on top.
     */
    public void addStyledText(StyledString text)
    {
        Composite row = new Composite(contentComposite, SWT.NONE);
        row.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(0, 0).build());
        row.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

        GridTable tableWidget = new GridTable(row, SWT.WRAP);
        tableWidget.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());
        tableWidget.setForeground(ColorUtil.shift(row.getForeground(), 100));
        tableWidget.setStyledText(text);

        // Keeps the reader's relative scroll position instead of jumping to the bottom.
        updateScrollLayout(true);
        if (this.stackLayout.topControl != this.scrollComposite)
        {
            this.stackLayout.topControl = this.scrollComposite;
            this.rootComposite.layout();
        }
    }


    /**
     * Both values have floors: minimum 400 gives a width hint of 500 and a minimum width of 400,
     * minimum 200 gives 500 and 300. The casts require the scroller's layout data to be GridData.
     */
    public void setMinWidth(int minimum)
    {
        ((GridData) this.scrollComposite.getLayoutData()).widthHint =Math.max(minimum, 500);
        ((GridData) this.scrollComposite.getLayoutData()).minimumWidth =Math.max(minimum, 300);

        updateScrollLayout(true);
    }

    private void addPlainMessage(ChatMessage message)
    {
        // User messages are read-only wrapped text on the content background, without bubble,
        // action items or separator.
        Text textWidget = new Text(this.contentComposite, SWT.WRAP);
        textWidget.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        textWidget.setText(message.getText());
        textWidget.setEditable(false);
        textWidget.setBackground(this.contentComposite.getBackground());
        addWheelScrolling(textWidget);
    }

    /**
     * Adds, in this order, a bordered bubble holding the text, a footer with copy, insert and
     * timestamp items, and a separator, all inside one row composite.
     */
    private void addBubbleMessage(ChatMessage message)
    {
        Composite messageRow = createMessageRow();
        Composite bubble = createBubble(messageRow);
        Text textWidget = createTextBlock(bubble, message.getText());

        addMessageActions(messageRow, textWidget, message);
        SwtUtils.createSeparator(messageRow);
    }

    private Composite createMessageRow()
    {
        Composite messageRow = new Composite(this.contentComposite, SWT.NONE);
        messageRow.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
        messageRow.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        return messageRow;
    }

    private Composite createBubble(Composite parent)
    {
        Composite bubble = new Composite(parent, SWT.BORDER);
        bubble.setLayout(GridLayoutBuilder.create().marginSize(5, 5).build());
        bubble.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        bubble.setBackground(AiHelperColors.inputBackground);
        return bubble;
    }

    private Text createTextBlock(Composite parent, String text)
    {
        Text textWidget = new Text(parent, SWT.WRAP);
        textWidget.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        textWidget.setEditable(false);
        textWidget.setText(text);
        // On focus loss the text is resized to the content width and the scroller recomputed,
        // keeping the current scroll position.
        textWidget.addListener(SWT.FocusOut, event -> fitTextHeight(textWidget));
        // One shared adapter instance serves every bubble text.
        textWidget.addMouseTrackListener(mouseTrackAdapter);
        // Wheel events over the text are forwarded to the outer scroller so the chat keeps
        // scrolling while the pointer is over a message.
        addWheelScrolling(textWidget);
        textWidget.setBackground(parent.getBackground());
        textWidget.setForeground(parent.getForeground());
        return textWidget;
    }

    /**
     * Each wheel notch moves the scroller by 20 pixels, clamped between 0 and content height minus
     * visible height. Example: origin 100 and count 3 give 40; count -3 gives 160, or less if the
     * content ends sooner; content shorter than the viewport always gives 0.
     */
    private void addWheelScrolling(Text textWidget)
    {
        textWidget.addMouseWheelListener(e ->
        {
            int newY = Math.max(0, Math.min(this.scrollComposite.getOrigin().y - (e.count * 20), this.scrollComposite.getContent().getSize().y - this.scrollComposite.getClientArea().height));
            this.scrollComposite.setOrigin(this.scrollComposite.getOrigin().x, newY);
        });
    }

    /**
     * Builds a two-column footer with the text's background: the copy and insert toolbar on the
     * left, and the timestamp toolbar, which grabs the spare width and aligns to the end, on the
     * right.
     */
    private void addMessageActions(Composite bubble, Text textWidget, ChatMessage message)
    {
        Composite footer = new Composite(bubble, SWT.BORDER);
        footer.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).marginSize(5, 2).build());
        footer.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        footer.setBackground(textWidget.getBackground());

        // Left toolbar: action buttons.
        ToolBar actionBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(footer);
        actionBar.setBackground(textWidget.getBackground());
        addCopyItem(actionBar, textWidget);
        addInsertItem(actionBar, textWidget);

        // Right toolbar: timestamp label.
        ToolBar footerBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(footer);
        footerBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.END, SWT.FILL).build());
        footerBar.setBackground(textWidget.getBackground());
        addFooterItem(footerBar, message);
    }

    private void addCopyItem(ToolBar toolBar, Text textWidget)
    {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
        item.setToolTipText("Copy snippet");
        item.setBackground(textWidget.getBackground());
        item.addSelectionListener(new CopyTextAdapter(this, textWidget));
    }

    private void addInsertItem(ToolBar toolBar, Text textWidget)
    {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(GuiIcon.AiHelperInsertCodeIcon));
        final String label;
        // The tooltip is chosen by the runtime type of context; anything other than an aggregation
        // composite or a shell tab gets the query wording.
        if (context instanceof AggregationComposite)
        {
            label = "Change pipeline";
        }
        else if(context instanceof IntelliShellTab)
        {
            label = "Change script";
        }
        else
        {
            label = "Change query";
        }

        item.setToolTipText(label);
        item.setBackground(textWidget.getBackground());
        item.addSelectionListener(new PromptSubmitListener(this, textWidget));
    }

    /**
     * The timestamp sits on a disabled item so it cannot be pressed, and its text is recomputed on
     * every paint of the toolbar from formatTimestamp.
     */
    private void addFooterItem(ToolBar toolBar, ChatMessage message)
    {
        ToolItem footerItem = new ToolItem(toolBar, SWT.PUSH);
        footerItem.setText(message.formatTimestamp());
        footerItem.setEnabled(false);
        footerItem.getParent().addListener(SWT.Paint, event -> updateFooterText(footerItem, message));
    }

    private static void updateFooterText(ToolItem footerItem, ChatMessage message)
    {
        // The paint listener can still fire after the item is disposed, so such an item is
        // skipped.
        if(!SwtUtils.isWidgetDisposedOrNull(footerItem))
        {
            footerItem.setText(message.formatTimestamp());
        }
    }

    /**
     * With keepPos false the view jumps to the bottom. With keepPos true the thumb's bottom edge
     * is saved as a fraction before relayout and restored after: selection 200, thumb 100, maximum
     * 600 give 0.5; if the maximum grows to 1000 with the same thumb, the new selection is 500 -
     * 100 = 400.
     */
    public void updateScrollLayout(boolean keepPos)
    {
        ScrollBar vBar = this.scrollComposite.getVerticalBar();

        double scrollPos = 0;

        if (keepPos)
        {
            scrollPos = computeScrollFraction(vBar);
        }

        this.scrollComposite.setContent(this.contentComposite);
        this.scrollComposite.setExpandHorizontal(true);
        this.scrollComposite.setExpandVertical(true);
        // Minimum width is the current content width less 10, minimum height is what the content
        // needs at that width plus 20, so wrapped text gets its full height and the vertical bar
        // appears when it does not fit.
        this.scrollComposite.setMinSize(this.contentComposite.getSize().x - 10, this.contentComposite.computeSize(this.contentComposite.getSize().x, SWT.DEFAULT).y + 20);
        // The bar maximum is read only after this layout, so it reflects the new minimum size.
        this.scrollComposite.getParent().layout(true, true);

        // Apply the scroll position.
        int max    = vBar.getMaximum();
        // A negative target is clamped to 0; a target of max lies past the last thumb position, so
        // the bar settles at its end.
        int target = keepPos ? Math.max((int)(max * scrollPos) - vBar.getThumb(), 0) : max;
        vBar.setSelection(target);
        // The origin is set as well, since changing the bar selection alone does not move the
        // scrolled content.
        this.scrollComposite.setOrigin(0, target);
    }

    /**
     * Measures the thumb's bottom edge rather than its top, so a bar scrolled to the end yields
     * 1.0.
     */
    private double computeScrollFraction(ScrollBar vBar)
    {
        int scrollMax   = vBar.getMaximum();
        int scrollThumb = vBar.getThumb();

        return (double)(vBar.getSelection() + scrollThumb) / scrollMax;
    }

    /**
     * Fixes the text's height for the full content width, then sets the content to its preferred
     * height before the scroller is updated.
     */
    private void fitTextHeight(Text textWidget)
    {
        // Size the text to the content width and recompute its height.
        int textWidth  = this.contentComposite.getSize().x;
        int textHeight = textWidget.computeSize(textWidth, SWT.DEFAULT).y;
        textWidget.setSize(textWidth, textHeight);

        int contentHeight = this.contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        this.contentComposite.setSize(this.contentComposite.getSize().x, contentHeight);
        // Reapply the vertical scroll position after resizing height.
        updateScrollLayout(true);
    }

    private final MouseTrackAdapter mouseTrackAdapter = new HighlightTrackAdapter(this);

    /** Logs the event and opens the AI Helper settings. */
    final void openSettings()
    {
        TelemetryLogger.INSTANCE.logAiHelperSettingsOpened(AiHelper.sourceKindOf(context));
        DialogLauncher.showPreferences(getShell(), SettingsCategory2.AIHELPER);
    }

    /**
     * Re-evaluates the visible panel from the current AI Helper configuration.
     */
    public void refreshState()
    {
        // The chat view stays on top only while the helper is ready and at least one message
        // exists; otherwise a state panel is chosen, even if messages were shown before.
        boolean isReady = AiHelper.isAiReady();
        boolean hasMessages = CollectionUtils.isNotEmpty(this.messages);

        if(isReady && hasMessages)
        {
            stackLayout.topControl = scrollComposite;
        }
        else
        {
            updateTopControl();
        }

        toggleItem.setImage(AiConfigStore.getInstance().isAiHelperEnabled() ? IconRegistry2.getIcon(GuiIcon.AiHelper) : IconRegistry2.getIcon(GuiIcon.AiHelperDisabled));

        rootComposite.layout();
    }

    /**
     * Selects the correct panel (disabled, API key, or chat hint) based on the current state.
     */
    private void updateTopControl()
    {
        // The checks are ordered: a disabled helper wins over a missing key, and an enabled helper
        // with a stored key shows the chat hint; scrollComposite is never chosen here.
        AiConfigStore config = AiConfigStore.getInstance();

        if(!config.isAiHelperEnabled())
        {
            stackLayout.topControl = disabledPanel;
        }
        else if(!AiHelper.hasStoredKey())
        {
            // The provider may have changed since construction, so the prompt is rebuilt each time
            // this panel is chosen.
            String providerName = config.getAiHelperModel().getProviderName();
            statusLabel.setText(buildProviderPrompt(providerName));
            stackLayout.topControl = apiKeyPanel;
        }
        else
        {
            stackLayout.topControl = chatHintPanel;
        }
    }

    /**
     * Builds the "Add your {Provider} API key..." message shown in the API key panel.
     *
     * @param providerName the human-readable provider name
     *
     * @return the formatted prompt text
     */
    private static String buildProviderPrompt(String providerName)
    {
        return String.format("Add your %s API key to \nstart using the AI Helper", providerName);
    }
}
