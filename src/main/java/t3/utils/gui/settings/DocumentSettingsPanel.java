/*
 * Builds the document preference section and moves its values to and from the AppProperties
 * singleton. createContent builds five rows: default _id type, schema scan order, history size,
 * auto-execute and session restore. It then calls refresh, which loads stored values and calls
 * updateVisibility; that method hides the history, auto-execute and session rows in the Lite and
 * Viewer editions. onShow writes the widgets back to AppProperties, but only when getHelpInfo
 * reports no problem, so an invalid history size blocks saving every field. The combo indexes used
 * in buildDefaultIdRow, refresh and saveDefaultIdType must stay in the same order.
 */
package t3.utils.gui.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.TriState;
import app.utils.gui.EnumCombo;
import t3.utils.gui.proxy.ControlEventBus;
import t3.utils.gui.proxy.NotificationAction;
import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import app.utils.settings.EntryOrder;
import t3.utils.ad.enums.ObjectIdType;
import t3.utils.verify.PositiveIntVerifier;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.widgets.WidgetFactory2;

/**
 * Panel for setting document variables from preferences dialog
 */
public class DocumentSettingsPanel extends PreferenceSection {

    private EnumCombo schemaScanSelector;
    private Combo defaultIdCombo;
    private Text historySizeText;
    /**
     * historyRow, sessionRow and autoExecuteRow are kept as fields so updateVisibility can exclude
     * them from the grid and hide them.
     */
    private Composite historyRow;
    private Composite sessionRow;
    private TriStateCheckbox sessionRestoreCheck;
    /**
     * Kept so updateVisibility can build the label/checkbox pair that it passes to addItem and
     * removeItem.
     */
    private String sessionRestoreLabel;
    /**
     * Built once in buildHistorySizeRow but not registered there; updateVisibility adds or removes
     * this same instance depending on the edition.
     */
    private Pair historyPair;
    private Button autoExecuteButton;
    private Composite autoExecuteRow;

    public DocumentSettingsPanel(final Composite parent) {
        super(parent);
    }

    @Override
    protected void createContent(final Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create()
                                           .marginSize(25, 0)
                                           .spacing(-1, 10)
                                           .build());

        content.setLayoutData(LayoutDataBuilder.createDefault()
                                               .grab(true, false)
                                               .build());

        // Rows appear in this call order. refresh must come after these builders because it reads
        // every widget they create.
        buildDefaultIdRow();
        buildSchemaScanRow();
        buildHistorySizeRow();
        buildAutoExecuteRow();
        buildSessionRestoreRow();

