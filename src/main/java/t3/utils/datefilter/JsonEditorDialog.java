/*
 * Shows a JSON editor for a collection, with an info bar naming the connection's database, an
 * undo/redo and Find/Replace tool bar, and Collection History controls when the callback is
 * enabled. open() does not block, so results leave through callbacks. OK refuses while isBusy
 * reports true, validates the editor text, passes getText() to onApply and closes. close() asks
 * before discarding unsaved edits unless OK or Cancel cleared confirmOnClose, and it runs onClose
 * whenever it goes on to close. afterCreate rearranges controls that createDialogArea created and
 * stored in fields.
 */
package t3.utils.datefilter;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.connman.Connection3;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class JsonEditorDialog extends JsonInputDialog {
    private final Connection3 connection;
    private final String targetType;
    private final String targetId;
    private final Consumer onApply;
    private final Supplier isBusy;
    private final Runnable onClose;
    private Composite dialogArea2;
    private Composite toolbarComposite;
    /**
     * okPressed and cancelPressed clear this before their close, so only other routes into close()
     * can reach the unsaved-changes prompt.
     */
    private boolean confirmOnClose = true;
    /**
     * Reachable from classes in this package. Both items start disabled, and updateUndoRedoState
     * sets them from the viewer's undo manager.
     */
    ToolItem undoItem;
    ToolItem redoItem;

    /**
     * isBusy may be null, and okPressed treats that as not busy. onApply and onClose are called
     * directly, so they must be non-null. i, i2 and z go unchanged to JsonInputDialog.
     */
    public JsonEditorDialog(Shell shell, Connection3 connection3, String str, String str2, Consumer consumer, Supplier supplier, Runnable runnable, int i, int i2, boolean z) {
        super(shell, i, i2, z);
        setShellStyle(3184);
        setBlockOnOpen(false);
        this.connection = connection3;
        this.targetType = str;
        this.targetId = str2;
        this.onApply = consumer;
        this.isBusy = supplier;
        this.onClose = runnable;
    }

    /**
     * Same as the main constructor with its last flag set to false.
     */
    public JsonEditorDialog(Shell shell, Connection3 connection3, String str, String str2, Consumer consumer, Supplier supplier, Runnable runnable, int i, int i2) {
        this(shell, connection3, str, str2, consumer, supplier, runnable, i, i2, false);
    }

    @Override
    protected Control createDialogArea(Composite composite) {
        this.dialogArea2 = (Composite) super.createDialogArea(composite);
        // The tool bar is created here at the bottom of dialogArea2, and afterCreate later moves
        // it above the editor container.
        createToolbar();
        this.editor.addKeyListener(new EscapeKeyCloser(this));
        // After every edit the title is rebuilt from this.title, with a "* " prefix while the
        // editor is dirty (for example "Edit" becomes "* Edit"), and the undo/redo items are
        // refreshed.
        this.editor.addEditorModifyListener((ModifyListener) modifyEvent -> {
            getShell().setText((this.editor.isDirty() ? "* " : "") + this.title);
            updateUndoRedoState();
        });
        this.editor.addEditorKeyListener(new UndoKeyListener(this));
        // The Collection History controls go into the parent composite, not dialogArea2, and are
        // built only when the callback is enabled.
        if (this.callback.getEnabled()) {
            Composite composite2 = new Composite(composite, 0);
            composite2.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build());
            Button button = new Button(composite2, 32);
            button.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
            button.setText("Add documents updated through this operation to Collection History.");
            // The button is usable only when readOnly, verbose and sorted all report true. Its
            // initial selection follows sorted, and CollectionHistoryListener writes later changes
            // to the override.
            button.setEnabled(this.callback.getReadOnly() && this.callback.getVerbose() && this.callback.getSorted());
            button.setSelection(this.callback.getSorted());
            button.addSelectionListener(new CollectionHistoryListener(this, button));
            Text text = new Text(composite2, 64);
            text.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
            text.setEditable(false);
            text.setBackground(composite.getBackground());
            text.setText("This may increase the time necessary to complete this operation.");
            // The note is enabled under the same three conditions as the button.
            text.setEnabled(this.callback.getReadOnly() && this.callback.getVerbose() && this.callback.getSorted());
        }
        return this.dialogArea2;
    }

    @Override
    protected void afterCreate() {
        // Wraps the database info bar in its own composite that spans the full width.
        Composite composite = new Composite(this.dialogArea2, 0);
        composite.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0, 0).margins(8, 8, 0, 0).build());
        composite.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
        DatabaseInfoBar databaseInfoBarCreate = DatabaseInfoBar.create(composite, this.connection, this.targetType, this.targetId, NodeKind.COLLECTION, Optional.empty());
        databaseInfoBarCreate.setDatabaseName(this.connection.getInfo().formatLabel(true));
        databaseInfoBarCreate.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
        // Each moveAbove puts its control directly above editorContainer. After the three calls
        // the order is info bar, separator, tool bar, editor, and layout() then applies that
        // order.
        composite.moveAbove(this.editorContainer);
        SwtUtils.createSeparator(this.dialogArea2).moveAbove(this.editorContainer);
        this.toolbarComposite.moveAbove(this.editorContainer);
        this.dialogArea2.layout();
    }

    @Override
    protected void cancelPressed() {
        // An explicit Cancel skips the unsaved-changes prompt, but close() still runs onClose.
        this.confirmOnClose = false;
        super.cancelPressed();
    }

    @Override
    protected void okPressed() {
        // While an earlier operation is still running, the dialog stays open with a warning,
        // before any validation.
        if (this.isBusy != null && ((Boolean) this.isBusy.get()).booleanValue()) {
            MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        // Invalid JSON leaves the dialog open with nothing applied.
        if (!validateJson(this.editor.getText())) {
            return;
        }
        // Cleared before super.okPressed, whose close would otherwise prompt about the edits just
        // applied.
        this.confirmOnClose = false;
        this.onApply.accept(getText());
        super.okPressed();
    }

    @Override
    public boolean close() {
        // Prompts only when confirmation is still wanted and the editor is dirty. Any answer other
        // than 0 refocuses the editor and returns false, so the dialog stays open and onClose does
        // not run.
        if (this.confirmOnClose && this.editor.isDirty() && MessageDialogs.showMessage(getShell(), "JSON Document Editor", "You have unsaved JSON changes.", 3, new String[]{"Discard Changes", "Cancel Closing"}, 0) != 0) {
            this.editor.setFocus();
            return false;
        }
        // onClose runs before the superclass closes the shell.
        this.onClose.run();
        return super.close();
    }

    private void createToolbar() {
        // The outer composite holds one inner three-column row: the undo/redo tool bar, a vertical
        // separator, and the Find/Replace tool bar.
        this.toolbarComposite = new Composite(this.dialogArea2, 0);
        this.toolbarComposite.setLayout(GridLayoutBuilder.create().spacing(5, 0).marginSize(8, 5).build());
        this.toolbarComposite.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).build());
        Composite composite = new Composite(this.toolbarComposite, 0);
        composite.setLayout(FormLayouts.createGridLayout(3));
        ToolBar toolBarB = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite);
        toolBarB.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(false, false).build());
        this.undoItem = new ToolItem(toolBarB, 8);
        this.undoItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
        ShortcutBinder.setToolTipShortcutDefault(this.undoItem, "Undo", ShortcutAction2.GENERAL_UNDO);
        // Stays disabled until updateUndoRedoState runs, which the modify listener does after each
        // edit.
        this.undoItem.setEnabled(false);
        this.undoItem.addSelectionListener(new UndoSelectionListener(this));
        this.redoItem = new ToolItem(toolBarB, 8);
        this.redoItem.setImage(IconRegistry2.getIcon(GuiIcon.Redo));
        ShortcutBinder.setToolTipShortcutDefault(this.redoItem, "Redo", ShortcutAction2.GENERAL_REDO);
        this.redoItem.setEnabled(false);
        this.redoItem.addSelectionListener(new RedoSelectionListener(this));
        SwtUtils.createVerticalSeparator(composite, LayoutDataBuilder.createDefault().size(8, 16).alignment(16777216, 16777216).grab(false, false).build());
        ToolBar toolBarB2 = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite);
        toolBarB2.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(false, false).build());
        ToolItem toolItem = new ToolItem(toolBarB2, 8);
        toolItem.setText("Find");
        toolItem.setImage(IconRegistry2.getIcon(GuiIcon.InTableSearch));
        ShortcutBinder.setToolTipShortcutDefault(toolItem, "Find", ShortcutAction2.FIND_REPLACE_OPEN_FIND);
        toolItem.addSelectionListener(new FormatToggleListener(this));
        toolItem.setEnabled(true);
        ToolItem toolItem2 = new ToolItem(toolBarB2, 8);
        toolItem2.setText("Replace");
        ShortcutBinder.setToolTipShortcutDefault(toolItem2, "Replace", ShortcutAction2.FIND_REPLACE_OPEN_REPLACE);
        toolItem2.setImage(IconRegistry2.getIcon(GuiIcon.Replace));
        toolItem2.addSelectionListener(new ReplaceSelectionListener(this));
    }

    final void updateUndoRedoState() {
        // Each item is enabled exactly when the viewer's undo manager reports that it can undo or
        // redo.
        IUndoManager undoManager = this.editor.getViewer().getUndoManager();
        this.undoItem.setEnabled(undoManager.undoable());
        this.redoItem.setEnabled(undoManager.redoable());
    }
}
