/*
 * A chat panel that sends a user's question, along with field schemas scanned from the selected
 * collections, to an OpenAI or Azure AI chat model and shows the answer as a conversation. The
 * constructor builds a header with configure, pop and close buttons above a chat panel, a source
 * selector and an input panel, and rebuilds the AI client whenever proxy or AI settings change.
 * Before asking, or before opening the prompt dialog, it checks that every selected source has a
 * scanned schema in promptDataList and promptDataMap, and scans asynchronously if one is missing.
 * It then builds a system message from the caller-specific prompt and the PromptContext. The
 * completion runs on a background thread, and its error or answer is posted back to the UI thread.
 * buildState stores the question, conversation, prompt data and sources under keys that the
 * restoring constructor reads back.
 */
package t3.eldanex.gui.aihelper2;

import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

import java.beans.PropertyChangeListener;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.aihelper.AiHelper;
import t3.eldanex.gui.aihelper.AiHelperColors;
import t3.eldanex.gui.aihelper.model.ChatMessage;
import t3.eldanex.gui.aihelper.model.CollectionSchema;
import t3.eldanex.gui.aihelper.model.ConnectionInfo;
import t3.eldanex.gui.aihelper.model.FieldInfo;
import t3.eldanex.gui.aihelper.model.PromptContext;
import t3.eldanex.gui.openai.OpenAiService;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import t3.utils.connman.apikey.AiProvider;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.export.NamedExportItem;
import app.utils.export.SqlColumnMapping;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.ScanOptions;
import app.utils.gui.ColorUtil;
import app.utils.gui.ImageCache;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.cursor.ScanResult;
import app.utils.settings.AppProperties;
import t3.utils.settings.AiConfigStore;
import t3.utils.settings.ProxySettings;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.StyledTextUtils;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class AiHelpComposite extends Composite implements StatefulObject {
    /**
     * Appended to I/O errors from the completion call, pointing the user to proxy and AI Helper
     * settings.
     */
    public static final String CONTINUE_HINT = "To continue, please review and correct your proxy settings and AI Helper configuration.";
    private static final String AI_HELPER_TITLE = "AI Helper";
    private static final String COMPONENT_ID = "AiHelpComposite";
    /**
     * Hand cursor set on the header toolbar when the pointer enters it; each panel creates its
     * own.
     */
    protected final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
    private final AiHelperPanel chatPanel;
    private final SourceSelectorPanel sourceSelector;
    private final AiHelperInputPanel inputPanel;
    private final Composite contentArea;
    /**
     * Maps each source's ConnectionInfo to its latest CollectionSchema; a rescan replaces the
     * entry but first copies the previous entry's selected field names onto the new one, and an
     * empty map blocks the prompt dialog.
     */
    final Map promptDataMap = new HashMap();
    private final Object caller;
    /**
     * Server id of the sources; taken from the connection on the first scan if still null, and
     * overwritten by updateSource and by restored state.
     */
    UUID uuid = null;
    /**
     * Latest completion text, written by the background thread in requestCompletion and read by
     * showAnswer on the UI thread.
     */
    String answer;
    Consumer callback;
    Runnable onClose;
    private Connection3 connection = null;
    private ToolBar toolBar;
    private Label titleLabel;
    private ToolItem popButton;
    private ToolItem closeButton;
    /**
     * Schemas of scanned sources in arrival order; needsScan and hasUnscannedCollections look here
     * for a schema matching each selected source, and ensurePromptData builds the PromptContext
     * from it.
     */
    private List<CollectionSchema> promptDataList = new ArrayList<>();
    private UndockableTab headerBar;
    private boolean poppedOut = false;
    /**
     * Replaced by reloadSettings on every settings change and read by requestCompletion from its
     * background thread.
     */
    OpenAiService aiHelper;
    PromptContext promptData;
    /**
     * Set when scanCollectionsNow starts over with an empty list, so the next ensurePromptData
     * rebuilds promptData instead of reusing the old context.
     */
    private boolean promptDataStale = false;

    /**
     * Packs the arguments under the keys the restoring constructor reads ("parent", "callback",
     * "onClose", "caller"); only an instance built here, not a restored one, gets activate()
     * called.
     */
    public static AiHelpComposite obtain(Composite composite, Consumer consumer, Runnable runnable, Object obj) {
        KeyValues keyValues = new KeyValues("parent", composite, "callback", consumer, "onClose", runnable, "caller", obj);
        // Restores from saved state when available, otherwise creates a fresh instance
        AiHelpComposite aiHelpComposite = (AiHelpComposite) StatefulObject.instantiateByKey(AiHelpComposite.class, keyValues);
        if (aiHelpComposite == null) {
            aiHelpComposite = new AiHelpComposite(composite, consumer, runnable, obj);
            aiHelpComposite.activate();
        }
        return aiHelpComposite;
    }

    public static String getSubordinateStateKey() {
        return "aiHelpComposite";
    }

    /**
     * Restoring constructor: builds the full UI through the main constructor, then replays the
     * keys written by buildState. A blank saved question clears the input, saved collection names
     * become whole-collection sources under the saved uuid, and the saved prompt context refills
     * both promptDataList and promptDataMap, so needsScan finds the schemas without a rescan.
     */
    AiHelpComposite(AiHelperComponentDef aiHelperComponentDef, KeyValues keyValues) {
        this((Composite) keyValues.get("parent"), (Consumer) keyValues.get("callback"), (Runnable) keyValues.get("onClose"), keyValues.get("caller"));
        String str = (String) aiHelperComponentDef.get("question");
        if (StringUtils.isNotBlank(str)) {
            this.inputPanel.setQuery(str);
        } else {
            this.inputPanel.clearInput();
        }
        this.uuid = (UUID) aiHelperComponentDef.get("uuid");
        this.sourceSelector.setServerId(this.uuid);
        String str2 = (String) aiHelperComponentDef.get("database");
        // buildState writes "collections" only together with "database", so the list is read only
        // when a database was saved, and every collection is placed in that one database.
        if (str2 != null) {
            ((List<String>) aiHelperComponentDef.get("collections")).forEach(str3 -> {
                this.sourceSelector.getSources().add(new WholeCollectionSource(this.uuid, str2, str3));
            });
        }
        runTracked(() -> {
            List<Map> list = (List) aiHelperComponentDef.get("conversations");
            if (null != list) {
                List<ChatMessage> list2 = list.stream().map(map -> {
                    return ChatMessage.fromMap(map);
                }).toList();
                this.chatPanel.addMessages(list2);
            }
        });
        Map map = (Map) aiHelperComponentDef.get("promptDataInfo");
        if (null != map && !map.isEmpty()) {
            this.promptData = PromptContext.fromMap(map);
            this.promptDataList.addAll(this.promptData.getSources());
            this.promptDataList.forEach(collectionSchema -> {
                this.promptDataMap.put(collectionSchema.getCollectionInfo(), collectionSchema);
            });
        }
        // With collection tracking on, the restored sources are scanned again; this empties
        // promptDataList and marks promptData stale, while promptDataMap carries the field
        // selections over to the new schemas.
        if (AppProperties.getInstance().isTrackOpenedCollectionOn()) {
            scanCollectionsNow();
        }
        this.sourceSelector.refreshSourceList();
    }

    /**
     * Main constructor: lays out a one-column grid holding the header, chat panel, a separator,
     * the source selector and the input panel, in that order. The chat and source panels receive
     * saveOwnState so their changes persist.
     */
    public AiHelpComposite(Composite composite, Consumer consumer, Runnable runnable, Object obj) {
        super(composite, 0);
        addPaintListener(paintEvent -> {
            SwtUtils.drawBorder(paintEvent.gc, this, Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(15)));
        });
        this.callback = consumer;
        this.onClose = runnable;
        this.caller = obj;
        this.aiHelper = new OpenAiService(AppProperties.getInstance());
        setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).marginSize(1, 1).spacing(0, 0).build());
        setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        this.contentArea = new Composite(this, 0);
        this.contentArea.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).spacing(0, 0).build());
        this.contentArea.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        createHeader();
        this.chatPanel = new AiHelperPanel(this.contentArea, this::saveOwnState, consumer, obj);
        this.chatPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        this.chatPanel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
        this.chatPanel.updateScrollLayout(false);
        SwtUtils.createSeparator(this.contentArea);
        this.sourceSelector = createSourcePanel();
        this.sourceSelector.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(-1, -1, -1, -5).build());
        this.sourceSelector.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777224).grab(true, false).build());
        this.inputPanel = createInputPanel();
        this.inputPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        this.inputPanel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
        // Any proxy change rebuilds the AI client and resets the chat and input panels; the AI
        // config listener does the same but logs failures instead of letting them reach the
        // settings store.
        PropertyChangeListener proxyListener = propertyChangeEvent -> {
            reloadSettings();
            refreshPanels();
        };
        ProxySettings.getInstance().addListener(proxyListener);
        PropertyChangeListener aiConfigListener = propertyChangeEvent2 -> {
            try {
                reloadSettings();
                refreshPanels();
            } catch (Exception e) {
                Logger.error("Exception during execution of property change listener of AISettingsStore");
                Logger.error(e);
            }
        };
        AiConfigStore.getInstance().addListener(aiConfigListener);
        // The settings outlive the panel, so a closed panel stops listening to them.
        addDisposeListener(disposeEvent -> {
            ProxySettings.getInstance().removeListener(proxyListener);
            AiConfigStore.getInstance().removeListener(aiConfigListener);
        });
        // Must run last, because reloadSettings calls inputPanel.updateSendState and inputPanel is
        // only assigned above; it also replaces the service built earlier with one whose client is
        // initialised.
        reloadSettings();
    }

    /**
     * connection is still null while the constructor runs; later scans hand the live connection
     * over through setConnection. The change callback refreshes the source label, rescans when
     * tracking is on, then saves state.
     */
    private SourceSelectorPanel createSourcePanel() {
        return new SourceSelectorPanel(this.contentArea, this.caller, this.connection, this::saveOwnState, () -> {
            refreshSourceLabel();
            if (AppProperties.getInstance().isTrackOpenedCollectionOn()) {
                scanCollectionsNow();
            }
            saveOwnState();
        });
    }

    /**
     * The close item runs onClose when activated; popIn disposes it and popOut creates a new one,
     * so each toggle replaces this item.
     */
    private void addCloseButton(ToolBar toolBar) {
        this.closeButton = new ToolItem(toolBar, 8);
        this.closeButton.setImage(ImageCache.getImage(ThemeSettings.instance.getNotificationIconDir() + "Close.png"));
        this.closeButton.addListener(13, event -> {
            this.onClose.run();
        });
    }

    /**
     * Given to UndockableTab as its pop-in callback: marks the panel popped out, shows the pop-in
     * icon, removes the close button if present and titles the header after the caller.
     */
    private void popIn() {
        this.poppedOut = true;
        this.popButton.setImage(IconRegistry2.getIcon(GuiIcon.TabPopIn));
        this.popButton.setToolTipText("Pop in");
        if (!SwtUtils.isWidgetDisposedOrNull(this.closeButton)) {
            this.closeButton.dispose();
        }
        this.titleLabel.setText(AiHelper.titleOf(this.caller));
    }

    /**
     * Counterpart of popIn: marks the panel docked, restores the pop-out icon, adds a new close
     * button and resets the title.
     */
    private void popOut() {
        this.poppedOut = false;
        this.popButton.setImage(IconRegistry2.getIcon(GuiIcon.TabPopOut));
        this.popButton.setToolTipText("Pop out");
        addCloseButton(this.toolBar);
        this.titleLabel.setText(AI_HELPER_TITLE);
    }

    public boolean isPoppedOut() {
        return this.poppedOut;
    }

    public void refreshHeader() {
        this.headerBar.show();
    }

    /**
     * Called after a settings change so both panels pick up the new configuration.
     */
    private void refreshPanels() {
        this.chatPanel.refreshState();
        this.inputPanel.reset();
    }

    /**
     * Opens the prompt field dialog, scanning first if any source lacks a schema. Prompt and send
     * stay disabled during the scan and are re-enabled when it ends; on failure an error dialog is
     * also shown.
     */
    private void submitWithPrompt() {
        if (needsScan()) {
            this.inputPanel.setPromptEnabled(false);
            this.inputPanel.setSendEnabled(false);
            scanCollectionsAsync().thenRun(() -> {
                // The scan futures complete off the UI thread, so widget work is posted back; the
                // disposed check covers a panel closed while the scan ran.
                SwtUtils.runInUiThread(() -> {
                    if (SwtUtils.isWidgetDisposedOrNull(this)) {
                        return;
                    }
                    openPromptConfigDialog();
                    this.inputPanel.setPromptEnabled(true);
                    this.inputPanel.setSendEnabled(true);
                });
            }).exceptionally(th -> {
                Logger.error(th);
                SwtUtils.runInUiThread(() -> {
                    if (SwtUtils.isWidgetDisposedOrNull(this)) {
                        return;
                    }
                    this.inputPanel.setPromptEnabled(true);
                    this.inputPanel.setSendEnabled(true);
                    MessageDialogs.showError(getShell(), "Error", (Throwable) th);
                });
                return null;
            });
        } else {
            openPromptConfigDialog();
        }
    }

    private void openPromptConfigDialog() {
        // hasUnscannedCollections shows its own error and resets the input, so this method only
        // needs to stop.
        if (hasUnscannedCollections()) {
            return;
        }
        Shell shell = this.contentArea.getShell();
        // An empty map means no scan has delivered a schema and none was restored, for example
        // when no source is selected.
        if (this.promptDataMap.isEmpty()) {
            MessageDialogs.showWarning(shell, "Source configuration", "Source configuration is invalid");
            return;
        }
        ensurePromptData();
        // allMatch is also true when there are no sources, so an empty context gets the same
        // warning.
        if (this.promptData.getSources().stream().allMatch(collectionSchema -> {
            return collectionSchema.getFieldNames().isEmpty();
        })) {
            MessageDialogs.showWarning(getShell(), "No fields available", "There are no fields available in the selected collections to configure prompt data.");
        } else {
            // The dialog receives promptData.copy(), and onPromptConfigured never assigns
            // promptData, so choices made in the dialog reach only the review dialog.
            PromptContext copy = this.promptData.copy();
            new PromptFieldsDialog(this, this.contentArea.getShell(), copy, this::onPromptConfigured, copy).open();
            this.inputPanel.focusInput();
        }
    }

    /**
     * Lazy rebuild from promptDataList: the first call, or the first after scanCollectionsNow,
     * creates a new PromptContext; otherwise the existing one, with any restored selection, is
     * kept.
     */
    private void ensurePromptData() {
        if (this.promptData == null || this.promptDataStale) {
            this.promptData = new PromptContext(this.promptDataList);
            this.promptDataStale = false;
        }
    }

    /**
     * Builds the same system message as sendQuestion, the caller-specific prompt followed by the
     * context's prompt text, and shows it in a review dialog with two blank lines and the current
     * query; nothing is sent. The provider label is "OpenAI" only for AiProvider.OPENAI and "Azure
     * AI" for any other value.
     */
    private void onPromptConfigured(PromptContext promptContext) {
        String buildPromptMessage = promptContext.buildPromptMessage();
        String f = AiHelper.promptFor(this.caller.getClass());
        ChatRequestSystemMessage chatRequestSystemMessage = new ChatRequestSystemMessage(f + buildPromptMessage);
        AiProvider aWG = AiConfigStore.getInstance().getAiHelperModel();
        new PromptReviewDialog(getShell(), "The following prompt will be sent to " + (aWG.equals(AiProvider.OPENAI) ? "OpenAI" : "Azure AI") + " to generate a query based on your input ", chatRequestSystemMessage.getContent() + "\n\n" + this.inputPanel.getQuery()).open();
    }

    private AiHelperInputPanel createInputPanel() {
        // Wires the input panel's send action to askQuestion and its prompt action to
        // submitWithPrompt.
        return new SourceAwareInputPanel(this, this.contentArea, this::askQuestion, this::saveOwnState, this::submitWithPrompt);
    }

    /**
     * Builds a two-column header: the bold title fills the first column and the toolbar holds the
     * configure, pop and close items. The UndockableTab receives popIn and popOut as its
     * callbacks.
     */
    private void createHeader() {
        Composite composite = new Composite(this.contentArea, 0);
        composite.setBackground(getBackgroundColor());
        composite.setLayout(GridLayoutBuilder.create().columns(2).marginSize(6, 6).build());
        composite.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).build());
        composite.addPaintListener(paintEvent -> {
            SwtUtils.drawBorder(paintEvent.gc, composite, AiHelperColors.border, false, true, false, false);
        });
        this.titleLabel = new Label(composite, 1);
        this.titleLabel.setText(AI_HELPER_TITLE);
        this.titleLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        this.titleLabel.setBackground(getBackgroundColor());
        this.titleLabel.addPaintListener(paintEvent2 -> {
            this.titleLabel.getParent().layout(true, true);
        });
        SwtUtils.createBoldFont(this.titleLabel);
        this.toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite);
        this.toolBar.setBackground(getBackgroundColor());
        this.toolBar.setLayoutData(LayoutDataBuilder.create().build());
        ToolItem toolItem = new ToolItem(this.toolBar, 8);
        toolItem.setImage(IconRegistry2.getIcon(GuiIcon.CogWheel));
        toolItem.setToolTipText("Configure");
        toolItem.addSelectionListener(new PanelSelectionListener(this));
        this.popButton = new ToolItem(this.toolBar, 8);
        this.popButton.setImage(IconRegistry2.getIcon(GuiIcon.TabPopOut));
        this.popButton.setToolTipText("Pop out");
        addCloseButton(this.toolBar);
        this.toolBar.addListener(6, event -> {
            this.toolBar.setCursor(this.handCursor);
        });
        this.headerBar = new UndockableTab(this.contentArea, AI_HELPER_TITLE, this::popIn, this::popOut);
        // When the caller is a composite, disposing it also calls headerBar.disposeWindow.
        Object obj = this.caller;
        if (obj instanceof Composite) {
            ((Composite) obj).addListener(12, event -> {
                this.headerBar.disposeWindow();
            });
        }
        // The pop button undocks while docked and docks while popped out; onClose runs after
        // either move, then the panel is laid out again.
        this.popButton.addListener(13, event2 -> {
            if (!this.poppedOut) {
                this.headerBar.undock(getDisplay());
            } else {
                this.headerBar.dock();
            }
            this.onClose.run();
            layout(true, true);
        });
    }

    public void setPanelWidth(int i) {
        this.chatPanel.setMinWidth(i);
    }

    /**
     * Logs the caller's source kind to telemetry before opening the AI Helper preferences page.
     */
    final void openSettings() {
        TelemetryLogger.INSTANCE.logAiHelperSettingsOpened(AiHelper.sourceKindOf(this.caller));
        DialogLauncher.showPreferences(getShell(), SettingsCategory2.AIHELPER);
    }

    /**
     * Builds a new service from the current properties on every call, so proxy or model changes
     * apply to the next question; the send button state is then updated.
     */
    private void reloadSettings() {
        this.aiHelper = new OpenAiService(AppProperties.getInstance());
        this.aiHelper.initClient();
        this.inputPanel.updateSendState();
    }

    /**
     * Opens a connection for each source and starts one scan per source, returning a future that
     * completes when all scans finish or fails if any fails. The connection field is overwritten
     * per source and scanCollection reads it at once, so each scan uses the connection just opened
     * for its own source. With no sources the combined future is already complete.
     */
    private CompletableFuture scanCollectionsAsync() {
        ArrayList arrayList = new ArrayList();
        ScanSettings an = AiHelper.createScanSettings();
        for (WholeCollectionSource collectionSource2 : (List<WholeCollectionSource>) this.sourceSelector.getSources()) {
            this.connection = AppWindow.getInstance().getConnectionManager().connectById(collectionSource2.getConnectionId(), false);
            this.sourceSelector.setConnection(this.connection);
            arrayList.add(scanCollection(collectionSource2, an));
        }
        return CompletableFuture.allOf((CompletableFuture[]) arrayList.toArray(new CompletableFuture[0]));
    }

    /**
     * Starts over: promptDataList is replaced with an empty list and promptData is marked stale,
     * then one scan per source is started without waiting. updateSendState and saveOwnState
     * therefore run before any results arrive, and the list fills as each scan's callback runs.
     */
    private void scanCollectionsNow() {
        ScanSettings an = AiHelper.createScanSettings();
        this.promptDataList = new ArrayList();
        this.promptDataStale = true;
        for (WholeCollectionSource collectionSource2 : (List<WholeCollectionSource>) this.sourceSelector.getSources()) {
            this.connection = AppWindow.getInstance().getConnectionManager().connectById(collectionSource2.getConnectionId(), false);
            this.sourceSelector.setConnection(this.connection);
            scanCollection(collectionSource2, an);
        }
        this.inputPanel.updateSendState();
        saveOwnState();
    }

    /**
     * The first scan with no uuid takes it from the connection. Each export callback turns the
     * scanned root document into field infos, keys them by connection, subtitle, database and
     * collection, and replaces any earlier schema under that key after copying its selected field
     * names. The list gains the schema only if it does not already contain an equal one.
     */
    private CompletableFuture scanCollection(WholeCollectionSource collectionSource2, ScanSettings scanSettings) {
        if (this.uuid == null) {
            this.uuid = this.connection.getId();
            this.sourceSelector.setServerId(this.uuid);
        }
        ScanResult scan = collectionSource2.create(this.connection, scanSettings);
        return new ScanOptions().exportAsync(scan, (document, mapping, count) -> {
            List promptDataList = toPromptDataList((DocumentField2) document);
            ConnectionInfo connectionInfo = new ConnectionInfo(collectionSource2.getConnectionId(), collectionSource2.getSubtitle(), collectionSource2.getDatabaseName(), collectionSource2.getCollectionName());
            CollectionSchema collectionSchema = new CollectionSchema(connectionInfo, promptDataList);
            if (this.promptDataMap.get(connectionInfo) != null) {
                AiHelper.selectFieldNames(collectionSchema, ((CollectionSchema) this.promptDataMap.get(connectionInfo)).getFieldNamesBySelection(true));
            }
            this.promptDataMap.put(connectionInfo, collectionSchema);
            if (this.promptDataList.contains(collectionSchema)) {
                return;
            }
            this.promptDataList.add(collectionSchema);
        }, null);
    }

    /**
     * Breadth-first walk: pop takes from the head and children are appended to the tail, so for a
     * root with fields a and b, where a has a.x, the order is a, b, a.x. The root itself is not
     * listed.
     */
    private List toPromptDataList(DocumentField2 documentField2) {
        ArrayDeque arrayDeque = new ArrayDeque();
        arrayDeque.addAll(documentField2.getChildren());
        ArrayList arrayList = new ArrayList();
        while (!arrayDeque.isEmpty()) {
            DocumentField documentField = (DocumentField) arrayDeque.pop();
            List weightedTypes = SqlColumnMapping.getWeightedTypes(documentField);
            // Keep the type with the highest weight
            Map.Entry entry = null;
            Iterator it = weightedTypes.iterator();
            while (it.hasNext()) {
                Map.Entry entry2 = (Map.Entry) it.next();
                if (entry == null) {
                    entry = entry2;
                } else if (((Double) entry2.getValue()).doubleValue() > ((Double) entry.getValue()).doubleValue()) {
                    entry = entry2;
                }
            }
            String YS = documentField.getPath();
            // A field with no weighted types is left out, but its children are still queued below.
            if (null != entry) {
                arrayList.add(new FieldInfo(YS, ((FieldType) entry.getKey()).toString()));
            }
            if (documentField.hasChildren()) {
                arrayDeque.addAll(documentField.getChildren());
            }
        }
        return arrayList;
    }

    /**
     * Checks the feature gate and logs telemetry, then sends, scanning first when a source lacks a
     * schema; prompt and send stay disabled during the scan and are re-enabled on success or
     * failure, as in submitWithPrompt.
     */
    private void askQuestion() {
        if (!AppInfo.checkFeature(getShell(), AppFeature.AI_HELPER)) {
            return;
        }
        TelemetryLogger.INSTANCE.logAiHelperAskQuestion(AiHelper.sourceKindOf(this.caller));
        if (needsScan()) {
            this.inputPanel.setPromptEnabled(false);
            this.inputPanel.setSendEnabled(false);
            scanCollectionsAsync().thenRun(() -> {
                SwtUtils.runInUiThread(() -> {
                    if (SwtUtils.isWidgetDisposedOrNull(this)) {
                        return;
                    }
                    sendQuestion();
                    this.inputPanel.setPromptEnabled(true);
                    this.inputPanel.setSendEnabled(true);
                });
            }).exceptionally(th -> {
                Logger.error(th);
                SwtUtils.runInUiThread(() -> {
                    if (SwtUtils.isWidgetDisposedOrNull(this)) {
                        return;
                    }
                    this.inputPanel.setPromptEnabled(true);
                    this.inputPanel.setSendEnabled(true);
                    MessageDialogs.showError(getShell(), "Error", (Throwable) th);
                });
                return null;
            });
        } else {
            sendQuestion();
        }
    }

    /**
     * The input is disabled before the checks, and each early return refreshes the input panel:
     * with false for unscanned sources (done inside hasUnscannedCollections) and with true
     * otherwise.
     */
    private void sendQuestion() {
        this.inputPanel.disable();
        if (hasUnscannedCollections()) {
            return;
        }
        String query = this.inputPanel.getQuery();
        if (StringUtils.isBlank(query)) {
            this.inputPanel.refresh(true);
            return;
        }
        ensurePromptData();
        String promptMessage = this.promptData.getPromptMessage();
        String f = AiHelper.promptFor(this.caller.getClass());
        // Also true when there are no sources, so a question with no selected fields is not sent.
        boolean allMatch = this.promptData.getSources().stream().allMatch(collectionSchema -> {
            return collectionSchema.getFieldNamesBySelection(true).isEmpty();
        });
        ChatRequestSystemMessage chatRequestSystemMessage = new ChatRequestSystemMessage(f + promptMessage);
        if (allMatch || chatRequestSystemMessage.getContent().toString().isEmpty()) {
            this.inputPanel.refresh(true);
            return;
        }
        ChatRequestUserMessage chatRequestUserMessage = new ChatRequestUserMessage(query);
        // The request holds only the system message and the new user message; earlier chat
        // messages are not included.
        ArrayList arrayList = new ArrayList(List.of(chatRequestSystemMessage, chatRequestUserMessage));
        // The query is echoed into the chat as a user message and the input is cleared before the
        // request starts.
        this.chatPanel.appendMessage(new ChatMessage(query, true));
        this.inputPanel.setQuery("");
        this.chatPanel.setGenerating(true);
        requestCompletion(arrayList);
    }

    /**
     * Runs the completion off the UI thread. Each failure becomes a message: an
     * UncheckedIOException gets CONTINUE_HINT appended, or a secure-connection text when its
     * message names NotSslRecordException; any other exception gives its message or, if it has
     * none, its toString.
     */
    private void requestCompletion(List list) {
        new NamedThread(() -> {
            ChatCompletions chatCompletions = null;
            String str = "";
            try {
                chatCompletions = this.aiHelper.complete(list);
            } catch (UncheckedIOException e) {
                str = e.getMessage() + "\n" + CONTINUE_HINT;
                if (e.getMessage().contains("io.netty.handler.ssl.NotSslRecordException")) {
                    str = "Secure connection failed: " + CONTINUE_HINT;
                }
            } catch (Exception e2) {
                str = e2.getMessage() != null ? e2.getMessage() : e2.toString();
            } finally {
                if (!str.isEmpty()) {
                    TelemetryLogger.INSTANCE.logAiHelperError(AiHelper.sourceKindOf(this.caller), str);
                }
                showError(str);
            }
            // Only the first choice is used; a failed call or an empty choice list shows nothing
            // further.
            if (chatCompletions == null || chatCompletions.getChoices().isEmpty()) {
                return;
            }
            this.answer = chatCompletions.getChoices().get(0).getMessage().getContent();
            showAnswer();
        }, "AiHelpComposite::askOpenAI").start();
    }

    /**
     * An empty message only switches off the generating flag and refreshes the input; a non-empty
     * one is also shown in a dialog and appended to the chat as a non-user message.
     */
    private void showError(String str) {
        SwtUtils.asyncExecOnDisplay(() -> {
            if (!str.isEmpty()) {
                SwtUtils.asyncExecIfAlive(this, () -> {
                    MessageDialogs.showError(getShell(), "Something went wrong", str);
                    this.chatPanel.appendMessage(new ChatMessage(str, false));
                });
            }
            if (!isDisposed()) {
                this.chatPanel.setGenerating(false);
                this.inputPanel.refresh(true);
            }
        });
    }

    /**
     * Reads the shared answer field, normalises it against the selected sources, database name and
     * caller, and appends it as a non-user message; nothing happens if the panel was disposed in
     * the meantime.
     */
    private void showAnswer() {
        SwtUtils.asyncExecOnDisplay(() -> {
            if (!isDisposed()) {
                String a = AiHelper.normalizeAnswer(this.answer, this.sourceSelector.getSources(), getDatabaseName(), this.caller);
                this.chatPanel.appendMessage(new ChatMessage(a, false));
                this.inputPanel.focusInput();
            }
        });
    }

    /**
     * Theme background with a fallback grey of 227; in a dark theme each channel is raised by 6
     * and clamped, so 30,30,30 becomes 36,36,36, while the light theme keeps the colour as it is.
     */
    private Color getBackgroundColor() {
        Color resolveColorFrom = Theme.resolveColorFrom("primary-background", ColorUtil.rgb(227, 227, 227));
        int i = ThemeSettings.instance.isDarkTheme() ? 6 : 0;
        return ColorUtil.clampedRgb(resolveColorFrom.getRed() + i, resolveColorFrom.getGreen() + i, resolveColorFrom.getBlue() + i);
    }

    /**
     * Builds "Source : subtitle > primary > secondary" from the source info, with null parts left
     * empty, and styles the 8 characters of "Source :"; for example local, shop and orders give
     * "Source : local > shop > orders".
     */
    public void refreshSourceLabel() {
        StyledString styledString = new StyledString();
        NamedExportItem asSourceInfo = this.sourceSelector.asSourceInfo();
        styledString.append("Source : ").append(null != asSourceInfo.getSubtitle() ? asSourceInfo.getSubtitle() : "").append(" > ").append(null != asSourceInfo.getPrimaryName() ? asSourceInfo.getPrimaryName() : "").append(" > ").append(null != asSourceInfo.getSecondaryName() ? asSourceInfo.getSecondaryName() : "");
        StyleRange styleRange = new StyleRange();
        styleRange.start = 0;
        styleRange.length = "Source :".length();
        styleRange.fontStyle = 1;
        StyledTextUtils.applyStyle(styledString, styleRange);
        this.chatPanel.addStyledText(styledString);
    }

    /**
     * The primary name of the selected source info serves as the database name, also when answers
     * are normalised.
     */
    public String getDatabaseName() {
        return this.sourceSelector.asSourceInfo().getPrimaryName();
    }

    /**
     * Stops at the first selected source with no matching schema, names its collection in an error
     * dialog and refreshes the input with false; returns false when every source is scanned or
     * none is selected.
     */
    private boolean hasUnscannedCollections() {
        for (WholeCollectionSource collectionSource2 : (List<WholeCollectionSource>) this.sourceSelector.getSources()) {
            if (!this.promptDataList.stream().anyMatch(collectionSchema -> {
                return AiHelper.sameCollection(collectionSchema.getCollectionInfo(), collectionSource2);
            })) {
                MessageDialogs.showError(getShell(), "Collection Scanning in progress", "The collection " + collectionSource2.getCollectionName() + " has still not been scanned.");
                this.inputPanel.refresh(false);
                return true;
            }
        }
        return false;
    }

    /**
     * The same test as hasUnscannedCollections without any dialog, used to decide whether to scan
     * before acting.
     */
    private boolean needsScan() {
        for (WholeCollectionSource collectionSource2 : (List<WholeCollectionSource>) this.sourceSelector.getSources()) {
            if (this.promptDataList.stream().noneMatch(collectionSchema -> {
                return AiHelper.sameCollection(collectionSchema.getCollectionInfo(), collectionSource2);
            })) {
                return true;
            }
        }
        return false;
    }

    /**
     * The uuid is updated even when the database or collection is rejected; a valid pair replaces
     * all sources with that single collection and rescans when tracking is on, and state is saved
     * in every case.
     */
    public void updateSource(Connection3 connection3, String str, String str2) {
        this.uuid = connection3.getId();
        this.sourceSelector.setServerId(this.uuid);
        if (isValidSource(str, str2)) {
            this.connection = connection3;
            this.sourceSelector.setConnection(this.connection);
            WholeCollectionSource collectionSource2 = new WholeCollectionSource(connection3.getId(), str, str2);
            this.sourceSelector.getSources().clear();
            this.sourceSelector.getSources().add(collectionSource2);
            this.sourceSelector.setCollection(this.connection, str, str2);
            if (AppProperties.getInstance().isTrackOpenedCollectionOn()) {
                scanCollectionsNow();
            }
            this.inputPanel.updateSendState();
        }
        saveOwnState();
    }

    /**
     * Needs a non-null database and a non-empty collection: ("shop", "") and (null, "orders") are
     * rejected, while an empty database name passes.
     */
    private boolean isValidSource(String str, String str2) {
        return (str == null || str2 == null || str2.isEmpty()) ? false : true;
    }

    /**
     * Writes the keys the restoring constructor reads. Only the first source's database is stored,
     * together with every source's collection name, so restored sources all share that database;
     * uuid is omitted while unset, and a missing prompt context is stored as an empty map, which
     * the restore skips.
     */
    public AiHelperComponentDef buildState() {
        AiHelperComponentDef aiHelperComponentDef = new AiHelperComponentDef();
        aiHelperComponentDef.put2("question", this.inputPanel.getQueryOrEmpty());
        aiHelperComponentDef.put2("promptDataInfo", null != this.promptData ? this.promptData.toMap() : Collections.emptyMap());
        aiHelperComponentDef.put2("conversations", (List) this.chatPanel.getMessages().stream().map(ChatMessage::toMap).collect(Collectors.toList()));
        if (this.uuid != null) {
            aiHelperComponentDef.put2("uuid", this.uuid);
        }
        List<WholeCollectionSource> sources = this.sourceSelector.getSources();
        if (!sources.isEmpty() && sources.get(0).getDatabaseName() != null) {
            aiHelperComponentDef.put2("database", sources.get(0).getDatabaseName());
            aiHelperComponentDef.put2("collections", (List) sources.stream().map(WholeCollectionSource::getCollectionName).collect(Collectors.toList()));
        }
        return aiHelperComponentDef;
    }

    @Override // app.utils.state.StatefulObject
    public AppState captureState() {
        return buildState();
    }
}