        refresh();
    }

    private void buildDefaultIdRow() {
        final Composite row = new Composite(content, SWT.NONE);
        final GridLayout gridLayout = GridLayoutBuilder.create()
                                                       .columns(2)
                                                       .equalWidthColumns(false)
                                                       .spacing(5, -1)
                                                       .marginSize(5, 5)
                                                       .build();
        row.setLayout(gridLayout);
        row.setLayoutData(LayoutDataBuilder.createDefault()
                                           .grab(true, false)
                                           .build());

        // Only the label is registered with addItem, as a text/widget pair; the combo is not.
        addItem(() -> {
            final Label label = new Label(row, SWT.NONE);
            final String labelText = "Default type for auto-generated document _id:";
            label.setText(labelText);
            return new Pair(labelText, label);
        });

        // The strings below map by index to ObjectIdType in refresh and saveDefaultIdType: 0 NONE,
        // 1 OBJECT_ID, 2 UUID, 3 STRING_OBJECT_ID, 4 STRING_UUID.
        defaultIdCombo = (Combo) WidgetFactory2.comboFactory.createWidget(row);
        defaultIdCombo.setLayoutData(LayoutDataBuilder.create()
                                                      .alignment(SWT.FILL, SWT.TOP)
                                                      .grab(true, false)
                                                      .build());

        defaultIdCombo.add("None/Empty Document (I will enter the _id myself)");
        defaultIdCombo.add("ObjectID");
        defaultIdCombo.add("UUID");
        defaultIdCombo.add("String of ObjectID");
        defaultIdCombo.add("String of UUID");
    }

    private void buildSchemaScanRow() {
        final Composite row = new Composite(content, SWT.NONE);
        final GridLayout gridLayout = GridLayoutBuilder.create()
                                                       .columns(2)
                                                       .equalWidthColumns(false)
                                                       .spacing(5, -1)
                                                       .marginSize(5, 5)
                                                       .build();
        row.setLayout(gridLayout);
        row.setLayoutData(LayoutDataBuilder.createDefault()
                                           .grab(true, false)
                                           .build());

        // As in the _id row, only the label is registered with addItem.
        addItem(() -> {
            final Label label = new Label(row, SWT.NONE);
            final String labelText = "Data for preliminary document set schema scan:";
            label.setText(labelText);
            return new Pair(labelText, label);
        });

        // Offers every EntryOrder value, labelled with toString, and starts on the stored default
        // scan order.
        schemaScanSelector = new EnumCombo(
                row,
                new ArrayList<>(Arrays.asList(EntryOrder.values())),
                AppProperties.getInstance().getDefaultSchemaScanOrder(),
                (Function<EntryOrder, String>) EntryOrder::toString
        );
        schemaScanSelector.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());
    }

    private void buildHistorySizeRow() {
        historyRow = new Composite(content, SWT.NONE);
        final GridLayout gridLayout = GridLayoutBuilder.create()
                                                       .columns(2)
                                                       .equalWidthColumns(false)
                                                       .spacing(5, -1)
                                                       .marginSize(5, 5)
                                                       .build();
        historyRow.setLayout(gridLayout);
        historyRow.setLayoutData(LayoutDataBuilder.createDefault()
                                                  .grab(true, false)
                                                  .build());

        final Label label = new Label(historyRow, SWT.NONE);
        final String labelText = "Max number of queries saved in query history:";
        label.setText(labelText);
        // Unlike the other rows, this label is not registered here; updateVisibility decides
        // whether it is registered.
        historyPair = new Pair(labelText, label);

        historySizeText = (Text) WidgetFactory2.textFactory.createWidget(historyRow);
        historySizeText.setLayoutData(LayoutDataBuilder.create()
                                                       .alignment(SWT.FILL, SWT.TOP)
                                                       .grab(false, false)
                                                       .hint(60, -1)
                                                       .build());
        // PositiveIntVerifier filters keystrokes, but the field can still end up empty, so
        // isHistorySizeValid rechecks the parsed value before anything is saved.
        historySizeText.addVerifyListener(new PositiveIntVerifier());
    }

    private void buildSessionRestoreRow() {

        sessionRow = new Composite(content, SWT.NONE);
        final GridLayout gridLayout2 = GridLayoutBuilder.create()
                                                        .columns(1)
                                                        .equalWidthColumns(false)
                                                        .spacing(5, -1)
                                                        .marginSize(5, 5)
                                                        .build();
        sessionRow.setLayout(gridLayout2);
        sessionRow.setLayoutData(LayoutDataBuilder.createDefault()
                                                  .grab(true, false)
                                                  .build());

        sessionRestoreCheck = new TriStateCheckbox(sessionRow);
        sessionRestoreCheck.setLayout(GridLayoutBuilder.create()
                                                       .marginSize(0, 0)
                                                       .margins(0, (Platform2.isLinux()) ? 8 : 0, 0, 0)
                                                       .spacing(0, 0)
                                                       .columns(1)
                                                       .build());
        sessionRestoreCheck.setLayoutData(LayoutDataBuilder.createDefault().build());
        sessionRestoreLabel = "Enable session restore";
        sessionRestoreCheck.getCheckBox().setText(sessionRestoreLabel);
        // Each state change is broadcast on the event bus as onSessionRestoreEnabled with the
        // checkbox as payload; the stored setting is written only in onShow.
        sessionRestoreCheck.onChange((x) -> {
            ControlEventBus.getInstance().fire("onSessionRestoreEnabled", sessionRestoreCheck);
        });

    }

    private void buildAutoExecuteRow() {
        autoExecuteRow = new Composite(content, SWT.NONE);
        final GridLayout gridLayout2 = GridLayoutBuilder.create()
                                                        .columns(1)
                                                        .equalWidthColumns(false)
                                                        .spacing(5, -1)
                                                        .marginSize(5, 5)
                                                        .build();
        autoExecuteRow.setLayout(gridLayout2);
        autoExecuteRow.setLayoutData(LayoutDataBuilder.createDefault()
                                                      .grab(true, false)
                                                      .build());

        // This checkbox's state is saved as the track-opened-collection setting in onShow and
        // reloaded from it in refresh.
        autoExecuteButton = new Button(autoExecuteRow, SWT.CHECK);
        autoExecuteButton.setLayoutData(LayoutDataBuilder.createDefault()
                                                         .build());
        autoExecuteButton.setText("Automatically execute the query when opening Collection tab");
    }

    /**
     * Runs at the end of every refresh and reset, so on a full edition each run calls addItem
     * again with the history and session pairs.
     */
    public void updateVisibility() {

        // True in the Lite or Viewer edition; it controls the history, session-restore and
        // auto-execute rows together.
        final boolean hideArrayVersion = AppInfo.getInstance().isLiteEdition()
                        || AppInfo.getInstance().isViewerEdition();

        ((GridData) historyRow.getLayoutData()).exclude = hideArrayVersion;
        ((GridData) sessionRow.getLayoutData()).exclude = hideArrayVersion;
        ((GridData) autoExecuteRow.getLayoutData()).exclude = hideArrayVersion;
        // Setting GridData.exclude together with setVisible makes the grid give hidden rows no
        // space instead of leaving an empty gap.
        historyRow.setVisible(!hideArrayVersion);
        sessionRow.setVisible(!hideArrayVersion);
        autoExecuteRow.setVisible(!hideArrayVersion);
        if (!hideArrayVersion) {
            // The stored history size is loaded into the text box only on full editions.
            historySizeText.setText(Integer.toString(AppProperties.getInstance()
                                                                 .getMaxHistorySize()));;
            addItem(() -> historyPair);
            // A new session Pair is built on each call, while historyPair is the same instance
            // every time.
            addItem(() -> new Pair(sessionRestoreLabel, sessionRestoreCheck));
            // If no session-restore choice is stored and the SESSION_RESTORE feature is present,
            // the checkbox defaults to TRUE; otherwise the stored value goes through
            // TriState.fromBoolean.
            if (AppProperties.getInstance().getSaveApplicationState() == null
                    && AppInfo.hasFeature(AppFeature.SESSION_RESTORE)) {
                sessionRestoreCheck.setState(TriState.TRUE);
            } else {
            sessionRestoreCheck.setState(TriState.fromBoolean(AppProperties.getInstance()
                                                                    .getSaveApplicationState()));
            }
        } else {
            // Removal passes the same historyPair instance but a freshly built session pair.
            removeItem(() -> historyPair);
            removeItem(() -> new Pair(sessionRestoreLabel, sessionRestoreCheck));
        }

        // Without the saved-queries feature the history box stays visible but disabled, and
        // nothing in this class re-enables it.
        if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            historySizeText.setEnabled(false);
        }

        // layout(true, true) re-lays out all descendants so the changed exclude flags take effect,
        // and redraw then repaints.
        content.layout(true, true);
        content.redraw();
    }

    /**
     * Returns a notification when the history size is invalid and null otherwise; onShow treats
     * any non-null result as a reason to skip saving.
     */
    @Override
    public NotificationAction getHelpInfo() {
        return validateHistorySize();
    }

    /**
     * Checks the field only when it is editable, so Lite and Viewer editions or a disposed box
     * never produce a message; the notification's action moves focus to the text box.
     */
    private NotificationAction validateHistorySize() {
        if (canEditHistorySize()) {
            if (!isHistorySizeValid()) {
                return new NotificationAction(
                        "Invalid History Size",
                        "History size must be an integer in the range: 0 < size ≤ " + Integer.MAX_VALUE, () -> {
                    historySizeText.setFocus();
                });
            }
        }

        return null;
    }

    /**
     * For example, "50" passes, while "0", empty text or any text for which parseIntOrNull returns
     * null fails.
     */
    private boolean isHistorySizeValid() {
        final Integer size = SwtUtils.parseIntOrNull(historySizeText);
        return size != null && size > 0;
    }

    /**
     * Saves the history size and _id type first, then the schema scan order and auto-execute flag.
     * Session restore is saved last, and only on full editions.
     */
    @Override
    public void onShow() {
        if (getHelpInfo() != null) {
            return;
        }

        saveHistorySize();
        saveDefaultIdType();

        final EntryOrder defaultSchemaScanOrder = (EntryOrder) schemaScanSelector.getSelectedValue();

        AppProperties.getInstance().setDefaultSchemaScanOrder(defaultSchemaScanOrder);
        AppProperties.getInstance().setTrackOpenedCollection(autoExecuteButton.getSelection());

        if (!AppInfo.getInstance().isLiteEdition()
                && !AppInfo.getInstance().isViewerEdition()) {

            // Session restore is saved only in the editions where updateVisibility shows its row.
            final Boolean sessionRestore = sessionRestoreCheck.getState().toBoolean();
            AppProperties.getInstance().setSaveApplicationState(sessionRestore);
        }
    }

    /**
     * Maps the combo index back to ObjectIdType; no selection (SWT reports -1) and any index above
     * 4 fall back to NONE.
     */
    private void saveDefaultIdType() {
        switch (defaultIdCombo.getSelectionIndex()) {
            case 0: {
                AppProperties.getInstance().setDefaultIdType(ObjectIdType.NONE);
                break;
            }
            case 1: {
                AppProperties.getInstance().setDefaultIdType(ObjectIdType.OBJECT_ID);
                break;
            }
            case 2: {
                AppProperties.getInstance().setDefaultIdType(ObjectIdType.UUID);
                break;
            }
            case 3: {
                AppProperties.getInstance().setDefaultIdType(ObjectIdType.STRING_OBJECT_ID);
                break;
            }
            case 4: {
                AppProperties.getInstance().setDefaultIdType(ObjectIdType.STRING_UUID);
                break;
            }
            default: {
                AppProperties.getInstance().setDefaultIdType(ObjectIdType.NONE);
            }
        }
    }

    /**
     * Parses the text again after validation; uneditable or invalid input leaves the stored size
     * unchanged.
     */
    private void saveHistorySize() {
        if (canEditHistorySize() && isHistorySizeValid()) {
            final Integer size = SwtUtils.parseIntOrNull(historySizeText);
            AppProperties.getInstance().setMaxHistorySize(size);
        }
    }

    /**
     * False on Lite and Viewer editions and when the text box is null or disposed, so validation
     * and saving then skip the field.
     */
    private boolean canEditHistorySize() {
        return !(AppInfo.getInstance().isLiteEdition()
                || AppInfo.getInstance().isViewerEdition())
                && historySizeText != null
                && !historySizeText.isDisposed();
    }

    /**
     * Pushes stored values into the widgets; an _id type not matched below selects index 0.
     */
    @Override
    protected void refresh() {
        final ObjectIdType idType = AppProperties.getInstance().getDefaultIdType();
        switch (idType) {
            case NONE: {
                defaultIdCombo.select(0);
                break;
            }
            case OBJECT_ID: {
                defaultIdCombo.select(1);
                break;
            }
            case UUID: {
                defaultIdCombo.select(2);
                break;
            }
            case STRING_OBJECT_ID: {
                defaultIdCombo.select(3);
                break;
            }
            case STRING_UUID: {
                defaultIdCombo.select(4);
                break;
            }
            default: {
                defaultIdCombo.select(0);
            }
        }

        // Ends by calling updateVisibility, which also reloads the history size and
        // session-restore state and re-registers their items.
        schemaScanSelector.select(AppProperties.getInstance().getDefaultSchemaScanOrder());
        autoExecuteButton.setSelection(AppProperties.getInstance().isTrackOpenedCollectionOn());

        updateVisibility();
    }

    /**
     * Reloads the values stored in AppProperties, discarding unapplied edits in this panel.
     */
    @Override
    public void resetToDefaults() {
        refresh();
    }
}
